/*
 * Maps label rows to icon resource ids and checks for duplicate names under one parent. The icons
 * come from the label_icons array, which is read once per process into a static TypedArray through
 * the application context.
 */
package obbetra.filexpert.orm.queries;

import android.content.Context;
import android.content.res.TypedArray;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.orm.dao.FileLink;
import obbetra.filexpert.orm.dao.base.LabelDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class LabelIconQuery extends DaoWrapper {
	private static final Context context = FeApplication.getInstance();
	private static final TypedArray icons = context.getResources().obtainTypedArray(R.array.label_icons);

	public LabelIconQuery(AbstractDao dao) {
		super(dao);
	}

	public int findIconRes(long labelId) {
		int hits = ((FileLink) createQueryBuilder().where(LabelDao.Properties.Id.eq(labelId)).unique()).getHits();
		// hits is read as a 1-based icon number. For example, hits 3 gives index 2 and returns
		// that entry's resource id, while hits -1 and hits 0 both return -1. The query expects a
		// row with this id to exist.
		int pos = hits == -1 ? hits : hits - 1;
		return pos == -1 ? pos : icons.getResourceId(pos, 0);
	}

	/**
	 * True when at least one row already has this name under parentId.
	 */
	public boolean existsByName(String name, int parentId) {
		return createQueryBuilder().where(LabelDao.Properties.Name.eq(name), LabelDao.Properties.ParentId.eq(Integer.valueOf(parentId))).count() > 0;
	}

	public List queryAll() {
		return loadAll();
	}
}

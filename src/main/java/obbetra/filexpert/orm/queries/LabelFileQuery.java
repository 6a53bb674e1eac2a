/*
 * Looks up and deletes MediaItem rows by label name or by path through greenDAO query builders.
 * All of these run on the wrapped DAO except deleteByLabel, which uses the DAO from
 * DaoManager.getGoogleDao().
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.dao.MediaItem;
import obbetra.filexpert.orm.dao.base.LabelFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class LabelFileQuery extends DaoWrapper {

	public LabelFileQuery(AbstractDao dao) {
		super(dao);
	}

	/**
	 * A null label and any query exception both give false, so a caller cannot tell a failed query
	 * from a label with no rows.
	 */
	public boolean exists(String labelName) {
		if (labelName == null) {
			return false;
		}
		try {
			// Sorting by SortOrder descending with limit 1 leaves at most one row, the one with
			// the highest sort order, for unique() to return.
			MediaItem item = (MediaItem) createQueryBuilder().where(LabelFileDao.Properties.LabelName.eq(labelName)).orderDesc(LabelFileDao.Properties.SortOrder).limit(1).unique();
			if (item != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public MediaItem findByLabel(String labelName) {
		// Same query as exists, but without the null check or catch, so errors reach the caller;
		// null when no row has the label.
		MediaItem item = (MediaItem) createQueryBuilder().where(LabelFileDao.Properties.LabelName.eq(labelName)).orderDesc(LabelFileDao.Properties.SortOrder).limit(1).unique();
		return item;
	}

	public MediaItem findByPath(String path) {
		return (MediaItem) createQueryBuilder().where(LabelFileDao.Properties.path.eq(path)).unique();
	}

	/** Removes the label entries of the file at path (a file deleted or moved away). */
	public void delete(String path) {
		// The delete runs in SQL without detaching entities, so MediaItem objects already loaded
		// for this path are not removed from the DAO's identity scope.
		createQueryBuilder().where(LabelFileDao.Properties.path.eq(path)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
	}

	public void deleteByLabel(String labelName) {
		// Runs on the DAO from DaoManager.getGoogleDao(), not on the one given to the constructor,
		// and filters on the LabelFileDao label column.
		DaoManager.getGoogleDao().createQueryBuilder().where(LabelFileDao.Properties.LabelName.eq(labelName)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
	}
}

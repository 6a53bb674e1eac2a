/*
 * Looks up one Favorite row by id through the OneDriveAccountDao id column and returns its name,
 * or "/" when no row has that id.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.dao.Favorite;
import obbetra.filexpert.orm.dao.base.OneDriveAccountDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class OneDriveQuery extends DaoWrapper {

	public OneDriveQuery(AbstractDao dao) {
		super(dao);
	}

	public String getAccountName(int id) {
		String path = "/";
		Favorite result = (Favorite) createQueryBuilder().where(OneDriveAccountDao.Properties.Id.eq(id)).unique();
		if (result != null) {
			path = result.getName();
		}
		return path;
	}

}

/*
 * Bare DaoWrapper subclass; it adds nothing to the inherited DAO operations.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.manager.DaoWrapper;

public class FolderQuery extends DaoWrapper {

	public FolderQuery(AbstractDao dao) {
		super(dao);
	}

}

/*
 * Thin pass-through over DaoWrapper: inserting, deleting and clearing go straight to the inherited
 * insert, delete and deleteAll on the DAO given at construction.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.manager.DaoWrapper;

/**
 * Wraps the RECENT_OPEN table: the recently opened files.
 */
public class AccountQuery extends DaoWrapper {

	public AccountQuery(AbstractDao dao) {
		super(dao);
	}

	public void insertRecord(Object record) {
		insert(record);
	}

	public void deleteRecord(Object record) {
		delete(record);
	}

	public void clearRecords() {
		deleteAll();
	}

}

/*
 * Read-only helpers over a DAO of FolderMapping rows; each loads every row with loadAll and then
 * picks the first or last row, or returns the whole list or its count.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class EdgeQuery extends DaoWrapper {

	public EdgeQuery(AbstractDao dao) {
		super(dao);
	}

	/**
	 * Name of the first row in loadAll order, or "/" when there are no rows; getUserEmail returns
	 * this same value.
	 */
	public String getAccountName() {
		String p = "/";
		List<FolderMapping> result = loadAll();
		if (result != null && result.size() > 0) {
			p = result.get(0).getName();
		}
		return p;
	}

	/**
	 * Id of the first row, narrowed from Long to int, or -1 when there are no rows.
	 */
	public int getPendingId() {
		int id = -1;
		List<FolderMapping> result = loadAll();
		if (result != null && result.size() > 0) {
			id = result.get(0).getId().intValue();
		}
		return id;
	}

	/**
	 * Unlike getAccountName, returns null, not "/", when nothing is stored.
	 */
	public String getLastPath() {
		List<FolderMapping> res = loadAll();
		if (res == null || res.isEmpty()) {
			return null;
		}
		// Takes the last row in loadAll order, the opposite end from getAccountName.
		return res.get(res.size() - 1).getName();
	}

	/**
	 * The same reads under the names other callers use.
	 */
	public String getUserEmail() {
		return getAccountName();
	}

	public int getCount() {
		return (int) count();
	}

	public List getAccounts() {
		return loadAll();
	}

	public List loadFolderMappings() {
		return loadAll();
	}

	public List queryAll() {
		return loadAll();
	}
}

package obbetra.filexpert.orm.manager.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.manager.DaoWrapper;

/**
 * Wraps the SMB_ACCOUNT table.
 */
public class SmbAccountQuery extends DaoWrapper {

  public SmbAccountQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public QueryBuilder smbAccountQuery() {
    return createQueryBuilder();
  }

  public void insertSmbAccount(Object account) {
    insert(account);
  }
}

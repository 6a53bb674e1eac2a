/*
 * Reads and clears history rows that are keyed by a sync flag.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import obbetra.filexpert.orm.dao.base.SyncHistoryDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class SyncHistoryQuery extends DaoWrapper {

  public SyncHistoryQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public List queryHistory(int accountFlag, long history) {
    QueryBuilder qb = createQueryBuilder();
    Query query =
        qb.where(SyncHistoryDao.Properties.syncFlag.eq(accountFlag),
            SyncHistoryDao.Properties.historyFlag.ge(history)).build();
    List result = query.list();
    return result;
  }

  public void deleteBySyncId(int accountId) {
    QueryBuilder qb = createQueryBuilder();
    DeleteQuery dq = qb.where(SyncHistoryDao.Properties.syncFlag.eq(accountId)).buildDelete();
    dq.forCurrentThread().executeDeleteWithoutDetachingEntities();
  }

  public void deleteHistory(int accountId) {
    // Same effect as deleteBySyncId: every history row of that sync flag is removed.
    deleteBySyncId(accountId);
  }
}

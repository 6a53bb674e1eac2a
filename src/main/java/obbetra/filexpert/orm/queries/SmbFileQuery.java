/*
 * Removes every cached file row that belongs to one account id, in a single SQL delete.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.dao.base.FeSmbFileDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class SmbFileQuery extends DaoWrapper {

  public SmbFileQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public void deleteById(int accountId) {
    QueryBuilder qb = createQueryBuilder();
    DeleteQuery dq = qb.where(FeSmbFileDao.Properties.accountId.eq(accountId)).buildDelete();
    // Loaded entities are not detached, so objects already in the DAO's identity scope remain
    // there.
    dq.forCurrentThread().executeDeleteWithoutDetachingEntities();
  }
}

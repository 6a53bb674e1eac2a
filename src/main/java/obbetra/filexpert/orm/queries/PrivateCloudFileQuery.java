/*
 * Reads cached file rows for one account: children by parent id, rows by path, exactly one row by
 * path, or a count by path. Each of the four queries also filters on the accountId column, so the
 * same path under two accounts never mixes.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import obbetra.filexpert.orm.dao.BoxFileVersion;
import obbetra.filexpert.orm.dao.base.FePrivateCloudFileDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class PrivateCloudFileQuery extends DaoWrapper {

  public PrivateCloudFileQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  /**
   * The type argument is matched against accountId; an empty list means no cached rows under that
   * parent.
   */
  public List findByParentId(long pathHash, int type) {
    QueryBuilder<BoxFileVersion> qb = createQueryBuilder();
    Query query = qb.where(FePrivateCloudFileDao.Properties.parentId.eq(pathHash),
        FePrivateCloudFileDao.Properties.accountId.eq(type)).build();
    return query.list();
  }

  /**
   * Rows whose own path equals parentPath are returned here, not the rows beneath it.
   */
  public List findByPath(String parentPath, int type) {
    QueryBuilder<BoxFileVersion> qb = createQueryBuilder();
    Query query = qb.where(FePrivateCloudFileDao.Properties.path.eq(parentPath),
        FePrivateCloudFileDao.Properties.accountId.eq(type)).build();
    return query.list();
  }

  public BoxFileVersion findOneByPath(String path, int accountId) {
    QueryBuilder<BoxFileVersion> qb = createQueryBuilder();
    Query query = qb.where(FePrivateCloudFileDao.Properties.path.eq(path),
        FePrivateCloudFileDao.Properties.accountId.eq(accountId)).build();
    // uniqueOrThrow throws when no row matches as well as when several do, so a caller unsure of
    // the row can check countByPath first.
    return (BoxFileVersion) query.uniqueOrThrow();
  }

  public long countByPath(String path, int accountId) {
    QueryBuilder<BoxFileVersion> qb = createQueryBuilder();
    CountQuery query = qb.where(FePrivateCloudFileDao.Properties.path.eq(path),
        FePrivateCloudFileDao.Properties.accountId.eq(accountId)).buildCount();
    // Counting runs in SQL without loading entities; a result of 0 means findOneByPath would throw
    // for the same arguments.
    return query.count();
  }
}

/*
 * Tracks per-path sync records keyed by a sync flag plus an insidePath string. Lookups match both
 * keys exactly. addRecent only updates the checksum of a record that already exists, and
 * deleteByKey removes a record together with every record stored beneath its path, so a folder and
 * its contents go in one call.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

import obbetra.filexpert.orm.dao.SyncInfo;
import obbetra.filexpert.orm.dao.base.SyncInfoDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class SyncInfoQuery extends DaoWrapper {

  public SyncInfoQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public SyncInfo findByKey(int syncFlag, String key) {
    QueryBuilder<SyncInfo> qb = createQueryBuilder();
    Query query =
        qb.where(SyncInfoDao.Properties.syncFlag.eq(syncFlag), SyncInfoDao.Properties.insidePath.eq(key)).build();
    // Null when no record matches; unique() throws if the pair is stored twice.
    return (SyncInfo) query.unique();
  }

  public void deleteBySyncId(int syncFlag) {
    QueryBuilder<SyncInfo> qb = createQueryBuilder();
    DeleteQuery<SyncInfo> dq = qb.where(SyncInfoDao.Properties.syncFlag.eq(syncFlag)).buildDelete();
    dq.forCurrentThread().executeDeleteWithoutDetachingEntities();
  }

  public void addRecent(int syncFlag, String insidePath, String checksum, String value) {
    QueryBuilder<SyncInfo> qb = createQueryBuilder();
    Query query =
        qb.where(SyncInfoDao.Properties.syncFlag.eq(syncFlag), SyncInfoDao.Properties.insidePath.eq(insidePath))
          .build();
    SyncInfo info = (SyncInfo) query.unique();
    // Only an existing record gets the new checksum; when none matches, nothing is written.
    if (info != null) {
      info.setChecksum(checksum);
      insertOrReplace(info);
    }
  }

  public List listByKey(int syncFlag, String key) {
    QueryBuilder<SyncInfo> qb = createQueryBuilder();
    Query<SyncInfo> query =
        qb.where(SyncInfoDao.Properties.syncFlag.eq(syncFlag), SyncInfoDao.Properties.insidePath.eq(key)).build();
    // All records for the pair are returned, so duplicates that would make findByKey throw show up
    // here.
    List<SyncInfo> list = query.list();
    return list;
  }

  public void deleteByKey(int syncFlag, String key) {
    QueryBuilder<SyncInfo> qb = createQueryBuilder();
    DeleteQuery<SyncInfo> dq =
        qb.where(SyncInfoDao.Properties.syncFlag.eq(syncFlag), SyncInfoDao.Properties.insidePath.eq(key))
          .buildDelete();
    // The record at exactly key is deleted first, then its descendants below.
    dq.forCurrentThread().executeDeleteWithoutDetachingEntities();

    // delete children
    qb = createQueryBuilder();
    // The backslash is escaped first so the escapes added for % and _ are not doubled; key a_b
    // becomes the pattern a\_b/%, where the underscore matches only itself.
    String pattern = key.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").concat("/%");
    // A raw condition is needed so the LIKE can carry an ESCAPE clause with backslash, while the
    // escaped pattern is still bound as a parameter.
    dq = qb.where(SyncInfoDao.Properties.syncFlag.eq(syncFlag),
        new WhereCondition.StringCondition("\"" + SyncInfoDao.Properties.insidePath.columnName
            + "\" LIKE ? ESCAPE '\\'", pattern)).buildDelete();
    dq.forCurrentThread().executeDeleteWithoutDetachingEntities();
  }

  public boolean isMarked(int type, String path) {
    QueryBuilder<SyncInfo> qb = createQueryBuilder();
    Query query =
        qb.where(SyncInfoDao.Properties.syncFlag.eq(type), SyncInfoDao.Properties.insidePath.eq(path)).build();
    SyncInfo info = (SyncInfo) query.unique();
    // True only when a record exists and its existed flag is set; a record with the flag cleared
    // counts as not marked.
    if (info != null && info.isExisted())
      return true;
    return false;
  }
}

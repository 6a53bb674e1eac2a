/*
 * Stores per-sync settings as string values keyed by a sync flag plus a key name, and parses them
 * to int or long on read. The getOrCreate methods return the stored value when a row exists and
 * otherwise insert the given default, so the first read of a key both returns and saves it.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import obbetra.filexpert.orm.dao.SyncSettingEntity;
import obbetra.filexpert.orm.dao.base.SyncSettingDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class SyncSettingQuery extends DaoWrapper {

  public SyncSettingQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public int getInt(int syncFlag, String keyname) {
    QueryBuilder<SyncSettingEntity> qb = createQueryBuilder();
    Query query =
        qb.where(SyncSettingDao.Properties.syncFlagProperty.eq(syncFlag),
            SyncSettingDao.Properties.keyNameProperty.eq(keyname)).build();
    SyncSettingEntity setting = (SyncSettingEntity) query.unique();
    // A missing row gives 0; a stored value that is not a decimal integer makes Integer.valueOf
    // throw NumberFormatException.
    return setting != null ? Integer.valueOf(setting.getValue()).intValue() : 0;
  }

  public int getOrCreateInt(int syncFlag, String keyname, int defaultValue) {
    QueryBuilder<SyncSettingEntity> qb = createQueryBuilder();
    Query query =
        qb.where(SyncSettingDao.Properties.syncFlagProperty.eq(syncFlag),
            SyncSettingDao.Properties.keyNameProperty.eq(keyname)).build();
    SyncSettingEntity setting = (SyncSettingEntity) query.unique();
    // Example: with no row for (3, "interval"), getOrCreateInt(3, "interval", 30) inserts "30" and
    // returns 30; a later call with default 60 returns the stored 30.
    if (setting != null) {
      defaultValue = Integer.valueOf(setting.getValue());
    } else {
      // The default is saved as its decimal string, the form that getInt and the branch above
      // parse back.
      insertOrReplace(new SyncSettingEntity(null, syncFlag, keyname, String.valueOf(defaultValue)));
    }
    return defaultValue;
  }

  public long getOrCreateLong(int syncFlag, String keyname, long defaultValue) {
    QueryBuilder<SyncSettingEntity> qb = createQueryBuilder();
    Query query =
        qb.where(SyncSettingDao.Properties.syncFlagProperty.eq(syncFlag),
            SyncSettingDao.Properties.keyNameProperty.eq(keyname)).build();
    SyncSettingEntity setting = (SyncSettingEntity) query.unique();
    if (setting != null) {
      // Long.valueOf parses the stored string, so a value first written by getOrCreateInt reads
      // back here as well.
      defaultValue = Long.valueOf(setting.getValue());
    } else {
      insertOrReplace(new SyncSettingEntity(null, syncFlag, keyname, String.valueOf(defaultValue)));
    }
    return defaultValue;
  }

  public String getOrCreateString(int syncFlag, String keyname, String defaultValue) {
    QueryBuilder<SyncSettingEntity> qb = createQueryBuilder();
    Query query =
        qb.where(SyncSettingDao.Properties.syncFlagProperty.eq(syncFlag),
            SyncSettingDao.Properties.keyNameProperty.eq(keyname)).build();
    SyncSettingEntity setting = (SyncSettingEntity) query.unique();
    if (setting != null) {
      defaultValue = setting.getValue();
    } else {
      insertOrReplace(new SyncSettingEntity(null, syncFlag, keyname, defaultValue));
    }
    return defaultValue;
  }

  public List listByName(String name) {
    QueryBuilder<SyncSettingEntity> qb = createQueryBuilder();
    Query query = qb.where(SyncSettingDao.Properties.keyNameProperty.eq(name)).build();
    // One row comes back for each sync flag that has a setting with this name.
    List<SyncSettingEntity> settings = query.list();
    return settings;
  }

  public void deleteBySyncId(int syncFlag) {
    QueryBuilder<SyncSettingEntity> qb = createQueryBuilder();
    DeleteQuery<SyncSettingEntity> dq =
        qb.where(SyncSettingDao.Properties.syncFlagProperty.eq(syncFlag)).buildDelete();
    // Every setting of the given sync flag is removed at once.
    dq.forCurrentThread().executeDeleteWithoutDetachingEntities();
  }

  public String getString(int syncFlag, String key) {
    QueryBuilder<SyncSettingEntity> qb = createQueryBuilder();
    Query query =
        qb.where(SyncSettingDao.Properties.syncFlagProperty.eq(syncFlag),
            SyncSettingDao.Properties.keyNameProperty.eq(key)).build();
    SyncSettingEntity setting = (SyncSettingEntity) query.unique();
    // Unlike getOrCreateString, a missing row gives null and nothing is inserted.
    return (setting != null) ? setting.getValue() : null;
  }

}

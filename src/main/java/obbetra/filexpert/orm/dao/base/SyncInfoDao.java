package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.SyncInfo;

/** 
 * DAO for table "SYNC_INFO".
*/
public class SyncInfoDao extends AbstractDao<SyncInfo, Long> {

    public static final String TABLENAME = "SYNC_INFO";

    /**
     * Properties of entity SyncInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property syncFlag = new Property(1, Integer.class, "syncFlag", false, "SYNC_FLAG");
        public final static Property insidePath = new Property(2, String.class, "insidePath", false, "INSIDE_PATH");
        public final static Property Size = new Property(3, Long.class, "size", false, "SIZE");
        public final static Property Md5 = new Property(4, String.class, "md5", false, "MD5");
        public final static Property Checksum = new Property(5, String.class, "checksum", false, "CHECKSUM");
        public final static Property Existed = new Property(6, Boolean.class, "existed", false, "EXISTED");
        public final static Property Synced = new Property(7, Boolean.class, "synced", false, "SYNCED");
        public final static Property Time = new Property(8, Long.class, "time", false, "TIME");
        public final static Property Flag = new Property(9, Integer.class, "flag", false, "FLAG");
        public final static Property Value = new Property(10, String.class, "value", false, "VALUE");
    };


    public SyncInfoDao(DaoConfig config) {
        super(config);
    }
    
    public SyncInfoDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SYNC_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"SYNC_FLAG\" INTEGER," + // 1: syncFlag
                "\"INSIDE_PATH\" TEXT," + // 2: insidePath
                "\"SIZE\" INTEGER," + // 3: size
                "\"MD5\" TEXT," + // 4: md5
                "\"CHECKSUM\" TEXT," + // 5: checksum
                "\"EXISTED\" INTEGER," + // 6: existed
                "\"SYNCED\" INTEGER," + // 7: synced
                "\"TIME\" INTEGER," + // 8: time
                "\"FLAG\" INTEGER," + // 9: flag
                "\"VALUE\" TEXT);"); // 10: value
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SyncInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer syncFlag = entity.getSyncFlag();
        if (syncFlag != null) {
            stmt.bindLong(2, syncFlag);
        }
 
        String insidePath = entity.getInsidePath();
        if (insidePath != null) {
            stmt.bindString(3, insidePath);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(4, size);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(5, md5);
        }
 
        String checksum = entity.getChecksum();
        if (checksum != null) {
            stmt.bindString(6, checksum);
        }
 
        Boolean existed = entity.getExisted();
        if (existed != null) {
            stmt.bindLong(7, existed ? 1L: 0L);
        }
 
        Boolean synced = entity.getSynced();
        if (synced != null) {
            stmt.bindLong(8, synced ? 1L: 0L);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(9, time);
        }
 
        Integer flag = entity.getFlag();
        if (flag != null) {
            stmt.bindLong(10, flag);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(11, value);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SyncInfo readEntity(Cursor cursor, int offset) {
        SyncInfo entity = new SyncInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SyncInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSyncFlag(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setInsidePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMd5(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChecksum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExisted(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setSynced(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setFlag(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setValue(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SyncInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SyncInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

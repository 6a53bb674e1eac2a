package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.SyncHistory;

/** 
 * DAO for table "SYNC_HISTORY".
*/
public class SyncHistoryDao extends AbstractDao<SyncHistory, Long> {

    public static final String TABLENAME = "SYNC_HISTORY";

    /**
     * Properties of entity SyncHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property syncFlag = new Property(1, Integer.class, "syncId", false, "SYNC_ID");
        public final static Property historyFlag = new Property(2, Long.class, "startTime", false, "START_TIME");
        public final static Property TotalBytes = new Property(3, Long.class, "totalBytes", false, "TOTAL_BYTES");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property Count = new Property(5, Integer.class, "count", false, "COUNT");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property Time = new Property(7, Long.class, "time", false, "TIME");
        public final static Property FileName = new Property(8, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileSize = new Property(9, Long.class, "fileSize", false, "FILE_SIZE");
    };


    public SyncHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public SyncHistoryDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SYNC_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"SYNC_ID\" INTEGER," + // 1: syncId
                "\"START_TIME\" INTEGER," + // 2: startTime
                "\"TOTAL_BYTES\" INTEGER," + // 3: totalBytes
                "\"STATUS\" INTEGER," + // 4: status
                "\"COUNT\" INTEGER," + // 5: count
                "\"TYPE\" INTEGER," + // 6: type
                "\"TIME\" INTEGER," + // 7: time
                "\"FILE_NAME\" TEXT," + // 8: fileName
                "\"FILE_SIZE\" INTEGER);"); // 9: fileSize
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SyncHistory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer syncId = entity.getSyncId();
        if (syncId != null) {
            stmt.bindLong(2, syncId);
        }
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(3, startTime);
        }
 
        Long totalBytes = entity.getTotalBytes();
        if (totalBytes != null) {
            stmt.bindLong(4, totalBytes);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(6, count);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(8, time);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(9, fileName);
        }
 
        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(10, fileSize);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SyncHistory readEntity(Cursor cursor, int offset) {
        SyncHistory entity = new SyncHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SyncHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSyncId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTotalBytes(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setFileName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFileSize(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SyncHistory entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SyncHistory entity) {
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

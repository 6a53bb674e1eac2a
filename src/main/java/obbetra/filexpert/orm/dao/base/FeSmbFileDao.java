package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.TransferTask;

/** 
 * DAO for table "FE_SMB_FILE".
*/
public class FeSmbFileDao extends AbstractDao<TransferTask, Long> {

    public static final String TABLENAME = "FE_SMB_FILE";

    /**
     * Properties of entity TransferTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties extends PropertyAliases {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = path;
        public final static Property BytesTotal = new Property(3, Long.class, "bytesTotal", false, "BYTES_TOTAL");
        public final static Property BytesDone = new Property(4, Long.class, "bytesDone", false, "BYTES_DONE");
        public final static Property MimeType = new Property(5, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property Completed = new Property(6, Boolean.class, "completed", false, "COMPLETED");
        public final static Property RetryCount = new Property(7, Integer.class, "retryCount", false, "RETRY_COUNT");
        public final static Property ParentId = parentId;
        public final static Property AccountId = accountId;
        public final static Property State = new Property(10, String.class, "state", false, "STATE");
    };

    /**
     * The same columns under the other names that callers use. They sit outside Properties,
     * whose declared fields DaoConfig reads one per column.
     */
    public static class PropertyAliases {
        public final static Property path = new Property(2, String.class, "path", false, "PATH");
        public final static Property parentId = new Property(8, Long.class, "startedAt", false, "STARTED_AT");
        public final static Property accountId = new Property(9, Integer.class, "priority", false, "PRIORITY");
    }


    public FeSmbFileDao(DaoConfig config) {
        super(config);
    }
    
    public FeSmbFileDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FE_SMB_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"BYTES_TOTAL\" INTEGER NOT NULL," + // 3: bytesTotal
                "\"BYTES_DONE\" INTEGER NOT NULL," + // 4: bytesDone
                "\"MIME_TYPE\" TEXT," + // 5: mimeType
                "\"COMPLETED\" INTEGER NOT NULL," + // 6: completed
                "\"RETRY_COUNT\" INTEGER NOT NULL," + // 7: retryCount
                "\"STARTED_AT\" INTEGER NOT NULL," + // 8: startedAt
                "\"PRIORITY\" INTEGER NOT NULL," + // 9: priority
                "\"STATE\" TEXT);"); // 10: state
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TransferTask entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        stmt.bindLong(4, entity.getBytesTotal());
 
        stmt.bindLong(5, entity.getBytesDone());
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(6, mimeType);
        }
 
        stmt.bindLong(7, entity.getCompleted() ? 1L: 0L);
 
        stmt.bindLong(8, entity.getRetryCount());
 
        stmt.bindLong(9, entity.getStartedAt());
 
        stmt.bindLong(10, entity.getPriority());
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(11, state);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TransferTask readEntity(Cursor cursor, int offset) {
        TransferTask entity = new TransferTask();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TransferTask entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBytesTotal(cursor.getLong(offset + 3));
        entity.setBytesDone(cursor.getLong(offset + 4));
        entity.setMimeType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCompleted(cursor.getShort(offset + 6) != 0);
        entity.setRetryCount(cursor.getInt(offset + 7));
        entity.setStartedAt(cursor.getLong(offset + 8));
        entity.setPriority(cursor.getInt(offset + 9));
        entity.setState(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TransferTask entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TransferTask entity) {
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

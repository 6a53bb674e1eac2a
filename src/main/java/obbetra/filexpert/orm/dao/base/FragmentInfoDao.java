package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.UploadState;

/** 
 * DAO for table "FRAGMENT_INFO".
*/
public class FragmentInfoDao extends AbstractDao<UploadState, Void> {

    public static final String TABLENAME = "FRAGMENT_INFO";

    /**
     * Properties of entity UploadState.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property dataId = new Property(0, Integer.class, "statusCode", false, "STATUS_CODE");
        public final static Property ChunkIndex = new Property(1, Integer.class, "chunkIndex", false, "CHUNK_INDEX");
        public final static Property fragmentId = new Property(2, Long.class, "totalBytes", false, "TOTAL_BYTES");
        public final static Property UploadId = new Property(3, String.class, "uploadId", false, "UPLOAD_ID");
        public final static Property SessionUrl = new Property(4, String.class, "sessionUrl", false, "SESSION_URL");
        public final static Property LocalPath = new Property(5, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property RemotePath = new Property(6, String.class, "remotePath", false, "REMOTE_PATH");
        public final static Property RetryCount = new Property(7, Integer.class, "retryCount", false, "RETRY_COUNT");
        public final static Property Progress = new Property(8, Integer.class, "progress", false, "PROGRESS");
        public final static Property ChunkSize = new Property(9, Integer.class, "chunkSize", false, "CHUNK_SIZE");
    };


    public FragmentInfoDao(DaoConfig config) {
        super(config);
    }
    
    public FragmentInfoDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FRAGMENT_INFO\" (" + //
                "\"STATUS_CODE\" INTEGER," + // 0: statusCode
                "\"CHUNK_INDEX\" INTEGER," + // 1: chunkIndex
                "\"TOTAL_BYTES\" INTEGER," + // 2: totalBytes
                "\"UPLOAD_ID\" TEXT," + // 3: uploadId
                "\"SESSION_URL\" TEXT," + // 4: sessionUrl
                "\"LOCAL_PATH\" TEXT," + // 5: localPath
                "\"REMOTE_PATH\" TEXT," + // 6: remotePath
                "\"RETRY_COUNT\" INTEGER," + // 7: retryCount
                "\"PROGRESS\" INTEGER," + // 8: progress
                "\"CHUNK_SIZE\" INTEGER);"); // 9: chunkSize
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UploadState entity) {
        stmt.clearBindings();
 
        Integer statusCode = entity.getStatusCode();
        if (statusCode != null) {
            stmt.bindLong(1, statusCode);
        }
 
        Integer chunkIndex = entity.getChunkIndex();
        if (chunkIndex != null) {
            stmt.bindLong(2, chunkIndex);
        }
 
        Long totalBytes = entity.getTotalBytes();
        if (totalBytes != null) {
            stmt.bindLong(3, totalBytes);
        }
 
        String uploadId = entity.getUploadId();
        if (uploadId != null) {
            stmt.bindString(4, uploadId);
        }
 
        String sessionUrl = entity.getSessionUrl();
        if (sessionUrl != null) {
            stmt.bindString(5, sessionUrl);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(6, localPath);
        }
 
        String remotePath = entity.getRemotePath();
        if (remotePath != null) {
            stmt.bindString(7, remotePath);
        }
 
        Integer retryCount = entity.getRetryCount();
        if (retryCount != null) {
            stmt.bindLong(8, retryCount);
        }
 
        Integer progress = entity.getProgress();
        if (progress != null) {
            stmt.bindLong(9, progress);
        }
 
        Integer chunkSize = entity.getChunkSize();
        if (chunkSize != null) {
            stmt.bindLong(10, chunkSize);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public UploadState readEntity(Cursor cursor, int offset) {
        UploadState entity = new UploadState();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UploadState entity, int offset) {
        entity.setStatusCode(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setChunkIndex(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTotalBytes(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUploadId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSessionUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocalPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemotePath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRetryCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setProgress(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setChunkSize(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(UploadState entity, long rowId) {
        // Unsupported operation: no primary key
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(UploadState entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

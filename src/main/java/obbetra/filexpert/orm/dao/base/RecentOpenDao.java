package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.LabelEntity;

/** 
 * DAO for table "RECENT_OPEN".
*/
public class RecentOpenDao extends AbstractDao<LabelEntity, Long> {

    public static final String TABLENAME = "RECENT_OPEN";

    /**
     * Properties of entity LabelEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        public final static Property MimeType = new Property(4, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property Extension = new Property(5, String.class, "extension", false, "EXTENSION");
        public final static Property Size = new Property(6, Long.class, "size", false, "SIZE");
        public final static Property Directory = new Property(7, Boolean.class, "directory", false, "DIRECTORY");
        public final static Property Folder = new Property(8, Boolean.class, "folder", false, "FOLDER");
        public final static Property LastModified = new Property(9, Long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property ModifiedTime = new Property(10, Long.class, "modifiedTime", false, "MODIFIED_TIME");
        public final static Property ClickTime = new Property(11, Long.class, "clickTime", false, "CLICK_TIME");
        public final static Property AddedTime = new Property(12, Long.class, "addedTime", false, "ADDED_TIME");
        public final static Property StartTime = new Property(13, Long.class, "startTime", false, "START_TIME");
        public final static Property Failed = new Property(14, Boolean.class, "failed", false, "FAILED");
    };


    public RecentOpenDao(DaoConfig config) {
        super(config);
    }
    
    public RecentOpenDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT_OPEN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DISPLAY_NAME\" TEXT," + // 2: displayName
                "\"PATH\" TEXT UNIQUE," + // 3: path
                "\"MIME_TYPE\" TEXT," + // 4: mimeType
                "\"EXTENSION\" TEXT," + // 5: extension
                "\"SIZE\" INTEGER," + // 6: size
                "\"DIRECTORY\" INTEGER," + // 7: directory
                "\"FOLDER\" INTEGER," + // 8: folder
                "\"LAST_MODIFIED\" INTEGER," + // 9: lastModified
                "\"MODIFIED_TIME\" INTEGER," + // 10: modifiedTime
                "\"CLICK_TIME\" INTEGER," + // 11: clickTime
                "\"ADDED_TIME\" INTEGER," + // 12: addedTime
                "\"START_TIME\" INTEGER," + // 13: startTime
                "\"FAILED\" INTEGER);"); // 14: failed
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LabelEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(5, mimeType);
        }
 
        String extension = entity.getExtension();
        if (extension != null) {
            stmt.bindString(6, extension);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(7, size);
        }
 
        Boolean directory = entity.getDirectory();
        if (directory != null) {
            stmt.bindLong(8, directory ? 1L: 0L);
        }
 
        Boolean folder = entity.getFolder();
        if (folder != null) {
            stmt.bindLong(9, folder ? 1L: 0L);
        }
 
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(10, lastModified);
        }
 
        Long modifiedTime = entity.getModifiedTime();
        if (modifiedTime != null) {
            stmt.bindLong(11, modifiedTime);
        }
 
        Long clickTime = entity.getClickTime();
        if (clickTime != null) {
            stmt.bindLong(12, clickTime);
        }
 
        Long addedTime = entity.getAddedTime();
        if (addedTime != null) {
            stmt.bindLong(13, addedTime);
        }
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(14, startTime);
        }
 
        Boolean failed = entity.getFailed();
        if (failed != null) {
            stmt.bindLong(15, failed ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LabelEntity readEntity(Cursor cursor, int offset) {
        LabelEntity entity = new LabelEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LabelEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMimeType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExtension(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSize(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDirectory(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setFolder(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setLastModified(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setModifiedTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setClickTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setAddedTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setStartTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setFailed(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LabelEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LabelEntity entity) {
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

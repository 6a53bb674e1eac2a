package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.FileSyncRecord;

/** 
 * DAO for table "DOWNLOADED_FILE".
*/
public class DownloadedFileDao extends AbstractDao<FileSyncRecord, Long> {

    public static final String TABLENAME = "DOWNLOADED_FILE";

    /**
     * Properties of entity FileSyncRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties extends PropertyAliases {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = path;
        public final static Property Size = new Property(3, Long.class, "size", false, "SIZE");
        public final static Property Modified = new Property(4, Long.class, "modified", false, "MODIFIED");
        public final static Property Etag = new Property(5, String.class, "etag", false, "ETAG");
        public final static Property MimeType = new Property(6, String.class, "mimeType", false, "MIME_TYPE");
    };

    /**
     * The same columns under the other names that callers use. They sit outside Properties,
     * whose declared fields DaoConfig reads one per column.
     */
    public static class PropertyAliases {
        public final static Property path = new Property(2, String.class, "path", false, "PATH");
    }


    public DownloadedFileDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadedFileDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOADED_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"SIZE\" INTEGER," + // 3: size
                "\"MODIFIED\" INTEGER," + // 4: modified
                "\"ETAG\" TEXT," + // 5: etag
                "\"MIME_TYPE\" TEXT);"); // 6: mimeType
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FileSyncRecord entity) {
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
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(4, size);
        }
 
        Long modified = entity.getModified();
        if (modified != null) {
            stmt.bindLong(5, modified);
        }
 
        String etag = entity.getEtag();
        if (etag != null) {
            stmt.bindString(6, etag);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(7, mimeType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FileSyncRecord readEntity(Cursor cursor, int offset) {
        FileSyncRecord entity = new FileSyncRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FileSyncRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setModified(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setEtag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMimeType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FileSyncRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FileSyncRecord entity) {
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

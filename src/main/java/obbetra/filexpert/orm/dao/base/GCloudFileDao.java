package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.RemoteFileDetail;

/** 
 * DAO for table "G_CLOUD_FILE".
*/
public class GCloudFileDao extends AbstractDao<RemoteFileDetail, Long> {

    public static final String TABLENAME = "G_CLOUD_FILE";

    /**
     * Properties of entity RemoteFileDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties extends PropertyAliases {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = path;
        public final static Property Size = new Property(3, Long.class, "size", false, "SIZE");
        public final static Property MimeType = new Property(4, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property Modified = new Property(5, Long.class, "modified", false, "MODIFIED");
        public final static Property IsFolder = new Property(6, Boolean.class, "isFolder", false, "IS_FOLDER");
        public final static Property parentId = Etag;
        public final static Property fileId = OwnerName;
        public final static Property OwnerEmail = new Property(9, String.class, "ownerEmail", false, "OWNER_EMAIL");
        public final static Property SharedLink = new Property(10, String.class, "sharedLink", false, "SHARED_LINK");
        public final static Property Description = new Property(11, String.class, "description", false, "DESCRIPTION");
        public final static Property ThumbnailUrl = new Property(12, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property DownloadUrl = new Property(13, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property PreviewUrl = new Property(14, String.class, "previewUrl", false, "PREVIEW_URL");
        public final static Property Checksum = new Property(15, String.class, "checksum", false, "CHECKSUM");
        public final static Property Version = new Property(16, Integer.class, "version", false, "VERSION");
        public final static Property PermissionLevel = new Property(17, Integer.class, "permissionLevel", false, "PERMISSION_LEVEL");
    };

    /**
     * The same columns under the other names that callers use. They sit outside Properties,
     * whose declared fields DaoConfig reads one per column.
     */
    public static class PropertyAliases {
        public final static Property path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Etag = new Property(7, String.class, "etag", false, "ETAG");
        public final static Property OwnerName = new Property(8, String.class, "ownerName", false, "OWNER_NAME");
    }


    public GCloudFileDao(DaoConfig config) {
        super(config);
    }
    
    public GCloudFileDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"G_CLOUD_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"SIZE\" INTEGER," + // 3: size
                "\"MIME_TYPE\" TEXT," + // 4: mimeType
                "\"MODIFIED\" INTEGER," + // 5: modified
                "\"IS_FOLDER\" INTEGER," + // 6: isFolder
                "\"ETAG\" TEXT," + // 7: etag
                "\"OWNER_NAME\" TEXT," + // 8: ownerName
                "\"OWNER_EMAIL\" TEXT," + // 9: ownerEmail
                "\"SHARED_LINK\" TEXT," + // 10: sharedLink
                "\"DESCRIPTION\" TEXT," + // 11: description
                "\"THUMBNAIL_URL\" TEXT," + // 12: thumbnailUrl
                "\"DOWNLOAD_URL\" TEXT," + // 13: downloadUrl
                "\"PREVIEW_URL\" TEXT," + // 14: previewUrl
                "\"CHECKSUM\" TEXT," + // 15: checksum
                "\"VERSION\" INTEGER," + // 16: version
                "\"PERMISSION_LEVEL\" INTEGER);"); // 17: permissionLevel
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RemoteFileDetail entity) {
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
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(5, mimeType);
        }
 
        Long modified = entity.getModified();
        if (modified != null) {
            stmt.bindLong(6, modified);
        }
 
        Boolean isFolder = entity.getIsFolder();
        if (isFolder != null) {
            stmt.bindLong(7, isFolder ? 1L: 0L);
        }
 
        String etag = entity.getEtag();
        if (etag != null) {
            stmt.bindString(8, etag);
        }
 
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(9, ownerName);
        }
 
        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(10, ownerEmail);
        }
 
        String sharedLink = entity.getSharedLink();
        if (sharedLink != null) {
            stmt.bindString(11, sharedLink);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(12, description);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(13, thumbnailUrl);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(14, downloadUrl);
        }
 
        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(15, previewUrl);
        }
 
        String checksum = entity.getChecksum();
        if (checksum != null) {
            stmt.bindString(16, checksum);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(17, version);
        }
 
        Integer permissionLevel = entity.getPermissionLevel();
        if (permissionLevel != null) {
            stmt.bindLong(18, permissionLevel);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RemoteFileDetail readEntity(Cursor cursor, int offset) {
        RemoteFileDetail entity = new RemoteFileDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RemoteFileDetail entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMimeType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setModified(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setIsFolder(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setEtag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOwnerName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOwnerEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSharedLink(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDescription(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setThumbnailUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDownloadUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPreviewUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setChecksum(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVersion(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setPermissionLevel(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RemoteFileDetail entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RemoteFileDetail entity) {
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

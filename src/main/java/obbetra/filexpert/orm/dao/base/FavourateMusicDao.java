package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.CloudItem;

/** 
 * DAO for table "FAVOURATE_MUSIC".
*/
public class FavourateMusicDao extends AbstractDao<CloudItem, Long> {

    public static final String TABLENAME = "FAVOURATE_MUSIC";

    /**
     * Properties of entity CloudItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties extends PropertyAliases {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = path;
        public final static Property Etag = new Property(3, String.class, "etag", false, "ETAG");
        public final static Property Size = new Property(4, Long.class, "size", false, "SIZE");
        public final static Property LastModified = new Property(5, Long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property MimeType = new Property(6, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property IsFolder = new Property(7, Boolean.class, "isFolder", false, "IS_FOLDER");
        public final static Property ParentId = new Property(8, Long.class, "parentId", false, "PARENT_ID");
        public final static Property AccountId = new Property(9, Long.class, "accountId", false, "ACCOUNT_ID");
    };

    /**
     * The same columns under the other names that callers use. They sit outside Properties,
     * whose declared fields DaoConfig reads one per column.
     */
    public static class PropertyAliases {
        public final static Property path = new Property(2, String.class, "path", false, "PATH");
    }


    public FavourateMusicDao(DaoConfig config) {
        super(config);
    }
    
    public FavourateMusicDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FAVOURATE_MUSIC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"ETAG\" TEXT," + // 3: etag
                "\"SIZE\" INTEGER," + // 4: size
                "\"LAST_MODIFIED\" INTEGER," + // 5: lastModified
                "\"MIME_TYPE\" TEXT," + // 6: mimeType
                "\"IS_FOLDER\" INTEGER," + // 7: isFolder
                "\"PARENT_ID\" INTEGER," + // 8: parentId
                "\"ACCOUNT_ID\" INTEGER);"); // 9: accountId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CloudItem entity) {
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
 
        String etag = entity.getEtag();
        if (etag != null) {
            stmt.bindString(4, etag);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(5, size);
        }
 
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(6, lastModified);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(7, mimeType);
        }
 
        Boolean isFolder = entity.getIsFolder();
        if (isFolder != null) {
            stmt.bindLong(8, isFolder ? 1L: 0L);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(9, parentId);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(10, accountId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CloudItem readEntity(Cursor cursor, int offset) {
        CloudItem entity = new CloudItem();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CloudItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEtag(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLastModified(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setMimeType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsFolder(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setParentId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setAccountId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CloudItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CloudItem entity) {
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

package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.SugarsyncFile;

/** 
 * DAO for table "SUGARSYNC_FILE".
*/
public class SugarsyncFileDao extends AbstractDao<SugarsyncFile, Long> {

    public static final String TABLENAME = "SUGARSYNC_FILE";

    /**
     * Properties of entity SugarsyncFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property accountId = new Property(1, Integer.class, "accountId", false, "ACCOUNT_ID");
        public final static Property fileId = new Property(2, String.class, "fileId", false, "FILE_ID");
        public final static Property parentId = new Property(3, String.class, "parentId", false, "PARENT_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property path = new Property(5, String.class, "path", false, "PATH");
        public final static Property MimeType = new Property(6, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property Size = new Property(7, Long.class, "size", false, "SIZE");
        public final static Property LastModified = new Property(8, Long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property ModifiedTime = new Property(9, Long.class, "modifiedTime", false, "MODIFIED_TIME");
        public final static Property Folder = new Property(10, Boolean.class, "folder", false, "FOLDER");
        public final static Property Directory = new Property(11, Boolean.class, "directory", false, "DIRECTORY");
        public final static Property Deleted = new Property(12, Boolean.class, "deleted", false, "DELETED");
        public final static Property Kind = new Property(13, String.class, "kind", false, "KIND");
        public final static Property Type = new Property(14, String.class, "type", false, "TYPE");
        public final static Property SpecialType = new Property(15, Integer.class, "specialType", false, "SPECIAL_TYPE");
        public final static Property Ref = new Property(16, String.class, "ref", false, "REF");
        public final static Property RefUrl = new Property(17, String.class, "refUrl", false, "REF_URL");
        public final static Property Contents = new Property(18, String.class, "contents", false, "CONTENTS");
        public final static Property ContentsUrl = new Property(19, String.class, "contentsUrl", false, "CONTENTS_URL");
        public final static Property DataUrl = new Property(20, String.class, "dataUrl", false, "DATA_URL");
        public final static Property FileData = new Property(21, String.class, "fileData", false, "FILE_DATA");
    };


    public SugarsyncFileDao(DaoConfig config) {
        super(config);
    }
    
    public SugarsyncFileDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SUGARSYNC_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"ACCOUNT_ID\" INTEGER," + // 1: accountId
                "\"FILE_ID\" TEXT," + // 2: fileId
                "\"PARENT_ID\" TEXT," + // 3: parentId
                "\"NAME\" TEXT," + // 4: name
                "\"PATH\" TEXT," + // 5: path
                "\"MIME_TYPE\" TEXT," + // 6: mimeType
                "\"SIZE\" INTEGER," + // 7: size
                "\"LAST_MODIFIED\" INTEGER," + // 8: lastModified
                "\"MODIFIED_TIME\" INTEGER," + // 9: modifiedTime
                "\"FOLDER\" INTEGER," + // 10: folder
                "\"DIRECTORY\" INTEGER," + // 11: directory
                "\"DELETED\" INTEGER," + // 12: deleted
                "\"KIND\" TEXT," + // 13: kind
                "\"TYPE\" TEXT," + // 14: type
                "\"SPECIAL_TYPE\" INTEGER," + // 15: specialType
                "\"REF\" TEXT," + // 16: ref
                "\"REF_URL\" TEXT," + // 17: refUrl
                "\"CONTENTS\" TEXT," + // 18: contents
                "\"CONTENTS_URL\" TEXT," + // 19: contentsUrl
                "\"DATA_URL\" TEXT," + // 20: dataUrl
                "\"FILE_DATA\" TEXT);"); // 21: fileData
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SugarsyncFile entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(3, fileId);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(4, parentId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(7, mimeType);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(8, size);
        }
 
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(9, lastModified);
        }
 
        Long modifiedTime = entity.getModifiedTime();
        if (modifiedTime != null) {
            stmt.bindLong(10, modifiedTime);
        }
 
        Boolean folder = entity.getFolder();
        if (folder != null) {
            stmt.bindLong(11, folder ? 1L: 0L);
        }
 
        Boolean directory = entity.getDirectory();
        if (directory != null) {
            stmt.bindLong(12, directory ? 1L: 0L);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(13, deleted ? 1L: 0L);
        }
 
        String kind = entity.getKind();
        if (kind != null) {
            stmt.bindString(14, kind);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(15, type);
        }
 
        Integer specialType = entity.getSpecialType();
        if (specialType != null) {
            stmt.bindLong(16, specialType);
        }
 
        String ref = entity.getRef();
        if (ref != null) {
            stmt.bindString(17, ref);
        }
 
        String refUrl = entity.getRefUrl();
        if (refUrl != null) {
            stmt.bindString(18, refUrl);
        }
 
        String contents = entity.getContents();
        if (contents != null) {
            stmt.bindString(19, contents);
        }
 
        String contentsUrl = entity.getContentsUrl();
        if (contentsUrl != null) {
            stmt.bindString(20, contentsUrl);
        }
 
        String dataUrl = entity.getDataUrl();
        if (dataUrl != null) {
            stmt.bindString(21, dataUrl);
        }
 
        String fileData = entity.getFileData();
        if (fileData != null) {
            stmt.bindString(22, fileData);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SugarsyncFile readEntity(Cursor cursor, int offset) {
        SugarsyncFile entity = new SugarsyncFile();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SugarsyncFile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFileId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMimeType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSize(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLastModified(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setModifiedTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setFolder(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setDirectory(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setDeleted(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setKind(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setType(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSpecialType(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setRef(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRefUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setContents(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setContentsUrl(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDataUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setFileData(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SugarsyncFile entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SugarsyncFile entity) {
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

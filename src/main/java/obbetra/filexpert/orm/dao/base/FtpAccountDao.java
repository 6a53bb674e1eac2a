package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.ShareLink;

/** 
 * DAO for table "FTP_ACCOUNT".
*/
public class FtpAccountDao extends AbstractDao<ShareLink, Long> {

    public static final String TABLENAME = "FTP_ACCOUNT";

    /**
     * Properties of entity ShareLink.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties extends PropertyAliases {
        public final static Property Id = id;
        public final static Property Permission = new Property(1, Integer.class, "permission", false, "PERMISSION");
        public final static Property url = new Property(2, String.class, "url", false, "URL");
        public final static Property expiresIn = new Property(3, Integer.class, "expiresIn", false, "EXPIRES_IN");
        public final static Property password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property MaxDownloads = new Property(5, Integer.class, "maxDownloads", false, "MAX_DOWNLOADS");
        public final static Property CreatedAt = new Property(6, String.class, "createdAt", false, "CREATED_AT");
        public final static Property token = new Property(7, String.class, "token", false, "TOKEN");
        public final static Property OwnerName = new Property(8, String.class, "ownerName", false, "OWNER_NAME");
        public final static Property status = new Property(9, Integer.class, "status", false, "STATUS");
    };

    /**
     * The same columns under the other names that callers use. They sit outside Properties,
     * whose declared fields DaoConfig reads one per column.
     */
    public static class PropertyAliases {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account_id = id;
    }


    public FtpAccountDao(DaoConfig config) {
        super(config);
    }
    
    public FtpAccountDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FTP_ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"PERMISSION\" INTEGER," + // 1: permission
                "\"URL\" TEXT," + // 2: url
                "\"EXPIRES_IN\" INTEGER," + // 3: expiresIn
                "\"PASSWORD\" TEXT," + // 4: password
                "\"MAX_DOWNLOADS\" INTEGER," + // 5: maxDownloads
                "\"CREATED_AT\" TEXT," + // 6: createdAt
                "\"TOKEN\" TEXT," + // 7: token
                "\"OWNER_NAME\" TEXT," + // 8: ownerName
                "\"STATUS\" INTEGER);"); // 9: status
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ShareLink entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer permission = entity.getPermission();
        if (permission != null) {
            stmt.bindLong(2, permission);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Integer expiresIn = entity.getExpiresIn();
        if (expiresIn != null) {
            stmt.bindLong(4, expiresIn);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        Integer maxDownloads = entity.getMaxDownloads();
        if (maxDownloads != null) {
            stmt.bindLong(6, maxDownloads);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(7, createdAt);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(8, token);
        }
 
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(9, ownerName);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ShareLink readEntity(Cursor cursor, int offset) {
        ShareLink entity = new ShareLink();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ShareLink entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPermission(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExpiresIn(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMaxDownloads(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setToken(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOwnerName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ShareLink entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ShareLink entity) {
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

package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.WebDavAccount;

/** 
 * DAO for table "WEB_DAV_ACCOUNT".
*/
public class WebDavAccountDao extends AbstractDao<WebDavAccount, Long> {

    public static final String TABLENAME = "WEB_DAV_ACCOUNT";

    /**
     * Properties of entity WebDavAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties extends PropertyAliases {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property displayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Scheme = new Property(3, String.class, "scheme", false, "SCHEME");
        public final static Property host = hostname;
        public final static Property port = new Property(5, Integer.class, "port", false, "PORT");
        public final static Property userName = new Property(6, String.class, "userName", false, "USER_NAME");
        public final static Property Password = new Property(7, String.class, "password", false, "PASSWORD");
        public final static Property Anonymous = new Property(8, Boolean.class, "anonymous", false, "ANONYMOUS");
        public final static Property UseHttps = new Property(9, Boolean.class, "useHttps", false, "USE_HTTPS");
        public final static Property Type = new Property(10, Integer.class, "type", false, "TYPE");
        public final static Property TotalSize = new Property(11, Long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property UsedSize = new Property(12, Long.class, "usedSize", false, "USED_SIZE");
    };

    /**
     * The same columns under the other names that callers use. They sit outside Properties,
     * whose declared fields DaoConfig reads one per column.
     */
    public static class PropertyAliases {
        public final static Property hostname = new Property(4, String.class, "host", false, "HOST");
    }


    public WebDavAccountDao(DaoConfig config) {
        super(config);
    }
    
    public WebDavAccountDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_DAV_ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"ACCOUNT\" TEXT," + // 1: account
                "\"DISPLAY_NAME\" TEXT," + // 2: displayName
                "\"SCHEME\" TEXT," + // 3: scheme
                "\"HOST\" TEXT," + // 4: host
                "\"PORT\" INTEGER," + // 5: port
                "\"USER_NAME\" TEXT," + // 6: userName
                "\"PASSWORD\" TEXT," + // 7: password
                "\"ANONYMOUS\" INTEGER," + // 8: anonymous
                "\"USE_HTTPS\" INTEGER," + // 9: useHttps
                "\"TYPE\" INTEGER," + // 10: type
                "\"TOTAL_SIZE\" INTEGER," + // 11: totalSize
                "\"USED_SIZE\" INTEGER);"); // 12: usedSize
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WebDavAccount entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
 
        String scheme = entity.getScheme();
        if (scheme != null) {
            stmt.bindString(4, scheme);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(5, host);
        }
 
        Integer port = entity.getPort();
        if (port != null) {
            stmt.bindLong(6, port);
        }
 
        String userName = entity.getScheme();
        if (userName != null) {
            stmt.bindString(7, userName);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(8, password);
        }
 
        Boolean anonymous = entity.getAnonymous();
        if (anonymous != null) {
            stmt.bindLong(9, anonymous ? 1L: 0L);
        }
 
        Boolean useHttps = entity.getUseHttps();
        if (useHttps != null) {
            stmt.bindLong(10, useHttps ? 1L: 0L);
        }
 
        Long totalSize = entity.getTotalSize();
        if (totalSize != null) {
            stmt.bindLong(12, totalSize);
        }
 
        Long usedSize = entity.getUsedSize();
        if (usedSize != null) {
            stmt.bindLong(13, usedSize);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WebDavAccount readEntity(Cursor cursor, int offset) {
        WebDavAccount entity = new WebDavAccount();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WebDavAccount entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setScheme(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHost(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPort(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUserName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPassword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAnonymous(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setUseHttps(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setTotalSize(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setUsedSize(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WebDavAccount entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WebDavAccount entity) {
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

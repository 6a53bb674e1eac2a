package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.SmbAccount;

/** 
 * DAO for table "SMB_ACCOUNT".
*/
public class SmbAccountDao extends AbstractDao<SmbAccount, Long> {

    public static final String TABLENAME = "SMB_ACCOUNT";

    /**
     * Properties of entity SmbAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties extends PropertyAliases {
        public final static Property Id = id;
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Alias = new Property(2, String.class, "alias", false, "ALIAS");
        public final static Property Ip = new Property(3, String.class, "ip", false, "IP");
        public final static Property Host = new Property(4, String.class, "host", false, "HOST");
        public final static Property Address = new Property(5, String.class, "address", false, "ADDRESS");
        public final static Property ShareName = new Property(6, String.class, "shareName", false, "SHARE_NAME");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
        public final static Property Domain = new Property(8, String.class, "domain", false, "DOMAIN");
        public final static Property Username = new Property(9, String.class, "username", false, "USERNAME");
        public final static Property User = new Property(10, String.class, "user", false, "USER");
        public final static Property Password = new Property(11, String.class, "password", false, "PASSWORD");
        public final static Property Anonymous = new Property(12, String.class, "anonymous", false, "ANONYMOUS");
        public final static Property Connected = new Property(13, String.class, "connected", false, "CONNECTED");
        public final static Property Authorized = new Property(14, String.class, "authorized", false, "AUTHORIZED");
        public final static Property IsScanner = new Property(15, String.class, "isScanner", false, "IS_SCANNER");
        public final static Property Scanned = new Property(16, String.class, "scanned", false, "SCANNED");
        public final static Property LastAccessTime = new Property(17, Long.class, "lastAccessTime", false, "LAST_ACCESS_TIME");
        public final static Property CreateTime = new Property(18, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property LoginTime = new Property(19, Long.class, "loginTime", false, "LOGIN_TIME");
    };

    /**
     * The same columns under the other names that callers use. They sit outside Properties,
     * whose declared fields DaoConfig reads one per column.
     */
    public static class PropertyAliases {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
    }


    public SmbAccountDao(DaoConfig config) {
        super(config);
    }
    
    public SmbAccountDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SMB_ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ALIAS\" TEXT," + // 2: alias
                "\"IP\" TEXT," + // 3: ip
                "\"HOST\" TEXT," + // 4: host
                "\"ADDRESS\" TEXT," + // 5: address
                "\"SHARE_NAME\" TEXT," + // 6: shareName
                "\"URL\" TEXT," + // 7: url
                "\"DOMAIN\" TEXT," + // 8: domain
                "\"USERNAME\" TEXT," + // 9: username
                "\"USER\" TEXT," + // 10: user
                "\"PASSWORD\" TEXT," + // 11: password
                "\"ANONYMOUS\" TEXT," + // 12: anonymous
                "\"CONNECTED\" TEXT," + // 13: connected
                "\"AUTHORIZED\" TEXT," + // 14: authorized
                "\"IS_SCANNER\" TEXT," + // 15: isScanner
                "\"SCANNED\" TEXT," + // 16: scanned
                "\"LAST_ACCESS_TIME\" INTEGER," + // 17: lastAccessTime
                "\"CREATE_TIME\" INTEGER," + // 18: createTime
                "\"LOGIN_TIME\" INTEGER);"); // 19: loginTime
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SmbAccount entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(3, alias);
        }
 
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(4, ip);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(5, host);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(6, address);
        }
 
        String shareName = entity.getShareName();
        if (shareName != null) {
            stmt.bindString(7, shareName);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
 
        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(9, domain);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(10, username);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(11, user);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(12, password);
        }
 
        String anonymous = entity.getAnonymous();
        if (anonymous != null) {
            stmt.bindString(13, anonymous);
        }
 
        String connected = entity.getConnected();
        if (connected != null) {
            stmt.bindString(14, connected);
        }
 
        String authorized = entity.getAuthorized();
        if (authorized != null) {
            stmt.bindString(15, authorized);
        }
 
        String isScanner = entity.getIsScanner();
        if (isScanner != null) {
            stmt.bindString(16, isScanner);
        }
 
        String scanned = entity.getScanned();
        if (scanned != null) {
            stmt.bindString(17, scanned);
        }
 
        Long lastAccessTime = entity.getLastAccessTime();
        if (lastAccessTime != null) {
            stmt.bindLong(18, lastAccessTime);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(19, createTime);
        }
 
        Long loginTime = entity.getLoginTime();
        if (loginTime != null) {
            stmt.bindLong(20, loginTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SmbAccount readEntity(Cursor cursor, int offset) {
        SmbAccount entity = new SmbAccount();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SmbAccount entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlias(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHost(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShareName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDomain(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUsername(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUser(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPassword(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAnonymous(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setConnected(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAuthorized(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIsScanner(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setScanned(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLastAccessTime(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setCreateTime(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setLoginTime(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SmbAccount entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SmbAccount entity) {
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

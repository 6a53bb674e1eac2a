package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.OAuthCredential;

/** 
 * DAO for table "GOOGLE_DRIVE_ACCOUNT".
*/
public class GoogleDriveAccountDao extends AbstractDao<OAuthCredential, Long> {

    public static final String TABLENAME = "GOOGLE_DRIVE_ACCOUNT";

    /**
     * Properties of entity OAuthCredential.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property account = new Property(1, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property RefreshToken = new Property(2, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public final static Property TokenType = new Property(3, String.class, "tokenType", false, "TOKEN_TYPE");
        public final static Property ExpiresAt = new Property(4, Long.class, "expiresAt", false, "EXPIRES_AT");
        public final static Property IssuedAt = new Property(5, Long.class, "issuedAt", false, "ISSUED_AT");
        public final static Property AccountId = new Property(6, Long.class, "accountId", false, "ACCOUNT_ID");
    };


    public GoogleDriveAccountDao(DaoConfig config) {
        super(config);
    }
    
    public GoogleDriveAccountDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GOOGLE_DRIVE_ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"ACCESS_TOKEN\" TEXT," + // 1: accessToken
                "\"REFRESH_TOKEN\" TEXT," + // 2: refreshToken
                "\"TOKEN_TYPE\" TEXT," + // 3: tokenType
                "\"EXPIRES_AT\" INTEGER," + // 4: expiresAt
                "\"ISSUED_AT\" INTEGER," + // 5: issuedAt
                "\"ACCOUNT_ID\" INTEGER);"); // 6: accountId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OAuthCredential entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(2, accessToken);
        }
 
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(3, refreshToken);
        }
 
        String tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindString(4, tokenType);
        }
 
        Long expiresAt = entity.getExpiresAt();
        if (expiresAt != null) {
            stmt.bindLong(5, expiresAt);
        }
 
        Long issuedAt = entity.getIssuedAt();
        if (issuedAt != null) {
            stmt.bindLong(6, issuedAt);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(7, accountId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OAuthCredential readEntity(Cursor cursor, int offset) {
        OAuthCredential entity = new OAuthCredential();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OAuthCredential entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccessToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRefreshToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTokenType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExpiresAt(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setIssuedAt(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setAccountId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OAuthCredential entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OAuthCredential entity) {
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

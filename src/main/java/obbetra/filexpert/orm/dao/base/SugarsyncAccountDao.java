/*
 * Maps SugarsyncAccount objects to the SUGARSYNC_ACCOUNT table for the greenDAO base DAO. The base
 * DAO uses bindValues on insert and update, readEntity on queries, and updateKeyAfterInsert to
 * store each new key. The eight columns, id through use_url at ordinals 0 to 7, keep one order
 * across Properties, createTable, bind indices and cursor offsets. ACCOUNT is UNIQUE, so each
 * non-null account string has at most one row.
 */
package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.SugarsyncAccount;

public class SugarsyncAccountDao extends AbstractDao<SugarsyncAccount, Long> {

    public static final String TABLENAME = "SUGARSYNC_ACCOUNT";

    /**
     * Properties of entity SugarsyncAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property refreshToken = new Property(3, String.class, "refreshToken", false, "REFRESH_TOKEN");
        /**
         * The size and loginTime values are Long and stored as INTEGER; a null value stays NULL
         * rather than becoming 0.
         */
        public final static Property totalSize = new Property(4, Long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property leftSize = new Property(5, Long.class, "leftSize", false, "LEFT_SIZE");
        public final static Property loginTime = new Property(6, Long.class, "loginTime", false, "LOGIN_TIME");
        /**
         * This property is named use_url, while the accessors are useUrl and the column is
         * USE_URL; queries should refer to this Property object rather than to either spelling.
         */
        public final static Property useUrl = new Property(7, String.class, "use_url", false, "USE_URL");
    }


    public SugarsyncAccountDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so a repeat call on an existing table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ACCOUNT TEXT UNIQUE makes a second row with an existing account violate the constraint.
        // SQLite treats NULLs as distinct under UNIQUE, so several rows may have a NULL account.
        db.execSQL("CREATE TABLE " + constraint + "\"SUGARSYNC_ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT\" TEXT UNIQUE ," + // 1: account
                "\"TOKEN\" TEXT," + // 2: token
                "\"REFRESH_TOKEN\" TEXT," + // 3: refreshToken
                "\"TOTAL_SIZE\" INTEGER," + // 4: totalSize
                "\"LEFT_SIZE\" INTEGER," + // 5: leftSize
                "\"LOGIN_TIME\" INTEGER," + // 6: loginTime
                "\"USE_URL\" TEXT);"); // 7: use_url
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SugarsyncAccount entity) {
        // A reused statement keeps old values in unbound slots, and null fields below are skipped.
        // Clearing first makes each null field go in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays NULL, letting AUTOINCREMENT assign the key, which
            // updateKeyAfterInsert copies back.
            stmt.bindLong(1, id);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(4, refreshToken);
        }
 
        Long totalSize = entity.getTotalSize();
        if (totalSize != null) {
            // Slots 5 to 7 take the three Long fields in column order. All three columns are
            // INTEGER, so swapping two indices would store a value in the wrong column without any
            // error.
            stmt.bindLong(5, totalSize);
        }
 
        Long leftSize = entity.getLeftSize();
        if (leftSize != null) {
            stmt.bindLong(6, leftSize);
        }
 
        Long loginTime = entity.getLoginTime();
        if (loginTime != null) {
            stmt.bindLong(7, loginTime);
        }
 
        String useUrl = entity.getUseUrl();
        if (useUrl != null) {
            stmt.bindString(8, useUrl);
        }
    }

    public Long readId(Cursor cursor, int offset) {
        // Returns null for SQL NULL instead of calling getLong on it; readKey delegates here, and
        // readEntity reads the same offset + 0 column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    public Long getId(SugarsyncAccount entity) {
        return entity != null ? entity.getId() : null;
    }

    protected Long setId(SugarsyncAccount entity, long id) {
        // The primitive long parameter can only carry a real key; clearing an id to null goes
        // through entity.setId with a null Long, as readEntity does.
        entity.setId(id);
        return id;
    }

    /** @inheritdoc */
    @Override
    public SugarsyncAccount readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so with offset 8 account comes from column 9. Each
        // NULL becomes null, including the three Long fields.
        SugarsyncAccount entity = new SugarsyncAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // refreshToken
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // totalSize
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // leftSize
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // loginTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // useUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SugarsyncAccount entity, int offset) {
        // Refills an existing object and writes null into each field whose column is NULL, so
        // nothing from the earlier state remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // account
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // token
        entity.setRefreshToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)); // refreshToken
        entity.setTotalSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4)); // totalSize
        entity.setLeftSize(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5)); // leftSize
        entity.setLoginTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6)); // loginTime
        entity.setUseUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7)); // useUrl
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SugarsyncAccount entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the rowId returned by the insert is the new key. For
        // example, the first insert into an empty table sets id 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SugarsyncAccount entity) {
        // A null entity gives a null key instead of an exception, the same as getId.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true declares the entity mutable to the base DAO, matching the setters used by
        // readEntity and updateKeyAfterInsert.
        return true;
    }
    
}

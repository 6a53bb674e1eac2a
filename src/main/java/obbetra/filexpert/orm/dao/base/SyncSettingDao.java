/*
 * Maps SyncSettingEntity objects to rows of the SYNC_SETTING table for greenDAO's AbstractDao.
 * createTable builds the table plus a unique index on (SYNC_FLAG, KEY_NAME), bindValues fills
 * insert and update statements through bindEntity, and readEntity and readKey turn cursor columns
 * back into objects and keys. One column order is shared by the Properties ordinals, the CREATE
 * TABLE text, the 1-based statement indexes and the 0-based cursor offsets, so changing a column
 * means changing all four together.
 */
package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.SyncSettingEntity;

public class SyncSettingDao extends AbstractDao {

    public static final String TABLENAME = "SYNC_SETTING";
    /**
     * Properties of entity SyncSettingEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in CREATE TABLE and its cursor offset; the true
         * flag marks _id as the primary key.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property syncFlagProperty = new Property(1, Integer.class, "syncFlag", false, "SYNC_FLAG");
        public final static Property keyNameProperty = new Property(2, String.class, "keyName", false, "KEY_NAME");
        public final static Property valueProperty = new Property(3, String.class, "value", false, "VALUE");
    }


    public SyncSettingDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index makes a second row with the same sync flag and key name fail on insert;
        // SQLite treats NULLs as distinct there, so rows with a null flag or key never collide.
        db.execSQL("CREATE TABLE " + constraint + "\"SYNC_SETTING\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SYNC_FLAG\" INTEGER," + // 1: syncFlag
                "\"KEY_NAME\" TEXT," + // 2: keyName
                "\"VALUE\" TEXT);"); // 3: value
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SYNC_SETTING_SYNC_FLAG_KEY_NAME ON SYNC_SETTING" +
                " (\"SYNC_FLAG\",\"KEY_NAME\");");
    }

    /** Binds the entity's values to the statement. */
    protected void bindEntity(SQLiteStatement stmt, SyncSettingEntity entity) {
        // Unbound parameters are NULL, so clearing first keeps a previous entity's values out of
        // columns whose getters now return null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id as NULL on insert, which makes the AUTOINCREMENT key assign a new
        // one.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer syncFlag = entity.getSyncFlag();
        if (syncFlag != null) {
            stmt.bindLong(2, syncFlag);
        }
 
        String keyName = entity.getKeyName();
        if (keyName != null) {
            stmt.bindString(3, keyName);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    /** Reads the primary key at the given offset. */
    public Long readId(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates an entity from the columns at the given offset. */
    public SyncSettingEntity readSyncSetting(Cursor cursor, int offset) {
        // The offset lets the entity's columns start partway through a row: with offset 4, id is
        // read from column 4 and value from column 7. The isNull checks keep SQL NULL as Java null
        // instead of 0.
        SyncSettingEntity entity = new SyncSettingEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // syncFlag
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // keyName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // value
        );
        return entity;
    }
     
    /** Fills an existing entity from the columns at the given offset. */
    public void readEntityInto(Cursor cursor, SyncSettingEntity entity, int offset) {
        // Refills an existing object in place, using the same column order as readSyncSetting.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSyncFlag(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setKeyName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** Stores the generated row id in the entity. */
    protected Long updateId(SyncSettingEntity entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the SQLite row id from the insert is the _id value
        // itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's primary key, or null for a null entity. */
    public Long getId(SyncSettingEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        // The cast throws ClassCastException for any object that is not a SyncSettingEntity, as do
        // the other Object overrides below.
        bindEntity(stmt, (SyncSettingEntity) entity);
    }

    /** @inheritdoc */
    @Override
    public Object getKey(Object entity) {
        return getId((SyncSettingEntity) entity);
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readSyncSetting(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntityInto(cursor, (SyncSettingEntity) entity, offset);
    }

    /** @inheritdoc */
    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateId((SyncSettingEntity) entity, rowId);
    }
    
}

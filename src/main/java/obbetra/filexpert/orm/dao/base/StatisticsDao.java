/*
 * Maps StatRecord objects to rows of the STATISTICS table for the greenDAO base DAO. The base DAO
 * calls bindValues to write a row, readEntity to build or refill an object from a cursor, and
 * updateKeyAfterInsert to store the new key. Property ordinals, createTable's column order, bind
 * indices (ordinal + 1) and cursor reads (offset + ordinal) all use the order id, keyName, value,
 * time, flag, so a column change must be made in all of them.
 */
package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.StatRecord;

public class StatisticsDao extends AbstractDao<StatRecord, Long> {

    public static final String TABLENAME = "STATISTICS";

    /**
     * Properties of entity StatRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only id is a key. The other four are plain TEXT columns with no UNIQUE constraint, so
         * several rows may share one keyName.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property keyName = new Property(1, String.class, "keyName", false, "KEY_NAME");
        public final static Property value = new Property(2, String.class, "value", false, "VALUE");
        /**
         * time is a String kept in a TEXT column, so SQL ordering on it compares text: "9" sorts
         * after "10".
         */
        public final static Property time = new Property(3, String.class, "time", false, "TIME");
        public final static Property flag = new Property(4, String.class, "flag", false, "FLAG");
    }


    public StatisticsDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so a repeat call on an existing table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STATISTICS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY_NAME\" TEXT," + // 1: keyName
                "\"VALUE\" TEXT," + // 2: value
                "\"TIME\" TEXT," + // 3: time
                "\"FLAG\" TEXT);"); // 4: flag
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StatRecord entity) {
        // A reused statement keeps old values in unbound slots, and null fields below are skipped.
        // Clearing first makes each null field go in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL, letting AUTOINCREMENT assign the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String keyName = entity.getKeyName();
        if (keyName != null) {
            stmt.bindString(2, keyName);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
 
        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(5, flag);
        }
    }

    public Long readId(Cursor cursor, int offset) {
        // Reads the key at offset + 0 and returns null for SQL NULL; readKey and the id column of
        // readEntity use the same position.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    public Long getId(StatRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    protected Long setId(StatRecord entity, long id) {
        entity.setId(id);
        return id;
    }

    /** @inheritdoc */
    @Override
    public StatRecord readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so if a StatRecord's columns start at 3, keyName
        // comes from column 4. Each NULL becomes null.
        StatRecord entity = new StatRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // keyName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // time
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // flag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StatRecord entity, int offset) {
        // Refills an existing object and writes null into each field whose column is NULL, so no
        // earlier value is kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setKeyName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // keyName
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // value
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)); // time
        entity.setFlag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)); // flag
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StatRecord entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the insert's rowId equals the new key and is written back
        // to the object.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StatRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true declares the entity mutable to the base DAO, matching the setters that readEntity
        // and updateKeyAfterInsert use.
        return true;
    }
    
}

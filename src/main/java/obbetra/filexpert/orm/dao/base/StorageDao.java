package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.StorageEntry;
import obbetra.filexpert.orm.dao.StorageInfo;

/**
 * Maps StorageEntry to the STORAGE table. Property ordinals, bind indexes (ordinal + 1) and cursor
 * offsets (offset + ordinal) must all follow the same column order.
 */
public class StorageDao extends AbstractDao {

    public static final String TABLENAME = "STORAGE";
    /**
     * Properties of entity StorageEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties extends PropertyAliases {
        /**
         * The ordinal is the column's position in every insert and read. Renumbering here without
         * also changing createTable and the bind/read methods misaligns every column.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property pathProperty = Path;
        public final static Property childrenSizeProperty = new Property(2, Long.class, "childrenSize", false, "CHILDREN_SIZE");
        public final static Property childrenCountProperty = new Property(3, Integer.class, "childrenCount", false, "CHILDREN_COUNT");
    }

    /**
     * The path column under the name other callers use. It sits outside Properties, whose declared
     * fields DaoConfig reads one per column.
     */
    public static class PropertyAliases {
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
    }


    public StorageDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps row ids from being reused after deletes. PATH is UNIQUE, so
        // inserting a second row with the same path fails with a constraint error. SQLite still
        // allows several rows whose path is null.
        db.execSQL("CREATE TABLE " + constraint + "\"STORAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PATH\" TEXT UNIQUE ," + // 1: path
                "\"CHILDREN_SIZE\" INTEGER," + // 2: childrenSize
                "\"CHILDREN_COUNT\" INTEGER);"); // 3: childrenCount
    }

    /** Binds the entity's values to the statement. */
    protected void bindEntity(SQLiteStatement stmt, StorageEntry entity) {
        // Statements are reused across entities and null fields are skipped below. Clearing is
        // what leaves those fields NULL instead of carrying over the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
 
        Long childrenSize = entity.getChildrenSize();
        if (childrenSize != null) {
            stmt.bindLong(3, childrenSize);
        }
 
        Integer childrenCount = entity.getChildrenCount();
        if (childrenCount != null) {
            // The Integer is widened to long; SQLite stores both as INTEGER.
            stmt.bindLong(4, childrenCount);
        }
    }

    /** Reads the primary key at the given offset. */
    public Long readId(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, 0 for a plain query. With
        // offset 4, the id comes from column 4 and the path from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates an entity from the columns at the given offset. */
    public StorageEntry readStorageEntry(Cursor cursor, int offset) {
        StorageEntry entity = new StorageInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // childrenSize
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // childrenCount
        );
        return entity;
    }
     
    /** Fills an existing entity from the columns at the given offset. */
    public void readEntityInto(Cursor cursor, StorageEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChildrenSize(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setChildrenCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** Stores the generated row id in the entity. */
    protected Long updateId(StorageEntry entity, long rowId) {
        // Runs after an insert so the entity carries the row id SQLite generated.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's primary key, or null for a null entity. */
    public Long getId(StorageEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        // Throws ClassCastException for anything that is not a StorageEntry.
        bindEntity(stmt, (StorageEntry) entity);
    }

    /** @inheritdoc */
    @Override
    public Object getKey(Object entity) {
        return getId((StorageEntry) entity);
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readStorageEntry(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntityInto(cursor, (StorageEntry) entity, offset);
    }

    /** @inheritdoc */
    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateId((StorageEntry) entity, rowId);
    }
    
}

/*
 * Maps SearchEntity objects to rows of the SEARCH table for the greenDAO base DAO. The base DAO
 * calls bindValues to write a row, readEntity to build or refill an object from a cursor, and
 * updateKeyAfterInsert to store the new key. Property ordinals, createTable's column order, bind
 * indices (ordinal + 1) and cursor reads (offset + ordinal) all follow one order, id through
 * isFolder at 0 to 7, so adding or moving a column means changing all four. Rows come back as
 * SearchFile instances.
 */
package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.SearchEntity;
import obbetra.filexpert.orm.dao.SearchFile;

public class SearchDao extends AbstractDao<SearchEntity, Long> {

    public static final String TABLENAME = "SEARCH";

    /**
     * Properties of entity SearchEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties extends PropertyAliases {
        /**
         * Only id passes true for the key flag; its column is _id, not ID.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        /**
         * path, mimeType and isFolder reuse the PropertyAliases objects instead of creating new
         * ones. Java initializes a superclass before its subclass, so Path, MimeType and
         * IsDirectory are already set when these fields are assigned. A query built with either
         * name therefore targets the same column.
         */
        public final static Property path = Path;
        public final static Property size = new Property(3, Long.class, "size", false, "SIZE");
        public final static Property lastModified = new Property(4, Long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property mimeType = MimeType;
        public final static Property suffix = new Property(6, String.class, "suffix", false, "SUFFIX");
        public final static Property isFolder = IsDirectory;
    }

    /**
     * The same columns under the other names that callers use. They sit outside Properties,
     * whose declared fields DaoConfig reads one per column; Properties holds these same objects,
     * as QueryBuilder accepts only the DAO's own property objects.
     */
    public static class PropertyAliases {
        /**
         * Ordinals 2, 5 and 7 fill the gaps left in Properties, so the two classes together cover
         * 0 to 7 once each.
         */
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property MimeType = new Property(5, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property IsDirectory = new Property(7, Boolean.class, "isFolder", false, "IS_FOLDER");
    }


    public SearchDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on an existing table does nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which makes it SQLite's rowid. PATH is UNIQUE, so inserting
        // a second row with the same non-null path violates the constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT UNIQUE ," + // 2: path
                "\"SIZE\" INTEGER," + // 3: size
                "\"LAST_MODIFIED\" INTEGER," + // 4: lastModified
                "\"MIME_TYPE\" TEXT," + // 5: mimeType
                "\"SUFFIX\" TEXT," + // 6: suffix
                "\"IS_FOLDER\" INTEGER);"); // 7: isFolder
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SearchEntity entity) {
        // The statement is reused between calls, and null fields below are skipped rather than
        // bound. Clearing first makes each skipped slot NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so AUTOINCREMENT picks the key, which
            // updateKeyAfterInsert then copies back.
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
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(4, size);
        }
 
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(5, lastModified);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(6, mimeType);
        }
 
        String suffix = entity.getSuffix();
        if (suffix != null) {
            stmt.bindString(7, suffix);
        }
 
        Boolean isFolder = entity.getIsFolder();
        if (isFolder != null) {
            // true binds 1 and false binds 0; null leaves IS_FOLDER NULL, so the flag has three
            // states.
            stmt.bindLong(8, isFolder ? 1L: 0L);
        }
    }

    /**
     * Returns null for SQL NULL instead of calling getLong on a NULL value; readKey delegates
     * here.
     */
    public Long readId(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    public Long getId(SearchEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    protected Long setId(SearchEntity entity, long id) {
        entity.setId(id);
        return id;
    }

    /** @inheritdoc */
    @Override
    public SearchEntity readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so with offset 8 name comes from column 9. isFolder
        // becomes true for any non-zero value and stays null for NULL.
        SearchEntity entity = new SearchFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // size
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // lastModified
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mimeType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // suffix
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // isFolder
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchEntity entity, int offset) {
        // Refills an existing object and writes null into every field whose column is NULL, so
        // none of the object's earlier values survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // name
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // path
        entity.setSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3)); // size
        entity.setLastModified(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4)); // lastModified
        entity.setMimeType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)); // mimeType
        entity.setSuffix(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)); // suffix
        entity.setIsFolder(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0); // isFolder
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SearchEntity entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the rowId from the insert is the new _id. For
        // example, inserting with a null id into an empty table sets the entity's id to 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SearchEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true declares the entity mutable to the base DAO, consistent with the setters used by
        // readEntity and updateKeyAfterInsert.
        return true;
    }
    
}

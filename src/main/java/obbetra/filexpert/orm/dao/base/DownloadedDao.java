/*
 * Maps DownloadedEntity objects to rows of the DOWNLOADED SQLite table for the greenDAO base
 * class, which calls these hooks when it inserts, updates and loads entities. The same
 * thirteen-column order appears in four places: the Properties ordinals, the CREATE TABLE
 * statement, the bind indexes in bindValues (ordinal plus one, since SQLite binds from 1) and the
 * cursor offsets in both readEntity methods. Changing a column means changing all four together.
 * Nulls pass through in both directions: an unset field is left unbound and stored as NULL, and a
 * NULL column reads back as null rather than zero or false.
 */
package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import obbetra.filexpert.orm.dao.DownloadedEntity;

/** 
 * DAO for table "DOWNLOADED".
*/
public class DownloadedDao extends AbstractDao<DownloadedEntity, Long> {

    public static final String TABLENAME = "DOWNLOADED";

    /**
     * Properties of entity DownloadedEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag) and maps to column _id, which readKey and
         * getKey use. Each ordinal equals that column's cursor position relative to the offset
         * passed into readEntity.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property fileUrl = new Property(2, String.class, "fileUrl", false, "FILE_URL");
        public final static Property tempPath = new Property(3, String.class, "tempPath", false, "TEMP_PATH");
        public final static Property path = new Property(4, String.class, "path", false, "PATH");
        /**
         * bindValues stores this as INTEGER 1 or 0, and readEntity treats any non-zero value as
         * true.
         */
        public final static Property isFolder = new Property(5, Boolean.class, "isFolder", false, "IS_FOLDER");
        public final static Property size = new Property(6, Long.class, "size", false, "SIZE");
        public final static Property finishedSize = new Property(7, Long.class, "finishedSize", false, "FINISHED_SIZE");
        public final static Property lastModified = new Property(8, Long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property mimeType = new Property(9, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property curStatus = new Property(10, Integer.class, "curStatus", false, "CUR_STATUS");
        public final static Property fileMd5 = new Property(11, String.class, "fileMd5", false, "FILE_MD5");
        public final static Property threadNum = new Property(12, Integer.class, "threadNum", false, "THREAD_NUM");
    }

    public DownloadedDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert without an id gets a fresh row id
        // that is never reused for this table. PATH is UNIQUE, so inserting a second row with the
        // same non-null path fails with a constraint error, while any number of rows may have a
        // NULL PATH.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOADED\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"FILE_URL\" TEXT," + // 2: fileUrl
                "\"TEMP_PATH\" TEXT," + // 3: tempPath
                "\"PATH\" TEXT UNIQUE ," + // 4: path
                "\"IS_FOLDER\" INTEGER," + // 5: isFolder
                "\"SIZE\" INTEGER," + // 6: size
                "\"FINISHED_SIZE\" INTEGER," + // 7: finishedSize
                "\"LAST_MODIFIED\" INTEGER," + // 8: lastModified
                "\"MIME_TYPE\" TEXT," + // 9: mimeType
                "\"CUR_STATUS\" INTEGER," + // 10: curStatus
                "\"FILE_MD5\" TEXT," + // 11: fileMd5
                "\"THREAD_NUM\" INTEGER);"); // 12: threadNum
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadedEntity entity) {
        // The statement is reused across entities, so earlier values must be cleared. Without
        // this, a field that is null on this entity would keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so SQLite assigns the key on insert and
            // updateKeyAfterInsert copies it back into the entity.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(3, fileUrl);
        }
 
        String tempPath = entity.getTempPath();
        if (tempPath != null) {
            stmt.bindString(4, tempPath);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
 
        Boolean isFolder = entity.getIsFolder();
        if (isFolder != null) {
            // For example, Boolean.TRUE binds 1 and Boolean.FALSE binds 0, while null leaves the
            // column NULL, which is distinct from false.
            stmt.bindLong(6, isFolder ? 1L: 0L);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(7, size);
        }
 
        Long finishedSize = entity.getFinishedSize();
        if (finishedSize != null) {
            stmt.bindLong(8, finishedSize);
        }
 
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(9, lastModified);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(10, mimeType);
        }
 
        Integer curStatus = entity.getCurStatus();
        if (curStatus != null) {
            // Integer values are widened to long for binding and are read back with getInt.
            stmt.bindLong(11, curStatus);
        }
 
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            stmt.bindString(12, fileMd5);
        }
 
        Integer threadNum = entity.getThreadNum();
        if (threadNum != null) {
            stmt.bindLong(13, threadNum);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the cursor. A NULL _id yields a
        // null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadedEntity readEntity(Cursor cursor, int offset) {
        // Argument order must follow the column order in createTable and the ordinals in
        // Properties.
        DownloadedEntity entity = new DownloadedEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tempPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isFolder
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // size
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // finishedSize
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // lastModified
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mimeType
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // curStatus
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // fileMd5
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // threadNum
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadedEntity entity, int offset) {
        // Overwrites every field of the given instance and sets a field to null when its column is
        // NULL, so none of the instance's earlier values survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTempPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsFolder(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setSize(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setFinishedSize(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLastModified(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setMimeType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCurStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setFileMd5(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setThreadNum(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DownloadedEntity entity, long rowId) {
        // Called after an insert with the row id SQLite returned. Writing it into the entity lets
        // later updates and deletes find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DownloadedEntity entity) {
        // A null entity gives a null key instead of an exception. An entity whose id was never set
        // also gives null.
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

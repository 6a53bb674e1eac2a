package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.FileLink;

/** 
 * DAO for table "LABEL".
*/
public class LabelDao extends AbstractDao<FileLink, Long> {

    public static final String TABLENAME = "LABEL";

    /**
     * Properties of entity FileLink.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties extends PropertyAliases {
        public final static Property Id = id;
        public final static Property Name = name;
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Expiry = new Property(3, Long.class, "expiry", false, "EXPIRY");
        public final static Property Hits = new Property(4, Integer.class, "hits", false, "HITS");
        public final static Property Owner = new Property(5, String.class, "owner", false, "OWNER");
        public final static Property Token = new Property(6, String.class, "token", false, "TOKEN");
        public final static Property Active = new Property(7, Boolean.class, "active", false, "ACTIVE");
        public final static Property ParentId = new Property(8, Integer.class, "parentId", false, "PARENT_ID");
    };

    /**
     * The same columns under the other names that callers use. They sit outside Properties,
     * whose declared fields DaoConfig reads one per column.
     */
    public static class PropertyAliases {
        public final static Property id = new Property(0, Long.class, "linkId", true, "_id");
        public final static Property name = new Property(1, String.class, "url", false, "URL");
    }


    public LabelDao(DaoConfig config) {
        super(config);
    }
    
    public LabelDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LABEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: linkId
                "\"URL\" TEXT," + // 1: url
                "\"TITLE\" TEXT," + // 2: title
                "\"EXPIRY\" INTEGER," + // 3: expiry
                "\"HITS\" INTEGER," + // 4: hits
                "\"OWNER\" TEXT," + // 5: owner
                "\"TOKEN\" TEXT," + // 6: token
                "\"ACTIVE\" INTEGER NOT NULL," + // 7: active
                "\"PARENT_ID\" INTEGER);"); // 8: parentId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FileLink entity) {
        stmt.clearBindings();
 
        Long linkId = entity.getLinkId();
        if (linkId != null) {
            stmt.bindLong(1, linkId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Long expiry = entity.getExpiry();
        if (expiry != null) {
            stmt.bindLong(4, expiry);
        }
 
        Integer hits = entity.getHits();
        if (hits != null) {
            stmt.bindLong(5, hits);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(6, owner);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }
 
        stmt.bindLong(8, entity.isActive() ? 1L: 0L);
 
        Integer parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(9, parentId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FileLink readEntity(Cursor cursor, int offset) {
        FileLink entity = new FileLink();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FileLink entity, int offset) {
        entity.setLinkId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExpiry(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setHits(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setOwner(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setActive(cursor.getShort(offset + 7) != 0);
        entity.setParentId(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FileLink entity, long rowId) {
        entity.setLinkId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FileLink entity) {
        if(entity != null) {
            return entity.getLinkId();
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

package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.MediaItem;

/** 
 * DAO for table "LABEL_FILE".
*/
public class LabelFileDao extends AbstractDao<MediaItem, Long> {

    public static final String TABLENAME = "LABEL_FILE";

    /**
     * Properties of entity MediaItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties extends PropertyAliases {
        public final static Property id = new Property(0, Long.class, "mediaId", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property path = new Property(2, String.class, "mime", false, "MIME");
        public final static Property Width = new Property(3, Long.class, "width", false, "WIDTH");
        public final static Property labelId = new Property(4, Long.class, "duration", false, "DURATION");
        public final static Property Caption = new Property(5, String.class, "caption", false, "CAPTION");
        public final static Property Height = new Property(6, Long.class, "height", false, "HEIGHT");
        public final static Property Favorite = new Property(7, Boolean.class, "favorite", false, "FAVORITE");
        public final static Property LabelName = new Property(8, String.class, "labelName", false, "LABEL_NAME");
        public final static Property SortOrder = new Property(9, Integer.class, "sortOrder", false, "SORT_ORDER");
    };

    /**
     * The same columns under the other names that callers use. They sit outside Properties,
     * whose declared fields DaoConfig reads one per column.
     */
    public static class PropertyAliases {
        public final static Property Path = new Property(2, String.class, "mime", false, "MIME");
    }


    public LabelFileDao(DaoConfig config) {
        super(config);
    }
    
    public LabelFileDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LABEL_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: mediaId
                "\"PATH\" TEXT," + // 1: path
                "\"MIME\" TEXT," + // 2: mime
                "\"WIDTH\" INTEGER," + // 3: width
                "\"DURATION\" INTEGER," + // 4: duration
                "\"CAPTION\" TEXT," + // 5: caption
                "\"HEIGHT\" INTEGER," + // 6: height
                "\"FAVORITE\" INTEGER," + // 7: favorite
                "\"LABEL_NAME\" TEXT," + // 8: labelName
                "\"SORT_ORDER\" INTEGER);"); // 9: sortOrder
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MediaItem entity) {
        stmt.clearBindings();
 
        Long mediaId = entity.getMediaId();
        if (mediaId != null) {
            stmt.bindLong(1, mediaId);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
 
        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(3, mime);
        }
 
        Long width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(4, width);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(5, duration);
        }
 
        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(6, caption);
        }
 
        Long height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(7, height);
        }
 
        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            stmt.bindLong(8, favorite ? 1L: 0L);
        }
 
        String labelName = entity.getLabelName();
        if (labelName != null) {
            stmt.bindString(9, labelName);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(10, sortOrder);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaItem readEntity(Cursor cursor, int offset) {
        MediaItem entity = new MediaItem();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaItem entity, int offset) {
        entity.setMediaId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWidth(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDuration(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCaption(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHeight(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setFavorite(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setLabelName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSortOrder(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MediaItem entity, long rowId) {
        entity.setMediaId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaItem entity) {
        if(entity != null) {
            return entity.getMediaId();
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

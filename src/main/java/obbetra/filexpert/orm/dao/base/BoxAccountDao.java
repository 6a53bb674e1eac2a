/*
 * Maps account entities to the SQLite table BOX_ACCOUNT through greenDAO's AbstractDao.
 * createTable defines seven columns, and bindValues copies an entity into statement slots 1 to 7.
 * readBoxAccount and the in-place readEntity read those columns back from a cursor, starting at a
 * column offset, and turn NULL columns into null fields. The generic Object overrides cast to
 * BoxAccount and forward to these helpers, and after an insert updateId stores the new row id in
 * the entity.
 */
package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import obbetra.filexpert.orm.dao.BoxAc;
import obbetra.filexpert.orm.dao.BoxAccount;

public class BoxAccountDao extends AbstractDao {
    public static final String TABLENAME = "BOX_ACCOUNT";

    public BoxAccountDao(DaoConfig config, FileExpertDaoSession session) {
        super(config, session);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ACCOUNT is UNIQUE, so inserting a second row with the same non-null account fails; the
        // two sizes and the login time are INTEGER columns read back as Long.
        db.execSQL("CREATE TABLE " + constraint + "\"BOX_ACCOUNT\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ACCOUNT\" TEXT UNIQUE ,\"TOKEN\" TEXT,\"REFRESH_TOKEN\" TEXT,\"TOTAL_SIZE\" INTEGER,\"LEFT_SIZE\" INTEGER,\"LOGIN_TIME\" INTEGER);");
    }

    public Long readId(Cursor cursor, int offset) {
        // A NULL _id yields null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Overwrites every field of the given entity from columns offset to offset+6, setting a field
     * to null wherever its column is NULL.
     */
    public void readEntity(Cursor cursor, BoxAccount entity, int offset) {
        entity.setId(!cursor.isNull(offset + 0) ? cursor.getLong(offset + 0) : null);
        entity.setAccount(!cursor.isNull(offset + 1) ? cursor.getString(offset + 1) : null);
        entity.setToken(!cursor.isNull(offset + 2) ? cursor.getString(offset + 2) : null);
        entity.setRefreshToken(!cursor.isNull(offset + 3) ? cursor.getString(offset + 3) : null);
        entity.setTotalSize(!cursor.isNull(offset + 4) ? cursor.getLong(offset + 4) : null);
        entity.setLeftSize(!cursor.isNull(offset + 5) ? cursor.getLong(offset + 5) : null);
        entity.setLoginTime(!cursor.isNull(offset + 6) ? cursor.getLong(offset + 6) : null);
    }

    public Long getIdOf(BoxAccount entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    protected void bindValues(SQLiteStatement stmt, BoxAccount entity) {
        // Needed because null fields are skipped below; without clearing, a reused statement would
        // carry the previous account's token or sizes into this write.
        stmt.clearBindings();
        Long longValue = entity.getId();
        if (longValue != null) {
            // Left unbound when null, so SQLite uses NULL and AUTOINCREMENT supplies the id.
            stmt.bindLong(1, longValue);
        }

        String text = entity.getAccount();
        if (text != null) {
            stmt.bindString(2, text);
        }

        text = entity.getToken();
        if (text != null) {
            stmt.bindString(3, text);
        }

        text = entity.getRefreshToken();
        if (text != null) {
            stmt.bindString(4, text);
        }

        longValue = entity.getTotalSize();
        if (longValue != null) {
            stmt.bindLong(5, longValue);
        }

        longValue = entity.getLeftSize();
        if (longValue != null) {
            stmt.bindLong(6, longValue);
        }

        longValue = entity.getLoginTime();
        if (longValue != null) {
            stmt.bindLong(7, longValue);
        }

    }

    /**
     * Creates a BoxAc, returned as a BoxAccount, from the seven columns in table order; with i =
     * 2, _id is column 2 and LOGIN_TIME is column 8.
     */
    public BoxAccount readBoxAccount(Cursor cursor, int i) {
        return new BoxAc(!cursor.isNull(i + 0) ? cursor.getLong(i + 0) : null,
                !cursor.isNull(i + 1) ? cursor.getString(i + 1) : null,
                !cursor.isNull(i + 2) ? cursor.getString(i + 2) : null,
                !cursor.isNull(i + 3) ? cursor.getString(i + 3) : null,
                !cursor.isNull(i + 4) ? cursor.getLong(i + 4) : null,
                !cursor.isNull(i + 5) ? cursor.getLong(i + 5) : null,
                !cursor.isNull(i + 6) ? cursor.getLong(i + 6) : null);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateId((BoxAccount) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (BoxAccount) entity);
    }

    @Override
    public Object getKey(Object entity) {
        return getIdOf((BoxAccount) entity);
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readBoxAccount(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (BoxAccount) entity, offset);
    }

    /**
     * Reached through updateKeyAfterInsert with the row id of the insert; writes that id into the
     * entity and returns it as the key.
     */
    protected Long updateId(BoxAccount entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Ordinals 0 to 6 match the cursor offsets and are one below the statement slots; ID is the
     * only property flagged as primary key.
     */
    public static class Properties {
        public static final Property ID = new Property(0, Long.class, "id", true, "_id");
        public static final Property account = new Property(1, String.class, "account", false, "ACCOUNT");
        public static final Property token = new Property(2, String.class, "token", false, "TOKEN");
        public static final Property refreshToken = new Property(3, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public static final Property totalSize = new Property(4, Long.class, "totalSize", false, "TOTAL_SIZE");
        public static final Property leftSize = new Property(5, Long.class, "leftSize", false, "LEFT_SIZE");
        public static final Property loginTime = new Property(6, Long.class, "loginTime", false, "LOGIN_TIME");
    }
}

/*
 * Maps the app entity to the SQLite table APP through greenDAO's AbstractDao. createTable issues
 * the schema, bindValues writes an entity's fields into a prepared statement by 1-based slot, and
 * readApp or the in-place readEntity rebuild an entity from a cursor row starting at a column
 * offset. Column k of the row, statement slot k+1 and Properties ordinal k all refer to the same
 * field. The Object-typed overrides only cast and forward to the typed helpers, and after an
 * insert the generated row id is written back into the entity.
 */
package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import obbetra.filexpert.orm.dao.AppEntity;

public class AppDao extends AbstractDao {
    /**
     * The CREATE statement below spells out the same name literally, so renaming the table means
     * changing both places.
     */
    public static final String TABLENAME = "APP";

    public AppDao(DaoConfig config, FileExpertDaoSession session) {
        super(config, session);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQLite error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PATH is UNIQUE, so inserting a second row with the same non-null path fails; the flags
        // are stored as INTEGER 0 or 1, and _id autoincrements when left NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"APP\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"DISPLAY_NAME\" TEXT,\"PACKAGE_NAME\" TEXT,\"PATH\" TEXT UNIQUE ,\"SIZE\" INTEGER,\"LAST_MODIFIED\" INTEGER,\"VERSION_CODE\" INTEGER,\"INSTALLED_VERSION_CODE\" INTEGER,\"VERSION_NAME\" TEXT,\"IS_SYSTEM\" INTEGER,\"IS_INSTALLED\" INTEGER,\"IS_PACKAGE\" INTEGER);");
    }

    public Long readId(Cursor cursor, int offset) {
        // Reads only the key column at offset; a NULL _id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Refills an existing entity in place from columns offset to offset+11 in table order. Each
     * NULL column becomes null, and each of the three flag columns maps any non-zero value to
     * true, so a stored 2 also reads as true.
     */
    public void readEntity(Cursor cursor, AppEntity entity, int offset) {
        entity.setId(!cursor.isNull(offset + 0) ? cursor.getLong(offset + 0) : null);
        entity.setDisplayName(!cursor.isNull(offset + 1) ? cursor.getString(offset + 1) : null);
        entity.setPackageName(!cursor.isNull(offset + 2) ? cursor.getString(offset + 2) : null);
        entity.setPath(!cursor.isNull(offset + 3) ? cursor.getString(offset + 3) : null);
        entity.setSize(!cursor.isNull(offset + 4) ? cursor.getLong(offset + 4) : null);
        entity.setLastModified(!cursor.isNull(offset + 5) ? cursor.getLong(offset + 5) : null);
        entity.setVersionCode(!cursor.isNull(offset + 6) ? cursor.getInt(offset + 6) : null);
        entity.setInstalledVersionCode(!cursor.isNull(offset + 7) ? cursor.getInt(offset + 7) : null);
        entity.setVersionName(!cursor.isNull(offset + 8) ? cursor.getString(offset + 8) : null);
        entity.setIsSystem(!cursor.isNull(offset + 9) ? cursor.getShort(offset + 9) != 0 : null);
        entity.setIsInstalled(!cursor.isNull(offset + 10) ? cursor.getShort(offset + 10) != 0 : null);
        entity.setIsPackage(!cursor.isNull(offset + 11) ? cursor.getShort(offset + 11) != 0 : null);
    }

    public Long getIdOf(AppEntity entity) {
        // Returns null for a null entity, so callers can ask for the key without a separate null
        // check.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    protected void bindValues(SQLiteStatement stmt, AppEntity entity) {
        // Needed because null fields are skipped below; without clearing, a reused statement would
        // keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        Long longValue = entity.getId();
        if (longValue != null) {
            // A null id leaves slot 1 unbound, which SQLite treats as NULL, so AUTOINCREMENT
            // assigns a new id on insert.
            stmt.bindLong(1, longValue);
        }

        String text = entity.getDisplayName();
        if (text != null) {
            stmt.bindString(2, text);
        }

        text = entity.getPackageName();
        if (text != null) {
            stmt.bindString(3, text);
        }

        text = entity.getPath();
        if (text != null) {
            stmt.bindString(4, text);
        }

        longValue = entity.getSize();
        if (longValue != null) {
            stmt.bindLong(5, longValue);
        }

        longValue = entity.getLastModified();
        if (longValue != null) {
            stmt.bindLong(6, longValue);
        }

        // Integer version codes are widened to long because SQLiteStatement binds integer values
        // only through bindLong.
        Integer number = entity.getVersionCode();
        if (number != null) {
            stmt.bindLong(7, number);
        }

        number = entity.getInstalledVersionCode();
        if (number != null) {
            stmt.bindLong(8, number);
        }

        text = entity.getVersionName();
        if (text != null) {
            stmt.bindString(9, text);
        }

        Boolean flag = entity.getIsSystem();
        if (flag != null) {
            // Booleans are written as 1 or 0, the form the readers decode with != 0.
            stmt.bindLong(10, flag ? 1L : 0L);
        }

        flag = entity.getIsInstalled();
        if (flag != null) {
            stmt.bindLong(11, flag ? 1L : 0L);
        }

        flag = entity.getIsPackage();
        if (flag != null) {
            stmt.bindLong(12, flag ? 1L : 0L);
        }

    }

    /**
     * Builds a new entity from the same twelve columns, decoded the same way as the in-place
     * readEntity; with i = 3, for example, _id comes from column 3 and IS_PACKAGE from column 14.
     */
    public AppEntity readApp(Cursor cursor, int i) {
        Long id = !cursor.isNull(i + 0) ? cursor.getLong(i + 0) : null;
        String displayName = !cursor.isNull(i + 1) ? cursor.getString(i + 1) : null;
        String packageName = !cursor.isNull(i + 2) ? cursor.getString(i + 2) : null;
        String path = !cursor.isNull(i + 3) ? cursor.getString(i + 3) : null;
        Long size = !cursor.isNull(i + 4) ? cursor.getLong(i + 4) : null;
        Long lastModified = !cursor.isNull(i + 5) ? cursor.getLong(i + 5) : null;
        Integer versionCode = !cursor.isNull(i + 6) ? cursor.getInt(i + 6) : null;
        Integer installedVersionCode = !cursor.isNull(i + 7) ? cursor.getInt(i + 7) : null;
        String versionName = !cursor.isNull(i + 8) ? cursor.getString(i + 8) : null;
        Boolean isSystem = !cursor.isNull(i + 9) ? cursor.getShort(i + 9) != 0 : null;
        Boolean isInstalled = !cursor.isNull(i + 10) ? cursor.getShort(i + 10) != 0 : null;
        Boolean isPackage = !cursor.isNull(i + 11) ? cursor.getShort(i + 11) != 0 : null;
        return new AppEntity(id, displayName, packageName, path, size, lastModified, versionCode, installedVersionCode, versionName, isSystem, isInstalled, isPackage);
    }

    /**
     * Stores the row id SQLite assigned on insert into the entity and returns it as the key.
     */
    protected Long updateId(AppEntity appEntity, long rowId) {
        appEntity.setId(rowId);
        return rowId;
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateId((AppEntity) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (AppEntity) entity);
    }

    @Override
    public Object getKey(Object entity) {
        return getIdOf((AppEntity) entity);
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readApp(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (AppEntity) entity, offset);
    }

    /**
     * Ordinals 0 to 11 are the column offsets used by readEntity and readApp and are one less than
     * the bindValues slots; only ID is flagged as the primary key, mapped to _id.
     */
    public static class Properties {
        public static final Property ID = new Property(0, Long.class, "id", true, "_id");
        public static final Property displayName = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public static final Property packageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public static final Property path = new Property(3, String.class, "path", false, "PATH");
        public static final Property size = new Property(4, Long.class, "size", false, "SIZE");
        public static final Property lastModified = new Property(5, Long.class, "lastModified", false, "LAST_MODIFIED");
        public static final Property versionCode = new Property(6, Integer.class, "versionCode", false, "VERSION_CODE");
        public static final Property installedVersionCode = new Property(7, Integer.class, "installedVersionCode", false, "INSTALLED_VERSION_CODE");
        public static final Property versionName = new Property(8, String.class, "versionName", false, "VERSION_NAME");
        public static final Property isSystem = new Property(9, Boolean.class, "isSystem", false, "IS_SYSTEM");
        public static final Property isInstalled = new Property(10, Boolean.class, "isInstalled", false, "IS_INSTALLED");
        public static final Property isPackage = new Property(11, Boolean.class, "isPackage", false, "IS_PACKAGE");
    }
}

package obbetra.filexpert.orm.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.dao.UserAccount;

/** 
 * DAO for table "G_CLOUD_ACCOUNT".
*/
public class GCloudAccountDao extends AbstractDao<FolderMapping, Long> {

    public static final String TABLENAME = "G_CLOUD_ACCOUNT";

    /**
     * Properties of entity FolderMapping.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property feAccount = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property RemoteId = new Property(3, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property SyncToken = new Property(4, String.class, "syncToken", false, "SYNC_TOKEN");
        public final static Property LastSyncedAt = new Property(5, Long.class, "lastSyncedAt", false, "LAST_SYNCED_AT");
        public final static Property AccountId = new Property(6, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property ParentId = new Property(7, Long.class, "parentId", false, "PARENT_ID");
    };


    public GCloudAccountDao(DaoConfig config) {
        super(config);
    }
    
    public GCloudAccountDao(DaoConfig config, FileExpertDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"G_CLOUD_ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"REMOTE_ID\" TEXT," + // 3: remoteId
                "\"SYNC_TOKEN\" TEXT," + // 4: syncToken
                "\"LAST_SYNCED_AT\" INTEGER," + // 5: lastSyncedAt
                "\"ACCOUNT_ID\" INTEGER," + // 6: accountId
                "\"PARENT_ID\" INTEGER);"); // 7: parentId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FolderMapping entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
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
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(4, remoteId);
        }
 
        String syncToken = entity.getSyncToken();
        if (syncToken != null) {
            stmt.bindString(5, syncToken);
        }
 
        Long lastSyncedAt = entity.getLastSyncedAt();
        if (lastSyncedAt != null) {
            stmt.bindLong(6, lastSyncedAt);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(7, accountId);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(8, parentId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FolderMapping readEntity(Cursor cursor, int offset) {
        FolderMapping entity = new UserAccount();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FolderMapping entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemoteId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSyncToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastSyncedAt(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setAccountId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setParentId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FolderMapping entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FolderMapping entity) {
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

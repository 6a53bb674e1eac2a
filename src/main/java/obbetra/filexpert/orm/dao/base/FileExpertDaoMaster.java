package obbetra.filexpert.orm.dao.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows every DAO of FileExpertDaoSession and creates its tables.
 */
public class FileExpertDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        FragmentInfoDao.createTable(db, ifNotExists);
        StorageDao.createTable(db, ifNotExists);
        StatisticsDao.createTable(db, ifNotExists);
        AppDao.createTable(db, ifNotExists);
        SearchDao.createTable(db, ifNotExists);
        RecentOpenDao.createTable(db, ifNotExists);
        LabelDao.createTable(db, ifNotExists);
        LabelFileDao.createTable(db, ifNotExists);
        DownloadedFileDao.createTable(db, ifNotExists);
        FavourateMusicDao.createTable(db, ifNotExists);
        RecentMusicDao.createTable(db, ifNotExists);
        DownloadMusicDao.createTable(db, ifNotExists);
        DropboxAccountDao.createTable(db, ifNotExists);
        WebDavAccountDao.createTable(db, ifNotExists);
        FePrivateCloudAccountDao.createTable(db, ifNotExists);
        DropboxFileDao.createTable(db, ifNotExists);
        WebDavFileDao.createTable(db, ifNotExists);
        FePrivateCloudFileDao.createTable(db, ifNotExists);
        GoogleDriveAccountDao.createTable(db, ifNotExists);
        OneDriveAccountDao.createTable(db, ifNotExists);
        BoxAccountDao.createTable(db, ifNotExists);
        YandexAccountDao.createTable(db, ifNotExists);
        SugarsyncAccountDao.createTable(db, ifNotExists);
        GoogleDriveFileDao.createTable(db, ifNotExists);
        OneDriveFileDao.createTable(db, ifNotExists);
        BoxFileDao.createTable(db, ifNotExists);
        YandexFileDao.createTable(db, ifNotExists);
        SugarsyncFileDao.createTable(db, ifNotExists);
        AppFolderDao.createTable(db, ifNotExists);
        FtpFileInfoDao.createTable(db, ifNotExists);
        FtpAccountDao.createTable(db, ifNotExists);
        FeSmbFileDao.createTable(db, ifNotExists);
        SmbAccountDao.createTable(db, ifNotExists);
        GCloudAccountDao.createTable(db, ifNotExists);
        GCloudFileDao.createTable(db, ifNotExists);
        SyncInfoDao.createTable(db, ifNotExists);
        SyncSettingDao.createTable(db, ifNotExists);
        SyncHistoryDao.createTable(db, ifNotExists);
        DownloadedDao.createTable(db, ifNotExists);
    }

    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        /** Keeps the rows of tables that exist and adds the tables a newer schema brings. */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createAllTables(db, true);
        }
    }

    public FileExpertDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FragmentInfoDao.class);
        registerDaoClass((Class) StorageDao.class);
        registerDaoClass(StatisticsDao.class);
        registerDaoClass((Class) AppDao.class);
        registerDaoClass(SearchDao.class);
        registerDaoClass(RecentOpenDao.class);
        registerDaoClass(LabelDao.class);
        registerDaoClass(LabelFileDao.class);
        registerDaoClass(DownloadedFileDao.class);
        registerDaoClass(FavourateMusicDao.class);
        registerDaoClass(RecentMusicDao.class);
        registerDaoClass(DownloadMusicDao.class);
        registerDaoClass(DropboxAccountDao.class);
        registerDaoClass(WebDavAccountDao.class);
        registerDaoClass(FePrivateCloudAccountDao.class);
        registerDaoClass(DropboxFileDao.class);
        registerDaoClass(WebDavFileDao.class);
        registerDaoClass(FePrivateCloudFileDao.class);
        registerDaoClass(GoogleDriveAccountDao.class);
        registerDaoClass(OneDriveAccountDao.class);
        registerDaoClass((Class) BoxAccountDao.class);
        registerDaoClass(YandexAccountDao.class);
        registerDaoClass(SugarsyncAccountDao.class);
        registerDaoClass(GoogleDriveFileDao.class);
        registerDaoClass(OneDriveFileDao.class);
        registerDaoClass(BoxFileDao.class);
        registerDaoClass(YandexFileDao.class);
        registerDaoClass(SugarsyncFileDao.class);
        registerDaoClass(AppFolderDao.class);
        registerDaoClass(FtpFileInfoDao.class);
        registerDaoClass(FtpAccountDao.class);
        registerDaoClass(FeSmbFileDao.class);
        registerDaoClass(SmbAccountDao.class);
        registerDaoClass(GCloudAccountDao.class);
        registerDaoClass(GCloudFileDao.class);
        registerDaoClass(SyncInfoDao.class);
        registerDaoClass((Class) SyncSettingDao.class);
        registerDaoClass(SyncHistoryDao.class);
        registerDaoClass(DownloadedDao.class);
    }

    public FileExpertDaoSession newSession() {
        return new FileExpertDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public FileExpertDaoSession newSession(IdentityScopeType type) {
        return new FileExpertDaoSession(db, type, daoConfigMap);
    }

}

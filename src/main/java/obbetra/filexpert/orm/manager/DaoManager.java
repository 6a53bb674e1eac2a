/*
 * Hands out query wrappers, one for each greenDAO table DAO, each cached in its own static field
 * and built lazily from the session that DaoSessionHolder returns. A getter rebuilds its wrapper
 * when the field is null or the wrapper reports isClosed. So after closeDaos closes the database,
 * the next call builds a fresh wrapper from whatever session the holder then gives. Getter, field
 * and wrapper class names often differ from the DAO used; getYandexDao, for example, builds a
 * BoxAccountQuery on the Box account DAO, so go by the DAO each getter fetches. Several alias
 * methods return the same cached wrapper as another getter.
 */
package obbetra.filexpert.orm.manager;

import obbetra.filexpert.orm.dao.base.DaoSessionHolder;
import obbetra.filexpert.orm.dao.base.FileExpertDaoSession;
import obbetra.filexpert.orm.queries.AccountQuery;
import obbetra.filexpert.orm.manager.queries.AppQuery;
import obbetra.filexpert.orm.queries.AssetSqlLoader;
import obbetra.filexpert.orm.queries.BoxAccountQuery;
import obbetra.filexpert.orm.queries.BoxFileQuery;
import obbetra.filexpert.orm.manager.queries.DownloadMusicQuery;
import obbetra.filexpert.orm.manager.queries.DownloadedFileQuery;
import obbetra.filexpert.orm.queries.DropboxAccountQuery;
import obbetra.filexpert.orm.queries.DropboxFileQuery;
import obbetra.filexpert.orm.queries.EdgeQuery;
import obbetra.filexpert.orm.manager.queries.FavouriteMusicQuery;
import obbetra.filexpert.orm.queries.FileEntityConverter;
import obbetra.filexpert.orm.manager.queries.FragmentInfoQuery;
import obbetra.filexpert.orm.queries.FtpAccountQuery;
import obbetra.filexpert.orm.manager.queries.GCloudFileQuery;
import obbetra.filexpert.orm.queries.LabelFileQuery;
import obbetra.filexpert.orm.queries.LabelIconQuery;
import obbetra.filexpert.orm.queries.ListBatchQuery;
import obbetra.filexpert.orm.queries.LocalStorageQuery;
import obbetra.filexpert.orm.queries.MetaQuery;
import obbetra.filexpert.orm.queries.OneDriveQuery;
import obbetra.filexpert.orm.queries.PrivateCloudAccountQuery;
import obbetra.filexpert.orm.queries.PrivateCloudFileQuery;
import obbetra.filexpert.orm.queries.ShareQuery;
import obbetra.filexpert.orm.manager.queries.SmbAccountQuery;
import obbetra.filexpert.orm.queries.SmbFileQuery;
import obbetra.filexpert.orm.manager.queries.StatisticsQuery;
import obbetra.filexpert.orm.queries.SugarsyncAccountQuery;
import obbetra.filexpert.orm.queries.SugarsyncFileQuery;
import obbetra.filexpert.orm.queries.SyncHistoryQuery;
import obbetra.filexpert.orm.queries.SyncInfoQuery;
import obbetra.filexpert.orm.queries.SyncSettingQuery;
import obbetra.filexpert.orm.queries.TagQuery;
import obbetra.filexpert.orm.queries.ThumbQuery;
import obbetra.filexpert.orm.queries.WebDavAccountQuery;
import obbetra.filexpert.orm.manager.queries.WebDavFileQuery;
import obbetra.filexpert.orm.queries.YandexAccountQuery;
import obbetra.filexpert.orm.queries.YandexFileQuery;

public class DaoManager {

    private static EdgeQuery cacheDaoExt;

    /**
     * Each field below backs exactly one getter, paired by that getter's code rather than by name:
     * cacheDao backs getNoteDao, archiveDao backs getYandexFileDao and labelDao backs
     * getYandexAccountDao.
     */
    private static SmbAccountQuery cacheDao;
    private static WebDavAccountQuery searchDao;
    private static PrivateCloudFileQuery shareDao;
    private static SyncSettingQuery serverDao;
    private static YandexFileQuery archiveDao;
    /**
     * Last session taken from DaoSessionHolder; every getter that builds a wrapper replaces it,
     * and so does closeDaos.
     */
    private static FileExpertDaoSession daoSession;
    private static FragmentInfoQuery userDao;
    private static LocalStorageQuery fileDao;
    private static StatisticsQuery folderDao;
    private static AppQuery syncDao;
    private static FileEntityConverter logDao;
    private static AssetSqlLoader cloudDao;
    private static YandexAccountQuery labelDao;
    private static DropboxAccountQuery mediaDao2;
    private static BoxAccountQuery yandexDao;
    private static TagQuery photoDao;
    private static MetaQuery videoDao;
    private static AccountQuery mediaDao;
    private static LabelIconQuery accountDao;
    private static LabelFileQuery noteDao;
    private static ShareQuery uploadDao;
    private static DownloadMusicQuery ftpDao;
    private static FtpAccountQuery sftpDao;
    private static OneDriveQuery trashDao;
    private static SugarsyncAccountQuery favoriteDao;
    private static PrivateCloudAccountQuery deviceDao;
    private static SmbFileQuery accountDao2;
    private static FavouriteMusicQuery downloadDao;
    private static DropboxFileQuery downloadDao2;
    private static BoxFileQuery uploadDao2;
    private static GCloudFileQuery historyDao;
    private static SugarsyncFileQuery bookmarkDao;
    private static DownloadedFileQuery transferDao;
    private static WebDavFileQuery taskDao;
    private static SyncInfoQuery recentDao;
    private static SyncHistoryQuery tagDao;
    private static ListBatchQuery webDavDao;
    private static ThumbQuery recordDao;

    /**
     * Builds the wrapper on first use or after the database closes. DaoSessionHolder must return a
     * session by then, since the session is used without a null check. This one wraps the GCloud
     * account DAO.
     */
    public static EdgeQuery getCacheDao() {
        if ((cacheDaoExt == null) || cacheDaoExt.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            cacheDaoExt = new EdgeQuery(daoSession.getGCloudAccountDao());
        }
        return cacheDaoExt;
    }

    /**
     * Same lazy rebuild as above; wraps the GCloud file DAO, cached in historyDao.
     */
    public static GCloudFileQuery getHistoryDao() {
        if ((historyDao == null) || historyDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            historyDao = new GCloudFileQuery(daoSession.getGCloudFileDao());
        }
        return historyDao;
    }

    /**
     * Wraps the WebDAV file DAO, cached in taskDao.
     */
    public static WebDavFileQuery getTaskDao() {
        if ((taskDao == null) || taskDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            taskDao = new WebDavFileQuery(daoSession.getWebDavFileDao());
        }
        return taskDao;
    }


    /**
     * Wraps the WebDAV account DAO, cached in searchDao.
     */
    public static WebDavAccountQuery getSearchDao() {
        if (searchDao == null || searchDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            searchDao = new WebDavAccountQuery(daoSession.getWebDavAccountDao());
        }
        return searchDao;
    }

    /**
     * Wraps the Sugarsync file DAO, cached in bookmarkDao.
     */
    public static SugarsyncFileQuery getBookmarkDao() {
        if ((bookmarkDao == null) || bookmarkDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            bookmarkDao = new SugarsyncFileQuery(daoSession.getSugarsyncFileDao());
        }
        return bookmarkDao;
    }

    /**
     * Wraps the Sugarsync account DAO, cached in favoriteDao.
     */
    public static SugarsyncAccountQuery getFavoriteDao() {
        if ((favoriteDao == null) || favoriteDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            favoriteDao = new SugarsyncAccountQuery(daoSession.getSugarsyncAccountDao());
        }
        return favoriteDao;
    }

    /**
     * Wraps the private cloud account DAO, cached in deviceDao.
     */
    public static PrivateCloudAccountQuery getDeviceDao() {
        if ((deviceDao == null) || deviceDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            deviceDao = new PrivateCloudAccountQuery(daoSession.getFePrivateCloudAccountDao());
        }
        return deviceDao;
    }

    /**
     * Wraps the private cloud file DAO, cached in shareDao; clearAll empties this wrapper's table.
     */
    public static PrivateCloudFileQuery getShareDao() {
        if ((shareDao == null) || shareDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            shareDao = new PrivateCloudFileQuery(daoSession.getFePrivateCloudFileDao());
        }
        return shareDao;
    }

    /**
     * Wraps the downloaded file DAO, cached in transferDao.
     */
    public static DownloadedFileQuery getTransferDao() {
        if ((transferDao == null) || transferDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            transferDao = new DownloadedFileQuery(daoSession.getDownloadedFileDao());
        }
        return transferDao;
    }

    /**
     * Wraps the sync info DAO, cached in recentDao.
     */
    public static SyncInfoQuery getRecentDao() {
        if ((recentDao == null) || recentDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            recentDao = new SyncInfoQuery(daoSession.getSyncInfoDao());
        }
        return recentDao;
    }

    /**
     * Wraps the sync setting DAO, cached in serverDao.
     */
    public static SyncSettingQuery getServerDao() {
        if ((serverDao == null) || serverDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            serverDao = new SyncSettingQuery(daoSession.getSyncSettingDao());
        }
        return serverDao;
    }

    /**
     * Wraps the sync history DAO, cached in tagDao.
     */
    public static SyncHistoryQuery getTagDao() {
        if ((tagDao == null) || tagDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            tagDao = new SyncHistoryQuery(daoSession.getSyncHistoryDao());
        }
        return tagDao;
    }

    /**
     * Deletes every row through the FTP file info wrapper of getWebDavDao and the private cloud
     * file wrapper of getShareDao. It calls neither getter, so a table whose wrapper was never
     * built, or has been closed, keeps its rows.
     */
    public static void clearAll() {
        if (webDavDao != null && !webDavDao.isClosed()) {
            webDavDao.deleteAll();
        }
        if (shareDao != null && !shareDao.isClosed()) {
            shareDao.deleteAll();
        }
    }

    /**
     * Wraps the fragment info DAO, cached in userDao.
     */
    public static FragmentInfoQuery getUserDao() {
        if ((userDao == null) || userDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            userDao = new FragmentInfoQuery(daoSession.getFragmentInfoDao());
        }
        return userDao;
    }

    /**
     * Wraps the storage DAO, cached in fileDao.
     */
    public static LocalStorageQuery getFileDao() {
        if ((fileDao == null) || fileDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            fileDao = new LocalStorageQuery(daoSession.getStorageDao());
        }
        return fileDao;
    }

    /**
     * Wraps the statistics DAO, cached in folderDao.
     */
    public static StatisticsQuery getFolderDao() {
        if ((folderDao == null) || folderDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            folderDao = new StatisticsQuery(daoSession.getStatisticsDao());
        }
        return folderDao;
    }

    /**
     * Wraps the app DAO, cached in syncDao.
     */
    public static AppQuery getAppDao() {
        if ((syncDao == null) || syncDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            syncDao = new AppQuery(daoSession.getAppDao());
        }
        return syncDao;
    }

    /**
     * Wraps the session's search DAO, cached in logDao; getSearchHelper returns the same object.
     */
    public static FileEntityConverter getLogDao() {
        if ((logDao == null) || logDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            logDao = new FileEntityConverter(daoSession.getSearchDao());
        }
        return logDao;
    }

    /**
     * Wraps the app folder DAO, cached in cloudDao; getConnectionDao returns the same object.
     */
    public static AssetSqlLoader getCloudDao() {
        if ((cloudDao == null) || cloudDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            cloudDao = new AssetSqlLoader(daoSession.getAppFolderDao());
        }
        return cloudDao;
    }



    /**
     * Wraps the Dropbox account DAO, cached in mediaDao2.
     */
    public static DropboxAccountQuery getMediaDao() {
        if ((mediaDao2 == null) || mediaDao2.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            mediaDao2 = new DropboxAccountQuery(daoSession.getDropboxAccountDao());
        }
        return mediaDao2;
    }
    /**
     * Wraps the SMB file DAO, cached in accountDao2.
     */
    public static SmbFileQuery getAccountDao() {
        if ((accountDao2 == null) || accountDao2.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            accountDao2 = new SmbFileQuery(daoSession.getFeSmbFileDao());
        }
        return accountDao2;
    }
    /**
     * Wraps the SMB account DAO, cached in cacheDao.
     */
    public static SmbAccountQuery getNoteDao() {
        if ((cacheDao == null) || cacheDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            cacheDao = new SmbAccountQuery(daoSession.getSmbAccountDao());
        }
        return cacheDao;
    }
    /**
     * Wraps the Dropbox file DAO, cached in downloadDao2.
     */
    public static DropboxFileQuery getDownloadDao() {
        if ((downloadDao2 == null) || downloadDao2.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            downloadDao2 = new DropboxFileQuery(daoSession.getDropboxFileDao());
        }
        return downloadDao2;
    }
    /**
     * Wraps the Box file DAO, cached in uploadDao2.
     */
    public static BoxFileQuery getUploadDao() {
        if ((uploadDao2 == null) || uploadDao2.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            uploadDao2 = new BoxFileQuery(daoSession.getBoxFileDao());
        }
        return uploadDao2;
    }
    /**
     * Wraps the Box account DAO, cached in yandexDao.
     */
    public static BoxAccountQuery getYandexDao() {
        if ((yandexDao == null) || yandexDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            yandexDao = new BoxAccountQuery(daoSession.getBoxAccountDao());
        }
        return yandexDao;
    }
    /**
     * Wraps the Google Drive account DAO, cached in photoDao; getGoogleDriveAccountDao returns the
     * same object.
     */
    public static TagQuery getPhotoDao() {
        if ((photoDao == null) || photoDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            photoDao = new TagQuery(daoSession.getGoogleDriveAccountDao());
        }
        return photoDao;
    }
    /**
     * Wraps the Google Drive file DAO, cached in videoDao.
     */
    public static MetaQuery getVideoDao() {
        if ((videoDao == null) || videoDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            videoDao = new MetaQuery(daoSession.getGoogleDriveFileDao());
        }
        return videoDao;
    }
    /**
     * Wraps the recent open DAO, cached in mediaDao; getRecentManager returns the same object.
     */
    public static AccountQuery getDropboxDao() {
        if ((mediaDao == null) || mediaDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            mediaDao = new AccountQuery(daoSession.getRecentOpenDao());
        }
        return mediaDao;
    }
    /**
     * Wraps the label DAO, cached in accountDao.
     */
    public static LabelIconQuery getBoxDao() {
        if ((accountDao == null) || accountDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            accountDao = new LabelIconQuery(daoSession.getLabelDao());
        }
        return accountDao;
    }
    /**
     * Wraps the label file DAO, cached in noteDao.
     */
    public static LabelFileQuery getGoogleDao() {
        if ((noteDao == null) || noteDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            noteDao = new LabelFileQuery(daoSession.getLabelFileDao());
        }
        return noteDao;
    }
    /**
     * Wraps the favourite music DAO, cached in downloadDao.
     */
    public static FavouriteMusicQuery getOneDriveDao() {
        if ((downloadDao == null) || downloadDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            downloadDao = new FavouriteMusicQuery(daoSession.getFavourateMusicDao());
        }
        return downloadDao;
    }
    /**
     * Wraps the download music DAO, cached in ftpDao.
     */
    public static DownloadMusicQuery getFtpDao() {
        if ((ftpDao == null) || ftpDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            ftpDao = new DownloadMusicQuery(daoSession.getDownloadMusicDao());
        }
        return ftpDao;
    }
    /**
     * Wraps the recent music DAO, cached in uploadDao.
     */
    public static ShareQuery getSmbDao() {
        if ((uploadDao == null) || uploadDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            uploadDao = new ShareQuery(daoSession.getRecentMusicDao());
        }
        return uploadDao;
    }

    /**
     * Wraps the FTP account DAO, cached in sftpDao.
     */
    public static FtpAccountQuery getSftpDao() {
        if ((sftpDao == null) || sftpDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            sftpDao = new FtpAccountQuery(daoSession.getFtpAccountDao());
        }
        return sftpDao;
    }



    /**
     * Wraps the FTP file info DAO, cached in webDavDao. getFtpFileDao returns the same object, and
     * clearAll empties its table.
     */
    public static ListBatchQuery getWebDavDao() {
        if ((webDavDao == null) || webDavDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            webDavDao = new ListBatchQuery(daoSession.getFtpFileInfoDao());
        }
        return webDavDao;
    }

    /**
     * Wraps the OneDrive account DAO, cached in trashDao.
     */
    public static OneDriveQuery getTrashDao() {
        if ((trashDao == null) || trashDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            trashDao = new OneDriveQuery(daoSession.getOneDriveAccountDao());
        }
        return trashDao;
    }


    /**
     * Wraps the Yandex file DAO, cached in archiveDao.
     */
    public static YandexFileQuery getYandexFileDao() {
        if ((archiveDao == null) || archiveDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            archiveDao = new YandexFileQuery(daoSession.getYandexFileDao());
        }
        return archiveDao;
    }

    /**
     * Wraps the Yandex account DAO, cached in labelDao.
     */
    public static YandexAccountQuery getYandexAccountDao() {
        if ((labelDao == null) || labelDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            labelDao = new YandexAccountQuery(daoSession.getYandexAccountDao());
        }
        return labelDao;
    }


    /**
     * Wraps the OneDrive file DAO, cached in recordDao.
     */
    public static ThumbQuery getRecordDao() {
        if ((recordDao == null) || recordDao.isClosed()) {
            daoSession = DaoSessionHolder.getSession();
            recordDao = new ThumbQuery(daoSession.getOneDriveFileDao());
        }
        return recordDao;
    }

    /**
     * The same wrappers under the names other callers use.
     */
    public static AccountQuery getRecentManager() {
        // Recent open table.
        return getDropboxDao();
    }

    /**
     * FTP file info table, the one clearAll empties.
     */
    public static ListBatchQuery getFtpFileDao() {
        return getWebDavDao();
    }

    /**
     * Google Drive account table.
     */
    public static TagQuery getGoogleDriveAccountDao() {
        return getPhotoDao();
    }

    /**
     * Search table.
     */
    public static FileEntityConverter getSearchHelper() {
        return getLogDao();
    }

    /**
     * App folder table.
     */
    public static AssetSqlLoader getConnectionDao() {
        return getCloudDao();
    }

    /**
     * Closes the session's database at shutdown; every wrapper then reports isClosed().
     */
    public static void closeDaos() {
        // Asks the holder again instead of using the cached field, so the close reaches the
        // current session even if no getter has run yet.
        daoSession = DaoSessionHolder.getSession();
        if (daoSession != null) {
            daoSession.getDatabase().close();
        }
    }
}

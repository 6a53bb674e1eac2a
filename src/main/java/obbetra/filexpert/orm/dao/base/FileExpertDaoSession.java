/*
 * Builds a greenDAO session over one SQLite database that owns 38 data access objects and exposes
 * each through a getter. The constructor works in three fixed passes. First it copies each
 * template config from the supplied map and gives the copy an identity scope of the requested
 * type. Then it creates each DAO on its copy, with this session as owner, and registers each DAO
 * under an entity class. Generic session calls on an entity object are then routed by the object's
 * runtime class, while typed queries go through a DAO fetched by its getter.
 */
package obbetra.filexpert.orm.dao.base;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

import obbetra.filexpert.orm.dao.AppEntity;
import obbetra.filexpert.orm.dao.AppFolderEntity;
import obbetra.filexpert.orm.dao.BoxAccount;
import obbetra.filexpert.orm.dao.LabelEntity;
import obbetra.filexpert.orm.dao.SearchEntity;
import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.orm.dao.StatRecord;
import obbetra.filexpert.orm.dao.StorageEntry;
import obbetra.filexpert.orm.dao.SugarsyncAccount;
import obbetra.filexpert.orm.dao.SugarsyncFile;
import obbetra.filexpert.orm.dao.SyncHistory;
import obbetra.filexpert.orm.dao.SyncInfo;
import obbetra.filexpert.orm.dao.SyncSettingEntity;
import obbetra.filexpert.orm.dao.WebDavAccount;
import obbetra.filexpert.orm.dao.WebDavFileEntity;
import obbetra.filexpert.orm.dao.YandexAccount;
import obbetra.filexpert.orm.dao.YandexFile;
import obbetra.filexpert.orm.dao.BoxFile;
import obbetra.filexpert.orm.dao.CloudFile;
import obbetra.filexpert.orm.dao.FileSyncRecord;
import obbetra.filexpert.orm.dao.LocalFileIndex;
import obbetra.filexpert.orm.dao.BoxFileMeta;
import obbetra.filexpert.orm.dao.CloudItem;
import obbetra.filexpert.orm.dao.FileStat;
import obbetra.filexpert.orm.dao.BoxFileVersion;
import obbetra.filexpert.orm.dao.TransferTask;
import obbetra.filexpert.orm.dao.UploadState;
import obbetra.filexpert.orm.dao.ShareLink;
import obbetra.filexpert.orm.dao.DownloadRecord;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.dao.RemoteFileDetail;
import obbetra.filexpert.orm.dao.OAuthCredential;
import obbetra.filexpert.orm.dao.BoxFolder;
import obbetra.filexpert.orm.dao.FileLink;
import obbetra.filexpert.orm.dao.MediaItem;
import obbetra.filexpert.orm.dao.Favorite;
import obbetra.filexpert.orm.dao.ScanResult;
import obbetra.filexpert.orm.dao.UploadRecord;

/**
 * Session holding one DAO per entity, each built on its own cloned config.
 */
public class FileExpertDaoSession extends AbstractDaoSession {

    /**
     * Copies of the map's template configs, one per DAO. Each copy carries the identity scope its
     * DAO uses, so cached entities belong to this session alone and are not shared with other
     * sessions built from the same map.
     */
    private final DaoConfig fragmentInfoDaoConfig;
    private final DaoConfig storageDaoConfig;
    private final DaoConfig statisticsDaoConfig;
    private final DaoConfig appDaoConfig;
    private final DaoConfig searchDaoConfig;
    private final DaoConfig recentOpenDaoConfig;
    private final DaoConfig labelDaoConfig;
    private final DaoConfig labelFileDaoConfig;
    private final DaoConfig downloadedFileDaoConfig;
    private final DaoConfig favourateMusicDaoConfig;
    private final DaoConfig recentMusicDaoConfig;
    private final DaoConfig downloadMusicDaoConfig;
    private final DaoConfig dropboxAccountDaoConfig;
    private final DaoConfig webDavAccountDaoConfig;
    private final DaoConfig fePrivateCloudAccountDaoConfig;
    private final DaoConfig dropboxFileDaoConfig;
    private final DaoConfig webDavFileDaoConfig;
    private final DaoConfig fePrivateCloudFileDaoConfig;
    private final DaoConfig googleDriveAccountDaoConfig;
    private final DaoConfig oneDriveAccountDaoConfig;
    private final DaoConfig boxAccountDaoConfig;
    private final DaoConfig yandexAccountDaoConfig;
    private final DaoConfig sugarsyncAccountDaoConfig;
    private final DaoConfig googleDriveFileDaoConfig;
    private final DaoConfig oneDriveFileDaoConfig;
    private final DaoConfig boxFileDaoConfig;
    private final DaoConfig yandexFileDaoConfig;
    private final DaoConfig sugarsyncFileDaoConfig;
    private final DaoConfig appFolderDaoConfig;
    private final DaoConfig ftpFileInfoDaoConfig;
    private final DaoConfig ftpAccountDaoConfig;
    private final DaoConfig feSmbFileDaoConfig;

    private final DaoConfig smbAccountDaoConfig;
    private final DaoConfig gCloudAccountDaoConfig;
    private final DaoConfig gCloudFileDaoConfig;
    private final DaoConfig syncInfoDaoConfig;
    private final DaoConfig syncSettingDaoConfig;
    private final DaoConfig syncHistoryDaoConfig;
    /**
     * The DAOs themselves, created once in the constructor and never reassigned. Each is bound to
     * its config copy above and to this session as owner.
     */
    private final FragmentInfoDao fragmentInfoDao;
    private final StorageDao storageDao;
    private final StatisticsDao statisticsDao;
    private final AppDao appDao;
    private final SearchDao searchDao;
    private final RecentOpenDao recentOpenDao;
    private final LabelDao labelDao;
    private final LabelFileDao labelFileDao;
    private final DownloadedFileDao downloadedFileDao;
    private final FavourateMusicDao favourateMusicDao;
    private final RecentMusicDao recentMusicDao;
    private final DownloadMusicDao downloadMusicDao;
    private final DropboxAccountDao dropboxAccountDao;
    private final WebDavAccountDao webDavAccountDao;
    private final FePrivateCloudAccountDao fePrivateCloudAccountDao;
    private final DropboxFileDao dropboxFileDao;
    private final WebDavFileDao webDavFileDao;
    private final FePrivateCloudFileDao fePrivateCloudFileDao;
    private final GoogleDriveAccountDao googleDriveAccountDao;
    private final OneDriveAccountDao oneDriveAccountDao;
    private final BoxAccountDao boxAccountDao;
    private final YandexAccountDao yandexAccountDao;
    private final SugarsyncAccountDao sugarsyncAccountDao;
    private final GoogleDriveFileDao googleDriveFileDao;
    private final OneDriveFileDao oneDriveFileDao;
    private final BoxFileDao boxFileDao;
    private final YandexFileDao yandexFileDao;
    private final SugarsyncFileDao sugarsyncFileDao;
    private final AppFolderDao appFolderDao;
    private final FtpFileInfoDao ftpFileInfoDao;
    private final FtpAccountDao ftpAccountDao;
    private final FeSmbFileDao feSmbFileDao;

    private final SmbAccountDao smbAccountDao;
    private final GCloudAccountDao gCloudAccountDao;
    private final GCloudFileDao gCloudFileDao;
    private final SyncInfoDao syncInfoDao;
    private final SyncSettingDao syncSettingDao;
    private final SyncHistoryDao syncHistoryDao;

    /**
     * Expects daoConfigMap to hold an entry for each of the 38 DAO classes named below. A missing
     * key makes get return null, the following clone throws NullPointerException, and no session
     * is built. The type argument is applied to every config alike, so either all DAOs in one
     * session cache entities or none do.
     */
    public FileExpertDaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // Hands the database to the base session, which keeps it alongside the entity-to-DAO table
        // that the registerDao calls below fill in.
        super(db);

        // Cloning instead of using the map's config directly leaves the template untouched. A
        // later session built from the same map therefore starts with a fresh config rather than
        // inheriting this session's identity scope and the rows cached in it.
        fragmentInfoDaoConfig = daoConfigMap.get(FragmentInfoDao.class).clone();
        // Attaches an identity scope matching type to the copy. With IdentityScopeType.Session,
        // loading the same key twice through this DAO returns the same object; with
        // IdentityScopeType.None, each load builds a new object. This must run before the DAO is
        // constructed, because the DAO takes its scope from the config.
        fragmentInfoDaoConfig.initIdentityScope(type);

        storageDaoConfig = daoConfigMap.get(StorageDao.class).clone();
        storageDaoConfig.initIdentityScope(type);

        statisticsDaoConfig = daoConfigMap.get(StatisticsDao.class).clone();
        statisticsDaoConfig.initIdentityScope(type);

        appDaoConfig = daoConfigMap.get(AppDao.class).clone();
        appDaoConfig.initIdentityScope(type);

        searchDaoConfig = daoConfigMap.get(SearchDao.class).clone();
        searchDaoConfig.initIdentityScope(type);

        recentOpenDaoConfig = daoConfigMap.get(RecentOpenDao.class).clone();
        recentOpenDaoConfig.initIdentityScope(type);

        labelDaoConfig = daoConfigMap.get(LabelDao.class).clone();
        labelDaoConfig.initIdentityScope(type);

        labelFileDaoConfig = daoConfigMap.get(LabelFileDao.class).clone();
        labelFileDaoConfig.initIdentityScope(type);

        downloadedFileDaoConfig = daoConfigMap.get(DownloadedFileDao.class).clone();
        downloadedFileDaoConfig.initIdentityScope(type);

        favourateMusicDaoConfig = daoConfigMap.get(FavourateMusicDao.class).clone();
        favourateMusicDaoConfig.initIdentityScope(type);

        recentMusicDaoConfig = daoConfigMap.get(RecentMusicDao.class).clone();
        recentMusicDaoConfig.initIdentityScope(type);

        downloadMusicDaoConfig = daoConfigMap.get(DownloadMusicDao.class).clone();
        downloadMusicDaoConfig.initIdentityScope(type);

        dropboxAccountDaoConfig = daoConfigMap.get(DropboxAccountDao.class).clone();
        dropboxAccountDaoConfig.initIdentityScope(type);

        webDavAccountDaoConfig = daoConfigMap.get(WebDavAccountDao.class).clone();
        webDavAccountDaoConfig.initIdentityScope(type);

        fePrivateCloudAccountDaoConfig = daoConfigMap.get(FePrivateCloudAccountDao.class).clone();
        fePrivateCloudAccountDaoConfig.initIdentityScope(type);

        dropboxFileDaoConfig = daoConfigMap.get(DropboxFileDao.class).clone();
        dropboxFileDaoConfig.initIdentityScope(type);

        webDavFileDaoConfig = daoConfigMap.get(WebDavFileDao.class).clone();
        webDavFileDaoConfig.initIdentityScope(type);

        fePrivateCloudFileDaoConfig = daoConfigMap.get(FePrivateCloudFileDao.class).clone();
        fePrivateCloudFileDaoConfig.initIdentityScope(type);

        googleDriveAccountDaoConfig = daoConfigMap.get(GoogleDriveAccountDao.class).clone();
        googleDriveAccountDaoConfig.initIdentityScope(type);

        oneDriveAccountDaoConfig = daoConfigMap.get(OneDriveAccountDao.class).clone();
        oneDriveAccountDaoConfig.initIdentityScope(type);

        boxAccountDaoConfig = daoConfigMap.get(BoxAccountDao.class).clone();
        boxAccountDaoConfig.initIdentityScope(type);

        yandexAccountDaoConfig = daoConfigMap.get(YandexAccountDao.class).clone();
        yandexAccountDaoConfig.initIdentityScope(type);

        sugarsyncAccountDaoConfig = daoConfigMap.get(SugarsyncAccountDao.class).clone();
        sugarsyncAccountDaoConfig.initIdentityScope(type);

        googleDriveFileDaoConfig = daoConfigMap.get(GoogleDriveFileDao.class).clone();
        googleDriveFileDaoConfig.initIdentityScope(type);

        oneDriveFileDaoConfig = daoConfigMap.get(OneDriveFileDao.class).clone();
        oneDriveFileDaoConfig.initIdentityScope(type);

        boxFileDaoConfig = daoConfigMap.get(BoxFileDao.class).clone();
        boxFileDaoConfig.initIdentityScope(type);

        yandexFileDaoConfig = daoConfigMap.get(YandexFileDao.class).clone();
        yandexFileDaoConfig.initIdentityScope(type);

        sugarsyncFileDaoConfig = daoConfigMap.get(SugarsyncFileDao.class).clone();
        sugarsyncFileDaoConfig.initIdentityScope(type);

        appFolderDaoConfig = daoConfigMap.get(AppFolderDao.class).clone();
        appFolderDaoConfig.initIdentityScope(type);

        ftpFileInfoDaoConfig = daoConfigMap.get(FtpFileInfoDao.class).clone();
        ftpFileInfoDaoConfig.initIdentityScope(type);

        ftpAccountDaoConfig = daoConfigMap.get(FtpAccountDao.class).clone();
        ftpAccountDaoConfig.initIdentityScope(type);

        feSmbFileDaoConfig = daoConfigMap.get(FeSmbFileDao.class).clone();
        feSmbFileDaoConfig.initIdentityScope(type);

        smbAccountDaoConfig = daoConfigMap.get(SmbAccountDao.class).clone();
        smbAccountDaoConfig.initIdentityScope(type);

        gCloudAccountDaoConfig = daoConfigMap.get(GCloudAccountDao.class).clone();
        gCloudAccountDaoConfig.initIdentityScope(type);

        gCloudFileDaoConfig = daoConfigMap.get(GCloudFileDao.class).clone();
        gCloudFileDaoConfig.initIdentityScope(type);

        syncInfoDaoConfig = daoConfigMap.get(SyncInfoDao.class).clone();
        syncInfoDaoConfig.initIdentityScope(type);

        syncSettingDaoConfig = daoConfigMap.get(SyncSettingDao.class).clone();
        syncSettingDaoConfig.initIdentityScope(type);


        // Last of the 38 config copies; every one is scoped before any DAO below is created.
        syncHistoryDaoConfig = daoConfigMap.get(SyncHistoryDao.class).clone();
        syncHistoryDaoConfig.initIdentityScope(type);

        // Each DAO receives its own config copy and this session. Building them only after all
        // configs are scoped ensures that no DAO starts with a config that lacks its identity
        // scope.
        fragmentInfoDao = new FragmentInfoDao(fragmentInfoDaoConfig, this);
        storageDao = new StorageDao(storageDaoConfig, this);
        statisticsDao = new StatisticsDao(statisticsDaoConfig, this);
        appDao = new AppDao(appDaoConfig, this);
        searchDao = new SearchDao(searchDaoConfig, this);
        recentOpenDao = new RecentOpenDao(recentOpenDaoConfig, this);
        labelDao = new LabelDao(labelDaoConfig, this);
        labelFileDao = new LabelFileDao(labelFileDaoConfig, this);
        downloadedFileDao = new DownloadedFileDao(downloadedFileDaoConfig, this);
        favourateMusicDao = new FavourateMusicDao(favourateMusicDaoConfig, this);
        recentMusicDao = new RecentMusicDao(recentMusicDaoConfig, this);
        downloadMusicDao = new DownloadMusicDao(downloadMusicDaoConfig, this);
        dropboxAccountDao = new DropboxAccountDao(dropboxAccountDaoConfig, this);
        webDavAccountDao = new WebDavAccountDao(webDavAccountDaoConfig, this);
        fePrivateCloudAccountDao = new FePrivateCloudAccountDao(fePrivateCloudAccountDaoConfig, this);
        dropboxFileDao = new DropboxFileDao(dropboxFileDaoConfig, this);
        webDavFileDao = new WebDavFileDao(webDavFileDaoConfig, this);
        fePrivateCloudFileDao = new FePrivateCloudFileDao(fePrivateCloudFileDaoConfig, this);
        googleDriveAccountDao = new GoogleDriveAccountDao(googleDriveAccountDaoConfig, this);
        oneDriveAccountDao = new OneDriveAccountDao(oneDriveAccountDaoConfig, this);
        boxAccountDao = new BoxAccountDao(boxAccountDaoConfig, this);
        yandexAccountDao = new YandexAccountDao(yandexAccountDaoConfig, this);
        sugarsyncAccountDao = new SugarsyncAccountDao(sugarsyncAccountDaoConfig, this);
        googleDriveFileDao = new GoogleDriveFileDao(googleDriveFileDaoConfig, this);
        oneDriveFileDao = new OneDriveFileDao(oneDriveFileDaoConfig, this);
        boxFileDao = new BoxFileDao(boxFileDaoConfig, this);
        yandexFileDao = new YandexFileDao(yandexFileDaoConfig, this);
        sugarsyncFileDao = new SugarsyncFileDao(sugarsyncFileDaoConfig, this);
        appFolderDao = new AppFolderDao(appFolderDaoConfig, this);
        ftpFileInfoDao = new FtpFileInfoDao(ftpFileInfoDaoConfig, this);
        ftpAccountDao = new FtpAccountDao(ftpAccountDaoConfig, this);
        feSmbFileDao = new FeSmbFileDao(feSmbFileDaoConfig, this);

        // Same pattern for the remaining six DAOs. They must be assigned here because the fields
        // are final and the constructor is the only place that sets them.
        smbAccountDao = new SmbAccountDao(smbAccountDaoConfig, this);
        gCloudAccountDao = new GCloudAccountDao(gCloudAccountDaoConfig, this);
        gCloudFileDao = new GCloudFileDao(gCloudFileDaoConfig, this);
        syncInfoDao = new SyncInfoDao(syncInfoDaoConfig, this);
        syncSettingDao = new SyncSettingDao(syncSettingDaoConfig, this);
        syncHistoryDao = new SyncHistoryDao(syncHistoryDaoConfig, this);

        // Registration maps an entity class to the DAO that serves it, so session.insert(obj) or
        // session.delete(obj) looks up obj.getClass() in this table. For example, inserting an
        // UploadState through the session goes to fragmentInfoDao. The pairing comes from this
        // list alone, not from DAO names. Each of the 38 entity classes appears once, so no
        // registration overwrites another.
        registerDao(UploadState.class, fragmentInfoDao);
        registerDao(StorageEntry.class, storageDao);
        registerDao(StatRecord.class, statisticsDao);
        registerDao(AppEntity.class, appDao);
        registerDao(SearchEntity.class, searchDao);
        // LabelEntity goes to recentOpenDao here, and two lines down FileLink goes to labelDao. A
        // generic session call on a LabelEntity therefore reaches recentOpenDao.
        registerDao(LabelEntity.class, recentOpenDao);
        registerDao(FileLink.class, labelDao);
        registerDao(MediaItem.class, labelFileDao);
        registerDao(FileSyncRecord.class, downloadedFileDao);
        registerDao(CloudItem.class, favourateMusicDao);
        registerDao(UploadRecord.class, recentMusicDao);
        registerDao(CloudFile.class, downloadMusicDao);
        registerDao(LocalFileIndex.class, dropboxAccountDao);
        registerDao(WebDavAccount.class, webDavAccountDao);
        registerDao(FileStat.class, fePrivateCloudAccountDao);
        registerDao(BoxFileMeta.class, dropboxFileDao);
        registerDao(WebDavFileEntity.class, webDavFileDao);
        registerDao(BoxFileVersion.class, fePrivateCloudFileDao);
        registerDao(OAuthCredential.class, googleDriveAccountDao);
        registerDao(Favorite.class, oneDriveAccountDao);
        registerDao(BoxAccount.class, boxAccountDao);
        registerDao(YandexAccount.class, yandexAccountDao);
        registerDao(SugarsyncAccount.class, sugarsyncAccountDao);
        registerDao(BoxFolder.class, googleDriveFileDao);
        registerDao(ScanResult.class, oneDriveFileDao);
        registerDao(BoxFile.class, boxFileDao);
        registerDao(YandexFile.class, yandexFileDao);
        registerDao(SugarsyncFile.class, sugarsyncFileDao);
        registerDao(AppFolderEntity.class, appFolderDao);
        registerDao(DownloadRecord.class, ftpFileInfoDao);
        registerDao(ShareLink.class, ftpAccountDao);
        registerDao(TransferTask.class, feSmbFileDao);

        // An entity class absent from this list has no DAO registered in this session, so generic
        // session calls have nothing to route such an object to.
        registerDao(SmbAccount.class, smbAccountDao);
        registerDao(FolderMapping.class, gCloudAccountDao);
        registerDao(RemoteFileDetail.class, gCloudFileDao);
        registerDao(SyncInfo.class, syncInfoDao);
        registerDao(SyncSettingEntity.class, syncSettingDao);
        registerDao(SyncHistory.class, syncHistoryDao);
    }

    /**
     * Each getter returns the instance built in the constructor, so repeated calls give the same
     * DAO with the same identity scope, and none returns null once construction has finished. This
     * one is also the DAO registered for YandexFile.
     */
    public YandexFileDao getYandexFileDao() {
        return yandexFileDao;
    }

    public SugarsyncFileDao getSugarsyncFileDao() {
        return sugarsyncFileDao;
    }

    /**
     * Registered for AppFolderEntity, so session-level calls on that class arrive at this DAO.
     */
    public AppFolderDao getAppFolderDao() {
        return appFolderDao;
    }

    /**
     * Registered for DownloadRecord, so session.insert or session.update on a DownloadRecord is
     * carried out by this DAO.
     */
    public FtpFileInfoDao getFtpFileInfoDao() {
        return ftpFileInfoDao;
    }

    /**
     * Registered for ShareLink; generic session calls on a ShareLink are routed here.
     */
    public FtpAccountDao getFtpAccountDao() {
        return ftpAccountDao;
    }

    /**
     * Registered for TransferTask; session-level writes of a TransferTask go through this DAO.
     */
    public FeSmbFileDao getFeSmbFileDao() {
        return feSmbFileDao;
    }

    public SmbAccountDao getSmbAccountDao() {
        return smbAccountDao;
    }

    /**
     * Registered for FolderMapping, so this is the DAO the session uses for that entity class.
     */
    public GCloudAccountDao getGCloudAccountDao() {
        return gCloudAccountDao;
    }

    /**
     * Registered for RemoteFileDetail; session.load and similar calls for that class reach this
     * DAO.
     */
    public GCloudFileDao getGCloudFileDao() {
        return gCloudFileDao;
    }

    public SyncInfoDao getSyncInfoDao() {
        return syncInfoDao;
    }

    public SyncSettingDao getSyncSettingDao() {
        return syncSettingDao;
    }

    public SyncHistoryDao getSyncHistoryDao() {
        return syncHistoryDao;
    }

    /**
     * Registered for UploadState, as in the routing example in the constructor.
     */
    public FragmentInfoDao getFragmentInfoDao() {
        return fragmentInfoDao;
    }

    public StorageDao getStorageDao() {
        return storageDao;
    }

    /**
     * Registered for StatRecord; generic session calls on a StatRecord end up here.
     */
    public StatisticsDao getStatisticsDao() {
        return statisticsDao;
    }

    public AppDao getAppDao() {
        return appDao;
    }

    public SearchDao getSearchDao() {
        return searchDao;
    }

    /**
     * Registered for LabelEntity, so a LabelEntity passed to the session is handled by this DAO.
     */
    public RecentOpenDao getRecentOpenDao() {
        return recentOpenDao;
    }

    /**
     * Registered for FileLink. A LabelEntity passed to the session does not reach this DAO.
     */
    public LabelDao getLabelDao() {
        return labelDao;
    }

    /**
     * Registered for MediaItem, so session-level work on a MediaItem is done by this DAO.
     */
    public LabelFileDao getLabelFileDao() {
        return labelFileDao;
    }

    public DownloadedFileDao getDownloadedFileDao() {
        return downloadedFileDao;
    }

    /**
     * Registered for CloudItem; session calls on a CloudItem are routed to this DAO.
     */
    public FavourateMusicDao getFavourateMusicDao() {
        return favourateMusicDao;
    }

    /**
     * Registered for UploadRecord, the entity class this DAO receives from generic session calls.
     */
    public RecentMusicDao getRecentMusicDao() {
        return recentMusicDao;
    }

    /**
     * Registered for CloudFile, so inserting a CloudFile through the session lands in this DAO.
     */
    public DownloadMusicDao getDownloadMusicDao() {
        return downloadMusicDao;
    }

    /**
     * Registered for LocalFileIndex; session-level calls on that class are served by this DAO.
     */
    public DropboxAccountDao getDropboxAccountDao() {
        return dropboxAccountDao;
    }

    public WebDavAccountDao getWebDavAccountDao() {
        return webDavAccountDao;
    }

    /**
     * Registered for FileStat, so this DAO handles FileStat objects passed to the session.
     */
    public FePrivateCloudAccountDao getFePrivateCloudAccountDao() {
        return fePrivateCloudAccountDao;
    }

    /**
     * Registered for BoxFileMeta; generic session calls on that class reach this DAO.
     */
    public DropboxFileDao getDropboxFileDao() {
        return dropboxFileDao;
    }

    public WebDavFileDao getWebDavFileDao() {
        return webDavFileDao;
    }

    /**
     * Registered for BoxFileVersion, the class routed to this DAO by the session.
     */
    public FePrivateCloudFileDao getFePrivateCloudFileDao() {
        return fePrivateCloudFileDao;
    }

    /**
     * Registered for OAuthCredential, so session writes of that entity go through this DAO.
     */
    public GoogleDriveAccountDao getGoogleDriveAccountDao() {
        return googleDriveAccountDao;
    }

    /**
     * Registered for Favorite; a Favorite passed to the session is handled here.
     */
    public OneDriveAccountDao getOneDriveAccountDao() {
        return oneDriveAccountDao;
    }

    public BoxAccountDao getBoxAccountDao() {
        return boxAccountDao;
    }

    public YandexAccountDao getYandexAccountDao() {
        return yandexAccountDao;
    }

    public SugarsyncAccountDao getSugarsyncAccountDao() {
        return sugarsyncAccountDao;
    }

    /**
     * Registered for BoxFolder, so session-level calls on a BoxFolder reach this DAO.
     */
    public GoogleDriveFileDao getGoogleDriveFileDao() {
        return googleDriveFileDao;
    }

    /**
     * Registered for ScanResult; generic session operations on that class are routed here.
     */
    public OneDriveFileDao getOneDriveFileDao() {
        return oneDriveFileDao;
    }

    /**
     * Registered for BoxFile, so inserting or deleting a BoxFile through the session uses this DAO
     * and its identity scope.
     */
    public BoxFileDao getBoxFileDao() {
        return boxFileDao;
    }

}

/*
 * Maps numeric model ids to concrete file-model classes. It also keeps the models it creates in a
 * shared cache keyed by a long bundle id. createBinding is the one factory: each known id builds
 * one class with the given binding id, and any unknown id falls back to the same class as 512. The
 * cached getters wrap that factory around the map from AbstractFileModel.getBundleCache(), so a
 * bundle id keeps pointing at one instance until removeCachedModel drops it. Several ids match
 * those ModelRegistry uses for the related sources, for example 13312 for the Google Drive file
 * system here and its account manager there.
 */
package obbetra.filexpert.model;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.base.AbstractFileModel;
import obbetra.filexpert.model.implement.app.AppRootFolder;
import obbetra.filexpert.model.implement.document.DocumentRoot;
import obbetra.filexpert.model.implement.download.DownloadRoot;
import obbetra.filexpert.model.implement.media.image.ImageRootNode;
import obbetra.filexpert.model.implement.media.music.MusicRootNode;
import obbetra.filexpert.model.implement.recent.RecentRoot;
import obbetra.filexpert.model.implement.media.video.VideoRootDirectory;
import obbetra.filexpert.model.implement.local.LocalFileList;
import obbetra.filexpert.model.implement.file.local.LocalRootDirectory;
import obbetra.filexpert.model.implement.storage2.StorageRootList;
import obbetra.filexpert.model.implement.file.tools.safebox.FileIndexer;
import obbetra.filexpert.model.implement.label.DbLabelManager;
import obbetra.filexpert.model.implement.b.recent.RecentFileSource;
import obbetra.filexpert.model.implement.b.local.RecycleBinSource;
import obbetra.filexpert.model.implement.storage.StorageFileList;
import obbetra.filexpert.model.implement.net.box.BoxFileStore;
import obbetra.filexpert.model.implement.net.dropbox.DropboxFileSystem;
import obbetra.filexpert.model.implement.net.ftp.FtpFileSystem;
import obbetra.filexpert.model.implement.net.gcloud.GCloudFileSource;
import obbetra.filexpert.model.implement.net.googledrive.GoogleDriveFileSystem;
import obbetra.filexpert.model.implement.net.onedrive.OneDriveFileStore;
import obbetra.filexpert.model.implement.net.privatecloud.PrivateCloudFileCache;
import obbetra.filexpert.model.implement.net.smb.account.SmbAccountSource;
import obbetra.filexpert.model.implement.net.smb.SmbFileSystem;
import obbetra.filexpert.model.implement.net.sugarsync.SugarsyncFileStore;
import obbetra.filexpert.model.implement.net.webdav.WebDavFileStore;
import obbetra.filexpert.model.implement.net.yandex.YandexRootFolder;

public class ModelProvider {
    /**
     * Always returns a new, non-null instance and never looks at the cache. Example:
     * createBinding(12800, 3) builds an FtpFileSystem with binding 3, while createBinding(1, 3)
     * hits the default and builds a StorageFileList.
     */
    public static AbstractFileModel createBinding(int modelId, int bindingId) {
        AbstractFileModel model = null;
        switch (modelId) {
            case 512: {
                model = new StorageFileList(bindingId);
                break;
            }
            case 768: {
                model = new LocalFileList(bindingId);
                break;
            }
            case 256: {
                model = new LocalRootDirectory(bindingId);
                break;
            }
            case 9216: {
                model = new DocumentRoot(bindingId);
                break;
            }
            case 9472: {
                model = new AppRootFolder(bindingId);
                break;
            }
            case 9728: {
                model = new RecentRoot(bindingId);
                break;
            }
            case 8960: {
                model = new VideoRootDirectory(bindingId);
                break;
            }
            case 13312: {
                model = new GoogleDriveFileSystem(bindingId);
                break;
            }
            case 14336: {
                model = new YandexRootFolder(bindingId);
                break;
            }
            case 13056: {
                model = new SmbFileSystem(bindingId);
                break;
            }
            case 16640: {
                model = new RecentFileSource(bindingId);
                break;
            }
            case 16896: {
                model = new RecycleBinSource(bindingId);
                break;
            }
            case 18176: {
                model = new SmbAccountSource(bindingId);
                break;
            }
            case 17152: {
                model = new DbLabelManager(bindingId);
                break;
            }
            case 18432: {
                model = new StorageRootList(bindingId);
                break;
            }
            case 17408: {
                model = new FileIndexer(bindingId);
                break;
            }
            case 13824: {
                model = new GCloudFileSource(bindingId);
                break;
            }
            case 9984: {
                model = new DownloadRoot(bindingId);
                break;
            }
            case 12544: {
                model = new DropboxFileSystem(bindingId);
                break;
            }
            case 12800: {
                model = new FtpFileSystem(bindingId);
                break;
            }
            case 13568: {
                model = new OneDriveFileStore(bindingId);
                break;
            }
            case 14592: {
                model = new WebDavFileStore(bindingId);
                break;
            }
            case 14080: {
                model = new BoxFileStore(bindingId);
                break;
            }
            case 8704: {
                model = new MusicRootNode(bindingId);
                break;
            }
            case 14593: {
                model = new SugarsyncFileStore(bindingId);
                break;
            }
            case 8448: {
                model = new ImageRootNode(bindingId);
                break;
            }
            case 14594: {
                model = new PrivateCloudFileCache(bindingId);
                break;
            }
            // Unknown ids are not rejected, so a wrong id gives a storage list instead of an
            // error.
            default:
                model = new StorageFileList(bindingId);
        }
        return model;
    }

    /**
     * Builds a fresh, uncached model with binding id 0 on each call.
     */
    public static FileModel getModel(int modelId) {
        return createBinding(modelId, 0);
    }

    /**
     * Creates a model only when the bundle slot is empty. After that, calls with the same bundleId
     * return the stored instance and ignore modelId and bindingId. Example: getCachedModel(256, 1,
     * 7L) and then getCachedModel(12800, 2, 7L) both return the same LocalRootDirectory.
     */
    public static FileModel getCachedModel(int modelId, int bindingId, long bundleId) {
        android.support.v4.util.ArrayMap fmCache = AbstractFileModel.getBundleCache();
        // Here and in put, bundleId is autoboxed to a Long, the same key type that
        // removeCachedModel removes.
        if (fmCache.get(bundleId) == null) {
            AbstractFileModel model = createBinding(modelId, bindingId);
            fmCache.put(bundleId, model);
        }
        return (FileModel) fmCache.get(bundleId);
    }

    /**
     * Only looks up. It returns null when no model was cached for this bundle id and never creates
     * one.
     */
    public static FileModel getCachedModelById(long bundleId) {
        android.support.v4.util.ArrayMap fmCache = AbstractFileModel.getBundleCache();
        return (FileModel) fmCache.get(bundleId);
    }

    /**
     * Hands the call to StorageFileList.deleteLabelFile and returns its result unchanged.
     */
    public static FileInfo getModelByName(String fileName) {
        return StorageFileList.deleteLabelFile(fileName);
    }

    /**
     * Once this entry is removed, the next getCachedModel for the id builds a new instance.
     */
    public static void removeCachedModel(long bundleId) {
        AbstractFileModel.getBundleCache().remove(Long.valueOf(bundleId));
    }
}

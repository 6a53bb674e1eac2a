/*
 * Loads the item lists of the file sources, caches them by model id, and answers lookups for a
 * single item or for the root item that holds a path. getItemsByType groups model ids into fixed
 * categories and calls loadModel on each. loadModel builds a fresh source through createModel and
 * stores it in FileEntryFactory's icon cache. It then indexes each returned AccountInfo by its id
 * in a per-model map inside FileEntryFactory's bitmap cache. The lookup methods read that map or
 * rebuild it through getItemsByType or loadModel, so any call that loads also refreshes both
 * caches.
 */
package obbetra.filexpert.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import obbetra.filexpert.model.implement.FileListSource;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.base.FileEntryFactory;
import obbetra.filexpert.model.implement.app.AppRootProvider;
import obbetra.filexpert.model.implement.document.DocumentRootProvider;
import obbetra.filexpert.model.implement.download.DownloadRootProvider;
import obbetra.filexpert.model.implement.media.image.ImageSource;
import obbetra.filexpert.model.implement.media.music.FileMediaContract;
import obbetra.filexpert.model.implement.recent.RecentRootProvider;
import obbetra.filexpert.model.implement.media.video.VideoRootConstants;
import obbetra.filexpert.model.implement.file.local.LocalStorageRoot;
import obbetra.filexpert.model.implement.file.tools.category.CategoryItemList;
import obbetra.filexpert.model.implement.storage2.DocumentRootList;
import obbetra.filexpert.model.implement.downloads.DownloadRootList;
import obbetra.filexpert.model.implement.file.tools.safebox.RootItemList;
import obbetra.filexpert.model.implement.label.LabelRootProvider;
import obbetra.filexpert.model.implement.pinned.PinnedRootList;
import obbetra.filexpert.model.implement.b.recent.RecentRootSource;
import obbetra.filexpert.model.implement.b.local.LocalRootSource;
import obbetra.filexpert.model.implement.file.tools.view.ViewItemList;
import obbetra.filexpert.model.implement.storage.StorageVolumeSource;
import obbetra.filexpert.model.implement.net.root.RootAccount;
import obbetra.filexpert.model.implement.net.box.BoxAccount;
import obbetra.filexpert.model.implement.net.dropbox.DropboxAccountManager;
import obbetra.filexpert.model.implement.net.ftp.FtpAccountManager;
import obbetra.filexpert.model.implement.net.gcloud.GCloudAccountSource;
import obbetra.filexpert.model.implement.net.googledrive.GoogleDriveAccountManager;
import obbetra.filexpert.model.implement.net.onedrive.OneDriveAccountManager;
import obbetra.filexpert.model.implement.net.privatecloud.PrivateCloudAccountManager;
import obbetra.filexpert.model.implement.net.root2.DropboxRootFileList;
import obbetra.filexpert.model.implement.net.smb.account.SmbRootAccounts;
import obbetra.filexpert.model.implement.net.smb.SmbAccountList;
import obbetra.filexpert.model.implement.net.sugarsync.SugarsyncAccountStore;
import obbetra.filexpert.model.implement.net.webdav.WebDavAccountManager;
import obbetra.filexpert.model.implement.net.yandex.YandexAccountStore;
import obbetra.filexpert.sqloperation.SqlDefaultItemList;

public class ModelRegistry {
    /**
     * Items come back in the order the sources are listed, and each source's items keep their own
     * order. An unknown type matches no case and gives an empty list. Each source's getItems runs
     * twice: once inside loadModel for caching and once here for the result.
     */
    public static List getItemsByType(int type) {
        ArrayList<AccountInfo> data = new ArrayList<AccountInfo>();
        switch (type) {
            // Type 0 reads the three sources that createModel builds as category, view and
            // download-root lists.
            case 0: {
                data.addAll(loadModel(20736).getItems());
                data.addAll(loadModel(20992).getItems());
                data.addAll(loadModel(21248).getItems());
                break;
            }
            // Type 1 holds the storage roots used by the path lookups below, with volumes first
            // and the local root second.
            case 1: {
                data.addAll(loadModel(512).getItems());
                data.addAll(loadModel(256).getItems());
                break;
            }
            // Example: type 2 collects the 2 sources here plus the 10 of case 6, 12 in all, while
            // type 6 on its own gives only those 10.
            case 2: {
                data.addAll(loadModel(13824).getItems());
                data.addAll(loadModel(14594).getItems());
            }
            // case 2 also takes every source of case 6
            case 6: {
                data.addAll(loadModel(12544).getItems());
                data.addAll(loadModel(13312).getItems());
                data.addAll(loadModel(13568).getItems());
                data.addAll(loadModel(14080).getItems());
                data.addAll(loadModel(14593).getItems());
                data.addAll(loadModel(14336).getItems());
                data.addAll(loadModel(12800).getItems());
                data.addAll(loadModel(13056).getItems());
                data.addAll(loadModel(14592).getItems());
                data.addAll(loadModel(12304).getItems());
                break;
            }
            case 3: {
                data.addAll(loadModel(16640).getItems());
                data.addAll(loadModel(16896).getItems());
                data.addAll(loadModel(17152).getItems());
                data.addAll(loadModel(18432).getItems());
                break;
            }
            case 4: {
                data.addAll(loadModel(8448).getItems());
                data.addAll(loadModel(8704).getItems());
                data.addAll(loadModel(8960).getItems());
                data.addAll(loadModel(9472).getItems());
                data.addAll(loadModel(9728).getItems());
                data.addAll(loadModel(9216).getItems());
                data.addAll(loadModel(9984).getItems());
                break;
            }
            // ModelProvider.createBinding has no case for 17664, 17920 or 18688, so for these ids
            // it would build its default storage list.
            case 5: {
                data.addAll(loadModel(17408).getItems());
                data.addAll(loadModel(17664).getItems());
                data.addAll(loadModel(17920).getItems());
                data.addAll(loadModel(18688).getItems());
                break;
            }
        }
        return data;
    }

    /**
     * Reloads type 1 and returns the first item whose path is exactly "/". It returns null when
     * neither storage source offers one.
     */
    public static AccountInfo getRootItem() {
        Iterator localIterator = getItemsByType(1).iterator();
        while (localIterator.hasNext()) {
            AccountInfo item = (AccountInfo) localIterator.next();
            if (!item.getPath().equals("/")) {
                continue;
            }
            return item;
        }
        return null;

    }

    /**
     * type is used as the model-id key into the bitmap cache, and index as an item-id key, not a
     * list position. A missing per-model map or a missing item triggers one loadModel for that id
     * and one retry. Null comes back only when the reload still lacks the item.
     */
    public static AccountInfo getItem(int type, int index) {
        android.support.v4.util.ArrayMap itemCache = FileEntryFactory.getBitmapCache();
        android.support.v4.util.ArrayMap map = (android.support.v4.util.ArrayMap) itemCache.get(type);
        AccountInfo info;
        if (map == null) {
            loadModel(type);
            map = (android.support.v4.util.ArrayMap) itemCache.get(type);
            info = map == null ? null : (AccountInfo) map.get(index);
        } else {
            // A miss on one id reloads the whole source, which adds its items to the existing map
            // without removing older ones.
            if (map.get(index) == null) {
                loadModel(type);
            }
            info = (AccountInfo) map.get(index);
        }
        return info;
    }

    /**
     * Reads only what is already cached for modelId and never loads, so it returns null if that
     * model has not been loaded. It returns the first item, in map iteration order, whose path is
     * not "/" and is a string prefix of path. Example: an item "/storage/emulated/0" matches
     * "/storage/emulated/0/Download/a.txt".
     */
    public static AccountInfo findItemByPath(int modelId, String path) {
        android.support.v4.util.ArrayMap itemCache = FileEntryFactory.getBitmapCache();
        android.support.v4.util.ArrayMap map = (android.support.v4.util.ArrayMap) itemCache.get(modelId);
        if (map != null) {
            for (Object key : map.keySet()) {
                int id = ((Integer) key).intValue();
                AccountInfo inf = (AccountInfo) map.get(id);
                String infPath = inf.getPath();
                // Skipping "/" stops the root item from matching every absolute path.
                if (!infPath.equals("/") && path.startsWith(infPath)) {
                    return inf;
                }
            }
        }
        return null;
    }

    /**
     * Reloads the type 1 sources and tests with contains rather than a prefix, so an item's path
     * may appear anywhere in path. Items whose path is "/" are skipped, and null means nothing
     * matched.
     */
    public static AccountInfo matchItemByPath(String path) {
        List rootItems = getItemsByType(1);
        Iterator iterator = rootItems.iterator();
        while (iterator.hasNext()) {
            AccountInfo item = (AccountInfo) iterator
                    .next();
            String itemPath = item.getPath();
            if (itemPath.equals("/") || !path.contains(itemPath)) {
                continue;
            }
            return item;

        }
        return null;

    }

    /**
     * The first pass is the same as matchItemByPath. When it finds nothing, a second pass also
     * accepts "/". Example: with items "/storage/emulated/0" and "/", the path "/data/a" fails the
     * first pass and the second returns the "/" item. So when a "/" item exists, any path
     * containing a slash gets a result.
     */
    public static AccountInfo findItemForPath(String path) {
        AccountInfo info = null;
        List rootItems = ModelRegistry.getItemsByType(1);
        Iterator iterator = rootItems.iterator();
        while (iterator.hasNext()) {
            AccountInfo item = (AccountInfo) iterator.next();
            String itemPath = item.getPath();
            if (itemPath.equals("/") || !path.contains(itemPath)) {
                continue;
            }
            info = item;
            break;
        }
        if (info == null) {
            iterator = rootItems.iterator();
            while (iterator.hasNext()) {
                AccountInfo item = (AccountInfo) iterator.next();

                String itemPath = item.getPath();
                if (path.contains(itemPath)) {
                    info = item;
                    break;
                }
            }
        }
        return info;

    }

    /**
     * Each call builds a new source and replaces the icon-cache entry for modelId. Items go into
     * the existing per-model map when there is one: equal ids are overwritten, and ids the source
     * no longer returns stay in place. A null item list skips indexing, but the source is still
     * cached and returned.
     */
    public static FileListSource loadModel(int modelId) {
        android.support.v4.util.ArrayMap iCache = FileEntryFactory.getIconCache();
        FileListSource model = createModel(modelId);
        iCache.put(modelId, model);
        List infos = model.getItems();
        if (infos != null) {
            int size = infos.size();
            android.support.v4.util.ArrayMap bmCache = FileEntryFactory.getBitmapCache();
            android.support.v4.util.ArrayMap iSubCache = (android.support.v4.util.ArrayMap) bmCache.get(modelId);
            if (iSubCache == null) {
                iSubCache = new android.support.v4.util.ArrayMap();
                bmCache.put(modelId, iSubCache);
            }
            for (int i = 0; i < size; i++) {
                // Every item must be an AccountInfo; any other type makes this cast throw
                // ClassCastException.
                AccountInfo info = (AccountInfo) infos.get(i);
                iSubCache.put(info.getId(), info);
            }
        }
        return model;
    }

    /**
     * Returns one new instance per call. Unknown ids fall back to the same class as 512, including
     * 768, which ModelProvider knows but this switch does not.
     */
    private static FileListSource createModel(int modelId) {
        FileListSource model = null;
        switch (modelId) {
            case 512: {
                model = new StorageVolumeSource();
                break;
            }
            case 256: {
                model = new LocalStorageRoot();
                break;
            }
            case 8704: {
                model = new FileMediaContract();
                break;
            }
            case 8448: {
                model = new ImageSource();
                break;
            }
            case 9216: {
                model = new DocumentRootProvider();
                break;
            }
            case 9472: {
                model = new AppRootProvider();
                break;
            }
            case 9728: {
                model = new RecentRootProvider();
                break;
            }
            case 9984: {
                model = new DownloadRootProvider();
                break;
            }
            case 8960: {
                model = new VideoRootConstants();
                break;
            }
            case 12544: {
                model = new DropboxAccountManager();
                break;
            }
            case 13312: {
                model = new GoogleDriveAccountManager();
                break;
            }
            case 12800: {
                model = new FtpAccountManager();
                break;
            }
            case 14336: {
                model = new YandexAccountStore();
                break;
            }
            case 14592: {
                model = new WebDavAccountManager();
                break;
            }
            case 13568: {
                model = new OneDriveAccountManager();
                break;
            }
            case 14080: {
                model = new BoxAccount();
                break;
            }
            case 16640: {
                model = new RecentRootSource();
                break;
            }
            case 16896: {
                model = new LocalRootSource();
                break;
            }
            case 17152: {
                model = new LabelRootProvider();
                break;
            }
            case 18432: {
                model = new DocumentRootList();
                break;
            }
            case 17408: {
                model = new RootItemList();
                break;
            }
            case 20736: {
                model = new CategoryItemList();
                break;
            }
            case 20992: {
                model = new ViewItemList();
                break;
            }
            case 21248: {
                model = new DownloadRootList();
                break;
            }
            case 17920: {
                model = new PinnedRootList();
                break;
            }
            case 12304: {
                model = new RootAccount();
                break;
            }
            case 17664: {
                model = new DropboxRootFileList();
                break;
            }
            case 18176: {
                model = new SmbRootAccounts();
                break;
            }
            case 13824: {
                model = new GCloudAccountSource();
                break;
            }
            case 13056: {
                model = new SmbAccountList();
                break;
            }
            case 14593: {
                model = new SugarsyncAccountStore();
                break;
            }
            case 14594: {
                model = new PrivateCloudAccountManager();
                break;
            }
            case 18688: {
                model = new SqlDefaultItemList();
                break;
            }
            default:
                model = new StorageVolumeSource();
        }
        return model;
    }
}

/*
 * Describes one file or folder through a SearchEntity record and answers name, path, size, type,
 * thumbnail and property queries from it. A virtual root whose path is a separator plus a resource
 * string lists no disk folder. It lists whatever the model picked out by BrowseState returns. Any
 * other folder lists its children from the file system and wraps each in a new item. Folder sizes
 * and counts come from the shared folder-info cache when it has an entry, and from a storage query
 * otherwise.
 */
package obbetra.filexpert.model.implement.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.file.FolderInfoCache;
import obbetra.filexpert.model.implement.file.PathBackedFile;
import obbetra.filexpert.model.implement.media.MediaMetadataReader;
import obbetra.filexpert.orm.dao.SearchEntity;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.util.PermissionUtils;

public class LocalFileItem extends PathBackedFile {

    /**
     * Maps a folder path to a Bundle of totals. Directory sizes and child counts read it first.
     */
    private static android.support.v4.util.ArrayMap bundleCache;
    private static Context appContext;
    private SearchEntity entity;

    static {
        appContext = FeApplication.getInstance();
        bundleCache = FolderInfoCache.getCache();
    }

    public LocalFileItem(SearchEntity entity) {
        super();
        this.entity = entity;
    }

    /**
     * Looks for a stored record with exactly this path first. A file is only read from disk when
     * no record exists, and the root path never touches the file system.
     */
    public LocalFileItem(String fullPath) {
        super();
        entity = (SearchEntity) DaoManager.getLogDao().queryBuilder().where(SearchDao.Properties.path.eq(fullPath))
                .unique();
        if (entity == null) {
            if (fullPath.equals(File.separator + appContext.getString(R.string.qw))) {
                entity = createRoot();
            } else {
                entity = buildEntity(new File(fullPath));
            }
        }
    }

    /**
     * Snapshots name, path, length, modification time and type from the File at call time. A
     * directory gets the file type "folder" in place of one derived from its name.
     */
    private SearchEntity buildEntity(File file) {
        SearchEntity tempEntity = new SearchEntity();
        String tempName = file.getName();
        tempEntity.setName(tempName);
        tempEntity.setPath(file.getPath());
        tempEntity.setSize(file.length());
        tempEntity.setModifiedTime(file.lastModified());
        tempEntity.setIsDirectory(file.isDirectory());
        tempEntity.setMimeType(FileUtils.getMimeType(tempName));
        if (file.isDirectory()) {
            tempEntity.setFileType("folder");
        } else {
            tempEntity.setFileType(FileUtils.getFileType(tempName));
        }
        return tempEntity;
    }

    /**
     * The root has no size and takes the current time as its modification time, so two calls give
     * different timestamps.
     */
    public static SearchEntity createRoot() {
        SearchEntity tempEntity = new SearchEntity();
        String rootName = appContext.getString(R.string.qw);
        tempEntity.setName(rootName);
        tempEntity.setPath(new StringBuilder().append(File.separator).append(rootName).toString());
        tempEntity.setFileType("folder");
        tempEntity.setIsDirectory(true);
        tempEntity.setModifiedTime(DateUtils.currentTimeMillis());
        return tempEntity;
    }

    @Override
    public int countChildren(boolean isDirectory) {
        return 0;
    }

    @Override
    public Bitmap getThumbnail(boolean cache) {
        // Asks the thumbnail loader for a cached image first and only creates one when that
        // returns null. The same cache flag goes to both calls.
        Bitmap thumb = ThumbnailLoader
                .getCachedThumbnail(appContext, FileUtils.getFileType(entity.getName()), entity.getPath(), cache);
        return thumb == null ?
               ThumbnailLoader.createThumbnail(appContext, FileUtils.getFileType(entity.getName()), entity.getPath(), cache) : thumb;
    }

    @Override
    public Bundle getProperties(String ddt) {
        Bundle tempBundle = new Bundle();
        // The key picks the property. Only the first four keys are answered here, and any other
        // key goes to the media metadata reader, which fills the same Bundle.
        switch (ddt) {
            case "permission":
                tempBundle.putString(ddt, entity.getIsDirectory() ? "drwxrwx---" : "-rw-rw----");
                return tempBundle;
            case "all_children_count":
                if (entity.getIsDirectory()) {
                    // A folder gets the cached Bundle when one exists, so the returned object may
                    // be the cache's own entry. A file gets a count of 0.
                    tempBundle = (Bundle) bundleCache.get(entity.getPath());
                    if (tempBundle == null) {
                        tempBundle = StorageUtils.querySearchSizeAndCount(entity.getPath());
                    }
                } else {
                    tempBundle.putInt(ddt, 0);
                }
                return tempBundle;
            case "operation_permission":
                // The root is matched by name here, not by path.
                if (entity.getName().equals(appContext.getString(R.string.qw))) {
                    tempBundle.putString(ddt, PermissionUtils.buildPermission(false, false, true));
                } else {
                    tempBundle.putString(ddt, "111");
                }
                return tempBundle;
            case "installed_app":
                return tempBundle;
            default:
                MediaMetadataReader.getInstance().readMetadataByType(ddt, entity.getPath(), tempBundle);
        }
        return tempBundle;
    }

    @Override
    public String getName() {
        return entity.getName();
    }

    @Override
    public String getPath3() {
        return entity.getPath();
    }

    @Override
    public List listChildren(boolean b) {
        File[] listFiles;

        List routeItems = new ArrayList<>();
        String tempPath = entity.getPath();
        // The root delegates to the model cached under BrowseState's id. A missing model or a null
        // result gives an empty list.
        if (tempPath.equals(File.separator + appContext.getString(R.string.qw))) {
            FileModel model = ModelProvider.getCachedModelById(BrowseState.getLastAccess());
            if (model != null) {
                List items = model.listItems(BrowseState.getViewMode(), BrowseState.getRootAndPath());
                if (items != null) {
                    routeItems.addAll(items);
                }
            }
        } else {
            File tempFile = new File(tempPath);
            // Names starting with a dot are dropped unless the "show_hide" preference is on. A
            // missing folder or a null listing gives an empty list.
            boolean showHidden = PreferenceUtils.getBoolean3(appContext, "show_hide", false);
            if (tempFile.exists() && (listFiles = tempFile.listFiles()) != null) {
                File[] fileArr = listFiles;
                int length = fileArr.length;
                int i = 0;
                while (i < length) {
                    LocalFileItem tempItem = new LocalFileItem(buildEntity(fileArr[i]));
                    if (showHidden || !tempItem.getName().startsWith(".")) {
                        routeItems.add(tempItem);
                    }
                    i++;
                }
            }
        }
        return routeItems;
    }

    @Override
    public String getMimeType() {
        return entity.getMimeType();
    }

    @Override
    public long getModifiedTime() {
        return entity.getModifiedTime();
    }

    @Override
    protected String getPath2() {
        return entity.getPath();
    }

    @Override
    public long getSize2() {
        long size = 0;
        if (entity.getIsDirectory()) {
            String tempPath = entity.getPath();
            // Same cache-then-query lookup as the "all_children_count" property. The total is read
            // under the "all_children_size" key.
            Bundle tempBundle = (Bundle) bundleCache.get(tempPath);
            if (tempBundle == null) {
                tempBundle = StorageUtils.querySearchSizeAndCount(tempPath);
            }
            size = tempBundle.getLong("all_children_size");
        } else {
            size = entity.getSize();
        }
        return size;
    }

    @Override
    public boolean isDirectory() {
        return entity.getIsDirectory();
    }

    @Override
    public boolean renameTo2(String fullName) {
        // The record is only updated after the parent rename reports success, so a failed rename
        // leaves name and path as they were.
        boolean result = super.renameTo2(fullName);
        if (result) {
            entity.setName(FileUtils.getFileName(fullName));
            entity.setPath(fullName);
        }
        return result;
    }

}

/*
 * Presents one row of the recent-open table as a file entry, reading name, path, type, size and
 * times from the stored record rather than from disk. The path "/" gets a home record built in
 * memory. Listing returns every recent row whose file is still on disk and deletes the rows whose
 * files are gone. Property lookups cover click time, APK package details and media metadata.
 */
package obbetra.filexpert.model.implement.b.recent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.file.PathBackedFile;
import obbetra.filexpert.model.implement.media.MediaMetadataReader;
import obbetra.filexpert.model.implement.media.PackageInfoReader;
import obbetra.filexpert.orm.dao.LabelEntity;
import obbetra.filexpert.orm.dao.base.RecentOpenDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.ThumbnailLoader;

public class RecentFile extends PathBackedFile {
    private static final Context appContext = FeApplication.getInstance();
    /**
     * Backing record that the getters read directly; renameTo2 is the only method that modifies it
     * after construction.
     */
    private LabelEntity record;

    public RecentFile(Context context,String filePath) {
        if ("/".equals(filePath)) {
            record = createHomeRecord(context);
        } else {
            // Looks up the single row whose path equals filePath.
            record = (LabelEntity) DaoManager.getRecentManager().queryBuilder()
                    .where(RecentOpenDao.Properties.Path.eq(filePath)).unique();
        }
    }

    public RecentFile(LabelEntity record) {
        this.record = record;
    }

    @Override
    public Bitmap getThumbnail(boolean refreshThumbnail) {
        String mimeType = FileUtils.getMimeType(record.getName());
        String absolutePath = record.getPath();
        return ThumbnailLoader.loadThumbnail(appContext, mimeType, absolutePath, refreshThumbnail);
    }

    /**
     * click_time comes from the record. installed_app parses the file at the record's path as an
     * APK archive and fills package details only if it parses. Any other name goes to the media
     * metadata reader with an initially empty Bundle.
     */
    @Override
    public Bundle getProperties(String name) {
        Bundle properties = new Bundle();
        switch (name) {
            case "operation_permission":
                properties.putString(name, PermissionUtils.getOperationPermission(true, false));
                break;
            case "click_time":
                properties.putLong(name, record.getClickTime());
                break;
            case "installed_app":
                PackageManager mPackageManager = appContext.getPackageManager();
                PackageInfo packInfo = mPackageManager.getPackageArchiveInfo(record.getPath(), PackageManager.GET_ACTIVITIES);
                if (packInfo != null) {
                    PackageInfoReader.fillPackageInfo(appContext, packInfo.packageName, properties);
                }
                break;
            default:
                MediaMetadataReader.getInstance().readMetadataByType(name, record.getPath(), properties);
                break;
        }
        return properties;
    }

    /**
     * Built in memory for the root path: a folder with a resource label and the current time as
     * its modified time.
     */
    private LabelEntity createHomeRecord(Context context) {
        LabelEntity home = new LabelEntity();
        home.setName(context.getString(R.string.pn));
        home.setPath("/");
        home.setDirectory(Boolean.valueOf(true));
        home.setMimeType("folder");
        home.setModifiedTime(DateUtils.currentTimeMillis());
        return home;
    }

    @Override
    public String getName() {
        return record.getName();
    }

    @Override
    public String getPath3() {
        return record.getPath();
    }

    /**
     * Lists all recent rows regardless of which record this is and deletes rows whose path no
     * longer exists, so a listing also prunes the table; includeHidden is not consulted.
     */
    @Override
    public List listChildren(boolean includeHidden) {
        List records = DaoManager
                .getRecentManager()
                .queryBuilder()
                .list();
        List files = new ArrayList();
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
            LabelEntity labelEntity = (LabelEntity) iterator.next();
            File file = new File(labelEntity.getPath());
            if (file.exists()) {
                files.add(new RecentFile(labelEntity));
            } else {
                DaoManager
                    .getRecentManager()
                    .deleteRecord(labelEntity);
            }
        }
        return files;
    }

    @Override
    public int countChildren(boolean ignoreHidden) {
        return 2;
    }

    @Override
    public long getModifiedTime() {
        return record.getModifiedTime();
    }

    @Override
    public long getSize2() {
        return record.getSize();
    }

    /**
     * Renames on disk and, only on success, updates the in-memory record's path and name; nothing
     * in this method writes the change to the recent table.
     */
    @Override
    public boolean renameTo2(String targetPath) {
        File source = new File(record.getPath());
        File target = new File(targetPath);
        boolean result = source.renameTo(target);
        if (result) {
            record.setPath(targetPath);
            record.setName(FileUtils.getFileName(targetPath));
        }
        return result;
    }

    @Override
    public String getMimeType() {
        return record.getMimeType();
    }

    @Override
    public boolean isDirectory() {
        return record.isDirectory();
    }

    @Override
    protected String getPath2() {
        return record.getPath();
    }
}

/*
 * Presents installed apps and loose APK archives as a browsable virtual folder tree whose root "/"
 * holds three fixed folders: user apps, system apps and APK files. Each item wraps an AppEntity,
 * so every path, name, size and time getter reads from that entity. Listing a folder fills
 * entities from PackageManager or from the search index and writes them to the app table. Later
 * listings and lookups by path read them back from there. Static counters for each folder are
 * refreshed while listing and reported through getProperties.
 */
package obbetra.filexpert.model.implement.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import de.greenrobot.dao.query.Query;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.file.PathBackedFile;
import obbetra.filexpert.model.implement.media.PackageInfoReader;
import obbetra.filexpert.orm.dao.AppEntity;
import obbetra.filexpert.orm.dao.SearchEntity;
import obbetra.filexpert.orm.dao.base.AppDao;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.AppIconLoader;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.util.PermissionUtils;

public class AppItem extends PathBackedFile {
    /**
     * Backing record for this item; nearly every accessor reads it directly.
     */
    private AppEntity entry;
    /**
     * Set by listChildren: false when the root "/" is listed, true when an app or APK folder is
     * listed; passed to the permission lookup in getProperties.
     */
    private boolean inAppList;

    /**
     * Shared by all instances and filled as a side effect of listing or of building the "/" entry;
     * each stays 0 until one of those runs.
     */
    private static int userAppCount;
    private static int systemAppCount;
    private static long appPackageCount;

    /**
     * Three {label, path} pairs; index 0 is the user-app folder, 1 the system-app folder and 2 the
     * APK-file folder, matching how listChildren, putAppType and putAppCounts index them.
     */
    private static final String[][] rootFolders;
    private static android.support.v4.util.ArrayMap folderLookup;
    private static final Context appContext = FeApplication.getInstance();
    private static final PackageManager packageManager = appContext.getPackageManager();

    static {
        // Each path is "/" plus the localized label, so a label "X" gives the path "/X".
        rootFolders = new String[][]{{appContext.getString(R.string.yb), new StringBuilder().append("/").append(appContext.getString(R.string.yb)).toString()}, {appContext.getString(R
                .string.x5), new StringBuilder().append("/").append(appContext.getString(R.string.x5)).toString()}, {appContext.getString(R.string.bg), new StringBuilder().append("/")
                .append(appContext.getString(R.string.bg)).toString()}};
        // Keyed by path so the constructor and createRootEntry can recognise a folder path and
        // recover its label.
        folderLookup = new android.support.v4.util.ArrayMap();
        for (String[] folder : rootFolders) {
            folderLookup.put(folder[1], folder);
        }
    }

    /**
     * Copies label, install time, version, package name, APK path and file size into the caller's
     * entity, which listInstalledApps also queues for insertion. Returns null if the package has
     * vanished since it was enumerated, so callers skip it.
     */
    private AppItem fillAppEntry(ApplicationInfo appInfo, AppEntity entity, boolean isSystem) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            entity.setDisplayName(appInfo.loadLabel(packageManager).toString());
            entity.setLastModified(packageInfo.firstInstallTime);
            entity.setVersionName(packageInfo.versionName);
            entity.setVersionCode(packageInfo.versionCode);
            entity.setPackageName(packageInfo.packageName);
            entity.setSize(new File(appInfo.publicSourceDir).length());
            entity.setInstalled(false);
            entity.setPackage(true);
            entity.setSystem(isSystem);
            entity.setPath(appInfo.publicSourceDir);
            return new AppItem(entity);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isNotRootPath(String path) {
        return path != null && (!path.equals(rootFolders[0][1]) && !path.equals(rootFolders[1][1]));
    }

    /**
     * Cache lookup by path; on a miss the entry is built from the archive on disk and stored, so
     * the next lookup for the same path hits the table.
     */
    private AppEntity loadOrCreateEntry(String path) {
        AppEntity mEntity = (AppEntity) DaoManager.getAppDao().queryBuilder().where(AppDao.Properties.path.eq(path)).unique();
        if (mEntity == null) {
            mEntity = createApkEntry(path);
            DaoManager.getAppDao().insert(mEntity);
        }
        return mEntity;
    }

    /**
     * Recounts user and system apps from PackageManager and sets the APK count from the search
     * index. If the app query throws, all three counters keep their old values.
     */
    private void countInstalledApps() {
        List<ApplicationInfo> apps;
        try {
            apps = packageManager.getInstalledApplications(PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        systemAppCount = 0;
        userAppCount = 0;
        for (ApplicationInfo app : apps) {
            if (isSystemApp(app)) {
                systemAppCount += 1;
            } else {
                userAppCount += 1;
            }
        }
        appPackageCount = (long) queryApkFiles().forCurrentThread().list().size();
    }

    /**
     * Indexed files with the APK MIME type, excluding folder rows; shared by the count and the APK
     * listing so both see the same set.
     */
    private Query queryApkFiles() {
        return DaoManager.getLogDao().queryBuilder().where(SearchDao.Properties.mimeType.eq("application/vnd.android.package-archive"), SearchDao.Properties.isFolder.eq(false)).build();
    }

    /**
     * Builds an in-memory entry for "/" or one of the three folders; nothing is stored. Only "/"
     * triggers a recount, so folder counts are fresh once the root has been built.
     */
    private AppEntity createRootEntry(String path) {
        AppEntity entity = new AppEntity();
        entity.setLastModified(DateUtils.currentTimeMillis());
        if ("/".equals(path)) {
            entity.setDisplayName(appContext.getString(R.string.bm));
            entity.setPath(path);
            entity.setSize(0L);
            countInstalledApps();
        } else {
            // The constructor only takes this branch for paths in folderLookup, so folder is never
            // null here.
            String[] folder = (String[]) folderLookup.get(path);
            entity.setDisplayName(folder[0]);
            entity.setPath(folder[1]);
        }
        entity.setVersionCode(0);
        entity.setVersionName("");
        entity.setSystem(false);
        entity.setPackage(false);
        entity.setPackageName("");
        return entity;
    }

    /**
     * Entity for a loose archive file (AppEntity's setters store the two flags under each other's
     * names, so setInstalled marks it a package file). isInstalled is true when the archive version
     * is at most the installed one (apk 5, installed 7: true) and false when newer (apk 9,
     * installed 7: false).
     */
    private AppEntity createApkEntry(String path) {
        AppEntity entity = new AppEntity();
        entity.setInstalled(true);
        File file = new File(path);
        entity.setLastModified(file.lastModified());
        entity.setSize(file.length());
        entity.setDisplayName(file.getName());
        entity.setPath(path);
        try {
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            // getPackageArchiveInfo gives null for a file it cannot parse; the entry then keeps
            // only the file's name, size and time.
            if (packageInfo != null) {
                int apkVersionCode = packageInfo.versionCode;
                String packageName = packageInfo.packageName;
                entity.setVersionCode(apkVersionCode);
                entity.setVersionName(packageInfo.versionName);
                entity.setPackageName(packageName);
                // Throws NameNotFoundException when the package is not installed; the catch then
                // sets isInstalled to false.
                PackageInfo packageInfo2 = packageManager.getPackageInfo(packageName, PackageManager
                        .GET_UNINSTALLED_PACKAGES);
                if (packageInfo2 != null) {
                    int versionCode = packageInfo2.versionCode;
                    if (apkVersionCode <= versionCode) {
                        entity.setPackage(true);
                        entity.setInstalledVersionCode(versionCode);
                    } else if (apkVersionCode > versionCode) {
                        entity.setPackage(false);
                        entity.setInstalledVersionCode(versionCode);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            entity.setPackage(false);
        }
        return entity;
    }

    /**
     * Wraps an existing entity without touching the database.
     */
    public AppItem(AppEntity filterEntry) {
        this.entry = filterEntry;
    }

    /**
     * Root and folder paths get a fresh in-memory entry. Any other path is treated as an APK file
     * and is looked up in or added to the app table.
     */
    public AppItem(String path) {
        if ("/".equals(path) || folderLookup.containsKey(path)) {
            this.entry = createRootEntry(path);
        } else {
            this.entry = loadOrCreateEntry(path);
        }
    }

    @Override
    protected String getPath2() {
        return this.entry.getPath();
    }

    @Override
    public String getName() {
        return this.entry.getDisplayName();
    }

    @Override
    public long getSize2() {
        return this.entry.getSize();
    }

    @Override
    public long getModifiedTime() {
        return this.entry.getLastModified();
    }

    @Override
    public String getPath3() {
        return this.entry.getPath();
    }

    @Override
    public String getMimeType() {
        // Root folders report "folder"; anything else, apps included, reports the APK MIME type.
        return isDirectory() ? "folder" : "application/vnd.android.package-archive";
    }

    @Override
    public boolean isDirectory() {
        // A path counts as a directory when it is "/" or when no file exists there and no package
        // name is set. The folders "/X" match this because they are not real files and their
        // package name is "". An app or an existing archive is never a directory.
        if (this.entry.getPath().equals("/")) {
            return true;
        }
        boolean hasNoSource;
        File file = new File(this.entry.getPath());
        if (file.exists() || !TextUtils.isEmpty(this.entry.getPackageName())) {
            hasNoSource = false;
        } else {
            hasNoSource = true;
        }
        return hasNoSource;
    }

    @Override
    public int countChildren(boolean usePac) {
        return 0;
    }

    @Override
    public List listChildren(boolean usePac) {
        // A null entry yields an empty list.
        List<AppItem> appPacEntries = new ArrayList();
        if (this.entry != null) {
            if ("/".equals(this.entry.getPath())) {
                this.inAppList = false;
                listRootFolders(appPacEntries);
            } else if (this.entry.getPath().equals(rootFolders[2][1])) {
                this.inAppList = true;
                listApkFiles(appPacEntries);
            } else {
                this.inAppList = true;
                listApps(appPacEntries, this.entry.getPath().equals(rootFolders[1][1]));
            }
        }
        return appPacEntries;
    }

    @Override
    public InputStream openInputStream() {
        InputStream is = null;
        // Package-flagged entries go through SafFileOps; otherwise a plain buffered stream is
        // opened, and the method returns null if the file is missing.
        if (this.entry.isPackage()) {
            return SafFileOps.openInputStream(getPath2());
        }
        try {
            is = new BufferedInputStream(new FileInputStream(this.entry.getPath()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return is;
    }

    @Override
    public OutputStream openOutputStream() {
        OutputStream os = null;
        if (this.entry.isPackage()) {
            return SafFileOps.createOutputStream(getPath2());
        }
        try {
            os = new BufferedOutputStream(new FileOutputStream(this.entry.getPath()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return os;
    }

    @Override
    public boolean renameTo2(String path) {
        // Only the in-memory entity changes; this method does not update the stored row.
        boolean result = super.renameTo2(path);
        if (result) {
            this.entry.setPath(path);
            this.entry.setDisplayName(FileUtils.getFileName(path));
        }
        return result;
    }

    @Override
    public Bitmap getThumbnail(boolean keepAspectRatio) {
        // The icon is loaded from the package name and path, then scaled to a bitmap;
        // keepAspectRatio is passed through.
        return AppIconLoader.toScaledBitmap(AppIconLoader.loadIconFromPath(this.entry.getPackageName(), this.entry.getPath()), keepAspectRatio);
    }

    @Override
    public Bundle getProperties(String type) {
        boolean isFile = true;
        Bundle properties = new Bundle();
        switch (type) {
            case "operation_permission":
                if (isDirectory()) {
                    isFile = false;
                }
                properties.putString(type, PermissionUtils.getOperationPermission(isFile, false, this.inAppList));
                break;
            case "is_apk_file":
                // Left unset when there is no package name, for example on a folder entry.
                if (!TextUtils.isEmpty(this.entry.getPackageName())) {
                    properties.putBoolean("is_apk_file", this.entry.isPackage());
                    break;
                }
                break;
            case "is_installed_app":
                properties.putBoolean("is_installed_app", this.entry.isInstalled());
                break;
            case "installed_app":
                PackageInfoReader.fillPackageInfo(appContext, this.entry.getPackageName(), properties);
                break;
            case "versionName":
                properties.putString(type, this.entry.getVersionName());
                break;
            case "packageName":
                properties.putString(type, this.entry.getPackageName());
                break;
            case "sourcePath":
                properties.putString(type, this.entry.getPath());
                break;
            case "appType":
                // Put as an int: 1 for the user-app folder, 2 for system apps and 3 for APK files.
                // Nothing is put for other items.
                putAppType(type, properties);
                break;
            case "userAppCount":
                // The three count keys all route here, and the key written depends on which folder
                // this item is, not on the key asked for. For example, asking the system-app
                // folder for "userAppCount" puts "systemAppCount".
                putAppCounts(properties);
                break;
            case "systemAppCount":
                putAppCounts(properties);
                break;
            case "appPackageCount":
                putAppCounts(properties);
                break;
            case "is_system_app":
                properties.putBoolean("is_system_app", this.entry.isSystem());
                break;
        }
        return properties;
    }

    @Override
    public boolean canRead() {
        String path = this.entry.getPath();
        if (path == null || !isNotRootPath(path)) {
            return false;
        }
        boolean result = SafFileOps.deleteFile(path);
        if (!result) {
            return result;
        }
        appPackageCount -= 1;
        return result;
    }

    /**
     * Entries are in-memory only and carry an empty package name so isDirectory treats them as
     * folders.
     */
    private void listRootFolders(List entries) {
        for (String[] folder : rootFolders) {
            AppEntity entity = new AppEntity();
            entity.setDisplayName(folder[0]);
            entity.setPath(folder[1]);
            entity.setPackageName("");
            entity.setLastModified(DateUtils.currentTimeMillis());
            entries.add(new AppItem(entity));
        }
    }

    /**
     * Rebuilds every archive entry from disk rather than reading the app table. Index rows whose
     * file no longer exists are deleted, so the search index shrinks as files vanish. For example,
     * 5 indexed files with 2 missing give 3 items, an APK count of 3 and 2 index rows removed.
     */
    private void listApkFiles(List entries) {
        List<SearchEntity> packageFiles = queryApkFiles().forCurrentThread().list();
        List targets = new ArrayList();
        for (SearchEntity searchEntity : packageFiles) {
            String path = searchEntity.getPath();
            if (new File(path).exists()) {
                AppEntity entity = createApkEntry(path);
                targets.add(entity);
                entries.add(new AppItem(entity));
            } else {
                DaoManager.getLogDao().delete(searchEntity);
            }
        }
        appPackageCount = (long) targets.size();
        // Replace rather than insert, since loadOrCreateEntry may already have stored the same
        // paths.
        DaoManager.getAppDao().insertOrReplaceAll(targets);
    }

    private void listApps(List entries, boolean isSystem) {
        // Cached rows from an earlier listing are returned as-is, so apps installed or removed
        // since then show up only once the table is cleared, as the AppRootFolder constructor
        // does.
        List<AppEntity> rootEntries = DaoManager.getAppDao().queryBuilder().where(AppDao.Properties.isPackage.eq(false), AppDao.Properties.isSystem.eq(isSystem)).list();
        int count = rootEntries.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                AppEntity entity = rootEntries.get(i);
                entries.add(new AppItem(entity));
            }
            return;
        }
        // Reached only when the table has no rows for this app kind.
        listInstalledApps(entries, isSystem);
    }

    private void listInstalledApps(List entries, boolean isSystem) {
        List<ApplicationInfo> apps;
        try {
            apps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA
                    | PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        AppEntity entity;
        AppItem item;
        List<AppEntity> target = new ArrayList();
        int i;
        ApplicationInfo app;
        if (isSystem) {
            // The counter is incremented before fillAppEntry, so it also counts apps whose details
            // could not be read and that are left out of the list.
            systemAppCount = 0;
            for (i = 0; i < apps.size(); i++) {
                app = apps.get(i);
                if (isSystemApp(app)) {
                    systemAppCount += 1;
                    entity = new AppEntity();
                    item = fillAppEntry(app, entity, true);
                    if (item != null) {
                        entries.add(item);
                        target.add(entity);
                    }
                }
            }
        } else {
            userAppCount = 0;
            for (i = 0; i < apps.size(); i++) {
                app = apps.get(i);
                if (!isSystemApp(app)) {
                    userAppCount += 1;
                    entity = new AppEntity();
                    item = fillAppEntry(app, entity, false);
                    if (item != null) {
                        entries.add(item);
                        target.add(entity);
                    }
                }
            }
        }
        // Only the kind being listed is stored, so the other folder's first listing still falls
        // through to PackageManager.
        DaoManager.getAppDao().insertInTx(target);
    }

    // System app that has not been replaced by an update
    private boolean isSystemApp(ApplicationInfo appInfo) {
        return (appInfo.flags & 128) == 0 && (appInfo.flags & 1) != 0;
    }

    private void putAppType(String property, Bundle properties) {
        // Matches on display name rather than path; a non-directory item gets no type.
        if (isDirectory()) {
            if (this.entry.getDisplayName().equals(rootFolders[0][0])) {
                properties.putInt(property, 1);
            } else if (this.entry.getDisplayName().equals(rootFolders[1][0])) {
                properties.putInt(property, 2);
            } else if (this.entry.getDisplayName().equals(rootFolders[2][0])) {
                properties.putInt(property, 3);
            }
        }
    }

    private void putAppCounts(Bundle properties) {
        if (isDirectory()) {
            if (this.entry.getDisplayName().equals(rootFolders[0][0])) {
                properties.putInt("userAppCount", userAppCount);
            } else if (this.entry.getDisplayName().equals(rootFolders[1][0])) {
                properties.putInt("systemAppCount", systemAppCount);
            } else if (this.entry.getDisplayName().equals(rootFolders[2][0])) {
                properties.putLong("appPackageCount", appPackageCount);
            }
        }
    }
}

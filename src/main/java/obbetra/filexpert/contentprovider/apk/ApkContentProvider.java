/*
 * Lists APK files on local storage through a content provider backed by a database table. On a
 * query of the base URI with no rows cached, it asks the search provider for files of the APK MIME
 * type. It wraps each row in an AppScanner and fills in version, package and install state from
 * PackageManager. It then stores the results in the table and queries again. sqlParameterProcess
 * turns the selection keywords the callers use into SQL against that table. Deletes match rows by
 * file path.
 */
package obbetra.filexpert.contentprovider.apk;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import valvolio.Gfile.GFile;
import com.valvolio.java.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.contentprovider.navigation.NavigationClock;
import obbetra.filexpert.data.db.table.ApkDataTable;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;
import obbetra.filexpertcore.contentprovider.LocalContentProviderBase;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.MimeUtils;

/**
 * Apk ContentProvider
 */
public class ApkContentProvider extends LocalContentProviderBase {
    /**
     * Set in onCreate and used by fillApkInfo for each APK found.
     */
    private PackageManager packageManager;

    private FeContentProviderClient searchClient;

    @Override
    public boolean onCreate() {
        try {
            dataTable = new ApkDataTable(getContext());
            searchClient = new FeContentProviderClient(getContext(), "obbetra.filexpertcore.contentprovider.search");
            packageManager = getContext().getPackageManager();
        } catch (Exception e) {
            // Any exception during setup makes the provider report that it failed to start.
            return false;
        }
        return true;
    }

    @Override
    public SqlParameter sqlParameterProcess(Uri uri, String[] projection,
                                            String selection, String[] selectionArgs, String sortOrder, ContentValues values,
                                            ActionType actionType) {
        final SqlParameter sqlParameter = new SqlParameter(this, uri, projection, selection, selectionArgs,
                sortOrder, values, actionType);

        sqlParameter.sortOrder = sortOrder;
        // The default projection is every column, and the branches below narrow or replace it.
        sqlParameter.projection = getAllProjection(uri);
        if (actionType == ActionType.QUERY) {
            if ("parent".equals(selection)) {
                // For the "other" navigation URI, only rows modified after NavigationClock's
                // recent threshold are returned. For example, a threshold value T gives the filter
                // date_modified>'T'.
                if (uri.toString().contains("?navigationuri#other")) {
                    sqlParameter.projection = null;

                    sqlParameter.selection = "date_modified>'"
                            + NavigationClock.getRecentThreshold() + "'";
                    sqlParameter.selectionArgs = null;

                } else {
                    sqlParameter.selection = null;
                    sqlParameter.selectionArgs = null;
                }
            } else if ("_data".equals(selection)) {
                sqlParameter.selectionArgs = new String[1];
                sqlParameter.selectionArgs[0] = buildPath(uri);
                sqlParameter.selection = selection + " = ?";
            } else if ("_id".equals(selection)) {
                sqlParameter.selectionArgs = null;
                sqlParameter.selection = null;
                // The only column returned is the provider id as a constant. With
                // getContentProviderId returning 10, this is "10 as _id".
                sqlParameter.projection = new String[]{getContentProviderId() + " as _id"};
            } else {
                sqlParameter.selection = "displayname like ? ";
                // Any other selection is treated as a name search. For example, selectionArgs[0]
                // "cam" matches rows whose displayname contains "cam", and the call needs at least
                // one argument.
                sqlParameter.selectionArgs = new String[]{"%" + selectionArgs[0] + "%"};
            }
        } else if (actionType == ActionType.DELETE) {
            sqlParameter.selectionArgs = new String[1];
            if (shredderUri(uri)) {
                String str = uri.toString();
                // Shredder URIs carry a query part, so everything from "?" on is cut before the
                // path is built. For example, ".../a.apk?x" becomes ".../a.apk".
                String path = str.substring(0, str.indexOf("?"));
                sqlParameter.selectionArgs[0] = buildPath(Uri.parse(path));
            } else {
                sqlParameter.selectionArgs[0] = buildPath(uri);
            }
            sqlParameter.selection = "_data = ?";
        }
        return sqlParameter;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        if (uri.toString().equals("content://obbetra.filexpertcore.contentprovider.apk")) {
            // A "refresh" selection drops the cached rows and is then handled as "parent". The
            // emptied table then makes the code below rescan.
            if (selection.equals("refresh")) {
                selection = "parent";
                dataTable.clear();
            }

            SettingsStore mStore = SettingsStore.getInstance();

            // The stored flag forces a cache drop once and is reset at once, so the next query
            // uses the table again.
            if (mStore.getBoolean("needUpdateApkUi", false)) {
                dataTable.clear();
                mStore.putBoolean("needUpdateApkUi", false);
            }
            Cursor cursor = super.query(uri, projection, selection, selectionArgs,
                    mapSortOrder(sortOrder));
            // A non-empty cached result is returned at once. Only an empty or null result falls
            // through to a rescan.
            if (cursor != null && cursor.getCount() > 0) {
                return cursor;
            }
            if (cursor != null) {
                cursor.close();
            }
            if (selection.equals("parent")) {

                // Only "parent" queries rebuild the table from a fresh scan. A scan failure is
                // printed, and the query below then returns whatever the table holds.
                dataTable.clear();
                try {
                    dataTable.insertAll(getFileValuesList(getFiles(uri), uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.query(uri, projection, selection, selectionArgs,
                mapSortOrder(sortOrder));
    }

    // 将排序字段 title 映射为表中的 displayname 列
    private String mapSortOrder(String sortOrder) {
        // Example: "title ASC" becomes "displayname ASC". replace changes every occurrence of
        // "title".
        if(sortOrder != null && sortOrder.contains("title"))
            sortOrder = sortOrder.replace("title", "displayname");
        return sortOrder;
    }

    @Override
    public Object getFile(Uri uri) {
        return GFile.fromPath(buildPath(uri));
    }

    @Override
    public int getChildrenCount(Object object) {
        return 0;
    }

    @Override
    public String getFileName(Object object) {
        return null;
    }

    @Override
    public String getMimeType(Object object) {
        return null;
    }

    @Override
    public long getFileLength(Object object) {
        return 0;
    }

    @Override
    public boolean isFile(Object object) {
        return true;
    }

    @Override
    public long getLastModifiedDate(Object object) {
        return 0;
    }

    @Override
    public ContentValues getFileValues(Uri uri, Object object, int parent,
                                       boolean isSuport) {
        // The object must be an AppScanner built by getFiles, or the cast throws.
        AppScanner appScanner = (AppScanner) (object);

        ContentValues cv = new ContentValues();
        cv.put("_data", appScanner.getPath());
        cv.put("date_modified",
                appScanner.getLastModified());
        cv.put("_size", appScanner.getSize());
        // Each row is stored as a single file, with a count of -1 and the APK MIME type fixed.
        cv.put("_count", -1);
        cv.put("is_file", true);

        String mimeType = "application/vnd.android.package-archive";
        cv.put("mime_type", mimeType);
        cv.put("parent", parent);
        cv.put("title", appScanner.getTitle());
        cv.put("displayname",
                appScanner.getDisplayName());

        cv.put("version_code",
                appScanner.getVersionCode());
        cv.put("version_name",
                appScanner.getVersionName());
        cv.put("packagename",
                appScanner.getPackageName());
        cv.put("is_install",
                appScanner.getInstallState());
        cv.put("installed_version_code",
                appScanner.getInstalledVersionCode());
        return cv;
    }

    @Override
    public List<Object> getFiles(Uri uri) {
        // Stays null when the search provider returns no cursor. Callers get null rather than an
        // empty list in that case.
        List<Object> datas = null;
        List<Object> apklist = new ArrayList<Object>();
        long storage = 0;

        // The search provider is queried by MIME type, with the APK type and the local path root
        // as arguments.
        Cursor cursor = searchClient.query(MimeUtils.toUri("content://obbetra.filexpertcore.contentprovider.search/files_type"), null,
                "mime_type",
                new String[]{"application/vnd.android.package-archive", "content://obbetra.filexpertcore.contentprovider.local/local/path/"}, null);
        //判断是否为空
        if (cursor != null) {
            //得到cursor里数据的数量(查到的apk文件数)
            int count = cursor.getCount();
            //对cursor进行for循环
            try {
                for (int i = 0; i < count; i++) {
                    //移动游标到当前位置，创建AppScanner对象并加入apklist
                    cursor.moveToPosition(i);
                    AppScanner app = new AppScanner(this, cursor);
                    // Package details are filled before the scanner is added, so every stored row
                    // carries version and install state.
                    fillApkInfo(packageManager, app);
                    apklist.add(app);
                    storage += app.size;
                }
            } finally {
                // The cursor is closed even if building or filling a scanner throws.
                cursor.close();
            }
            datas = apklist;
        }

        return datas;
    }

    @Override
    public int makeDir(Uri uri, String newName) {
        return 0;
    }

    @Override
    public int renameTo(Uri uri, Uri newName) {

        File newFile = GFile.fromPath(buildPath(newName));
        File originFile = GFile.fromPath(buildPath(uri));
        String originPath = uri.toString();
        String newPath = newName.toString();

        int result;

        if (originFile.exists()) {
            result = 2;
        } else if (originPath.contains(newPath)) {
            result = 3;
        } else if (newFile.renameTo(originFile)) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    @Override
    public int renameTo(String name, Uri uri) {
        return 0;
    }

    @Override
    public boolean deleteFile(String path) {
        File file = GFile.fromPath(path);
        return file.delete();
    }

    @Override
    public int deleteFiles(String path) {
        return 0;
    }

    @Override
    public boolean isExist(Uri uri) {
        return false;
    }

    @Override
    public String getFileOwner(Object object) {
        return null;
    }

    @Override
    public String hasPermission(Object object) {
        return null;
    }

    @Override
    public int createNewFile(Uri uri, String newFileName) {
        return 0;
    }

    @Override
    public String getUriPrefix(Uri uri) {
        return "content://obbetra.filexpertcore.contentprovider.apk";
    }

    @Override
    public String buildUri(String file) {
        return "content://obbetra.filexpertcore.contentprovider.apk" + file;
    }

    @Override
    public String buildPath(Uri uri) {
        return MimeUtils.stripUriPrefix(uri, "content://obbetra.filexpertcore.contentprovider.apk");
    }

    @Override
    public int getId(Uri uri) {
        return -1;
    }

    @Override
    public int getContentProviderId() {
        return 10;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // A missing file is created empty before the base class opens it. A failed create is only
        // printed.
        File file = GFile.fromPath(buildPath(uri));
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.openAssetFile(uri, mode);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {

        File file = GFile.fromPath(buildPath(uri));

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The file is always opened read-write, whatever mode the caller asks for.
        int m = ParcelFileDescriptor.MODE_READ_WRITE;
        return ParcelFileDescriptor.open(file, m);
    }

    @Override
    public Bundle getProviderCapList(String method, Bundle extras) {
        // Capability flags the client reads: streaming, delayed loading, tabs and search are all
        // reported as supported.
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isSupportStream", true);
        mBundle.putBoolean("isDelayLoading", true);
        mBundle.putBoolean("isSupportTab", true);
        mBundle.putBoolean("isSupportSearch", true);

        return mBundle;

    }

    // 安装状态 (0:已安装相同或更高版本 1:未安装 2:可覆盖安装)
    public void fillApkInfo(PackageManager manager, AppScanner appScanner) {
        // Invalid or null scanners are left untouched, with no install state set.
        if (appScanner == null || !appScanner.isValid())
            return;

        PackageInfo apkInfo = manager.getPackageArchiveInfo(
                appScanner.getPath(), PackageManager.GET_ACTIVITIES);
        // If the archive cannot be parsed, these defaults stay. The empty package name then
        // normally fails the installed-package lookup, so the state ends as 1.
        String apkName = "";
        int apkVersionCode = 0;
        String apkVersionName = "";

        if (apkInfo != null && manager != null) {

            // Pointing the source dirs at the archive lets getApplicationLabel read the label from
            // the APK file itself.
            apkInfo.applicationInfo.sourceDir = appScanner.getPath();
            apkInfo.applicationInfo.publicSourceDir = appScanner.getPath();

            ApplicationInfo appInfo = apkInfo.applicationInfo;

            apkVersionCode = apkInfo.versionCode;
            apkVersionName = apkInfo.versionName;

            String label = manager.getApplicationLabel(appInfo).toString();
            String packageName = apkInfo.packageName;

            apkName = packageName;
            if (!TextUtils.isEmpty(label)) {
                appScanner.setLabel(label);
            }

            appScanner.setVersionCode(apkVersionCode);
            appScanner.setVersionName(apkVersionName);
            appScanner.setPackageName(apkName);
        }

        try {
            PackageInfo packageInfo = manager.getPackageInfo(apkName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (packageInfo != null) {
                int currentVersionCode = packageInfo.versionCode;
                // Example: APK version 5 and installed version 7 give state 0 with installed code
                // 7. APK version 9 against installed 7 gives state 2.
                if (apkVersionCode <= currentVersionCode) {
                    appScanner.setInstallState(0);
                    appScanner.setInstalledVersionCode(currentVersionCode);
                    return;
                } else if (apkVersionCode > currentVersionCode) {
                    appScanner.setInstallState(2);
                    appScanner.setInstalledVersionCode(currentVersionCode);
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log((Object) e);
        }

        // Reached when the package is not installed or no package info is found, and marks the APK
        // as not installed.
        appScanner.setInstallState(1);
    }
}

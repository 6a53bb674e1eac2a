/*
 * Exposes the device's installed apps as a file-like listing through the shared content-provider
 * base. getFiles asks the PackageManager for packages, keeps user apps unless the "showAllApp"
 * setting is on, and records their count and total APK size. insert on the root URI turns that
 * list into rows of the app table. sqlParameterProcess maps the caller's selection keyword onto a
 * SQL filter over that table. getThumbRemoteView loads a package's icon and hands it to the UI
 * thread. onCreate must succeed first, since the PackageManager it stores is used by the listing,
 * row-building and icon code.
 */
package obbetra.filexpert.contentprovider.app;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import valvolio.Gfile.GFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.data.db.table.AppTable;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.settings.RecycleBinCounter;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.contentprovider.LocalContentProviderBase;
import obbetra.filexpertcore.utils.MimeUtils;
import obbetra.filexpertcore.widgets.FeImageView;

public class AppContentProvider extends LocalContentProviderBase {

    private static AtomicBoolean initialized = null;
    private static Map<String, ApplicationInfo> applicationInfoCache = null;
    PackageManager pm;

    @Override
    public boolean onCreate() {
        try {
            // If the table or the PackageManager lookup throws, onCreate returns false and pm
            // stays null, so later listing or icon calls would have nothing to query.
            dataTable = new AppTable(getContext());
            pm = getContext().getPackageManager();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public int getId(Uri uri) {
        return -1;
    }

    @Override
    public ContentValues getFileValues(Uri uri, Object m, int parentId, boolean isfile) {

        PackageInfo packageInfo = (PackageInfo) m;
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;

        ContentValues values = new ContentValues();
        values.put("_data", packageInfo.packageName);
        values.put("date_modified", packageInfo.firstInstallTime);
        // Size is the length of the file at publicSourceDir, the same measure getFiles adds into
        // "apkFileSize".
        values.put("_size", GFile.fromPath(applicationInfo.publicSourceDir).length());
        values.put("parent", parentId);
        values.put("mime_type", "application/vnd.android.app");
        values.put("title", packageInfo.applicationInfo.loadLabel(pm).toString());
        values.put("_count", -1);
        values.put("is_file", true);
        values.put("version_code", packageInfo.versionCode);
        values.put("version_name", packageInfo.versionName);
        values.put("source_path", applicationInfo.sourceDir);
        // Stores the masked flag bit itself, FLAG_SYSTEM's value or 0, not a boolean.
        values.put("is_system_app", (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM));

        return values;
    }

    @Override
    public String getFileName(Object m) {
        return null;
    }

    @Override
    public Object getFile(Uri uri) {

        buildPath(uri);

        return null;
    }

    @Override
    public List<Object> getFiles(Uri uri) {

        List<Object> lstApps = new ArrayList<Object>();
        SettingsStore store = SettingsStore.getInstance();
        long size = 0;
        // Defaults to false, so unless the user enabled it, only apps passing isUserApp are
        // listed.
        boolean flagAllowSystemApps = store.getBoolean("showAllApp", false);

        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);

        if (flagAllowSystemApps) {

            for (PackageInfo packageInfo : installedPackages) {
                lstApps.add(packageInfo);
                size += GFile.fromPath(packageInfo.applicationInfo.publicSourceDir).length();
            }

        } else {

            for (PackageInfo packageInfo : installedPackages) {

                if (isUserApp(packageInfo.applicationInfo)) {
                    lstApps.add(packageInfo);
                    size += GFile.fromPath(packageInfo.applicationInfo.publicSourceDir).length();
                }

            }
        }

        // The count and size cover only the apps actually added, so they follow the showAllApp
        // choice.
        store.putLong("apkFileCount", (long) lstApps.size());
        store.putLong("apkFileSize", size);
        RecycleBinCounter.appCount = lstApps.size();

        return lstApps;
    }

    /**
     * Counts updated system apps as user apps. Flags FLAG_SYSTEM|FLAG_UPDATED_SYSTEM_APP give
     * true, FLAG_SYSTEM alone gives false, and neither flag gives true.
     */
    public boolean isUserApp(ApplicationInfo appInfo) {

        if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        }

        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        }

        return false;
    }

    @Override
    public int getChildrenCount(Object m) {
        return 0;
    }

    @Override
    public String getUriPrefix(Uri uri) {
        return "content://obbetra.filexpertcore.contentprovider.app/app/";
    }

    @Override
    public int getContentProviderId() {
        return 9;
    }

    @Override
    public String buildPath(Uri uri) {
        return MimeUtils.stripUriPrefix(uri, "content://obbetra.filexpertcore.contentprovider.app/app/");
    }

    @Override
    public String buildUri(String uri) {
        return "content://obbetra.filexpertcore.contentprovider.app/app/" + uri;
    }

    @Override
    public FeV7ContentProvider.SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection,
                                                                String[] selectionArgs, String sortOrder, ContentValues values,
                                                                FeContentProviderContractBase.ActionType mActionType) {

        FeV7ContentProvider.SqlParameter sp = new FeV7ContentProvider.SqlParameter(this, uri, projection, selection,
                selectionArgs, sortOrder, values, mActionType);

        String select = null;
        // A URI carrying "?.search" forces search mode whatever the selection says, and "refresh"
        // is treated like "parent".
        if (uri.toString().contains("?.search")) {
            select = "search";
        } else {
            select = selection.equals("refresh") ? "parent" : selection;
        }

        sp.projection = getAllProjection(uri);
        sp.sortOrder = sortOrder;

        // Only queries get their filter rewritten; other action types keep the selection passed
        // into the SqlParameter constructor.
        if (mActionType == FeContentProviderContractBase.ActionType.QUERY) {

            if ("parent".equals(select)) {
                // A "parent" query returns every app row, because the table holds a single flat
                // list.
                sp.selection = null;
                sp.selectionArgs = null;
            } else if ("_data".equals(select)) {
                sp.selectionArgs = new String[1];
                sp.selectionArgs[0] = buildPath(uri);
                sp.selection = select + " = ?";
            } else if ("_id".equals(select)) {

                sp.selectionArgs = null;
                sp.selection = null;

                // Instead of table columns, this returns the constant provider id under the name
                // _id.
                sp.projection = new String[]{getContentProviderId() + " as _id"};
            } else {

                sp.selection = "title like ? ";
                // Any other keyword is a title substring search, for example selectionArgs[0]
                // "cam" becomes "%cam%".
                sp.selectionArgs = new String[]{"%" + selectionArgs[0] + "%"};
            }
        }
        return sp;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Inserting to the bare root URI rebuilds the whole table from a fresh getFiles scan, and
        // clearing first keeps rows from piling up across refreshes.
        if (uri.toString().equals("content://obbetra.filexpertcore.contentprovider.app/app/")) {

            dataTable.clear();
            dataTable.addAll(getFileValuesList(getFiles(uri), uri));
        } else {

            // Any other URI adds the single given row and bumps the "apkinstalledcount" setting.
            long count = SettingsStore.getInstance().getLong("apkinstalledcount", 0L);
            SettingsStore.getInstance().putLong("apkinstalledcount", count + 1);
            dataTable.add(values);
        }

        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {

        // Decrements the same "apkinstalledcount" setting that insert increments, before the row
        // is deleted.
        long count = SettingsStore.getInstance().getLong("apkinstalledcount", 0L);

        SettingsStore.getInstance().putLong("apkinstalledcount", count - 1);
        where += " = ? ";
        return dataTable.delete(where, args);
    }

    @Override
    public Bundle getProviderCapList(String fePath, Bundle fromBundle) {

        Bundle bd = new Bundle();
        bd.putBoolean("isSupportStream", true);
        bd.putBoolean("isDelayLoading", true);
        bd.putBoolean("isSupportTab", true);
        bd.putBoolean("isSupportSearch", true);

        return bd;
    }

    @Override
    public int renameTo(String path, Uri uri) {
        return 0;
    }

    @Override
    public int renameTo(Uri from, Uri to) {
        return 0;
    }

    @Override
    public String getMimeType(Object m) {
        return null;
    }

    @Override
    public int deleteFiles(String path) {
        return 0;
    }

    @Override
    public boolean deleteFile(String path) {
        return false;
    }

    @Override
    public long getFileLength(Object m) {
        return 0;
    }

    @Override
    public boolean isExist(Uri uri) {
        return false;
    }

    @Override
    public boolean isFile(Object m) {
        return false;
    }

    @Override
    public long getLastModifiedDate(Object m) {
        return 0;
    }

    @Override
    public int makeDir(Uri uri, String name) {
        return 0;
    }

    @Override
    public String getFileOwner(Object m) {
        return null;
    }

    @Override
    public String hasPermission(Object m) {
        return null;
    }

    @Override
    public int createNewFile(Uri transfor, String name) {
        return 0;
    }

    @Override
    public Bundle getThumbRemoteView(String uri, Bundle bd) {

        Bundle rbd = new Bundle();
        // The icon is looked up by package name, which is the URI with its provider prefix
        // stripped.
        Drawable d = loadIcon2(buildPath(Uri.parse(uri)));

        // The target view arrives as a Serializable under "thumb" in the caller's bundle.
        final FeImageView imageView = (FeImageView) bd.getSerializable("thumb");

        // the icon is applied to the view on the UI thread
        if (d != null) {
            BaseActivity.getTopActivity().runOnUiThread(new ThumbIconRunnable(this, uri, imageView, d));
        }

        // The returned bundle is always empty, and the icon reaches the view only through the
        // posted runnable.
        return rbd;
    }

    private Drawable loadIcon2(String packageName) {

        Drawable icon = null;
        ApplicationInfo info;
        try {
            // If the package is not installed, NameNotFoundException is caught and null is
            // returned, so getThumbRemoteView posts nothing.
            info = pm.getApplicationInfo(packageName, 0);
            icon = info.loadIcon(pm);
            return icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}

/*
 * Data store for the app tree: createItem turns every path into an AppItem and the default path is
 * "/". The constructor empties the app table, so each new store lists apps afresh from
 * PackageManager. Rename and delete pass through to the base store and then adjust the cached rows
 * by path. Lookup by package name is also kept in sync with the cache.
 */
package obbetra.filexpert.model.implement.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileDataStore;
import obbetra.filexpert.orm.dao.AppEntity;
import obbetra.filexpert.orm.dao.base.AppDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.FileUtils;

public class AppRootFolder extends FileDataStore {

    public AppRootFolder(int newMode) {
        super(newMode);
        DaoManager.getAppDao().deleteAll();
    }

    /**
     * Saves the entity under newPath, then deletes any rows still stored under oldPath. Does
     * nothing if no row has oldPath.
     */
    private void removeAppEntry(String oldPath, String newPath) {
        QueryBuilder<AppEntity> mqueryBuilder = DaoManager.getAppDao().queryBuilder().where(AppDao.Properties.path.eq(oldPath));
        AppEntity mEntity = mqueryBuilder.unique();
        if (mEntity == null) {
            return;
        }
        mEntity.setPath(newPath);
        DaoManager.getAppDao().update(mEntity);
        mqueryBuilder.buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Builds and stores or replaces an entry for an installed package. Returns null when the
     * package is not found. If PackageManager returns null info, the blank entity is returned and
     * not stored.
     */
    public AppEntity loadAppEntry(PackageManager packageManager, String packageName) {
        AppEntity entity = new AppEntity();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA
                    | PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                ApplicationInfo aInfo = packageInfo.applicationInfo;
                if (aInfo != null) {
                    String path = FileUtils.getParentPath(aInfo.publicSourceDir);
                    entity.setSize(new File(aInfo.publicSourceDir).length());
                    // Records whether the directory holding the APK exists, not the file itself.
                    entity.setInstalled(FileUtils.exists(path));
                    // Tests FLAG_SYSTEM alone, so an updated system app counts as system here,
                    // unlike AppItem.isSystemApp.
                    if ((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        entity.setSystem(true);
                    } else {
                        entity.setSystem(false);
                    }
                    entity.setPackage(true);
                    entity.setPath(aInfo.publicSourceDir);
                    entity.setDisplayName(aInfo.loadLabel(packageManager) + "");
                }
                entity.setLastModified(packageInfo.firstInstallTime);
                entity.setVersionCode(packageInfo.versionCode);
                entity.setVersionName(packageInfo.versionName);
                entity.setPackageName(packageInfo.packageName);
                DaoManager.getAppDao().insertOrReplace(entity);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }

    @Override
    public void setEntry(String path, FileInfo entry) {
        super.setEntry(path, entry);
        String newPath = entry.getPath3();
        // Moves the cached row to the path reported by the new entry.
        removeAppEntry(path, newPath);
    }

    @Override
    public void setOption(String path, boolean toggle) {
        super.setOption(path, toggle);
        // Drops the cached row for the path after the base handling, so a later lookup by that
        // path rebuilds it.
        DaoManager.getAppDao().queryBuilder().where(AppDao.Properties.path.eq(path)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    protected void sortItems(List items, int sortField, int sortDirection) {
        boolean hadDir = true;
        // Sorting happens only when the list is non-empty and its first item is not a directory.
        // This keeps the three root folders in fixed order and leaves null or empty lists
        // untouched.
        if (!(items == null || items.size() <= 0 || ((FileInfo) items.get(0)).isDirectory())) {
            hadDir = false;
        }
        if (!hadDir) {
            super.sortItems(items, sortField, sortDirection);
        }
    }

    @Override
    protected FileInfo createItem(String path, int flags) {
        return new AppItem(path);
    }

    @Override
    protected String defaultPathFor(int flags) {
        return "/";
    }

    public void deleteByPackageName(String packageName) {
        // Removes every cached row for the package, whether app or archive.
        DaoManager.getAppDao().queryBuilder().where(AppDao.Properties.packageName.eq(packageName)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public AppItem findByPackageName(String packageName) {
        // Reads only the cache, so it returns null until a listing or loadAppEntry has stored the
        // package.
        AppEntity entity = (AppEntity) DaoManager.getAppDao().queryBuilder().where(AppDao.Properties.packageName.eq(packageName)).unique();
        if (entity != null) {
            return new AppItem(entity);
        }
        return null;
    }
}

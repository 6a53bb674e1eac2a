/*
 * Supplies a page's list of downloadable apps, choosing among three request types by directory
 * name and storing the choice in static NewAppManager state. gotoDir sets that type. Unless the
 * call is a refresh, it replaces the list with a fresh fetch from the manager whenever the list is
 * empty or the paging index is "0". getContentsNames copies the names into appNames, which getName
 * reads by position, so getContentsNames must run before getName sees current data. A click
 * launches an installed app or offers a download, and a long click opens a share menu.
 * onProviderExit clears the list, resets the static index and deletes the cache directory.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.util.NetworkUtil;

public class NewAppDataProvider extends LegacyDataProviderBase {
    /**
     * Rebuilt only by getContentsNames, so it can lag behind newApps until that method runs again.
     */
    private List<String> appNames = new ArrayList();
    public List<NewApp> newApps = new ArrayList();
    public NewAppManager manager = new NewAppManager(getLister().getApplicationContext());

    public NewAppDataProvider(LegacyPageData pagedata, DataViewProvider dataViewProvider) {
        super(pagedata, (LegacyDataViewProviderBase) dataViewProvider);
    }

    @Override
    public int gotoDir(String dir, DIR_ENTER_MODE dir_enter_mode) {
        // Runs on every entry, including refreshes, before the request type is chosen.
        NewAppManager.initIconPath();
        // "new_app" maps to "market", "game" maps to "game", and any other directory maps to
        // "plug". The field is static, so it is shared with every instance and with the view
        // provider's title logic.
        if (dir.equals("new_app")) {
            NewAppManager.request_type = "market";
        } else if (dir.equals("game")) {
            NewAppManager.request_type = "game";
        } else {
            NewAppManager.request_type = "plug";
        }
        // A refresh only reports the current count and does not fetch.
        if (dir_enter_mode == DIR_ENTER_MODE.REFRESH) {
            return this.newApps.size();
        }
        // An empty list forces the index back to "0" so the next check fetches. For example, on a
        // first entry the list is empty, so the index is set to "0" and getResult runs. If the
        // list is non-empty and the manager has moved the index away from "0", the existing list
        // is kept.
        if (this.newApps.size() <= 0) {
            NewAppManager.startIndex = "0";
        }
        if (NewAppManager.startIndex.equals("0")) {
            // Replaces the list rather than appending to it.
            this.newApps = this.manager.getResult();
        }
        return this.newApps.size();
    }

    @Override
    public String getWaitMessage() {
        return getLister().getString(R.string.wait_info);
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }

    @Override
    public void sortResultIfNeeded() {
    }

    @Override
    public int getHandleMode() {
        return 24;
    }

    @Override
    public List<String> getContentsNames() {
        // If anything throws mid-loop, the names collected so far are still returned.
        try {
            this.appNames = new ArrayList();
            for (int i = 0; i < this.newApps.size(); i++) {
                this.appNames.add(this.newApps.get(i).name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.appNames;
    }

    @Override
    public String getName(int i) {
        // Reads the cached names, so a position past the last getContentsNames result throws
        // IndexOutOfBoundsException.
        return this.appNames.get(i);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        NewAppLongClickListener.popupMenu(this.newApps.get(position), FileLister.getInstance());
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NewApp tmpNewApp = this.newApps.get(position);
        // For an installed package, the app is launched from its ApplicationInfo. If the package
        // disappears between the check and the lookup, the error is only logged. For a package
        // that isn't installed, the download prompt is shown instead.
        if (FePackage.isPackageInstalled(tmpNewApp.packageName, getLister().getPackageManager())) {
            try {
                FePackage.runApplication(getLister(), getLister().getPackageManager().getApplicationInfo(tmpNewApp.packageName, 0));
                return;
            } catch (PackageManager.NameNotFoundException e) {
                FeUtil.FeLog("NewAppError", e.getMessage());
                return;
            }
        }
        NewAppManager.alertDownload(getLister(), tmpNewApp);
    }

    @Override
    public boolean isSingleInstance() {
        return false;
    }

    public String getIconPath(int position) {
        return this.newApps.get(position).iconUrl;
    }

    public String getApkPath(int position) {
        return this.newApps.get(position).apkUrl;
    }

    /**
     * The instanceof test is false only for a null entry, so getSize and the similar getters below
     * return their fallback ("", null or -1) for a null slot.
     */
    public String getSize(int position) {
        if (this.newApps.get(position) instanceof NewApp) {
            return this.newApps.get(position).size;
        }
        return "";
    }

    public String getVersion(int position) {
        if (this.newApps.get(position) instanceof NewApp) {
            return this.newApps.get(position).versionName;
        }
        return "";
    }

    public String getAuthor(int position) {
        if (this.newApps.get(position) instanceof NewApp) {
            return this.newApps.get(position).author;
        }
        return null;
    }

    public int getVersionNumber(int position) {
        if (this.newApps.get(position) instanceof NewApp) {
            return this.newApps.get(position).versionNumber;
        }
        return -1;
    }

    public String getPackageName(int position) {
        if (this.newApps.get(position) instanceof NewApp) {
            return this.newApps.get(position).packageName;
        }
        return null;
    }

    public String getDec(int position) {
        if (this.newApps.get(position) instanceof NewApp) {
            return this.newApps.get(position).des;
        }
        return "";
    }

    public boolean getOpenmarket(int position) {
        // True only when the flag equals exactly 1.
        return this.newApps.get(position).openMarket == 1;
    }

    @Override
    public void onProviderExit() {
        this.newApps.clear();
        NewAppManager.startIndex = "0";
        // Resetting the static index here means the next gotoDir fetches afresh even if another
        // instance had been paging.
        NewAppManager.deleteCacheDirIfPossibile(getLister());
    }

    public String newAppOrSkin(int position) {
        // A NewSkin is also a NewApp, so "skin" comes back only for a null entry. Every other
        // entry yields its numeric id as text.
        return this.newApps.get(position) instanceof NewApp ? String.valueOf(this.newApps.get(position).id) : "skin";
    }

    public static void openNewAppIfPossibile(Activity activity, final LegacyPageData pageData, final String dir) {
        // The same forward navigation is handed to the warning helper as a Runnable to run later.
        // When the helper returns true it happens immediately instead. Both paths use handle mode
        // 24, the value getHandleMode reports.
        if (NetworkUtil.showNetworkWarningIfPossibile(activity, activity.getString(R.string.network_no_connection), new Runnable() {
            @Override
            public void run() {
                pageData.gotoDirGeneric(dir, DIR_ENTER_MODE.FORWARD, 24);
            }
        }, null)) {
            pageData.gotoDirGeneric(dir, DIR_ENTER_MODE.FORWARD, 24);
        }
    }
}

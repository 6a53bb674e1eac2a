/*
 * Supplies a list of apps to the file lister as a data provider, keeping the entries from
 * NewAppManager in newApps. gotoDir sets the static request type and paging state on
 * NewAppManager, then reloads the list only when startIndex is "0". getContentsNames copies the
 * names into appNames, which getName reads by position, so it must run after each load. A click
 * launches an installed package or offers a download, and a long click opens a share menu.
 * onProviderExit clears the list and resets the shared paging state.
 */
package obbetra.filexpert.DataSourceProvider.providers.NewApp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.NetworkUtil;

public class NewAppDataProvider extends FeDataProviderBase {

	private List<String> appNames = new ArrayList<String>();
	public List<NewApp> newApps = new ArrayList<NewApp>();
	public FileLister mlister;
	public NewAppManager manager;

	public NewAppDataProvider(FileLister flister, DataViewProvider dataViewPorvider, int handleMode) {
		super(flister, dataViewPorvider, handleMode);
		this.mlister = flister;
		this.manager = new NewAppManager(this.mlister.getApplicationContext());
	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE mode) {

		NewAppManager.initIconPath();

		// "new_app" maps to "market", "game" to "game", and any other name to "plug"; the value is
		// static, so every instance shares it.
		if (dir.equals("new_app")) {
			NewAppManager.request_type = "market";
		} else if (dir.equals("game")) {
			NewAppManager.request_type = "game";
		} else {
			NewAppManager.request_type = "plug";
		}

		int count = 0;
		// REFRESH only reports the size of the current list and loads nothing.
		if (mode == DIR_ENTER_MODE.REFRESH) {
			count = newApps.size();

		} else {
			// An empty list resets startIndex to "0", so the check below loads entries again.
			if (newApps.size() <= 0) {
				NewAppManager.startIndex = "0";

			}

			// Any other startIndex keeps the existing entries, and count is their size.
			if (NewAppManager.startIndex.equals("0")) {
				newApps = manager.getResult();
			}
			count = newApps.size();
		}

		return count;
	}

	@Override
	public String getWaitMessage() {
		String temp = mlister.getString(R.string.wait_info);
		return temp;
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
		// 24 matches the mode that openNewAppIfPossibile passes to gotoDirGeneric.
		return 24;
	}

	@Override
	public List<String> getContentsNames() {
		try {
			// The list is rebuilt on each call so its positions match newApps; until then getName
			// returns names from before the last load.
			appNames = new ArrayList<String>();
			for (int i = 0; i < newApps.size(); i++) {
				appNames.add(newApps.get(i).name);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return appNames;
	}

	@Override
	public String getName(int position) {
		return appNames.get(position);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes newApps directly, so it must be within the current list.
		NewApp clickedApp = newApps.get(position);
		NewAppLongClickListener.popupMenu(clickedApp, FileLister.getInstance());
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		NewApp normalApp = newApps.get(position);
		// An installed package is launched through its ApplicationInfo; any other package goes to
		// the download prompt.
		boolean isInstalled = FePackage.isPackageInstalled(normalApp.packageName, this.getLister().getPackageManager());
		if (isInstalled) {

			try {
				FePackage.runApplication(
						this.getLister(),
						this.getLister().getPackageManager()
								.getApplicationInfo(normalApp.packageName, 0));
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails after the install check, the error is only logged.
				Log.e("NewAppError", e.getMessage());
			}

		} else {
			NewAppManager.alertDownload(mlister, normalApp);
		}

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

	public String getSize(int position) {
		// instanceof on an element of a List<NewApp> is false only for null, so a null entry
		// yields "" here.
		if (newApps.get(position) instanceof NewApp)
			return this.newApps.get(position).size;
		else
			return "";
	}

	public String getVersion(int position) {
		if (newApps.get(position) instanceof NewApp)
			return this.newApps.get(position).versionName;
		else
			return "";
	}

	public String getAuthor(int position) {
		if (newApps.get(position) instanceof NewApp)
			return this.newApps.get(position).author;
		else
			return null;
	}

	public int getVersionNumber(int position) {
		if (newApps.get(position) instanceof NewApp)
			return this.newApps.get(position).versionNumber;
		else
			return -1;
	}

	public String getPackageName(int position) {
		if (newApps.get(position) instanceof NewApp)
			return this.newApps.get(position).packageName;
		else
			return null;
	}

	public String getDec(int position) {
		if (newApps.get(position) instanceof NewApp)
			return this.newApps.get(position).des;
		else
			return "";
	}

	public boolean getOpenmarket(int position) {

		// Only an openMarket value of 1 gives true.
		return newApps.get(position).openMarket == 1;
	}

	@Override
	public void onProviderExit() {
		newApps.clear();
		// Resetting startIndex makes the next gotoDir load the list again.
		NewAppManager.startIndex = "0";
		NewAppManager.deleteCacheDirIfPossibile(this.getLister());
	}

	public String newAppOrSkin(int position) {
		if (newApps.get(position) instanceof NewApp) {
			// A non-null entry returns its numeric id as text, and a null entry returns "skin".
			return String.valueOf(newApps.get(position).id);
		} else
			return "skin";
	}

	public static void openNewAppIfPossibile(Activity act, final String path) {

		// The same navigation is handed over as a Runnable, and it also runs here at once when the
		// call returns true.
		boolean r = NetworkUtil.showNetworkWarningIfPossibile(act, act.getString(R.string.network_no_connection), new Runnable() {
			@Override
			public void run() {
				FileLister.getInstance().gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, 24);

			}
		}, null);

		if (r) {
			FileLister.getInstance().gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, 24);
		}
	}
}

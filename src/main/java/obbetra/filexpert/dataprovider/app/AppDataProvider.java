/*
 * Lists the installed applications as browser items, runs or picks them, and sorts them by name,
 * type or size. gotoDir calls FePackage's search wait and then reads the app list into raw_data.
 * When ads are shown and the channel check is false, two recommendation rows come before the apps,
 * and they open web pages. Display positions therefore differ from raw_data indices by
 * NumOfFixedItem in click handling and in the paired view provider. On exit, the app count and the
 * total APK size are written to settings.
 */
package obbetra.filexpert.dataprovider.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.client.search.AppSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.toolbar.AppToolbarClient;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

public class AppDataProvider extends LegacyDataProviderBase implements
		PasteboardDataProvider {
	/**
	 * Read by getName when set and long enough; getContentsNames builds its own local list
	 * instead.
	 */
	private List<String> appNames = null;
	/**
	 * Applications in display order after sorting, filled by gotoDir; most accessors index it
	 * directly, not by display position.
	 */
	private List<ApplicationInfo> raw_data = null;

	/**
	 * Count of recommendation rows placed before the apps when they are shown.
	 */
	public static final int NumOfFixedItem = 2;
	/**
	 * Passed to listAllApplications; it is reloaded from settings in init and on every settings
	 * change.
	 */
	private boolean allApps;

	public AppDataProvider(LegacyPageData<?> pageData,
			DataViewProvider legacyDataViewProviderBase) {
		super(pageData, (LegacyDataViewProviderBase) legacyDataViewProviderBase);
		init();
	}

	private void init() {
		setSearchClient(new AppSearchClient(getLister(), this));
		setToolbarClient(new AppToolbarClient(this));
		allApps = FeApp.getSettings().isShowAllApp();
	}

	public void doubleCheckAppExistence() {
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
		allApps = FeApp.getSettings().isShowAllApp();
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE notUsed) {
		// Calls the search wait before listing. The result counts the two recommendation rows
		// unless ads are removed or the channel check is true, e.g. 30 apps give 32.
		FePackage.waitUntilSearchAppFinish(getLister());
		raw_data = FePackage.listAllApplications(getLister(),allApps);
		return (FeApp.getSettings().isRemoveAd() || FeUpdater.isDisChannelGoapkandTstore()) ? raw_data.size() : raw_data.size() + NumOfFixedItem;
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode,
			boolean callFromPullToRefresh) {
		// Pull-to-refresh starts a fresh app search before relisting.
		if (callFromPullToRefresh)
			FePackage.startAppSearch(getLister(), true);
		return gotoDir(path, mode);
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
		uopdateAppSize();
	}

	private void uopdateAppSize() {
		FileExpertSettings settings = FeApp.getSettings();
		// Stores the app count and the summed byte length of each app's publicSourceDir file;
		// File.length gives 0 for a missing file.
		settings.setAppCount(raw_data.size());
		long appSize = 0;
		for (ApplicationInfo ai : raw_data) {
			appSize += new File(ai.publicSourceDir).length();
		}
		settings.setAppSize(appSize);
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		// Reports background work while the app search has not finished.
		return !FePackage.isSearchAppFinish(getLister());
	}

	@Override
	public void sortResultIfNeeded() {
		final Comparator<ApplicationInfo> comparator = getComparator();
		if (comparator != null) {
			// Order mode 1 sorts in reverse through ReverseComparator; any other mode sorts
			// ascending.
			if (getOrderMode() == 1)
				Collections.sort(raw_data, new ReverseComparator(comparator));
			else
				Collections.sort(raw_data, comparator);
		}
	}

	@Override
	public int getHandleMode() {
		return Mode.APP_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> appNames = new ArrayList<String>();
		// The two recommendation labels come first, so names line up with display positions.
		if(!FeUpdater.isDisChannelGoapkandTstore() && !FeApp.getSettings().isRemoveAd()){
		    appNames.add(getLister().getString(R.string.app_recommend));
		    appNames.add(getLister().getString(R.string.game_recommend));
		}		
		PackageManager pm = getLister().getPackageManager();
		for (ApplicationInfo ai : raw_data) {
		    appNames.add(pm.getApplicationLabel(ai).toString());
		}
		return appNames;
	}
	
	public boolean isSystemApp(int position){
	    // Takes a raw_data index, not a display position, and tests the FLAG_SYSTEM bit.
	    return (raw_data.get(position).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	@Override
	public String getName(int position) {
	    String name;
		// Tries the appNames list, then the package label from raw_data, and falls back to an
		// empty string when the position is past both.
		if (appNames != null && position < appNames.size()) {
			name = appNames.get(position);
		} else if(raw_data!=null && position < raw_data.size()){
		    PackageManager pm = getLister().getPackageManager();
		    ApplicationInfo ai = raw_data.get(position);
			name = pm.getApplicationLabel(ai).toString();
		}else{
		    name = "";
		}
		return name;
	}

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // the two recommendation entries cannot be selected
        if (!FeUpdater.isDisChannelGoapkandTstore() && !FeApp.getSettings().isRemoveAd()) {
            // Returning true consumes the long-press on a recommendation row without selecting it.
            if(position == 0 || position == 1){
                return true;
            }
        }
        CheckedTextView ctv_select_btn ;
        
        // List and grid layouts use different checkbox ids.
        if(getListMode() == LegacyPageData.LIST_MODE){
            ctv_select_btn = (CheckedTextView) view
                    .findViewById(R.id.ctv_sel);
        }else{
            ctv_select_btn = (CheckedTextView) view
                    .findViewById(R.id.ctv_select);
        }
        // A long-press only selects; an item that is already checked stays checked.
        if(!ctv_select_btn.isChecked()){
            setChecked(position, true);
            ctv_select_btn.toggle();
        }
        return true;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		FileLister fl = getLister();
		// Without recommendation rows, the clicked index maps straight onto raw_data.
		if (FeUpdater.isDisChannelGoapkandTstore() || FeApp.getSettings().isRemoveAd()) {
			if (getLister().isFilePickerMode()) {
				getLister().sendContentBack(new File(getRawData(index).sourceDir));
				getLister().finish();
			} else {
				FePackage.runApplication(fl, getRawData(index));
			}
			return;
		}
		// Row 0 records a statistic and opens the recommendation page in the browser, or shows a
		// network warning when offline.
		if (index == 0) {
			StatisticsHelper.recordMenuClick(39);
			if(!NetworkUtil.isConnectedToNetwork(FileLister.getInstance())){
		        NetworkUtil.showNetworkWarningIfPossibile(
		                FileLister.getInstance(),
		                FileLister.getInstance().getString(R.string.network_no_connection),
		                null, null);
			    return;
			}
            mPageData.getFragment().pushPageData(
                    new WebBrowserPageData(ServerAddress.getRecommendAddress(fl,
                            "get_new_game")));
			return;
		} else if (index == 1) {
			StatisticsHelper.recordMenuClick(1);
			if(!NetworkUtil.isConnectedToNetwork(FileLister.getInstance())){
		        NetworkUtil.showNetworkWarningIfPossibile(
		                FileLister.getInstance(),
		                FileLister.getInstance().getString(R.string.network_no_connection),
		                null, null);
                return;
			}
			mPageData.getFragment().pushPageData(
					new WebBrowserPageData(ServerAddress.getRecommendAddress(fl,
							"get_new_app")));
			return;
		} else {
			if (!FeApp.getSettings().isRemoveAd())
				index -= NumOfFixedItem; // adjust index for fixed items
			// In file picker mode the APK at sourceDir is sent back and the lister finishes;
			// otherwise the app is launched.
			if (getLister().isFilePickerMode()) {
				getLister().sendContentBack(new File(getRawData(index).sourceDir));
				getLister().finish();
			} else {
				FePackage.runApplication(fl, getRawData(index));
			}
		}
	}

	public ApplicationInfo getRawData(int position) {
		// Returns null for a position at or beyond the list size.
		return position < raw_data.size() ? raw_data.get(position) : null;
	}

	public ApplicationInfo getRawData(String packageName) {
		// Linear search by package name; returns null when no app matches.
		for (ApplicationInfo ai : raw_data) {
			if (ai.packageName.equals(packageName))
				return ai;
		}
		return null;
	}

	public String getPackageName(int index) {
		if (raw_data == null)
			return "";
		// Out-of-range or negative indices give an empty string rather than an exception.
		return (index >= 0 && index <= raw_data.size() - 1) ? raw_data.get(index).packageName
				: "";
	}

	public List<ApplicationInfo> getAllApps() {
		return raw_data;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		return null;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return null;
	}

	private Comparator<ApplicationInfo> getComparator() {
		// The sort-mode string ids choose the comparator, and any other mode falls back to name
		// order.
		return getSortMode() == R.string.sort_by_name ? new NameComparator()
				: getSortMode() == R.string.sort_by_type ? new TypeComparator()
						: getSortMode() == R.string.sort_by_size ? new SizeComparator()
								: new NameComparator();
	}
	
    @Override
    public int getDataCount() {
        // When recommendation rows are shown, the base count is reduced by NumOfFixedItem.
        return (FeApp.getSettings().isRemoveAd() || FeUpdater.isDisChannelGoapkandTstore()) ? super.getDataCount(): super.getDataCount() - NumOfFixedItem;
    }

	@Override
	public void onSearchFinish() {
	    // Switches the page to app search mode once a search completes.
	    mPageData.gotoDirGeneric("appSearch", Mode.APP_SEARCH_MODE);
	}

	/**
	 * Reverses the order of a wrapped comparator.
	 */
	public class ReverseComparator implements Comparator<ApplicationInfo>,
			Serializable {
		private Comparator<ApplicationInfo> com;
		private static final long serialVersionUID = -356287672887455863L;

		public ReverseComparator(Comparator<ApplicationInfo> mComparator) {
			com = mComparator;
		}

		@Override
		public int compare(ApplicationInfo o1, ApplicationInfo o2) {
			int cmp = com.compare(o1, o2);
			// OR-ing cmp with cmp>>>1 keeps its sign and makes it non-zero when cmp is non-zero,
			// so negation cannot overflow. For example, -5 becomes -1 and then 1, 3 becomes 3 and
			// then -3, and Integer.MIN_VALUE becomes a negative value whose negation is positive.
			return -(cmp >>> 1 | cmp);
		}
	}

	protected class NameComparator implements Comparator<ApplicationInfo> {
		/**
		 * The package manager is taken from the lister when the comparator is created.
		 */
		private PackageManager pm = getLister().getPackageManager();

		private String getAppLabel(ApplicationInfo ai) {
			return pm.getApplicationLabel(ai).toString();
		}

		@Override
		public int compare(ApplicationInfo object1, ApplicationInfo object2) {
			// Lower-casing both labels makes the order ignore case.
			String a = getAppLabel(object1).toLowerCase();
			String b = getAppLabel(object2).toLowerCase();
			return a.compareTo(b);
		}
	}

	protected class TypeComparator implements Comparator<ApplicationInfo> {

		@Override
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
			int a = getType(lhs);
			int b = getType(rhs);
			// User apps (0) sort before system apps (1); the difference is always -1, 0 or 1.
			return a - b;
		}

		public int getType(ApplicationInfo ai) {
			int type;
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				type = 0; // User App
			else
				type = 1;// System App
			return type;
		}
	}

	protected class SizeComparator implements Comparator<ApplicationInfo> {
		@Override
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
			// Compares APK file lengths at sourceDir in ascending order, with equal lengths giving
			// 0.
			File lhsf = new File(lhs.sourceDir);
			File rhsf = new File(rhs.sourceDir);
			long a = lhsf.length();
			long b = rhsf.length();
			return (a == b) ? 0 : (a > b) ? 1 : -1;
		}
	}

}

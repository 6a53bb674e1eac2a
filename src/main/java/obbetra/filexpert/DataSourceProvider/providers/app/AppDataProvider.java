/*
 * Supplies the installed-application list to the app tab. gotoDir loads ApplicationInfo entries
 * from the PackageManager into mAllAppInfo. sortResultIfNeeded then orders them with a comparator
 * chosen from the sort mode, and the name, click, raw-data and search methods read that same list.
 * The visible list has three fixed entries ahead of the apps (new app, new game, new plug-in), so
 * list positions are shifted by NumOfFixedItem before indexing mAllAppInfo. gotoDir must run
 * before getContentsNames, sortResultIfNeeded, getRawData and performSearch, since they use
 * mAllAppInfo without a null check. performSearch fills the inherited seachAppResult with matching
 * apps.
 */
package obbetra.filexpert.DataSourceProvider.providers.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import valvolio.java.BackgroudTask.BackgroudTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.NewApp.NewAppDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchResultDataSource;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.statistics.StatisticsHelper;

public class AppDataProvider extends FeDataProviderBase implements
		FeDataProvider, PasteboardDataProvider, SearchResultDataSource {
	/**
	 * Count of fixed entries ahead of the apps: list position 3 maps to mAllAppInfo index 0.
	 */
	public static final int NumOfFixedItem = 3;
	private List<ApplicationInfo> mAllAppInfo = null;
	/**
	 * Cached from settings at construction and refreshed by onSettingsChanged. It is passed to
	 * FePackage.listAllApplications on every gotoDir.
	 */
	private boolean showAllApp;
	StatisticsHelper sh;
	/**
	 * Reads the setting through the FileLister singleton. With this constructor sh stays null, and
	 * onItemClick reads sh for the fixed entries.
	 */
	public AppDataProvider(int tab) {
		super(tab);
		showAllApp = FileLister.getInstance().mSettings.isShowAllApp();
	}

	public AppDataProvider(FileLister fileLister,
			DataViewProvider dataViewProvider, int tab) {
		super(fileLister, dataViewProvider, tab);
		showAllApp = fileLister.mSettings.isShowAllApp();
		this.sh = StatisticsHelper.getInstance(fileLister);
	}

	@Override
	public int gotoDir(String dirRealName, DIR_ENTER_MODE mode) {
		// Reloads the whole list on every call and ignores dirRealName and mode. Returns the app
		// count, or -1 when the listing yields null.
		mAllAppInfo = FePackage.listAllApplications(getLister()
				.getPackageManager(), showAllApp);
		return mAllAppInfo != null ? mAllAppInfo.size() : -1;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		// getComparator falls back to NameComparator for unknown modes, so it never returns null
		// and the sort always runs.
		Comparator<ApplicationInfo> cpt = getComparator();
		if (cpt != null)
			Collections.sort(mAllAppInfo, cpt);
	}

	@Override
	public int getHandleMode() {
		return 4;
	}

	@Override
	public List<String> getContentsNames() {
		// The order matches fillListItemView and onItemClick: the three fixed labels come first,
		// then one label per app in mAllAppInfo order.
		List<String> appNames = new ArrayList<String>();
		appNames.add(getLister().getString(R.string.get_new_app));
		appNames.add(getLister().getString(R.string.get_new_game));
		appNames.add(getLister().getString(R.string.get_new_plug));

		PackageManager pm = getLister().getPackageManager();
		for (ApplicationInfo ai : mAllAppInfo) {
			appNames.add(pm.getApplicationLabel(ai).toString());
		}
		return appNames;
	}

	private List<String> appNames = null;

	@Override
	public String getName(int pos) {
		if (appNames != null && pos < appNames.size()) {
			return appNames.get(pos);
		}

		// pos here is an app index that the view has already shifted past the fixed entries. A
		// missing list or an index past the end yields an empty string.
		if (mAllAppInfo == null || pos >= mAllAppInfo.size())
			return "";

		PackageManager pm = getLister().getPackageManager();
		ApplicationInfo ai = mAllAppInfo.get(pos);
		return pm.getApplicationLabel(ai).toString();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,	long id) {
		AppLongClickListener.showMenu(getLister(), position);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		FileLister fl = getLister();
		// Positions 0 to 2 are the fixed entries. Each records a menu-click statistic and opens
		// the new-app screen with its own category key.
		if (position == 0) {
		    sh.recordMenuClick(1);
			NewAppDataProvider.openNewAppIfPossibile(fl, "new_app");
			return;
		} else if (position == 1) {
		    sh.recordMenuClick(34);
			NewAppDataProvider.openNewAppIfPossibile(getLister(), "game");
			return;
		} else if (position == 2) {
		    sh.recordMenuClick(34);
			NewAppDataProvider.openNewAppIfPossibile(getLister(), "new_plug");
			return;
		}

		// For example, position 5 launches mAllAppInfo.get(2).
		FePackage.runApplication(fl, getRawData(position - 3));
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
		// Only the flag changes here; the list reflects it on the next gotoDir.
		showAllApp = getLister().mSettings.isShowAllApp();
	}

	public ApplicationInfo getRawData(int i) {
		// Returns null past the end. There is no lower-bound check, so callers must pass i >= 0.
		return i < mAllAppInfo.size() ? mAllAppInfo.get(i) : null;
	}
	
	/**
	 * Linear search by exact package name. Returns the first match, or null when none matches.
	 */
	public ApplicationInfo getRawData(String packageName) {
		
		ApplicationInfo info = null;
		for ( Iterator iterator = mAllAppInfo.iterator(); iterator.hasNext(); ) {
			info = (ApplicationInfo) iterator.next();		
			if  ( info.packageName.equals(packageName)) {
				return info;
			}
		}
		return null;
	}

	public List<ApplicationInfo> getRawData() {
		return mAllAppInfo;
	}

	/**
	 * Checked at both ends: with 4 apps, only positions 0 to 3 give a package name, and anything
	 * else gives an empty string.
	 */
	public String getPackageName(int position) {
		return mAllAppInfo == null ? "" : (position >= 0 && position <= mAllAppInfo
				.size() - 1) ? mAllAppInfo.get(position).packageName : "";
	}

	@Override
	public boolean isSingleInstance() {
		return true;
	}

	/**
	 * Orders by application label, lowercased with the default locale and then compared by
	 * String.compareTo.
	 */
	protected class NameComparator implements Comparator<ApplicationInfo> {
		private PackageManager pm = getLister().getPackageManager();

		private String getAppLabel(ApplicationInfo ai) {
			return pm.getApplicationLabel(ai).toString();
		}

		public int compare(ApplicationInfo object1, ApplicationInfo object2) {
			String name1 = getAppLabel(object1).toLowerCase();
			String name2 = getAppLabel(object2).toLowerCase();

			return name1.compareTo(name2);
		}
	}

	/**
	 * User apps (no FLAG_SYSTEM) get type 0 and sort before system apps (type 1). The subtraction
	 * stays within -1..1.
	 */
	protected class TypeComparator implements Comparator<ApplicationInfo> {

		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
			int type1 = getType(lhs);
			int type2 = getType(rhs);
			return (type1 - type2);
		}

		public int getType(ApplicationInfo item) {
			if ((item.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				return 0;
			else
				return 1;

		}
	}

	/**
	 * Orders by the size of the APK at sourceDir, smallest first. File.length() returns 0 for a
	 * missing file, so such entries sort first.
	 */
	protected class SizeComparator implements Comparator<ApplicationInfo> {

		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
			File file1 = new File(lhs.sourceDir);
			File file2 = new File(rhs.sourceDir);

			long len1 = file1.length();
			long len2 = file2.length();

			if (len1 == len2)
				return 0;
			else if (len1 > len2)
				return 1;
			else
				return -1;
		}

	}

	/**
	 * Returns the field itself, the same list object as getRawData().
	 */
	public List<ApplicationInfo> getAllApps() {
		return mAllAppInfo;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		return null;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		return null;
	}

	private Comparator<ApplicationInfo> getComparator() {
		Comparator<ApplicationInfo> cpt;
		int sortMode = getSortMode();

		// sortMode holds the string resource id of the chosen sort option, which is compared
		// directly against those ids.
		switch (sortMode) {
		case R.string.sort_by_name:
			cpt = new NameComparator();
			break;
		case R.string.sort_by_type:
			cpt = new TypeComparator();
			break;
		case R.string.sort_by_size:
			cpt = new SizeComparator();
			break;
		default:
			cpt = new NameComparator();
			break;
		}

		return cpt;
	}

	@Override
	public List<ApplicationInfo> getSearchAppResults() {
		return super.getSearchAppResults();
	}

	@Override
	public void performSearch(String filterString, BackgroudTask bt) {
		// Reuses one result list across searches, emptying it through cleanResult before
		// refilling.
		if (seachAppResult == null) {
			seachAppResult = new ArrayList<ApplicationInfo>();
		} else {
			cleanResult();
		}

		bt.setText(getLister().getString(R.string.searching), getLister());
		PackageManager pm = getLister().getPackageManager();
		for (ApplicationInfo i : mAllAppInfo) {
			boolean add = false;
			// An app matches if its lowercased label contains filterString, or if its package name
			// equals filterString exactly. filterString itself is used as given, so only lowercase
			// input can match a label.
			if (pm.getApplicationLabel(i).toString().toLowerCase().contains(filterString)
					|| i.packageName.equals(filterString))
				add = true;
			if (add) {
				seachAppResult.add(i);
			}
		}
	}
}

/*
 * Supplies the installed-application list for a page. gotoDir loads ApplicationInfo entries from
 * the package manager, stores the app count and summed package file size in settings, and returns
 * the count, or -1 when listing fails. sortResultIfNeeded then orders that shared list with a
 * comparator chosen by the sort mode. The name, click, long-click and package lookups all index
 * into the same list. Unless the market-channel check is true, two fixed recommendation rows come
 * first in the displayed list, so click handling subtracts NumOfFixedItem before indexing the
 * apps.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.client.search.AppSearchClient;
import obbetra.filexpert.pagertab.client.toolbar.DefaultLegacyToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.ServerAddress;

public class AppDataProvider extends LegacyDataProviderBase implements PasteboardDataProvider {

	/**
	 * Number of recommendation rows shown ahead of the apps when the market-channel check is
	 * false; callers subtract it to turn a display position into an index of mAllAppInfo.
	 */
	public static final int NumOfFixedItem = 2;
	/**
	 * Null until gotoDir runs, and replaced with a fresh list on each call; several methods index
	 * it without a null check, so they rely on gotoDir having run first.
	 */
	private List<ApplicationInfo> mAllAppInfo = null;
	/**
	 * Read in init and refreshed in onSettingsChanged; a change only takes effect on the next
	 * gotoDir.
	 */
	private boolean showAllApp;

	private List<String> appNames = null;

	StatisticsHelper sh;

	public AppDataProvider(LegacyPageData pageData,
			DataViewProvider dataViewProvider) {
		super(pageData, (LegacyDataViewProviderBase)dataViewProvider);
		init();
	}

	public void init(){
		sh = StatisticsHelper.getInstance(getLister());
		showAllApp = FeApp.getSettings().isShowAllApp();
		setSearchClient(new AppSearchClient(this));
		setToolbarClient(new AppToolbarClient(this));
	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE enterMode) {

		// dir and enterMode are ignored; every call re-queries the full application list.
		mAllAppInfo = FePackage.listAllApplications(getLister().getPackageManager(), showAllApp);

		if (mAllAppInfo != null) {
			FileExpertSettings mSetting = FileLister.getInstance().mSettings;
			mSetting.setAppCount(mAllAppInfo.size());
			long sizeApps = 0;
			// File.length returns 0 for a missing path, so an absent package adds nothing; for
			// example, apps of 3 MB and 5 MB store a total of 8 MB.
			for ( int i = 0; i < mAllAppInfo.size(); i++ ) {
				sizeApps += new File(mAllAppInfo.get(i).publicSourceDir).length();	
			}
			mSetting.setAppSize(sizeApps);
			return mAllAppInfo.size();
		} else {
			return -1;
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<ApplicationInfo> comparator = getComparator();
		if (comparator != null) {
			// Sorts in place, so positions used by getRawData and getPackageName follow the chosen
			// order after this call.
			Collections.sort(mAllAppInfo, comparator);
		}
	}

	@Override
	public int getHandleMode() {
		return 4;
	}

	@Override
	public List<String> getContentsNames() {
		
		List<String> appNames = new ArrayList<String>();

		// The two fixed entries are placed before the app labels, so app i appears at index i + 2.
		if( !FeUpdater.isDisChannelMarket() ){
			appNames.add(getLister().getString(R.string.app_recommend));
			appNames.add(getLister().getString(R.string.game_recommend));
		}
		
		PackageManager pm = getLister().getPackageManager();

		// Labels are produced in the list's current order, so call this after sortResultIfNeeded
		// to match what is displayed.
		for (ApplicationInfo ai : mAllAppInfo) {
			appNames.add(pm.getApplicationLabel(ai).toString());
		}

		return appNames;
	}

	@Override
	public String getName(int position) {

		String title = "";

		// When appNames is null or too short, the label is read from mAllAppInfo instead; a
		// position past both lists yields the empty string.
		if (appNames != null && position < appNames.size()) {
			title = appNames.get(position);
		} else {

			if (mAllAppInfo != null && position < mAllAppInfo.size()) {

				PackageManager pm = getLister().getPackageManager();
				ApplicationInfo ai = mAllAppInfo.get(position);
				title = pm.getApplicationLabel(ai).toString();
			}
		}

		return title;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// The raw display position is passed on; AppLongClickListener does its own fixed-row
		// adjustment.
		AppLongClickListener.showMenu(getLister(), mPageData, position);

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		FileLister fl = getLister();

		// Example with the fixed rows present: positions 0 and 1 open recommendation web pages,
		// and position 5 launches mAllAppInfo index 3.
		if( !FeUpdater.isDisChannelMarket() ){
			if (position == 0) {
				sh.recordMenuClick(1);
				mPageData.getFragment().pushPageData(
						new WebBrowserPageData(ServerAddress
								.getRecommendAddress(fl, "get_new_game")));
			} else if (position == 1) {
				mPageData.getFragment().pushPageData(
						new WebBrowserPageData(ServerAddress
								.getRecommendAddress(fl, "get_new_app")));
			} else {
				FePackage.runApplication(fl, getRawData(position - NumOfFixedItem));
			}
		} else {
			FePackage.runApplication(fl, getRawData(position));
		}
	}

	@Override
	public void onSettingsChanged() {

		super.onSettingsChanged();
		showAllApp = FeApp.getSettings().isShowAllApp();
	}

	public ApplicationInfo getRawData(int position) {

		// Positions at or past the end return null rather than throwing.
		return position < mAllAppInfo.size() ? mAllAppInfo.get(position)
				: null;
	}

	/**
	 * Linear search that returns the first entry with a matching package name, or null if none
	 * matches.
	 */
	public ApplicationInfo getRawData(String packageName) {

		ApplicationInfo rlt = null;

		for (ApplicationInfo ai : mAllAppInfo) {

			if (ai.packageName.equals(packageName)) {

				rlt = ai;
				break;
			}
		}

		return rlt;
	}

	public List<ApplicationInfo> getRawData() {

		return mAllAppInfo;
	}

	public String getPackageName(int position) {

		// Returns "" for a null list or an out-of-range position instead of throwing.
		return mAllAppInfo == null ? ""
				: position >= 0
						&& position <= mAllAppInfo.size() - 1 ? mAllAppInfo
						.get(position).packageName : "";
	}

	@Override
	public boolean isSingleInstance() {
		return true;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		// App entries provide no paste data, so all three pasteboard hooks return null.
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

		Comparator<ApplicationInfo> rltComparator = null;

		// The sort mode is a string resource id; any unrecognised mode falls back to name order.
		int mode = getSortMode();

		switch (mode) {

		case R.string.sort_by_name:
			rltComparator = new NameComparator();
			break;

		case R.string.sort_by_type:
			rltComparator = new TypeComparator();
			break;

		case R.string.sort_by_size:
			rltComparator = new SizeComparator();
			break;

		default:
			rltComparator = new NameComparator();
		}

		return rltComparator;
	}

	@Override
	public void onSearchFinish() {

		mPageData.gotoDirGeneric("appSearch", DIR_ENTER_MODE.FORWARD, 31);
	}

	/**
	 * Compares labels in lower case, so ordering ignores letter case; the package manager is asked
	 * for each label on every comparison.
	 */
	protected class NameComparator implements Comparator<ApplicationInfo> {

		private PackageManager pm;

		public NameComparator() {

			pm = getLister().getPackageManager();
		}

		private String getAppLabel(ApplicationInfo ai) {

			return pm.getApplicationLabel(ai).toString();
		}

		@Override
		public int compare(ApplicationInfo object1, ApplicationInfo object2) {

			String name1 = getAppLabel(object1).toLowerCase();
			String name2 = getAppLabel(object2).toLowerCase();

			return name1.compareTo(name2);
		}
	}

	/**
	 * Orders by APK size, smallest first; the explicit three-way result keeps a large long
	 * difference from being cut down to an int.
	 */
	protected class SizeComparator implements Comparator<ApplicationInfo> {

		@Override
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {

			File f1 = new File(lhs.sourceDir);
			File f2 = new File(rhs.sourceDir);

			long sLhs = f1.length();
			long sRhs = f2.length();

			return sLhs == sRhs ? 0 : sLhs > sRhs ? 1 : -1;
		}
	}

	protected class TypeComparator implements Comparator<ApplicationInfo> {

		@Override
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {

			int typeL = getType(lhs);
			int typeR = getType(rhs);

			return typeL - typeR;
		}

		/**
		 * Non-system apps map to 0 and system apps to 1, so non-system apps sort first and the
		 * difference in compare stays within -1..1.
		 */
		public int getType(ApplicationInfo ai) {

			int type = ApplicationInfo.FLAG_SYSTEM;

			return (ai.flags & type) == 0 ? 0 : 1;
		}
	}

	public List<ApplicationInfo>getAllApps(){
		return mAllAppInfo;
	}

	/**
	 * Default toolbar behaviour; only the selection toolbar id is changed to the apps layout.
	 */
	private static class AppToolbarClient extends DefaultLegacyToolbarClient{

		public AppToolbarClient(LegacyDataProviderBase dataProvider) {
			super(dataProvider);
		}

		@Override
		public int getSelectToolbarId() {
			return R.id.rv_toolbar_apps;
		}
	}
}

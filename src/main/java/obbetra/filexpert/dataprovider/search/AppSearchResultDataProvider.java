/*
 * Shows the results of an app search taken from the page's current AppDataProvider. gotoDir loads
 * or refreshes the results list, and every lookup, name, sort and click method reads that list.
 * Because the list is only set in gotoDir, it must run before any index or package lookup. Sorting
 * uses name, type or size comparators, reversed when the order mode is 1.
 */
package obbetra.filexpert.dataprovider.search;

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
import obbetra.filexpert.dataprovider.app.AppDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.client.search.AppSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.AppToolbarClient;
import obbetra.filexpert.util.FePackage;

public class AppSearchResultDataProvider extends AppDataProvider {

	/**
	 * Null until the first gotoDir, and reassigned on later calls. Methods that iterate or index
	 * it directly need it set.
	 */
	private List<ApplicationInfo> results;
	/**
	 * The provider that was current on the page when this one was built. Its search results seed
	 * results.
	 */
	private AppDataProvider source;
	/**
	 * When non-null, getName reads labels from here by position instead of asking the
	 * PackageManager.
	 */
	private List<String> appNames;

	public AppSearchResultDataProvider(LegacyPageData<?> pageData,
			DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		// The page's current provider must be an AppDataProvider, or this cast throws
		// ClassCastException.
		source = (AppDataProvider) pageData.getCurrentProvider();
		init();
	}

	private void init() {
		setSearchClient(new AppSearchClient(getLister(), this));
		setToolbarClient(new AppToolbarClient(this));
	}

	@Override
	public void onProviderExit() {

	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE mode) {
		// Returns the number of results, or -1 when there is no source or no results. The first
		// call copies the source's results. Later calls switch to this provider's own
		// getSearchResults, and keep the previous list when that is null.
		int result = -1;
		if (source != null) {
			if (results == null) {
				results = source.getSearchResults();
			} else {
				results = getSearchResults() != null ? getSearchResults()
						: results;
			}
			if (results != null)
				result = results.size();
		}
		return result;
	}

	@Override
	public ApplicationInfo getRawData(int pos) {
		// Positions past the end give null. The list must already be loaded, since a null list or
		// a negative pos throws.
		return pos < results.size() ? results.get(pos) : null;
	}

	@Override
	public ApplicationInfo getRawData(String pkg) {
		for (ApplicationInfo d : results) {
			if (d.packageName.equals(pkg)) {
				return d;
			}
		}
		return null;
	}

	@Override
	public List<ApplicationInfo> getAllApps() {
		return results;
	}

	@Override
	public String getPackageName(int pos) {
		// Returns "" when no results are loaded or pos falls outside 0..size-1. For example, pos 3
		// with 3 results gives "".
		if (results == null) {
			return "";
		} else
			return (pos >= 0 && pos <= results.size() - 1) ? results.get(pos).packageName
					: "";
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<ApplicationInfo> comparator = getComparator();
		if (comparator != null) {
			// Order mode 1 sorts the shared results list in reverse; any other value sorts
			// ascending.
			if (getOrderMode() == 1) {
				Collections.sort(results, new ReverseComparator(comparator));
			} else {
				Collections.sort(results, comparator);
			}
		}
	}

	private Comparator<ApplicationInfo> getComparator() {
		// Any sort mode other than the name, type and size string ids falls back to name order.
		return getSortMode() == R.string.sort_by_name ? new NameComparator()
				: (getSortMode() == R.string.sort_by_type ? new TypeComparator()
						: getSortMode() == R.string.sort_by_size ? new SizeComparator()
								: new NameComparator());
	}

	/**
	 * Compares lowercased application labels, so "camera" and "Camera" sort as equal.
	 */
	protected class NameComparator implements Comparator<ApplicationInfo> {

		/**
		 * Taken from the lister when the comparator is created, so that lister must already exist
		 * at that point.
		 */
		private PackageManager pm = getLister().getPackageManager();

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

	protected class TypeComparator implements Comparator<ApplicationInfo> {
		@Override
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
			final int type1 = getType(lhs);
			final int type2 = getType(rhs);
			// User apps map to 0 and system apps to 1, so user apps sort first. The subtraction
			// stays in -1..1 and cannot overflow.
			return type1 - type2;
		}

		public int getType(ApplicationInfo ai) {
			return ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) ? 0 : 1;
		}
	}

	protected class SizeComparator implements Comparator<ApplicationInfo> {
		@Override
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
			// Compares the file length at each app's sourceDir path. java.io.File.length gives 0
			// for a missing file, so such apps sort as smallest.
			final String path1 = lhs.sourceDir;
			final String path2 = rhs.sourceDir;
			final File f1 = new File(path1);
			final File f2 = new File(path2);
			final long size1 = f1.length();
			final long size2 = f2.length();
			return size1 == size2 ? 0 : size1 > size2 ? 1 : -1;
		}
	}

	public class ReverseComparator implements Comparator<ApplicationInfo>,
			Serializable {

		private static final long serialVersionUID = -356287672887455863L;
		private Comparator<ApplicationInfo> com;

		public ReverseComparator(Comparator<ApplicationInfo> mComparator) {
			this.com = mComparator;
		}

		@Override
		public int compare(ApplicationInfo o1, ApplicationInfo o2) {
			int result = com.compare(o1, o2);
			// Flips the sign without negating the raw value. For 5, 5>>>1 is 2, 2|5 is 7, and the
			// result is -7. For -1, the OR stays -1, giving 1. Zero stays 0. For a negative
			// result, bits 31 and 30 are both set after the OR, so even Integer.MIN_VALUE comes
			// out as 1073741824 and does not overflow.
			return -(result >>> 1 | result);
		}
	}

	@Override
	public int getHandleMode() {
		return Mode.APP_SEARCH_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		// Labels come back in the current order of results, so this list matches positions only
		// until the next sort or reload.
		List<String> names = new ArrayList<String>();
		PackageManager pm = getLister().getPackageManager();
		for (ApplicationInfo ai : results) {
			names.add(pm.getApplicationLabel(ai).toString());
		}
		return names;
	}

	@Override
	public String getName(int pos) {
		String name;
		// Uses the appNames entry when it exists for pos. Otherwise it asks the PackageManager for
		// the label, and gives "" when pos is past the end of results.
		if (appNames != null && pos < appNames.size()) {
			name = appNames.get(pos);
		} else {
			if (null != results && pos < results.size()) {
				PackageManager pm = getLister().getPackageManager();
				ApplicationInfo ai = results.get(pos);
				name = pm.getApplicationLabel(ai).toString();
			} else {
				name = "";
			}
		}
		return name;
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		CheckedTextView ctv_select_btn;
		// List and grid layouts use different ids for the selection checkbox.
		if (getListMode() == LegacyPageData.LIST_MODE) {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		} else {
			ctv_select_btn = (CheckedTextView) view
					.findViewById(R.id.ctv_select);
		}
		// A long click only ever selects. An item that is already checked stays checked, and the
		// click is always reported as handled.
		if (ctv_select_btn.isChecked()) {

		} else {
			setChecked(position, true);
			ctv_select_btn.toggle();

		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		FileLister fl = getLister();
		// Launches the app at the clicked position through FePackage.runApplication.
		FePackage.runApplication(fl, getRawData(position));
	}

	public List<ApplicationInfo> getRawData() {
		return results;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		return null;
	}

	@Override
	public int getDataCount() {
		// Reports two rows more than the base count unless either the isRemoveAd setting or
		// FeUpdater.isDisChannelGoapkandTstore is true.
		return FeApp.getSettings().isRemoveAd()
				|| FeUpdater.isDisChannelGoapkandTstore() ? super
				.getDataCount() : super.getDataCount() + 2;
	}

	@Override
	public Object getSinglePasteDataCopy(int pos) {
		return null;
	}

	@Override
	public void onSearchFinish() {
		// Once the search ends, the page is refreshed so it rebuilds from the new results.
		mPageData.refresh();
	}
}

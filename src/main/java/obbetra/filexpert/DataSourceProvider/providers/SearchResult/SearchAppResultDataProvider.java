/*
 * Lists the installed apps found by the most recent app search so they can be shown, sorted,
 * launched and long-pressed. The source provider is read once from SearchProcess when an instance
 * is built, and gotoDir must run before any other member reads results, because it is the only
 * place that fills the list. The list is sorted in place by a comparator picked from the current
 * sort mode. Labels are looked up through the lister's PackageManager each time they are needed.
 * onProviderExit empties the list.
 */
package obbetra.filexpert.DataSourceProvider.providers.SearchResult;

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
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.app.AppDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.app.AppLongClickListener;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class SearchAppResultDataProvider extends FeDataProviderBase implements FeDataProvider, PasteboardDataProvider, SearchResultDataSource {
	private List<ApplicationInfo> results;
	private List<String> appNames = null;
	/**
	 * Captured once when the instance is created, so a later search does not change which provider
	 * this instance reads from.
	 */
	private AppDataProvider source = (AppDataProvider) SearchProcess.getLastSearchProvider(); 
			
	public SearchAppResultDataProvider(FileLister lister, DataViewProvider viewProvider,int tab) {
		super(lister, viewProvider,tab);
	}

	public ApplicationInfo getRawData(int pos) {
		// Returns null for a position at or past the end of the list, which getThumbTag turns into
		// an empty tag.
		return pos< results.size() ? results.get(pos) : null;
	}
	
	/**
	 * Linear scan that returns the first app whose package name matches, or null when none does.
	 */
	public ApplicationInfo getRawData(String packageName){
		ApplicationInfo selectInfo =null;
		for (ApplicationInfo info : results) {
			if (info.packageName.equals(packageName)) {
				selectInfo = info;
				break;
			}
		}
		return selectInfo;
	}
	@Override
	public int gotoDir(String path,DIR_ENTER_MODE mode) {
		if (source != null) {
			results = source.getSearchAppResults();
			return results != null ? results.size() : -1;
		}
		return -1;
	}

	public List<ApplicationInfo> getAllApps() {
		return results;
	}
	
	public String getPackageName(int pos) {
		// Both ends are range-checked. With three results, positions 0 to 2 give a package name,
		// while 3 or -1 give the empty string.
		return results == null ? "" : (pos >= 0 && pos <= results.size() - 1 ? results.get(pos).packageName : "");
	}
	
	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<ApplicationInfo> cp =getComparator();
		if (cp != null) {
			Collections.sort(results,cp);
		}
	}
	
	/**
	 * Maps the sort mode to a new comparator, and any unrecognised mode sorts by name.
	 */
	private Comparator<ApplicationInfo> getComparator() {
		Comparator<ApplicationInfo> cp;
		switch (getSortMode()) {
		case R.string.sort_by_name:
			cp = new NameComparator();
			break;
		case R.string.sort_by_type:
			cp = new TypeComparator();
			break;
		case R.string.sort_by_size:
			cp = new SizeComparator();
			break;
		default:
			cp = new NameComparator();
			break;
		}
		return cp;
	}
	
	/**
	 * 31 is the same mode SearchProcess passes when it opens "appSearch" after an app search.
	 */
	@Override
	public int getHandleMode() {
		// app search result mode
		return 31;
	}

	@Override
	public List<String> getContentsNames() {
		// Builds a fresh label list on every call. The local list hides the appNames field, which
		// this method leaves unchanged.
		List<String> appNames = new ArrayList<String>();
		PackageManager pm= getLister().getPackageManager();
		for (ApplicationInfo ai : results) {
			appNames.add(pm.getApplicationLabel(ai).toString());
		}
		return appNames;
	}

	@Override
	public String getName(int pos) {
		// Uses the appNames field when it covers pos. Otherwise it asks PackageManager for the
		// label of results[pos], and it returns the empty string when neither list covers the
		// position.
		return appNames != null && pos < appNames.size() ? appNames.get(pos) : 
			  (results != null && pos < results.size() ? getLister().getPackageManager().getApplicationLabel(results.get(pos)).toString() : "");
	}
	
	/**
	 * Orders apps by label without regard to case. The PackageManager is fetched once, when the
	 * comparator is created, and reused for every comparison.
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
	 * Puts user apps (type 0) before system apps (type 1). The subtraction only ever yields -1, 0
	 * or 1.
	 */
	protected class TypeComparator  implements Comparator<ApplicationInfo>{
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
			int Iltype;
			int Irtype;
		
			Iltype = getType(lhs);
			Irtype = getType(rhs);
			
			return Iltype - Irtype;
		}
		
		public int getType(ApplicationInfo ai) {
			int Iitype;
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				Iitype = 0; // user
			} else {
				Iitype = 1; //system
			}
			return Iitype;
		}
	
	}
	
	  /**
	   * Orders apps by the byte length of the APK at sourceDir, smallest first. Comparing
	   * explicitly avoids turning a long difference into an int.
	   */
	  protected class SizeComparator implements Comparator<ApplicationInfo> {
		  public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
				long lsize, rsize;
				File lf, rf;
				lf = new File(lhs.sourceDir);
				rf = new  File(rhs.sourceDir);
				
				// File.length() gives 0 for a path that cannot be read, so such apps sort first.
				lsize = lf.length();
				rsize = rf.length();
				
				return lsize == rsize ?  0 : (lsize > rsize ? 1 : -1);
		  }
	}
	  
	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	/**
	 * Empties the list that gotoDir loaded, so a later reuse starts with no entries until gotoDir
	 * runs again.
	 */
	public void onProviderExit() {
		super.onProviderExit();
		if (results != null) {
			results.clear();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent,
			final View view, int position, long id) {
		// Passes the list position to the app menu and returns true, so the long press is
		// consumed.
		AppLongClickListener.showMenu(getLister(),position);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v,
			final int position, long id) {
		FileLister fl = getLister();
		// Launches the app at the tapped position. For an out-of-range position, getRawData gives
		// null.
		FePackage.runApplication(fl, getRawData(position));
	}

	@Override
	public boolean isSingleInstance() {
		return true;
	}

	public List<ApplicationInfo> getRawData(){
		return results;
	}

	/**
	 * App results give no snapshot or paste data, and callers get null from all three of these
	 * methods.
	 */
	@Override
	public List<Object> getAllDataSnapshot() {
		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
	    return null;
	}

	@Override
	public Object getSinglePasteDataCopy(int pos) {
		return null;
	}
	
}

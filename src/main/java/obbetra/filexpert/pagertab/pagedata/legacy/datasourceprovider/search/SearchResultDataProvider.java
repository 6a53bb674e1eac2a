/*
 * Shows the files a search found as a browsable page. The constructor takes the provider that ran
 * the last search, records that provider's current path, and installs the search and toolbar
 * clients. gotoDir fills the shared results list, and every name, path, selection and paste
 * accessor indexes into that list by position. Clicks open a menu for the result, and long clicks
 * pick a menu by the result's attached provider. Navigating BACK or exiting clears the list.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.client.toolbar.DefaultLegacyToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileFactory;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalDirLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.vfs.VFSDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.vfs.VFSLongClickListener;
import obbetra.filexpert.popupmenu.Listeners.SearchResultOpenListener;

public class SearchResultDataProvider extends LegacyDataProviderBase
		implements FeLogicFileDataProvider, PasteboardDataProvider {
	private List<FeLogicFile> results;
	private FeDataProvider source;
	public String lastPath;
	public FeLogicFile mLastLogicFile;

	public SearchResultDataProvider(LegacyPageData data, DataViewProvider vp) {
		super(data, (LegacyDataViewProviderBase) vp);
		// The source must implement FeLogicFileDataProvider, because the next lines cast it to
		// reach its current path.
		source = SearchProcess.getLastSearchProvider();
		lastPath = ((FeLogicFileDataProvider) source).getCurrentPathLogicFile()
				.getPath();
		mLastLogicFile = ((FeLogicFileDataProvider) source)
				.getCurrentPathLogicFile();
		init();
	}

	private void init() {
		this.setSearchClient(new DefaultSearchClient(this));
		this.setToolbarClient(new SearchToolbarClient(this));
	}

	@Override
	public String getPath(int id) {
		String path = null;
		// A null list or an id past the end returns null instead of throwing; for example, id 3
		// with 3 results gives null.
		if (null != results && id < results.size()) {
			FeLogicFile f = results.get(id);
			path = f.getPath();
		}
		return path;
	}

	@Override
	public String getPath(String name) {
		// Compares names only, so when several results share a name, the path of the first one in
		// list order is returned.
		if (null != results) {
			for (FeLogicFile f : results) {
				if (f.getName().equals(name))
					return f.getPath();
			}
		}
		return null;
	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE mode) {
		// Returns -1 when there is no source or no list, otherwise the result count, such as 3 for
		// three matches. The first call pulls the list from the source. Later calls switch to the
		// inherited getSearchResults() only when it is non-null, and otherwise keep the list
		// already held.
		int count = -1;
		if (source != null) {
			if (results == null) {
				results = source.getSearchResults();
			} else {
				if (getSearchResults() != null) {
					results = getSearchResults();
				}
			}
			if (results != null) {
				count = results.size();
			}
		}
		return count;
	}

	@Override
	public void onProviderChange(DIR_ENTER_MODE mode) {
		// Results are dropped only when navigating BACK, both in this page's source provider and
		// here. Other modes keep them.
		if (mode == DIR_ENTER_MODE.BACK) {
			if (source != null) {
				source.cleanResult();
			}
			if (results != null) {
				results.clear();
			}
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {

		return false;
	}

	@Override
	public void sortResultIfNeeded() {
		// The list is sorted in place only when a comparator is configured, so results must
		// already be loaded when a comparator exists.
		Comparator<FeLogicFile> c = getFeLogicFileComparator();
		if (c != null) {
			Collections.sort(results, c);
		}

	}

	@Override
	public String getListingPath() {
		return null;
	}

	@Override
	public int getHandleMode() {
		return 11;
	}

	@Override
	public List<String> getContentsNames() {
		// Returns null rather than an empty list when results were never loaded, and an empty list
		// when the search found nothing.
		List<String> list = (results == null) ? null : new ArrayList<String>();

		if (list == null) {
			return list;
		}

		for (FeLogicFile f : results) {
			list.add(new String(f.getName()));
		}

		return list;
	}

	@Override
	public String getName(int position) {
		String name = null;
		if (null != results && position < results.size()) {
			FeLogicFile f = results.get(position);
			name = f.getName();
		}
		return name;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// The attached provider of the clicked result picks the menu. A local file (type 0) or
		// directory (type 1) gets its own menu, a VFS result gets the VFS menu, and anything else
		// gets none. The event is reported as handled either way.
		FeDataProvider feDataProvider = results.get(pos)
				.getAttachedDataProvider();
		FeLogicFile feFile = getWritableLogicFile(results.get(pos));
		if (feDataProvider instanceof LocalFileDataProvider) {
			// type 0 is a file, type 1 is a directory
			if (feFile.getType() == 0) {
				LocalFileLongClickListener ll = new LocalFileLongClickListener(
						mPageData, feFile);
				ll.showMenu(getLister());
			} else if (feFile.getType() == 1) {
				LocalDirLongClickListener ll = new LocalDirLongClickListener(
						mPageData, feFile);
				ll.showMenu(getLister());
			}
		} else {
			if (feDataProvider instanceof VFSDataProvider) {
				VFSLongClickListener.showMenu(getLister(), mPageData, feFile);
			}
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// 开启文件
		FeLogicFile feFile = results.get(pos);
		// Opening a result always goes through a menu built for that file.
		SearchResultOpenListener.showMenu(feFile, getLister(), mPageData);
	}

	/**
	 * Differs from the default toolbar client only in the toolbar id it shows while selecting.
	 */
	private static class SearchToolbarClient extends DefaultLegacyToolbarClient {

		public SearchToolbarClient(LegacyDataProviderBase ldp) {
			super(ldp);
		}

		@Override
		public int getSelectToolbarId() {
			return R.id.toolbar_search_result_list;
		}

	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();

	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
		if (results != null) {
			results.clear();
		}
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> sel = new ArrayList<Object>();
		for (FeLogicFile f : results) {
			sel.add(f);
		}
		return sel;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// getMulResult holds positions in results, and each one is mapped to its file. A set is
		// used, so equal files collapse into one entry.
		Set<Integer> sets = this.getMulResult();
		Set<Object> result = new HashSet<Object>();
		for (Integer i : sets) {
			result.add(results.get(i));
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int pos) {
		return results.get(pos);
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		return FeLogicFileFactory.getFeLogicFile(fullPath);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return results.get(position);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object o) {
		return o instanceof FeLogicFile ? (FeLogicFile) o : null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// A new directory-like object is created on each call. It wraps the live results list
		// under the label "SEARCH", so callers asking for the current directory get the result
		// set.
		return new FakeFeLogicFileDir(results, "SEARCH");

	}

	/**
	 * 添加一个搜索结果到结果列表中。
	 * 
	 * @param fileToAdd
	 */
	public void addSearchResult(FeLogicFile fileToAdd) {
		// The add and remove methods change the list in place, so gotoDir must have loaded a list
		// first.
		results.add(fileToAdd);
	}

	public void removeSearchResult(FeLogicFile file) {
		results.remove(file);
	}

	public void removeSearchResult(int position) {
		// An int argument selects the index overload of List.remove, not the object overload.
		results.remove(position);
	}

	public void removeAllResults() {
		results.clear();
	}

	public boolean isEmpty() {
		return results.isEmpty();
	}

	public FeLogicFile getFile(int position) {
		return getWritableLogicFile(position);
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	/**
	 * 在已经存在的结果列表中查找，并添加到List&#60;FeLogicFile&#62;中。
	 * 
	 * @param inputText
	 *            文件名字。
	 * @param ret
	 *            返回结果的引用。
	 */
	public void findLocalFilesFromResults(String inputText,
			List<FeLogicFile> ret) {
		// Hidden names starting with "." are skipped. Only the file name is lowercased, so
		// inputText must already be lowercase to match: "Report.PDF" matches "report" but not
		// "Report". The matching paths are collected, then turned into logic files appended to
		// ret.
		Stack<String> pathSet = new Stack<String>();
		for (FeLogicFile fileToSearch : results) {
			if (!fileToSearch.getName().startsWith(".")
					&& fileToSearch.getName().toLowerCase()
							.contains(inputText))
				pathSet.push(fileToSearch.getPath());
		}
		ret.addAll(createLogicFileFromPathAndTab(pathSet));
	}

}

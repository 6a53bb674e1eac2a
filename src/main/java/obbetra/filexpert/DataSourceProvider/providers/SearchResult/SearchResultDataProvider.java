/*
 * Holds the files found by the most recent file search and acts as a file-listing provider over
 * them. It offers paths, names, menus, selection snapshots and logic files. The source is captured
 * from SearchProcess at construction, and gotoDir copies its result list reference into results,
 * which most other members then require to be non-null. Going back tells the source to clean its
 * results and empties the local list. Item menus are chosen from the provider that each found file
 * is attached to.
 */
package obbetra.filexpert.DataSourceProvider.providers.SearchResult;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.FeLogicFileFactory;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalDirLongClickListener;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileLongClickListener;
import obbetra.filexpert.DataSourceProvider.providers.vfs.VfsDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.vfs.VfsLongClickListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.PopupMenu.Listeners.SearchResultOpenListener;

public class SearchResultDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider, PasteboardDataProvider, SearchResultDataSource {
	private List<FeLogicFile> results;
	private SearchResultDataSource source = SearchProcess.getLastSearchProvider();

	public SearchResultDataProvider(FileLister lister, DataViewProvider viewProvider,int tab) {
		super(lister, viewProvider,tab);
	}
	
	@Override
	public String getPath(int position) {
		String path;
		if ((results != null) && (position < results.size())) {
			FeLogicFile file = results.get(position);
			path = file.getPath();
		} else {
			path = null;
		}
		return path;
	}

	@Override
	public String getPath(String name) {
		if (results != null) {
			for (FeLogicFile file : results) {
				if (file.getName().equals(name)) {
					return file.getPath();
				}
			}
		}
		return null;
	}

	@Override
	public String getListingPath() {
		return null;
	}

	@Override
	public int gotoDir(String path,DIR_ENTER_MODE mode) {
		if (source != null) {
			results = source.getSearchResults();
			return results != null ? results.size() : -1;
		}
		return -1;
	}

	public void onProviderChange(DIR_ENTER_MODE mode) {
		if (mode == DIR_ENTER_MODE.BACK) {
			// Uses the source field captured at construction, not the current last search
			// provider.
			SearchResultDataSource source = this.source;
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
		Comparator<FeLogicFile> cp =getFeLogicFileComparator();
		if (cp != null) {
			Collections.sort(results,cp);
		}
	}

	@Override
	public int getHandleMode() {
		// file search result mode
		return 11;
	}
	
	@Override
	public List<String> getContentsNames() {
		// Returns null, not an empty list, when no results are loaded.
		List<String> names = null;
		if (results == null) {
			names = null;
		}else{
			names = new ArrayList<String>();
			for ( FeLogicFile file : results ) {
				names.add(new String(file.getName()));
			}
		}
		return names;
	}

	@Override
	public String getName(int pos) {
		String name;
		if ((results != null) && (pos < results.size())) {
			FeLogicFile file = results.get(pos);
			name = file.getName();
		} else {
			name = null;
		}
		return name;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Both the attached provider and the file come from the same entry.
		// getWritableLogicFile(Object) hands back that entry itself.
		FeDataProvider provider = results.get(position).getAttachedDataProvider();
		FeLogicFile file = getWritableLogicFile(results.get(position));
		// Local files pick a file or folder menu by type, and other types get no menu. VFS entries
		// get the VFS menu. The event is consumed in every case.
		if (provider  instanceof LocalFileDataProvider) { 
			// type 0 is a file, type 1 a directory
			if (file.getType() == 0) {
				LocalFileLongClickListener clickListener = new LocalFileLongClickListener(file);
				clickListener.showMenu(getLister());
			}else if (file.getType() == 1) {
				LocalDirLongClickListener clickListener = new LocalDirLongClickListener(file);
				clickListener.showMenu(getLister());
			}
		}else if (provider instanceof VfsDataProvider) {
			VfsLongClickListener.showMenu(getLister(),file);
		}
		return true;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position,
			long id) {
		// Tapping any result opens the search-result open menu for that file.
		SearchResultOpenListener.showMenu(results.get(position),getLister());
	}
	
	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	public void onProviderExit() {
		super.onProviderExit();
		if (results != null) {
			results.clear();
		}
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		// Copies the entries into a new list, so changes to that list do not affect results.
		List<Object> sel = new ArrayList<Object>();
		for (FeLogicFile file:results) {
			sel.add(file);
		}
		return sel;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
	    // Turns the selected positions from getMulResult into their files. The returned set keeps
	    // no position order.
	    Set<Integer> sets = getMulResult();
		Set<Object> result = new HashSet<Object>();
		for (Integer i : sets) {
			result.add(results.get(i));
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int pos) {
		// Returns the list element itself rather than a duplicate.
		return results.get(pos);
	}

	@Override
	public FeLogicFile getWritableLogicFile(String path) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		return FeLogicFileFactory.getFeLogicFile(fullPath);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int pos) {
		return results.get(pos);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object o) {
		return o instanceof FeLogicFile ? (FeLogicFile) o : null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Presents the whole result list as a directory named "SEARCH".
		return new FeDataProviderBase.FakeFeLogicFileDir(results,"SEARCH");
	}
	
	public void addSearchResult(FeLogicFile file) {
		results.add(file);
	}
	
	public void removeSearchResult(FeLogicFile file) {
		results.remove(file);
	}
	
	/**
	 * Because the argument is an int, List.remove(int) is used, which removes by index rather than
	 * by equality.
	 */
	public void removeSearchResult(int pos) {
		results.remove(pos);
	}
	
	public void removeAllResults() {
		results.clear();
	}
	
	/**
	 * Requires results to be loaded, because a null list is not checked.
	 */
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

}

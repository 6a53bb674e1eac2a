/*
 * Shows file search results as FeLogicFile items taken from the page's originating provider.
 * gotoDir reloads the list, and the name, path, click, selection and paste methods all read it by
 * position. A search started from another search result reuses that result's source, so sources
 * never nest. Long clicks select local files or open the VFS menu, and clicks open directories or
 * run the file operation.
 */
package obbetra.filexpert.dataprovider.search;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.FakeDirLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.dataprovider.vfs.VFSDataProvider;
import obbetra.filexpert.dataprovider.vfs.VFSLongClickListener;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.SearchToolbarClient;
import obbetra.filexpert.util.FileOperator;

public class SearchResultDataProvider extends LegacyDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider {

	/**
	 * Null until gotoDir runs. The add and remove methods change this list in place.
	 */
	private List<FeLogicFile> results;
	/**
	 * Always the underlying provider, never another search result, and it must implement
	 * FeLogicFileDataProvider.
	 */
	public FeDataProvider source;
	/**
	 * The path of the source's current directory when this provider was built.
	 */
	public String lastPath;
	public FeLogicFile mLastLogicFile;

	public SearchResultDataProvider(LegacyPageData<?> pd,
			DataViewProvider viewProvider) {
		super(pd, (LegacyDataViewProviderBase) viewProvider);
		source = pd.getCurrentProvider();
		// Unwraps one level, so searching inside search results still reads from the first real
		// provider.
		if (source instanceof SearchResultDataProvider) {
			SearchResultDataProvider sdp = (SearchResultDataProvider) pd
					.getCurrentProvider();
			source = sdp.source;
		}
		// The cast throws ClassCastException unless the source is an FeLogicFileDataProvider.
		lastPath = ((FeLogicFileDataProvider) source)
				.getCurrentPathLogicFile().getPath();
		mLastLogicFile = ((FeLogicFileDataProvider) source)
				.getCurrentPathLogicFile();
		init();
	}

	private void init() {
		setSearchClient(new DefaultSearchClient(getLister(), this));
		setToolbarClient(new SearchToolbarClient(this));
	}

	@Override
	public int getHandleMode() {
		return Mode.SEARCH_RESULT_MODE;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String p) {
		// Full paths are resolved against the underlying source, not against the result list.
		return FeLogicFileFactory.getFeLogicFile(p, source);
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
	public String getPath(int pos) {
		if (results != null && pos < results.size()) {
			FeLogicFile f = results.get(pos);
			return f.getPath();
		}
		return null;
	}

	@Override
	public String getReadablePath() {
		return null;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null) {
			if (getOrderMode() == 1) {
				Collections.sort(results, new ReverseComparator(comparator));
			} else {
				Collections.sort(results, comparator);
			}
		}
	}

	@Override
	public List<String> getContentsNames() {
		// Returns null when no results are loaded, otherwise a fresh list of names in result
		// order.
		if (results == null)
			return null;
		else {
			List<String> names = new ArrayList<String>();
			for (FeLogicFile f : results) {
				names.add(new String(f.getName()));
			}
			return names;
		}
	}

	@Override
	public String getName(int pos) {
		if (results != null && pos < results.size()) {
			FeLogicFile f = results.get(pos);
			return f.getName();
		}
		return null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Behaviour depends on where the result came from. Local files get selected, and VFS files
		// open a menu instead.
		FeDataProvider fdp = results.get(position).getAttachedDataProvider();
		FeLogicFile f = getWritableLogicFile(results.get(position));
		if (fdp instanceof LocalFileDataProviderBase) {
			CheckedTextView ctv_select_btn;
			if (getListMode() == LegacyPageData.LIST_MODE) {
				ctv_select_btn = (CheckedTextView) view
						.findViewById(R.id.ctv_sel);
			} else {
				ctv_select_btn = (CheckedTextView) view
						.findViewById(R.id.ctv_select);
			}
			// Only ever checks. An already-selected item is left as it is.
			if (ctv_select_btn.isChecked()) {

			} else {
				setChecked(position, true);
				ctv_select_btn.toggle();

			}
		}
		if (fdp instanceof VFSDataProvider) {
			VFSLongClickListener.showMenu(getLister(), mPageData, f);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores clicks when the list is empty, missing or shorter than the position.
		if (results == null || results.size() == 0 || position >= results.size()) {
			return;
		}
		FeLogicFile f = results.get(position);
		// type 1 marks a directory
		if (f.getType() == FeLogicFile.TYPE_DIR) {
			// A matching directory opens in local directory mode rather than staying in search
			// mode.
			mPageData.gotoDirGeneric(f.getPath(), Mode.LOCAL_DIR_MODE);
		} else {
			FileOperator.perform_file_operation(getWritableLogicFile(position),
					getLister());
		}

	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE mode) {
		int result = -1;
		if (source != null) {
			// Unlike the app search, this re-reads the source's results on every call. This
			// provider's own results replace them when non-null. Returns the count, or -1 if
			// nothing is available.
			results = source.getSearchResults();
			if (getSearchResults() != null) {
				results = getSearchResults();
			}
			if (results != null) {
				result = results.size();
			}
		}
		return result;
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Integer> selection = getMulResult();
		Set<Object> s = new HashSet<Object>();
		// Each selected index maps to its FeLogicFile, so the snapshot holds result objects, not
		// positions.
		for (Integer i : selection) {
			s.add(results.get(i));
		}
		return s;
	}

	@Override
	public Object getSinglePasteDataCopy(int pos) {
		return results.get(pos);
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Presents the whole result list as one pseudo-directory labelled "SEARCH".
		return new FakeDirLogicFile(results, "SEARCH");
	}

	public void addSearchResult(FeLogicFile f) {
		results.add(f);
	}

	public void removeSearchResult(FeLogicFile f) {
		results.remove(f);
	}

	public void removeSearchResult(int pos) {
		results.remove(pos);
	}

	public void removeAllResults() {
		results.clear();
	}

	public boolean isEmpty() {
		return results.isEmpty();
	}

	public FeLogicFile getFile(int pos) {
		return getWritableLogicFile(pos);
	}

	@Override
	public void onSearchFinish() {
		// Refreshes the page so it shows the finished result list.
		mPageData.refresh();
	}
}

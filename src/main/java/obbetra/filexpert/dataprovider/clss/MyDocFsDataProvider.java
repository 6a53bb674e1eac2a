/*
 * Lists documents of the formats set through setFormats, backed by a static cache that keeps one
 * result list per concrete subclass, so every instance of the same subclass shares the last scan.
 * The constructor seeds result from that cache. gotoDir then either reuses it, when preload
 * retrieval is on, or rescans through SDCardScanner and writes the new list back. Positions passed
 * to the accessors, click handlers and paste methods all index that same result list, and
 * getCurrentPathLogicFile wraps the whole list as one pseudo folder.
 */
package obbetra.filexpert.dataprovider.clss;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.SDCardScanner;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.IsLocalFile;
import obbetra.filexpert.dataprovider.base.FakeDirLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.search_engine.SearchEngineFactory;
import obbetra.filexpert.util.FileOperator;

public abstract class MyDocFsDataProvider extends LegacyDataProviderBase implements PasteboardDataProvider,
		FeLogicFileDataProvider, IsLocalFile {

	/**
	 * Keyed by getClass(), so each subclass keeps its own list; created lazily by getResultArray.
	 */
	public static Map<Class<?>, List<FeLogicFile>> result_map;

	public List<FeLogicFile> result;
	private String[] formats;
	private int waitMsg;

	public MyDocFsDataProvider(LegacyPageData<?> mPageData, DataViewProvider mViewProvider, int msg) {
		super(mPageData, (LegacyDataViewProviderBase) mViewProvider);
		this.waitMsg = msg;
		this.setSearchClient(new DefaultSearchClient(getLister(), this));
		// May be null when this subclass has not scanned yet; the constructor call also guarantees
		// result_map exists before gotoDir puts into it.
		result = getResultArray();
	}

	public void setFormats(String[] formats) {
		this.formats = formats;
	}

	public List<FeLogicFile> getResultArray() {

		if (result_map == null) {
			result_map = new HashMap<Class<?>, List<FeLogicFile>>();
		}
		// Returns null for a class that has no entry yet, which makes gotoDir take the rescan
		// branch.
		List<FeLogicFile> result = result_map.get(this.getClass());
		return result;
	}

	@Override
	public String getPath(int position) {
		return result != null && result.size() > 0 && position < result.size() ? result.get(position).getPath() : null;
	}

	public File getFile(int position) throws FileNotFoundException {
		File file = null;
		String docPath = result != null && position < result.size() ? result.get(position).getPath() : null;
		if (docPath == null) {
			return null;
		}
		file = new File(docPath);
		return file;
	}

	@Override
	public int gotoDir(String gotoDirPath, DIR_ENTER_MODE enterDir) {
		// Same test as isNeedBackgroudRunning: a cached list with preload retrieval on skips the
		// scan, so that method reports no background work exactly when this branch runs.
		if (result != null && SearchEngineFactory.isPreLoadRetrieval()) {
			checkIfFileExist(result);
		} else {
			List<FeLogicFile> tempResult = SDCardScanner.getSearchResultForType(formats, this);
			result = tempResult;
			result_map.put(this.getClass(), result);
		}
		// -1 signals that the scan gave back no list, as opposed to 0 for an empty one.
		return result != null ? result.size() : -1;
	}

	@Override
	public int gotoDir(String gotoDirPath, DIR_ENTER_MODE enterDir, boolean fromPullToRefresh) {
		if (fromPullToRefresh) {
			// Refreshes the index first, but if a cached list exists and preload retrieval is on,
			// the delegated call still reuses that list instead of rescanning.
			SDCardScanner.refreshIndex();
		}
		return gotoDir(gotoDirPath, enterDir);
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		boolean out = true;
		if (result != null && SearchEngineFactory.isPreLoadRetrieval()) {
			out = false;
		}
		return out;
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null) {
			// Order mode 1 sorts descending by wrapping the same comparator; a null comparator
			// leaves the list in scan order.
			if (getOrderMode() == 1) {
				Collections.sort(result, new ReverseComparator(comparator));
			} else {
				Collections.sort(result, comparator);
			}
		}
	}

	@Override
	public List<String> getContentsNames() {
		List<String> contentsNameList = null;
		// Returns null rather than an empty list when there are no results, and skips null
		// entries.
		if (result != null && result.size() != 0) {
			contentsNameList = new ArrayList<String>();
			for (FeLogicFile lf : result) {
				if (lf != null)
					contentsNameList.add(lf.getName());
			}
		}
		return contentsNameList;
	}

	@Override
	public String getName(int position) {
		return ((FeLogicFile) result.get(position)).getName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The checkbox id differs between list and grid layouts.
		int selBtnId = getListMode() == LegacyPageData.LIST_MODE ? R.id.ctv_sel : R.id.ctv_select;
		CheckedTextView ctv_select_btn = (CheckedTextView) view.findViewById(selBtnId);
		// Only ever selects: a long press on an already checked item changes nothing, and
		// returning true consumes the event.
		if (!ctv_select_btn.isChecked()) {
			setChecked(position, true);
			ctv_select_btn.toggle();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		String path = getPath(position);
		FeLogicFile fe = result.get(position);
		// In picker mode the chosen file is handed back and the screen closes; otherwise the file
		// is opened through FileOperator.
		if (getLister().isFilePickerMode()) {
			getLister().sendContentBack(new File(fe.getPath()));
			getLister().finish();
		} else {
			FileOperator.perform_file_operation(LocalNormalFileDataProvider.getLocalFeLogicFileInstance(path),
					getLister());
		}
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Integer> sets = getMulResult();
		Set<Object> results = new HashSet<Object>();
		// Positions beyond the current list size yield null and are left out of the snapshot.
		for (Integer posi : sets) {
			if (getWritableLogicFile(posi.intValue()) != null) {
				results.add(getWritableLogicFile(posi.intValue()));
			}
		}
		return results;
	}

	@Override
	public String getReadablePath() {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return result != null && position < result.size() ? result.get(position) : null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Presents the whole result list as one simulated folder.
		return new FakeDirLogicFile(result, "SIMU_FOLDER");
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		// The paste copy is the FeLogicFile itself, so getWritableLogicFile(Object) can cast it
		// straight back.
		return getWritableLogicFile(position);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object singlePasteDataCopy) {
		return (FeLogicFile) singlePasteDataCopy;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		return LocalNormalFileDataProvider.getLocalFeLogicFileInstance(fullPath);
	}

	@Override
	public String getWaitMessage() {
		// waitMsg is the string resource id given to the constructor.
		return getLister().getString(waitMsg);
	}

}

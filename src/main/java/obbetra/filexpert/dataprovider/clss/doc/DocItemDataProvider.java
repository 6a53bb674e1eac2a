/*
 * Lists the document files of one category chosen by a numeric path, caching each scanned list in
 * MyDocStaticFile's shared docMap keyed by type. gotoDir serves a cached list when present and
 * scans storage through SDCardScanner on a miss or after pull-to-refresh; the current list stays
 * in result and its type in curKey. After deletes, cuts, moves or shredding, handlers edit the
 * current type's list and drop cached lists that may now be stale.
 */
package obbetra.filexpert.dataprovider.clss.doc;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.SDCardScanner;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.clss.MyDocFsDataProvider;
import obbetra.filexpert.dataprovider.clss.MyDocStaticFile;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.FileOperator;

public class DocItemDataProvider extends MyDocFsDataProvider {

	public DocItemDataProvider(LegacyPageData<?> pageData,
							   DataViewProvider viewProvider) {
		super(pageData, viewProvider, R.string.search_doc);
		init();
	}

	@Override
	public int getHandleMode() {
		return Mode.CLASS_DOC_ITEM_MODE;
	}

	private void init() {
		setFormats(FileOperator.doc_extend_name);
		setToolbarClient(new FileOperateToolbarClient(this, false));
	}

	/**
	 * Set only by the three-argument gotoDir, so its last value decides whether the next
	 * two-argument call rescans.
	 */
	boolean isCallFromPullToRefresh = false;

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode,
					   boolean callFromPullToRefresh) {
		this.isCallFromPullToRefresh = callFromPullToRefresh;
		return super.gotoDir(path, mode, callFromPullToRefresh);
	}

	/**
	 * Type of the list now in result; removeList and onCutDone pick cache entries by it, and
	 * getTabStr uses it as the row index into columnTypes.
	 */
	public int curKey = DocDataProvider.type_all;

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		// An empty or null path skips loading and returns the current result size, or -1 if no
		// list is loaded.
		if (!TextUtils.isEmpty(path)) {
			int type = Integer.parseInt(path);
			curKey = type;

			if (isCallFromPullToRefresh) {
				filterFile(type);
				return result != null ? result.size() : -1;
			}

			// On a cache miss the type is scanned and the new list stored, so later visits reuse
			// it.
			if (MyDocStaticFile.getDocMap() != null) {
				result = MyDocStaticFile.getDocMap().get(type);
				if (result == null) {
					filterFile(type);
				}
				return result != null ? result.size() : -1;
			} else {
				filterFile(type);
			}
		}
		return result != null ? result.size() : -1;
	}

	/**
	 * An unknown type leaves result unchanged but still stores it under that type. Any scan
	 * failure is logged and keeps the previous result.
	 */
	public void filterFile(int type) {
		try {
			switch (type) {
				case DocDataProvider.type_all:
					result = SDCardScanner.getSearchResultForType(
							FileOperator.doc_extend_name, this);
					break;

				case DocDataProvider.type_doc:
					result = SDCardScanner.searchDocDocFile();
					break;

				case DocDataProvider.type_xls:
					result = SDCardScanner.searchDocXls();
					break;

				case DocDataProvider.type_ppt:
					result = SDCardScanner.searchDocPpt();
					break;

				case DocDataProvider.type_pdf:
					result = SDCardScanner.searchDocPdf();
					break;

				case DocDataProvider.type_other:
					result = SDCardScanner.searchDocOther();
					break;
			}
			MyDocStaticFile.getDocMap().put(type, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getTabStr() {
		return getLister().getString(
				DocDataProvider.columnTypes[curKey][0]);
	}

	@Override
	public void onOperationDone(int operation) {
		// Only operation code 2 goes on to prune the cache. Selected indices at or above result's
		// size are skipped: with a result of size 3 and selection {1, 5}, only result.get(1) is
		// removed.
		if (operation != 2) {
			return;
		}

		SparseArray<List<FeLogicFile>> docMap = MyDocStaticFile.getDocMap();
		if (docMap == null || result == null) {
			return;
		}
		if (result == null) {
			return;
		}

		Set<Integer> selectedIdsTemp = getMulResult();
		if (selectedIdsTemp == null || selectedIdsTemp.size() == 0) {
			return;
		}

		List<FeLogicFile> removeFiles = new ArrayList<FeLogicFile>();
		int size = result.size();
		for (Integer i : selectedIdsTemp) {
			if (size > i) {
				removeFiles.add(result.get(i));
			}
		}

		removeList(removeFiles);
	}

	public void removeList(List<FeLogicFile> removeFiles) {
		SparseArray<List<FeLogicFile>> docMap = MyDocStaticFile.getDocMap();
		if (docMap == null) {
			return;
		}
		// With the all list current, it is edited in place and every per-type list is dropped;
		// otherwise the current type's list is edited and the all list dropped. Dropped entries
		// are rebuilt by a scan on their next gotoDir; matching follows List.removeAll, which
		// compares with equals.
		switch (curKey) {
			case DocDataProvider.type_all:
				if (docMap.get(DocDataProvider.type_all) != null) {
					docMap.get(DocDataProvider.type_all).removeAll(removeFiles);
				}
				docMap.remove(DocDataProvider.type_doc);
				docMap.remove(DocDataProvider.type_ppt);
				docMap.remove(DocDataProvider.type_xls);
				docMap.remove(DocDataProvider.type_other);
				docMap.remove(DocDataProvider.type_pdf);
				break;
			default:
				docMap.remove(DocDataProvider.type_all);
				List<FeLogicFile> other = docMap.get(curKey);
				if (other != null) {
					other.removeAll(removeFiles);
				}
		}
	}

	/**
	 * Needs docMap and both files non-null. The old entry is replaced by a new FeLogicFile for
	 * newFile's path, appended at the list end rather than its old position; cache entries are
	 * dropped as in removeList, and SDCardScanner.updateFile gets the old and new parent
	 * directories.
	 */
	public void onCutDone(FeLogicFile mFile, File newFile) {
		SparseArray<List<FeLogicFile>> docMap = MyDocStaticFile.getDocMap();
		if (docMap == null) {
			return;
		}
		if (mFile == null) {
			return;
		}
		if (newFile == null) {
			return;
		}
		switch (curKey) {
			case DocDataProvider.type_all:
				List<FeLogicFile> all = docMap.get(DocDataProvider.type_all);
				if (all != null) {
					int posi = all.indexOf(mFile);
					if (posi > -1) {
						all.remove(posi);
						all.add(FeLogicFileFactory.getFeLogicFile(newFile.getPath()));
					}
				}
				docMap.remove(DocDataProvider.type_doc);
				docMap.remove(DocDataProvider.type_ppt);
				docMap.remove(DocDataProvider.type_xls);
				docMap.remove(DocDataProvider.type_other);
				docMap.remove(DocDataProvider.type_pdf);
				File oldFile = new File(mFile.getPath());
				SDCardScanner.updateFile(oldFile.getParent(),
						newFile.getParent());
				break;
			default:
				docMap.remove(DocDataProvider.type_all);

				List<FeLogicFile> other = docMap.get(curKey);
				if (other != null) {
					int posi = other.indexOf(mFile);
					if (posi > -1) {
						other.remove(posi);
						other.add(FeLogicFileFactory.getFeLogicFile(newFile.getPath()));
					}
				}

				File oldFile2 = new File(mFile.getPath());
				SDCardScanner.updateFile(oldFile2.getParent(),
						newFile.getParent());
		}
	}

	/**
	 * Clearing the whole map makes every category rescan on its next visit.
	 */
	public static void onShredderDone() {
		SparseArray<List<FeLogicFile>> docMap = MyDocStaticFile.getDocMap();
		if (docMap == null) {
			return;
		}
		docMap.clear();
	}

	/**
	 * Moved files leave the cached lists by the same rules as deleted ones.
	 */
	public void onMoveOutDone(List<FeLogicFile> fileList) {
		if (MyDocStaticFile.getDocMap() == null || fileList == null) {
			return;
		}
		removeList(fileList);
	}
}

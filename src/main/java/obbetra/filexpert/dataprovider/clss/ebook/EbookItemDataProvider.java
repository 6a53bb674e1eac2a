/*
 * Lists the ebook files of one group and caches each group's scan in a shared map keyed by type
 * code. Entering a path parses it as a type code and reuses a cached list unless the refresh flag
 * is set, in which case the storage scan runs again. The three-argument gotoDir stores that flag,
 * and the two-argument one reads it until it is set again. Deletes, cuts, moves out and shredding
 * edit the cached lists or drop them, so affected groups are rescanned on next entry.
 */
package obbetra.filexpert.dataprovider.clss.ebook;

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

public class EbookItemDataProvider extends MyDocFsDataProvider {
	boolean isCallFromPullToRefresh = false;
	/**
	 * Type code of the open group; getTabStr uses it as a row index into the group table, and
	 * removeList and onCutDone use it as the map key.
	 */
	public int curKey = EbookDataProvider.type_all;

	public EbookItemDataProvider(LegacyPageData<?> pd, DataViewProvider dvp) {
		super(pd, dvp, R.string.search_ebook);
		init();
	}

	private void init() {
		setFormats(FileOperator.ebook_extend_name);
		setToolbarClient(new FileOperateToolbarClient(this, false));
	}

	@Override
	public int getHandleMode() {
		return Mode.CLASS_EBOOK_ITEM_MODE;
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode, boolean isCallFromPullToRefresh) {
		this.isCallFromPullToRefresh = isCallFromPullToRefresh;
		return super.gotoDir(path, mode, isCallFromPullToRefresh);
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		if (!TextUtils.isEmpty(path)) {
			// A non-numeric path throws NumberFormatException, which is not caught here.
			int type = Integer.parseInt(path);
			curKey = type;
			// Refresh skips the cache, rescans and overwrites this type's map entry.
			if (isCallFromPullToRefresh) {
				filterFile(type);
				return result != null ? result.size() : -1;
			} else if (MyDocStaticFile.getEbookMap() != null) {
				// A cached list is used as is; a missing entry triggers a scan that also fills the
				// cache. The size is returned, or -1 when no list was produced.
				result = MyDocStaticFile.getEbookMap().get(type);
				if (result == null) {
					filterFile(type);
				}
				return result != null ? result.size() : -1;
			} else {
				// With no map, the put in filterFile throws NullPointerException, which is only
				// logged, so result is set but nothing is cached.
				filterFile(type);
			}
		}
		return result != null ? result.size() : -1;
	}

	public void filterFile(int type) {
		try {
			// type_all searches by the whole ebook extension list; each other type calls its own
			// scanner method.
			switch (type) {// 根据不同type筛选
			case EbookDataProvider.type_all:
				result = SDCardScanner.getSearchResultForType(FileOperator.ebook_extend_name, this);
				break;
			case EbookDataProvider.type_txt:
				result = SDCardScanner.searchEbookTxt();
				break;
			case EbookDataProvider.type_chm:
				result = SDCardScanner.searchEbookChm();
				break;
			case EbookDataProvider.type_pdf:
				result = SDCardScanner.searchEbookPdf();
				break;
			case EbookDataProvider.type_ebk2:
				result = SDCardScanner.searchEbookEbk2();
				break;
			case EbookDataProvider.type_epub:
				result = SDCardScanner.searchEbookEpub();
				break;
			case EbookDataProvider.type_pdb:
				result = SDCardScanner.searchEbookPdb();
				break;
			case EbookDataProvider.type_umd:
				result = SDCardScanner.searchEbookUmd();
				break;
			case EbookDataProvider.type_other:
				result = SDCardScanner.searchEbookOther();
				break;
			default:
				break;
			}
			// Stored even when null or when the type matched no case, in which case the earlier
			// result is stored under this type.
			MyDocStaticFile.getEbookMap().put(type, result);
		} catch (Exception e) {
			// Any exception is only logged, and result keeps whatever was last assigned to it.
			e.printStackTrace();
		}
	}

	public String getTabStr() {
		return getLister().getString(EbookDataProvider.columnTypes[curKey][0]);
	}

	@Override
	public void onOperationDone(int op) {
		// Only operation code 2 edits the cache: the selected positions that fall inside result
		// are collected and removed through removeList.
		if (op == 2) {
			if (MyDocStaticFile.getEbookMap() == null) {
				return;
			}
			if (result == null || result == null) {
				return;
			}
			Set<Integer> selectIndex = getMulResult();
			if (selectIndex == null || selectIndex.size() == 0) {
				return;
			}
			List<FeLogicFile> removeFiles = new ArrayList<FeLogicFile>();
			int size = result.size();
			for (int i : selectIndex) {
				// Selected indexes at or past the end of the list are skipped.
				if (size > i) {
					removeFiles.add(result.get(i));
				}
			}
			removeList(removeFiles);
		}
	}

	/**
	 * In the all group, files leave the all list and every per-type entry is dropped. In a single
	 * group, the all entry is dropped and the files leave that group's list. gotoDir rebuilds
	 * dropped entries by scanning.
	 */
	public void removeList(List<FeLogicFile> removeFiles) {
		SparseArray<List<FeLogicFile>> map = MyDocStaticFile.getEbookMap();
		if (map == null) {
			return;
		}
		switch (curKey) {
		case EbookDataProvider.type_all:
			if (map.get(EbookDataProvider.type_all) != null) {
				map.get(EbookDataProvider.type_all).removeAll(removeFiles);
			}
			// 以下几组之间有重叠，将其全部置空（有可能已经为空），下次进入时自动算
			map.remove(EbookDataProvider.type_chm);
			map.remove(EbookDataProvider.type_ebk2);
			map.remove(EbookDataProvider.type_epub);
			map.remove(EbookDataProvider.type_other);
			map.remove(EbookDataProvider.type_pdb);
			map.remove(EbookDataProvider.type_pdf);
			map.remove(EbookDataProvider.type_txt);
			map.remove(EbookDataProvider.type_umd);
			break;
		default:
			map.remove(EbookDataProvider.type_all);
			List<FeLogicFile> other = map.get(curKey);
			if (other != null) {
				other.removeAll(removeFiles);// 移除当前分组的子项
			}
			break;
		}
	}

	/**
	 * Follows the same split as removeList, but swaps the moved file's entry for a new logical
	 * file at f's path, appended at the list's end. It then passes the old and new parent
	 * directories to SDCardScanner.updateFile. It does nothing if map, mFile or f is null.
	 */
	public void onCutDone(FeLogicFile mFile, File f) {
		SparseArray<List<FeLogicFile>> map = MyDocStaticFile.getEbookMap();
		if (map != null && mFile != null && f != null) {
			switch (curKey) {
			case EbookDataProvider.type_all: {
				List<FeLogicFile> all = map.get(EbookDataProvider.type_all);
				if (all != null) {
					// indexOf relies on FeLogicFile equality; when the file isn't found the list
					// is left unchanged.
					int posi = all.indexOf(mFile);
					if (posi > -1) {
						all.remove(posi);
						all.add(FeLogicFileFactory.getFeLogicFile(f.getPath()));
					}
				}
				// 以下几组之间有重叠，将其全部置空（有可能已经为空），下次进入时自动算
				map.remove(EbookDataProvider.type_chm);
				map.remove(EbookDataProvider.type_ebk2);
				map.remove(EbookDataProvider.type_epub);
				map.remove(EbookDataProvider.type_other);
				map.remove(EbookDataProvider.type_pdb);
				map.remove(EbookDataProvider.type_pdf);
				map.remove(EbookDataProvider.type_txt);
				map.remove(EbookDataProvider.type_umd);

				File file = new File(mFile.getPath());
				SDCardScanner.updateFile(file.getParent(), f.getParent());
			}
				break;
			default:// 电子文档的其它情况
			{
				map.remove(EbookDataProvider.type_all);
				List<FeLogicFile> other = map.get(curKey);
				if (other != null) {
					int posi = other.indexOf(mFile);
					if (posi > -1) {
						other.remove(posi);
						other.add(FeLogicFileFactory.getFeLogicFile(f.getPath()));
					}
				}
				File file = new File(mFile.getPath());
				SDCardScanner.updateFile(file.getParent(), f.getParent());
			}
				break;
			}
		}

	}

	/**
	 * Static, and clears every group, so each is rescanned on its next entry.
	 */
	public static void onShredderDone() {
		SparseArray<List<FeLogicFile>> map = MyDocStaticFile.getEbookMap();
		if (map != null) {
			map.clear();
		}
	}

	/**
	 * Moved-out files are dropped from the cache just as deleted ones are.
	 */
	public void onMoveOutDone(List<FeLogicFile> fileList) {
		if (MyDocStaticFile.getEbookMap() == null || fileList == null) {
			return;
		}
		removeList(fileList);
	}

}

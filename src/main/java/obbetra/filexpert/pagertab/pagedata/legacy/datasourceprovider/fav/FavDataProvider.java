/*
 * Shows the bookmarks kept by FeBookmarkMgr as a page, reading each name and path from that
 * manager by index instead of keeping a local copy. Entries become FeLogicFile objects on demand
 * from their bookmarked paths. A click enters type 1 targets through the page data, using the
 * handle mode of the target's own provider, and hands anything else to FileOperator. Selections
 * and paste data are exposed as File objects built from those paths. removeSelected deletes the
 * selected bookmarks, and a private thread class can write the bookmark count and total size into
 * settings.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.fav;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.bookmark.Bookmark;
import obbetra.filexpert.bookmark.FeBookmarkMgr;
import obbetra.filexpert.pagertab.client.toolbar.DefaultLegacyToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileFactory;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;

public class FavDataProvider extends LegacyDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider {
	public FavDataProvider(LegacyPageData pageData,
						   DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		init();
	}

	private void init() {
		setToolbarClient(new FavToolbarclient(this));
	}


	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		// Nothing is loaded here: path and mode are ignored, and the page size is the current
		// bookmark count.
		return FeBookmarkMgr.getCount();
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	/**
	 * Left empty, so rows keep whatever order FeBookmarkMgr gives and positions stay equal to
	 * bookmark indices.
	 */
	@Override
	public void sortResultIfNeeded() {

	}

	@Override
	public int getHandleMode() {
		return 2;
	}

	@Override
	public List<String> getContentsNames() {
		return FeBookmarkMgr.list();
	}

	@Override
	public String getName(int index) {
		return FeBookmarkMgr.getBookmark(index).getName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		FavLongClickListener.showMenu(getLister(), mPageData, position);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		FeLogicFile file = getWritableLogicFile(position);
		// The handle mode comes from the provider attached to the bookmarked target, so a folder
		// opens with its own source's handling rather than this page's mode 2.
		int mode = file.getAttachedDataProvider().getHandleMode();
		if (file.getType() == 1) {
			mPageData.gotoDirGeneric(file.getPath(),
					DIR_ENTER_MODE.FORWARD, mode);
		} else {
			FileOperator.perform_file_operation(
					getWritableLogicFile(position), getLister());
		}
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
	}

	@Override
	public void onProviderCreated() {
		super.onProviderCreated();
	}

	@Override
	public boolean isSingleInstance() {
		return true;
	}

	@Override
	public String getPath(int index) {
		return FeBookmarkMgr.getBookmark(index).getPath();
	}

	@Override
	public String getPath(String name) {
		return null;
	}

	@Override
	public String getListingPath() {
		return null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		// Builds a fresh logic file from any path; it does not check that the path is bookmarked.
		return FeLogicFileFactory.getFeLogicFile(path);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		String str = getPath(index);

		return FeLogicFileFactory.getFeLogicFile(str);
	}

	/**
	 * Accepts Bookmark objects and the File objects produced by getSelectedDataSnapshot and
	 * getSinglePasteDataCopy; any other type yields null.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		FeLogicFile feLogicFile;

		if (obj instanceof Bookmark) {
			Bookmark data = (Bookmark) obj;
			feLogicFile = FeLogicFileFactory.getFeLogicFile(data.getPath());
		}
		else if (obj instanceof File) {
			File data = (File) obj;
			feLogicFile = FeLogicFileFactory.getFeLogicFile(data.getPath());
		}
		else {
			feLogicFile = null;
		}

		return feLogicFile;
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Each selected position becomes a File built from its bookmark path; positions with the
		// same path collapse into one element of the HashSet.
		Set<Integer> sets = getMulResult();
		Set<Object> result = new HashSet<Object>();
		for (Integer i : sets) {
			result.add(new File(FeBookmarkMgr.getPath(i.intValue())));
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		// Returns a new File on every call, built from the bookmark path at that index.
		return new File(getPath(index));
	}


	/**
	 * Toolbar client that swaps in the bookmark selection toolbar id and takes everything else
	 * from DefaultLegacyToolbarClient.
	 */
	private static class FavToolbarclient extends DefaultLegacyToolbarClient {

		public FavToolbarclient(LegacyDataProviderBase provider) {
			super(provider);
		}

		@Override
		public int getSelectToolbarId() {
			return R.id.toolbar_bookmark;
		}
	}

	/**
	 * Background job that writes the bookmark count and the combined size of all bookmark targets
	 * into settings.
	 */
	private class computFilesSize extends Thread {
		/**
		 * Adds computeFileSize for each bookmark in turn; a single -1 result stops the loop and
		 * makes the whole total -1. Example: targets of 100 and 250 bytes give 350.
		 */
		private long computeFilesSize(List<Bookmark> mBookmarks) {
			long size = 0;
			for (int i = 0; i < mBookmarks.size(); i++) {
				FeLogicFile file = FeLogicFileFactory.getFeLogicFile(mBookmarks
						.get(i).getPath());
				long fileSize = computeFileSize(file);
				if (fileSize < 0) {
					return -1;
				}
				size += fileSize;
			}
			return size;
		}

		/**
		 * 得到整个文件夹文件的大小
		 */
		private long computeFileSize(FeLogicFile file) {
			// Recurses into non-type-0 entries, and a null listing counts as 0. An exception makes
			// that folder report -1, which the parent passes up as -1 instead of adding it in.
			long size = 0;
			if (file.getType() == 0) {
				return file.length();
			} else {
				try {
					FeLogicFile[] items = file.listFiles();
					if (items == null) {
						return 0;
					} else {
						for (int index = 0; index < items.length; index++) {
							if (items[index].getType() == 0) {
								size += items[index].length();
							} else {
								long subSize = computeFileSize(items[index]);
								if (subSize < 0) {
									return -1;
								}
								size += subSize;
							}
						}
					}
				} catch (Exception e) {
					return -1;
				}
			}
			return size;
		}

		@Override
		public void run() {
			FileExpertSettings mSetting = FileLister.getInstance().mSettings;
			List<Bookmark> mBookmarks = FeBookmarkMgr.listBookmark();
			// The count is written before the possibly long size walk; the size written afterwards
			// is -1 if any bookmark failed.
			mSetting.setFavFileCount(mBookmarks.size());
			long favSize = computeFilesSize(mBookmarks);
			mSetting.setFavFileSize(favSize);

		}

	}

	/**
	 * Bookmark objects are gathered for all selected positions before anything is removed, so each
	 * lookup uses the positions as they stood at selection. A null or empty selection returns
	 * early, and indices that give no bookmark are skipped.
	 */
	public void removeSelected() {
		Set<Integer> indexs = getMulResult();
		if (indexs == null || indexs.isEmpty())
			return;
		List<Bookmark> bms = new ArrayList<Bookmark>(indexs.size());
		Iterator<Integer> ite = indexs.iterator();
		while (ite.hasNext()) {
			Bookmark fb = FeBookmarkMgr.getBookmark(ite.next().intValue());
			if (fb != null) {
				bms.add(fb);
			}
		}
		FeBookmarkMgr.remove(bms);
	}
}

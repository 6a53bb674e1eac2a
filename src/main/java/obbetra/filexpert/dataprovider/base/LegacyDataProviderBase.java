/*
 * Base for list-page providers: it links itself to a page's data and view provider, keeps the
 * multi-selection as a set of list positions, and reads sort and order modes per page type from
 * settings to build file comparators. Search and toolbar calls go to optional clients set after
 * construction, and fall back to null, false, 0 or nothing when no client is set. Subclasses
 * supply names, click handling and the handle mode, while the page data receives selection, copy,
 * search-finish and refresh notices. Pull-to-refresh runs a background task that posts the page
 * refresh to the UI thread, and drag-and-drop deletion swaps a delete view in for the control bar.
 */
package obbetra.filexpert.dataprovider.base;

import android.os.Build;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;
import com.valvolio.java.task.FeAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.ArrayAdapter;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeDragDropListener;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDragDropListener;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.app.AppDataProvider;
import obbetra.filexpert.dataprovider.clss.downloader.FileDownloaderProvider;
import obbetra.filexpert.dataprovider.search.AppSearchResultDataProvider;
import obbetra.filexpert.dataprovider.tag.TagDataProvider;
import obbetra.filexpert.pagertab.client.search.SearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.ToolbarClient;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.SysInfo;

public abstract class LegacyDataProviderBase implements FeDataProvider {
	public FileLister mLister;
	public LegacyPageData<?> mPageData;
	private String mCurrentPath;
	private int mPos;
	private int sortMode;
	private int orderMode;
	private LegacyDataViewProviderBase mViewProvider;
	private SearchClient<?> mSearchClient;
	private ToolbarClient mToolbarClient;
    private View.OnDragListener dragDropListener;

	/**
	 * Holds the selected list positions; as a set, checking a row twice keeps one entry. Positions
	 * may include the leading-row offsets that selectAll adds.
	 */
	private Set<Integer> mulResult = new HashSet<Integer>();

	/**
	 * Runs the no-argument constructor first, so sort and order modes and the blacklist are loaded
	 * before the view provider is linked back to this provider and to the page data. The drag
	 * listener is only built on Honeycomb or later; below that it stays null and showDeleteView
	 * does nothing.
	 */
	public LegacyDataProviderBase(LegacyPageData<?> pd, LegacyDataViewProviderBase vp) {
		this();
		mLister = pd.getLister();
		mViewProvider = vp;
		vp.setDataSource(this);
		vp.mPageData = pd;
		mPageData = pd;
        if(SysInfo.getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB){
		    initDragDropIfNeeded();
        }
	}

    /**
     * Builds the drop listener only when the view provider also implements FeDragDropListener.
     */
    private void initDragDropIfNeeded() {
        if(getViewProvider() instanceof FeDragDropListener){
            dragDropListener = new FeLogicFileDragDropListener(this);
        }
    }

	public View.OnDragListener getDragDropListener() {
		return dragDropListener;
	}

	/**
	 * Sets nothing: sort and order modes stay 0, the blacklist stays empty, and the lister, page
	 * data and view provider stay null, so methods that use them need the subclass to set them up.
	 */
	protected LegacyDataProviderBase(String path) {

	}

	public void setSearchClient(SearchClient<?> searchClient) {
		mSearchClient = searchClient;
	}

	public void setToolbarClient(ToolbarClient toolbarClient) {
		mToolbarClient = toolbarClient;
	}

	/**
	 * getHandleMode is called here, before any subclass field initializers run, so overrides must
	 * not read subclass instance fields. Only the settings for that page type are read.
	 */
	public LegacyDataProviderBase() {
		int pageType = getHandleMode();
		sortMode = FeApp.getSettings().getSortMode(pageType);
		orderMode = FeApp.getSettings().getOrderMode(pageType);
		getBlacklist();
	}

	@Override
	public void onProviderExit() {
	}

	public FileLister getLister() {
		return mLister;
	}

	@Override
	public void sortResultIfNeeded() {
	}

	@Override
	public DataViewProvider getViewProvider() {
		return mViewProvider;
	}

	/**
	 * Checking a row also stores the page's current visible position in the page data; unchecking
	 * only removes the row. Both cases notify the page data afterwards.
	 */
	public void setChecked(int position, boolean checked) {
		if (checked) {
			mulResult.add(position);
			mPageData.setPos(mPageData.getVisiablePosition());
		} else {
			mulResult.remove(position);
		}
		mPageData.onSetchecked();
	}

	public Set<Integer> getMulResult() {
		return mulResult;
	}

	public boolean isChecked(int position) {
		return mulResult.contains(position);
	}

	/**
	 * Rebuilds the selection from an empty set and shifts positions by the leading rows of the
	 * page data's current provider, which need not be this object.
	 */
	@Override
	public void selectAll() {
		mulResult.clear();
		int count = getDataCount();
		if (count > 0) {
			int offset = 0;
			// App listings start at position 2 unless the distribution-channel check or the
			// remove-ad setting applies, which gives 0; app search results keep offset 0.
			if (mPageData.getCurrentProvider() instanceof AppDataProvider
					&& !(mPageData.getCurrentProvider() instanceof AppSearchResultDataProvider)) {
				if (FeUpdater.isDisChannelGoapkandTstore()
						|| FeApp.getSettings().isRemoveAd()) {
					offset = 0;
				} else {
					offset = 2;
				}
			} else if (mPageData.getCurrentProvider() instanceof FileDownloaderProvider) {
				FileDownloaderProvider fileDownload = (FileDownloaderProvider) mPageData
						.getCurrentProvider();
				// Example: count 5 with 2 unfinished downloads runs i from 1 to 6 and skips 3, so
				// the set is {1, 2, 4, 5, 6}.
				offset = 1;
				for (int i = offset; i < count + 2; i++) {
					if (i != fileDownload.getUnFinishedDownloads().size() + 1) {
						mulResult.add(i);
					}
				}
				// Returns early, so neither the tag offset nor the plain loop below applies to
				// download pages.
				return;
			}
			// Tag pages start after their fixed items; other providers keep the offset chosen
			// above. For example, offset 2 with count 3 selects {2, 3, 4}.
			if(mPageData.getCurrentProvider() instanceof TagDataProvider)
				offset = TagDataProvider.NumOfFixedItem;
			for (int i = offset; i <offset + count; i++) {
				mulResult.add(i);
			}
		}
	}

	@Override
	public void deselectAll() {
		// The selection is cleared before the page callback, and an exception from that callback
		// is only printed, so the set is empty even when the page update fails.
		mulResult.clear();
		try {
			mPageData.onDeselectAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the count reported by the view provider, not the size of the names list.
	 */
	public int getDataCount() {
		return mViewProvider.getCount();
	}

	public abstract String getName(int position);

	/**
	 * Adds five fixed lower-case paths under external storage on each call. The set ignores
	 * duplicates, so repeated calls return the same contents. Its field is initialized before any
	 * constructor body runs, so it already exists when the constructor calls this.
	 */
	@Override
	public HashSet<String> getBlacklist() {
		blackList.add(Environment.getExternalStorageDirectory().getPath()
				+ "/lost.dir");
		blackList.add(Environment.getExternalStorageDirectory().getPath()
				+ "/android");
		blackList.add(Environment.getExternalStorageDirectory().getPath()
				+ "/brut.googlemaps");
		blackList.add(Environment.getExternalStorageDirectory().getPath()
				+ "/navione");
		blackList.add(Environment.getExternalStorageDirectory().getPath()
				+ "/picstore");
		return blackList;
	}

	@Override
	public void onSettingsChanged() {
		// The view provider is told first, and then the sort and order modes are reloaded for this
		// page type, so comparators built afterwards use the new modes.
		int pageType = getHandleMode();
		mViewProvider.onSettingsChanged();
		sortMode = FeApp.getSettings().getSortMode(pageType);
		orderMode = FeApp.getSettings().getOrderMode(pageType);
	}

	@Override
	public void onOperationDone(int mode) {
	}

	@Override
	public String getWaitMessage() {
		return getLister().getString(R.string.open_dir_wait_msg);
	}

	public int getSortMode() {
		return sortMode;
	}

	public int getOrderMode() {
		return orderMode;
	}

	/**
	 * Chooses by sort-mode resource id, and any mode that matches none of them falls back to name
	 * order. The order mode is not applied here; ReverseComparator can wrap the result.
	 */
	public Comparator<FeLogicFile> getFeLogicFileComparator() {
		return getSortMode() == R.string.sort_by_name ? new FeLogicFileStringComparator() : getSortMode() == R.string.sort_by_type ? new FeLogicFileTypeComparator() : getSortMode() == R.string.sort_by_last_modify ? new FeLogicFileLastModifiedComparator() : getSortMode() == R.string.sort_by_size ? new FeLogicFileSizeComparator() : new FeLogicFileStringComparator();
	}

	/**
	 * Nulls sort first (a null left side gives -1 even when both are null), then folders before
	 * files, then names compared case-insensitively.
	 */
	public class FeLogicFileStringComparator implements Comparator<FeLogicFile> {
		@Override
		public int compare(FeLogicFile lhs, FeLogicFile rhs) {
			if (lhs == null)
				return -1;
			if (rhs == null)
				return 1;
			if (lhs.getType() == FeLogicFile.TYPE_FILE && rhs.getType() == FeLogicFile.TYPE_DIR) {
				return 1;
			} else if (lhs.getType() == FeLogicFile.TYPE_DIR && rhs.getType() == FeLogicFile.TYPE_FILE) {
				return -1;
			}
			return (lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase()));
		}
	}

	/**
	 * A null on either side gives -1. Different types sort by rtype - ltype, so the higher type
	 * value comes first: ltype 0 against rtype 1 returns 1 and places the left item after. Equal
	 * types of 0 compare by extension; other equal types compare by lower-cased name.
	 */
	protected class FeLogicFileTypeComparator implements Comparator<FeLogicFile> {
		@Override
		public int compare(FeLogicFile lhs, FeLogicFile rhs) {
			if (lhs == null || rhs == null)
				return -1;
			int ltype = lhs.getType();
			int rtype = rhs.getType();
			if (rtype == ltype) {
				return rtype == 0 ? (FileOperator.getExtendFileName(lhs
						.getName()).compareTo(FileOperator
						.getExtendFileName(rhs.getName()))) : lhs.getName()
						.toLowerCase().compareTo(rhs.getName().toLowerCase());
			} else {
				return rtype - ltype;
			}
		}
	}

	/**
	 * Has no null check. Folders come before files; otherwise shorter lengths come first, and only
	 * -1, 0 or 1 is returned, so subtracting longs is never needed.
	 */
	protected class FeLogicFileSizeComparator implements Comparator<FeLogicFile> {
		@Override
		public int compare(FeLogicFile lhs, FeLogicFile rhs) {
			if (lhs.getType() == FeLogicFile.TYPE_DIR
					&& rhs.getType() == FeLogicFile.TYPE_FILE) {
				return -1;
			} else if (lhs.getType() == FeLogicFile.TYPE_FILE
					&& rhs.getType() == FeLogicFile.TYPE_DIR) {
				return 1;
			} else {
				long llength = lhs.length();
				long rlength = rhs.length();
				if (llength == rlength)
					return 0;
				else if (llength > rlength)
					return 1;
				return -1;
			}
		}
	}

	/**
	 * A null on either side gives -1. Folders come before files; otherwise the oldest modification
	 * time comes first, compared through Date on the millisecond values.
	 */
	protected class FeLogicFileLastModifiedComparator implements
			Comparator<FeLogicFile> {

		@Override
		public int compare(FeLogicFile lhs, FeLogicFile rhs) {
			if (lhs == null || rhs == null)
				return -1;
			if (lhs.getType() == FeLogicFile.TYPE_DIR
					&& rhs.getType() == FeLogicFile.TYPE_FILE) {
				return -1;
			} else if (lhs.getType() == FeLogicFile.TYPE_FILE
					&& rhs.getType() == FeLogicFile.TYPE_DIR) {
				return 1;
			} else {
				long ldate = lhs.lastModified();
				long rdate = rhs.lastModified();
				Date ldt = new Date(ldate);
				Date rdt = new Date(rdate);
				return ldt.compareTo(rdt);
			}
		}

	}

	/**
	 * Inverts the order given by the wrapped comparator.
	 */
	public class ReverseComparator implements Comparator<FeLogicFile>,
			Serializable {
		private static final long serialVersionUID = -6988984294983986941L;
		private Comparator<FeLogicFile> com;

		public ReverseComparator(Comparator<FeLogicFile> mComparator) {
			super();
			this.com = mComparator;
		}

		@Override
		public int compare(FeLogicFile lhs, FeLogicFile rhs) {
			// OR-ing re with re >>> 1 keeps it nonzero with the same sign and never yields
			// Integer.MIN_VALUE, so the negation cannot overflow: 2 gives -(1|2) = -3, -1 gives 1,
			// and Integer.MIN_VALUE gives 1073741824.
			int re = com.compare(lhs, rhs);
			// flip the sign of the wrapped result
			return -(re >>> 1 | re);
		}

	}

	/**
	 * Replaces the adapter contents with the current names; a null list leaves the adapter empty.
	 */
	public void fillViewData(ArrayAdapter<String> dataView) {
		dataView.clear();
		List<String> list = getContentsNames();
		if (null != list) {
			for (String name : list) {
				dataView.add(name);
			}
		}
	}

	/**
	 * Drops an entry of the shown listing on the UI thread, where the page's adapter reads that list, and refills the
	 * adapter's names with it: a delete's worker thread changing the list under a layout made it read past the list.
	 */
	protected void removeShown(final List<?> list, final Object entry) {
		mLister.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The entry is removed before the refill so that the adapter is rebuilt from the
				// list without it.
				list.remove(entry);
				fillViewData(mPageData.mFileAdapter);
			}
		});
	}

	/**
	 * Prunes missing files in place through the iterator, so the list passed in must support
	 * removal.
	 */
	public void checkIfFileExist(List<FeLogicFile> files) {
		Iterator<FeLogicFile> it = files.iterator();
		while (it.hasNext()) {
			if (!it.next().exists()) {
				it.remove();
			}
		}
	}

	private HashSet<String> blackList = new HashSet<String>();

	@Override
	public abstract List<String> getContentsNames();

	public abstract void onItemClick(AdapterView<?> gridView, View convertView,
								int position, long id);

	public abstract boolean onItemLongClick(AdapterView<?> gridView,
									View convertView, int position, long id);

	/**
	 * Saved list position; it is only stored and returned here.
	 */
	public void setPos(int i) {
		mPos = i;
	}

	public int getPos() {
		return mPos;
	}

	@Override
	public void setCurrentPath(String path) {
		mCurrentPath = path;
	}

	@Override
	public String getCurrentPath() {
		return mCurrentPath;
	}

	public int getListMode() {
		return FeApp.getSettings().getFeViewMode();
	}

	/**
	 * Returns null when no search client is set; the search calls below do nothing in that case.
	 */
	@Override
	public List getSearchResults() {
		return mSearchClient != null ? mSearchClient.getSearchResults() : null;
	}

	@Override
	public void performSearch(String path, FeAsyncTask searchTask) {
		if (mSearchClient != null) {
			mSearchClient.performSearch(path, searchTask);
		}
	}

	@Override
	public void onSearchCancel() {

	}

	/**
	 * Switches the page to the search-result listing, with "search" passed as the path.
	 */
	@Override
	public void onSearchFinish() {
		mPageData.gotoDirGeneric("search", Mode.SEARCH_RESULT_MODE);
	}

	@Override
	public void cleanResult() {
		if (mSearchClient != null) {
			mSearchClient.cleanResult();
		}
	}

	@Override
	public boolean backProcess() {
		return false;
	}

	@Override
	public FeAsyncTask<?, ?, ?> start(String path) {
		return mSearchClient != null ? mSearchClient.start(path) : null;
	}

	@Override
	public void startSearchIfPossibile() {
		if (mSearchClient != null) {
			mSearchClient.startSearchIfPossibile();
		}
	}

	@Override
	public boolean backProcessSearch() {
		return mSearchClient != null ? mSearchClient.backProcessSearch() : false;
	}

	/**
	 * Each toolbar id getter returns 0 when no toolbar client is set.
	 */
	@Override
	public int getDefaultToolbarId() {
		return mToolbarClient != null ? mToolbarClient.getDefaultToolbarId(): 0;
	}

	@Override
	public int getSelectedToolbarId() {
		return mToolbarClient != null ? mToolbarClient.getSelectedToolbarId() : 0;
	}

	@Override
	public int getAllSelectedToolbarId() {
		return mToolbarClient != null ? mToolbarClient.getAllSelectedToolbarId() : 0;
	}

	@Override
	public int getPasteToolbarId() {
		return mToolbarClient != null ? mToolbarClient.getPasteToolbarId() : 0;
	}

	@Override
	public int getCurrentToolbarId() {
		return mToolbarClient != null ? mToolbarClient.getCurrentToolbarId() : 0;
	}

	@Override
	public void onCopySucceeded() {
		mPageData.onCopySucceeded();
	}

	/**
	 * Toolbar item clicks go to the toolbar client and are ignored when none is set.
	 */
	@Override
	public void onItemClick(int id) {
		if (mToolbarClient != null) {
			mToolbarClient.onItemClick(id);
		}
	}

	/**
	 * The pull-to-refresh flag is ignored, both here and in isNeedBackgroudRunning below; each
	 * call defers to the overload without it.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode, boolean callFromPullToRefresh) {
		return gotoDir(path, mode);
	}

	@Override
	public boolean isNeedBackgroudRunning(boolean callFromPullToRefresh) {
		return isNeedBackgroudRunning();
	}


	/**
	 * onStart stamps the last-updated label with the current date and time, doWork posts the page
	 * refresh to the UI thread, and onEnd closes the pull indicator.
	 */
	public void onRefresh(final PullToRefreshBase<?> refreshView) {
		BackgroudTask prTask = new BackgroudTask(new BackgroudCallbacks() {

			@Override
			public void onStart(BackgroudTask task) {
				String label = DateUtils.formatDateTime(getLister(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}

			@Override
			public void doWork(BackgroudTask task) {
				getLister().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mPageData.refreshFromCallToRefresh();
					}
				});
			}

			@Override
			public void onCancel(BackgroudTask task) {
			}

			@Override
			public void onEnd(BackgroudTask task) {
				refreshView.onRefreshComplete();
			}
		}, false, false, false);
		prTask.start(getLister());
	}

    /**
     * Does nothing without a drag listener. True shows the delete target with the listener
     * attached and hides the control bar; false hides the target, detaches the listener and
     * restores the bar. The target's tag is reset to 0 on every call.
     */
    public void showDeleteView(boolean onoff) {
        if(dragDropListener!=null){
            int stateDel = View.GONE;
            int stateBar = View.VISIBLE;
            View.OnDragListener listener = null;
            if(onoff){
                stateDel = View.VISIBLE;
                stateBar = View.GONE;
                listener = dragDropListener;
            }
            View delView = getLister().findViewById(R.id.del_view);
            delView.setVisibility(stateDel);
            delView.setOnDragListener(listener);
            delView.setTag(0);
            View bar = getLister().findViewById(R.id.control_bar);
            bar.setVisibility(stateBar);
        }
    }
}

/*
 * Creates and caches one toolbar listener per toolbar id in a SparseArray, and sets up its views
 * whenever that toolbar is shown. initToolbarListener swaps the file toolbar for the paste toolbar
 * while the clipboard holds something, builds a listener through getToolbarListener on a cache
 * miss, and always calls initToolbarView so touch handlers and labels are reapplied.
 * releaseToolbarListener drops a cached entry, so the next init builds a new instance.
 */
package obbetra.filexpert.toolbar;

import android.util.SparseArray;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;

public class ToolbarListenerManager {

    private FileLister mLister;
    /**
     * Reuse keeps one instance per id across repeated shows, and with it that instance's shared
     * cancel flag.
     */
    private SparseArray<ToolbarListenerBase> mToolbarListeners = new SparseArray<ToolbarListenerBase>();

    public ToolbarListenerManager(FileLister lister) {
        // A null lister is rejected at once, since every listener built later receives it.
        if (lister == null)
            throw new NullPointerException("FileLister is null in new a ToolbarListenerManager");
        mLister = lister;
    }

    public void initToolbarListener(int toolbarId) {
        ToolbarListenerBase toolbar;

        // A non-empty clipboard makes the file toolbar look up the paste entry. On a miss,
        // the paste listener is built and stored under its own id.
        if (!FileOperator.isClipBoardEmpty() && toolbarId == ToolbarId.FILE_OPERATE) {
            toolbarId = ToolbarId.FILE_PASTE;
            toolbar = mToolbarListeners.get(toolbarId);
        } else {
            toolbar = mToolbarListeners.get(toolbarId);
        }

        // Example: the first show of FILE_OPERATE with an empty clipboard misses, builds a
        // FileToolbarListener and stores it; the second show finds it.
        if (toolbar == null) {
            toolbar = getToolbarListener(toolbarId);
            mToolbarListeners.put(toolbarId, toolbar);
        }
        // Runs on cache hits too, reattaching touch listeners and resetting icons and labels from
        // the table.
        toolbar.initToolbarView();
    }

    /**
     * Builds a new instance on every call, and caching is left to the caller; each listener gets
     * the same FileLister.
     */
    private ToolbarListenerBase getToolbarListener(int toolbarId) {
        ToolbarListenerBase toolbarListener = null;
        switch (toolbarId) {
            case ToolbarId.FILE_PASTE: {
                toolbarListener = new PasteToolbarListener(mLister);
            }
            break;
            case ToolbarId.FILE_OPERATE: {
                toolbarListener = new FileToolbarListener(mLister);
            }
            break;
            case ToolbarId.CLOUD_FILE_OPERATE: {
                toolbarListener = new CloudToolbarListener(mLister);
            }
            break;
            case ToolbarId.APP_LIST: {
                toolbarListener = new AppToolbarListener(mLister);
            }
            break;
            case ToolbarId.SERVER_LIST: {
                toolbarListener = new ServerToolbarListener(mLister);
            }
            break;
            case ToolbarId.BOOKMARK_LIST: {
                toolbarListener = new BookmarkToolbarListener(mLister);
            }
            break;
            case ToolbarId.CLASS: {
                toolbarListener = new ClassToolbarListener(mLister);
            }
            break;
            case ToolbarId.CLASS_APK: {
                toolbarListener = new ApkToolbarListener(mLister);
            }
            break;
            case ToolbarId.COMPRESS_VIEW: {
                toolbarListener = new CompressToolbarListener(mLister);
            }
            break;
            case ToolbarId.SEARCH_RESULT: {
                toolbarListener = new SearchToolbarListener(mLister);
            }
            break;
            case ToolbarId.WEB_BROWSER: {
                toolbarListener = new WebToolbarListener(mLister);
            }
            break;
        }
        return toolbarListener;
    }

    /**
     * Only the cache entry is removed; views keep any touch listener already attached.
     */
    public void releaseToolbarListener(int toolbarId) {
        mToolbarListeners.remove(toolbarId);
    }

    /**
     * Toolbar keys are layout resource ids, so they are distinct and double as SparseArray keys.
     */
    public interface ToolbarId {
        public final static int MAIN_PAGE = R.id.toolbar_main_page;
        public final static int FILE_OPERATE = R.id.toolbar_file_operate;
        public final static int FILE_PASTE = R.id.toolbar_file_paste_operate;
        public final static int CLOUD_FILE_OPERATE = R.id.toolbar_cloud_file_operate;
        public final static int APP_LIST = R.id.rv_toolbar_apps;
        public final static int SERVER_LIST = R.id.toolbar_network_server_list;
        public final static int TASK_LIST = R.id.rv_toolbar_tasks;
        public final static int BOOKMARK_LIST = R.id.toolbar_bookmark;
        public final static int RAR_VIEW = R.id.toolbar_rar_file_view;
        public final static int CLASS = R.id.toolbar_classification;
        public final static int CLASS_APK = R.id.toolbar_classification_apks;
        public final static int COMPRESS_VIEW = R.id.toolbar_compress_file_view;
        public final static int SEARCH_RESULT = R.id.toolbar_search_result_list;
        public final static int WEB_BROWSER = R.id.toolbar_web_browser;
    }

}

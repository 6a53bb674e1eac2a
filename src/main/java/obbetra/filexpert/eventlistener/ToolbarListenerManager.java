/*
 * Creates and caches toolbar listeners for one FileLister, keyed by the toolbar's view id. init
 * registers a class name per id. On first use, initToolbarListener builds the listener by
 * reflection, passing the lister to its constructor, caches it and draws its buttons. Later calls
 * only redraw the cached listener. releaseToolbarListener drops a cached entry, so the next call
 * builds a new one.
 */
package obbetra.filexpert.EventListener;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ToolbarListenerManager {
	private FileLister mLister;
	private Map<Integer, ToolbarListenerBase> mToolbarListeners = new HashMap<Integer, ToolbarListenerBase>(10);
	/**
	 * Maps a toolbar id to a fully qualified listener class name. An id with no entry, such as
	 * TASK_LIST, gets no listener.
	 */
	private Map<Integer, String> mToolbarClassNames = new HashMap<Integer, String>(10);
	
	
	public interface ToolbarIds{
		int FILE_OPERATE         = R.id.toolbar_file_operate;
		int APP_LIST             = R.id.rv_toolbar_apps;
		int TASK_LIST            = R.id.rv_toolbar_tasks;
		int SERVER_LIST          = R.id.toolbar_network_server_list;
		int BOOKMARK_LIST        = R.id.toolbar_bookmark;
		int CLASSIFICATION       = R.id.toolbar_classification;
		int CLASSIFICATIONAPK    = R.id.toolbar_classification_apks;
		int MAIN_PAGE            = R.id.toolbar_main_page;
		int COMPRESS_VIEW        = R.id.toolbar_compress_file_view;
		int SEARCH_RESULT        = R.id.toolbar_search_result_list;
		int RAR_VIEW             = R.id.toolbar_rar_file_view;
	}
	
	public ToolbarListenerManager(FileLister lister){
		// Fails at once on null, because every listener built later receives this lister.
		if(lister == null){
			throw new NullPointerException("FileLister is null in new a ToolbarListenerManager");
		}
		this.mLister = lister;
		init();
	}

	private void init() {
		mToolbarClassNames.put(ToolbarIds.FILE_OPERATE,  "obbetra.filexpert.EventListener.ToolbarListenerFileList");
		mToolbarClassNames.put(ToolbarIds.APP_LIST ,     "obbetra.filexpert.EventListener.ToolbarListenerAppList");
		mToolbarClassNames.put(ToolbarIds.SERVER_LIST,   "obbetra.filexpert.EventListener.ToolbarListenerServerList");
		mToolbarClassNames.put(ToolbarIds.BOOKMARK_LIST, "obbetra.filexpert.EventListener.ToolbarListenerBookmarkList");
		mToolbarClassNames.put(ToolbarIds.CLASSIFICATION,  "obbetra.filexpert.EventListener.ToolbarListenerClassification");
		mToolbarClassNames.put(ToolbarIds.MAIN_PAGE,     "obbetra.filexpert.EventListener.ToolbarListenerMainPage");
		mToolbarClassNames.put(ToolbarIds.COMPRESS_VIEW, "obbetra.filexpert.EventListener.ToolbarListenerCompressView");
		mToolbarClassNames.put(ToolbarIds.SEARCH_RESULT, "obbetra.filexpert.EventListener.ToolbarListenerSearchResult");
		mToolbarClassNames.put(ToolbarIds.CLASSIFICATIONAPK, "obbetra.filexpert.EventListener.ToolbarListenerClassificationApk");
		mToolbarClassNames.put(ToolbarIds.RAR_VIEW, "obbetra.filexpert.EventListener.ToolbarListenerRarView");
	}
	
	public void initToolbarListener(Integer toolbarId){
		ToolbarListenerBase toolbar = mToolbarListeners.get(toolbarId);
		
		if(toolbar ==  null){
			String className = mToolbarClassNames.get(toolbarId);
			if(className != null){
				try {
					@SuppressWarnings("unchecked")
					Class<? extends ToolbarListenerBase> cls = (Class<? extends ToolbarListenerBase>) Class.forName(className);
					Constructor<? extends ToolbarListenerBase> cons = cls.getConstructor(FileLister.class);
					ToolbarListenerBase tb = cons.newInstance(mLister);
					
					// Cached before initToolbarView runs. If drawing throws, the listener stays
					// cached and the next call redraws it instead of rebuilding it.
					mToolbarListeners.put(toolbarId, tb);
					tb.initToolbarView();
				} catch (Exception e) {
					Log.e("ToolbarManager.initToolbarListener()", "", e);
				}
			}
		}else{
			toolbar.initToolbarView();
		}
	}
	
	/**
	 * Drops the cached listener of the toolbar; returns whether one was cached.
	 * */
	public boolean releaseToolbarListener(Integer toolbarId){
		// Returns false when the id was never built or was already released.
		return mToolbarListeners.remove(toolbarId) != null;
	}

	
}

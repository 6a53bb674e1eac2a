/*
 * Starts a search from whichever provider is current, provided it can search. Records that
 * provider in static state so the result providers built afterward can read it, and runs the query
 * on a background task. When the task ends, the code opens the app or file result view. If the
 * user cancelled, it calls endSearch instead.
 */
package obbetra.filexpert.DataSourceProvider.providers.SearchResult;

import valvolio.java.BackgroudTask.BackgroudCallbacks;
import valvolio.java.BackgroudTask.BackgroudTask;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.app.AppDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class SearchProcess {
	/**
	 * Read by the result providers when they are constructed, so it must be set before navigation
	 * creates them.
	 */
	private static SearchResultDataSource lastSearchProvider; 
	public static void start(final String query) {
		final FeDataProvider p = FileLister.getCurrentProvider();
		
		// Providers that cannot search are ignored, and in that case lastSearchProvider keeps its
		// previous value.
		if (p  instanceof SearchResultDataSource) {
			lastSearchProvider = (SearchResultDataSource) p;
			final  FileLister  lister  = FileLister.getInstance();
			BackgroudCallbacks  callback = new BackgroudCallbacks() {
							
				@Override
				public void onStart(BackgroudTask task) {
				}
							
				@Override
				public void doWork(BackgroudTask task) {
					SearchResultDataSource sp = (SearchResultDataSource)p;
					sp.performSearch(query, task);
				}

				@Override
				public void onEnd(BackgroudTask task) {
					// The mode numbers 31 and 11 match getHandleMode of the app and file result
					// providers.
					if (!task.isCancelByUser()) {
						// show the app or file search results
						if (lastSearchProvider instanceof AppDataProvider) {
							lister.gotoDirGeneric("appSearch", DIR_ENTER_MODE.FORWARD, 31);
						}else{
							lister.gotoDirGeneric("search", DIR_ENTER_MODE.FORWARD, 11);
						}
					} else {
						SearchResultDataSource sp = (SearchResultDataSource)p;
						sp.endSearch();
					}
				}

				@Override
				public void onCancel(BackgroudTask task) {}
			};

			BackgroudTask  searchTask = new BackgroudTask(callback);
			searchTask.setDlgTitle(lister.getString(R.string.search), lister);
			searchTask.start(lister);
		}
	}
	
	public static SearchResultDataSource getLastSearchProvider(){
		return lastSearchProvider;
	}
	
	public static void startSearchIfPossibile() {
		// Opens the search request only when the current provider can search, and does nothing
		// otherwise.
		FeDataProvider p = FileLister.getCurrentProvider();
		if (p instanceof SearchResultDataSource) {
			FileLister.getInstance().onSearchRequested();
		} 
	}
}

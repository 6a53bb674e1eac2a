/*
 * Static hub for searching: it holds the provider a finished search ran on and forwards
 * start-search and back-press handling to the FileLister's current fragment.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;

public class SearchProcess {
	
	/**
	 * Public and static; AppSearchResultDataProvider reads it once, when it is constructed.
	 */
	public static FeDataProvider  lastSearchProvider = null;
	
	/**
	 * 得到搜索完成后SearchResultDataProvider进行搜索的provider
	 */
	public static FeDataProvider getLastSearchProvider()
	{
		return lastSearchProvider;
	}

	public static void startSearchIfPossibile(){
		FileLister.getInstance().getCurrentFragment().startSearchIfPossibile();
	}
	
	public static boolean backProcessSearch(){
		return FileLister.getInstance().getCurrentFragment().backProcessSearch();
	}

}

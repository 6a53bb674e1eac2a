/*
 * Static search entry points. The first two forward to the lister's current fragment. startSearch
 * passes the query to the page's progssSearch and does nothing when the page data is null.
 */
package obbetra.filexpert.dataprovider.search;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class SearchProcess {
	public static void startSearchIfPossibile(FileLister lifeModel) {
		lifeModel.getCurrentFragment().startSearchIfPossibile();
	}

	public static boolean backProcessSearch(FileLister lifeModel) {
		return lifeModel.getCurrentFragment().backProcessSearch();
	}

	public static void startSearch(LegacyPageData<?> currentPageData,
			String qStr) {
		if (currentPageData != null)
			currentPageData.progssSearch(qStr);
	}
}

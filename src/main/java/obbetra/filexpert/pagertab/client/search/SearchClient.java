package obbetra.filexpert.pagertab.client.search;

import com.valvolio.java.task.FeAsyncTask;

import java.util.List;

/**
 * T is the result element type: ApplicationInfo for application search, FeLogicFile for file
 * search.
 */
public interface SearchClient<T> {

    /** returns search results */
    List<T> getSearchResults();

    /** make search properly in back thread */
    void performSearch(String query, FeAsyncTask<Void, Void, Void> task);

    /** clean search result */
    void cleanResult();

    /** start to search */
    FeAsyncTask<?, ?, ?> start(String query);

    /** 显示或隐藏搜索栏 */
    void startSearchIfPossibile();

    /** use back key press; returns true if the search bar was closed */
    boolean backProcessSearch();

    /**
     * Callbacks for the end of a search, finished or cancelled.
     */
    public static interface SearchClientListener {

        /** call back when search finish */
        void onSearchFinish();

        /** call back when search is cancel */
        void onSearchCancel();
    }
}

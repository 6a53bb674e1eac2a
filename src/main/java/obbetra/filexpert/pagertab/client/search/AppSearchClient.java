/*
 * Searches the installed applications for a query and manages the search bar of the current
 * fragment. start runs a background task that passes the query and the task itself to the data
 * provider's performSearch. It then reports a finish or a cancellation back to that provider.
 * performSearch here fills searchResult, which getSearchResults and cleanResult read and empty
 * under the same object lock. startSearchIfPossibile opens or closes the bar, while
 * backProcessSearch only closes it and reports whether it did.
 */
package obbetra.filexpert.pagertab.client.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvolio.java.task.FeAsyncTask;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FePackage;

public class AppSearchClient implements SearchClient<ApplicationInfo> {

    private FileLister mLister;

    private FeDataProvider mProvider;

    public AppSearchClient(FileLister lister, FeDataProvider source) {
        mLister = lister;
        mProvider = source;
    }

    /**
     * Null until the first performSearch. After that, the same list object is reused, cleared and
     * refilled on each search.
     */
    protected List<ApplicationInfo> searchResult;

    /**
     * Returns the stored list that performSearch fills, not a copy. Before any search has run, it
     * returns null.
     */
    public synchronized List<ApplicationInfo> getSearchResults() {
        return searchResult;
    }

    protected FeDataProvider getProvider() {
        return mProvider;
    }

    @Override
    public synchronized void performSearch(String query,
                                           FeAsyncTask<Void, Void, Void> task) {
        // Because the list is reused, a caller still holding the previous result sees it emptied
        // and refilled.
        if (searchResult == null) {
            searchResult = new ArrayList<ApplicationInfo>();
        } else {
            cleanResult();
        }
        // Whether every installed app is listed follows the show-all-apps setting as read at the
        // start of each search.
        List<ApplicationInfo> allAppInfo = FePackage.listAllApplications(mLister, FeApp.getSettings().isShowAllApp());
        PackageManager pm = mLister.getPackageManager();
        for (ApplicationInfo ai : allAppInfo) {
            boolean find = false;
            // Only the label is lowercased, so the query is expected in lowercase. A label of
            // Calculator becomes calculator and matches the query calc, while CALC would not
            // match. The package name needs an exact, case-sensitive match.
            if (pm.getApplicationLabel(ai).toString().toLowerCase().contains(query)) {
                find = true;
            } else if (ai.packageName.equals(query)) {
                find = true;
            }
            if (find) {
                searchResult.add(ai);
            }
        }
    }

    @Override
    public synchronized void cleanResult() {
        if (searchResult != null) {
            searchResult.clear();
        }
    }

    /**
     * The provider, not this client, gets performSearch with the query and the running task. It
     * then gets onSearchFinish after a normal finish, or onSearchCancel if the task is cancelled.
     */
    @Override
    public FeAsyncTask<?, ?, ?> start(final String query) {
        // execute() hands back the task itself, typed as a plain AsyncTask.
        return (FeAsyncTask<?, ?, ?>) new FeAsyncTask<Void, Void, Void>(mLister) {
            protected Void doInBackground(Void... params) {
                mProvider.performSearch(query, this);
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                mProvider.onSearchFinish();
            }

            protected void onCancelled() {
                super.onCancelled();
                mProvider.onSearchCancel();
            }
        }.execute();
    }


    @Override
    @SuppressLint("NewApi")
    public void startSearchIfPossibile() {
        final Resources resources = mLister.getResources();
        // The menu-click statistic is recorded on every call, whether the bar is being opened or
        // closed.
        StatisticsHelper.recordMenuClick(53);
        final View searchBar = mLister.getCurrentFragment().findViewById(R.id.search_bar);
        // The bar, its three icons and the text field are restyled on every call before the
        // toggle. The bar and icons get 8 dp padding on all sides, and the text field gets 38 dp
        // on the left only.
        searchBar.setBackgroundDrawable(resources.getDrawable(R.drawable.main_path_serach_bg));
        int padding = FeApp.getInstance().dip2px(8);
        searchBar.setPadding(padding, padding, padding, padding);

        ImageView iv_search_button_blank = (ImageView) searchBar.findViewById(R.id.iv_search_button_blank);
        iv_search_button_blank.setImageDrawable(resources.getDrawable(R.drawable.img_pathbar_search_icon));
        iv_search_button_blank.setPadding(padding, padding, padding, padding);

        ImageView iv_search_button = (ImageView) searchBar.findViewById(R.id.iv_search_button);
        iv_search_button.setImageDrawable(resources.getDrawable(R.drawable.img_pathbar_search_icon));
        iv_search_button.setPadding(padding, padding, padding, padding);

        ImageView search_clear = (ImageView) searchBar.findViewById(R.id.search_clear);
        search_clear.setImageDrawable(resources.getDrawable(R.drawable.img_pathbar_search_clear_icon));
        search_clear.setPadding(padding, padding, padding, padding);

        final EditText searchEditText = (EditText) mLister.getCurrentFragment().findViewById(R.id.et_search);
        searchEditText.setBackgroundDrawable(resources.getDrawable(R.drawable.img_pathbar_search_normal_icon));
        searchEditText.setPadding(FeApp.getInstance().dip2px(38), 0, 0, 0);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A visible bar is hidden, marked as not shown on the fragment, and its text is cleared. A
        // hidden bar is shown, marked as shown and focused.
        if (searchBar.getVisibility() == View.VISIBLE) {
            mLister.getCurrentFragment().setShowSearch(false);
            searchBar.setVisibility(View.GONE);
            searchEditText.setText("");
        } else {
            mLister.getCurrentFragment().setShowSearch(true);
            searchBar.setVisibility(View.VISIBLE);
            searchBar.requestFocus();
            // The keyboard request is posted to the text field's queue, so it runs after this
            // method returns and the bar is already set visible.
            searchEditText.post(new Runnable() {
                @TargetApi(3)
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) mLister.getSystemService(mLister.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(searchEditText, 0);
                }
            });
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean backProcessSearch() {
        // Does the same restyling as startSearchIfPossibile but never opens the bar.
        boolean closed = false;
        final Resources resources = mLister.getResources();
        View searchBar = mLister.getCurrentFragment().findViewById(R.id.search_bar);
        searchBar.setBackgroundDrawable(resources.getDrawable(R.drawable.main_path_serach_bg));
        int padding = FeApp.getInstance().dip2px(8);
        searchBar.setPadding(padding, padding, padding, padding);

        ImageView iv_search_button_blank = (ImageView) searchBar.findViewById(R.id.iv_search_button_blank);
        iv_search_button_blank.setImageDrawable(resources.getDrawable(R.drawable.img_pathbar_search_icon));
        iv_search_button_blank.setPadding(padding, padding, padding, padding);

        ImageView iv_search_button = (ImageView) searchBar.findViewById(R.id.iv_search_button);
        iv_search_button.setImageDrawable(resources.getDrawable(R.drawable.img_pathbar_search_icon));
        iv_search_button.setPadding(padding, padding, padding, padding);

        ImageView search_clear = (ImageView) searchBar.findViewById(R.id.search_clear);
        search_clear.setImageDrawable(resources.getDrawable(R.drawable.img_pathbar_search_clear_icon));
        search_clear.setPadding(padding, padding, padding, padding);

        EditText searchEditText = (EditText) mLister.getCurrentFragment().findViewById(R.id.et_search);
        searchEditText.setBackgroundDrawable(resources.getDrawable(R.drawable.img_pathbar_search_normal_icon));
        searchEditText.setPadding(FeApp.getInstance().dip2px(38), 0, 0, 0);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // When the bar is already hidden, closed stays false and the text field is not cleared.
        if (searchBar.getVisibility() == View.VISIBLE) {
            mLister.getCurrentFragment().setShowSearch(false);
            searchBar.setVisibility(View.GONE);
            searchEditText.setText("");
            closed = true;
        }
        return closed;
    }
}

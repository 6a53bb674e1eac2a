/*
 * Searches the files below the folder shown by the data provider for names containing a query, and
 * drives the current fragment's search bar. start launches a background task that hands the query
 * to the provider's performSearch and reports a finish or cancel back to it. performSearch here
 * picks a scanner lookup or a directory walk based on the provider's type and fills searchResult.
 * The hidden-file setting decides which folders are entered and which names count.
 * getSearchResults returns a filtered copy holding only files that still exist, and it shares the
 * object lock with performSearch and cleanResult.
 */
package obbetra.filexpert.pagertab.client.search;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolio.java.task.FeAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.SDCardScanner;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.dataprovider.search.SearchProcess;
import obbetra.filexpert.dataprovider.search.SearchResultDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;

/** 默认搜索实现 */
public class DefaultSearchClient implements SearchClient<FeLogicFile> {

    private FileLister mLister;

    private FeDataProvider mProvider;

    public DefaultSearchClient(FileLister lister, FeDataProvider source) {
        mLister = lister;
        mProvider = source;
    }

    /**
     * Null until the first search that gets past the provider checks. After that it is cleared and
     * reused rather than replaced.
     */
    protected List<FeLogicFile> searchResult;

    public synchronized List<FeLogicFile> getSearchResults() {
        // Each call builds a new list and checks every stored file's existence while holding the
        // lock. Callers get a snapshot, or null if no search has filled the field yet.
        return searchResult != null ? validateData(searchResult) : null;
    }


    protected FeDataProvider getProvider() {
        return mProvider;
    }

    // 把搜到的结果中不存在的文件过滤掉。
    private List<FeLogicFile> validateData(List<FeLogicFile> files) {
        // A file deleted after the search is dropped from the returned list but stays in
        // searchResult.
        List<FeLogicFile> leftSets = new ArrayList<FeLogicFile>();
        for (FeLogicFile file : files) {
            if (file.exists()) {
                leftSets.add(file);
            }
        }
        return leftSets;
    }

    @Override
    public synchronized void performSearch(String query,
                                           FeAsyncTask<Void, Void, Void> task) {
        // The statistic is recorded even when the search is then skipped.
        StatisticsHelper.recordMenuClick(32);
        // If the provider is not a logic-file provider, or it has no current path, nothing runs.
        // In that case searchResult keeps what the previous search left in it.
        if (mProvider instanceof FeLogicFileDataProvider) {
            FeLogicFileDataProvider lfp = (FeLogicFileDataProvider) mProvider;
            if (lfp.getCurrentPathLogicFile() != null) {
                if (searchResult == null) {
                    searchResult = new ArrayList<FeLogicFile>();
                } else {
                    cleanResult();
                }
                // The query is lowercased and trimmed first, so " Photo " becomes "photo". The
                // local-provider check comes first and uses the scanner lookup. A search-result
                // provider walks from its mLastLogicFile instead of the current path. Any other
                // provider walks from the current path.
                if (mProvider instanceof LocalFileDataProviderBase) {
                    findLocalFiles(query.toLowerCase().trim(), lfp
                                    .getCurrentPathLogicFile(), searchResult);
                } else if (mProvider instanceof SearchResultDataProvider) {
                    findFiles(query.toLowerCase().trim(), ((SearchResultDataProvider)mProvider).mLastLogicFile,
                            searchResult);
                } else {
                    findFiles(query.toLowerCase().trim(), lfp
                            .getCurrentPathLogicFile(), searchResult);
                }
            }
        }
    }

    @Override
    public synchronized void cleanResult() {
        if (searchResult != null) {
            searchResult.clear();
        }
    }

    public List<FeLogicFile> createLogicFileFromPathAndTab(List<String> pathSet) {
        // Each path goes through the factory in input order, and an empty path list gives an empty
        // result.
        List<FeLogicFile> files = new ArrayList<FeLogicFile>();
        for (String path : pathSet) {
            files.add(FeLogicFileFactory.getFeLogicFile(path));
        }
        return files;
    }

    protected void findLocalFiles(String query, FeLogicFile startDir,
                                  List<FeLogicFile> result) {
        // Holds only the scanner entries that pass the hidden-file filter.
        List<FeLogicFile> retrievalResults = new ArrayList<FeLogicFile>();
        List<FeLogicFile> retrieval = SDCardScanner.getSearchResultForType(
                startDir, query);
        // A null scanner result falls back to walking the tree from startDir. Otherwise the
        // matches come from the scanner and are appended to the searchResult field.
        if (retrieval == null) {
            findFiles(query, startDir, result);
        } else {
            // With hidden files excluded, directories must pass the FeLogicFile qualification
            // check and files must not start with a dot. Entries of any other type are dropped.
            // With hidden files included, every scanner entry is kept as returned.
            if (!FeApp.getSettings().needSearchHiddenFile()) {
                for (FeLogicFile retrievalResult : retrieval) {
                    // type 1: directory, type 0: file
                    if (retrievalResult.getType() == FeLogicFile.TYPE_DIR) {
                        if (isQualifiedDirectory(retrievalResult)) {
                            retrievalResults.add(retrievalResult);
                        }
                    } else if (retrievalResult.getType() == FeLogicFile.TYPE_FILE
                            && !retrievalResult.getName().startsWith(".")) {
                        retrievalResults.add(retrievalResult);
                    }
                }
                searchResult.addAll(retrievalResults);
            } else {
                searchResult.addAll(retrieval);
            }
        }
    }

    protected void findFiles(String query, FeLogicFile startDir,
                             List<FeLogicFile> result) {
        // Pushing with addFirst and taking with remove, which takes the head, makes the list a
        // stack, so the walk is depth-first. If startDir lists A then B, the list becomes B, A,
        // and B's subtree is searched before A. startDir itself is never matched, only what lies
        // below it.
        LinkedList<FeLogicFile> linkedlist = new LinkedList<FeLogicFile>();
        linkedlist.addFirst(startDir);
        while (!linkedlist.isEmpty()) {
            FeLogicFile parent = linkedlist.remove();
            FeLogicFile[] files = parent.listFiles();
            // A directory whose listFiles returns null is skipped, and the walk goes on with the
            // remaining entries.
            if (files != null) {
                for (FeLogicFile f : files) {
                    if (f.getType() == FeLogicFile.TYPE_DIR) {
                        // The setting is read again for each directory entry. When it is on, every
                        // subdirectory is entered and matched. Otherwise only directories passing
                        // isQualifiedDirectory are entered or can match.
                        if (FeApp.getSettings().needSearchHiddenFile()) {
                            linkedlist.addFirst(f);
                            // Matching is a lowercase substring test, so a folder named MyDocs
                            // matches the query doc.
                            if (f.getName().toLowerCase().contains(query)) {
                                result.add(f);
                            }
                        } else {
                            if (isQualifiedDirectory(f)) {
                                linkedlist.addFirst(f);
                                if (f.getName().toLowerCase().contains(query)) {
                                    result.add(f);
                                }
                            }
                        }
                    } else {
                        // For the APK provider, a file matches on the name stored for its path in
                        // getApkNames, not on its file name. A path with no stored name, or an
                        // empty one, never matches. Dot-prefixed files are not excluded in this
                        // branch.
                        if (mProvider instanceof ApkItemDataProvider) {
                            ApkItemDataProvider pro = (ApkItemDataProvider) mProvider;
                            String name = (String) pro.getApkNames().get(f.getPath());
                            if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(query)) {
                                result.add(f);
                            }
                        } else {
                            // Dot-prefixed files are skipped here whatever the hidden-file setting
                            // says.
                            if (!f.getName().startsWith(".")) {
                                if (f.getName().toLowerCase().contains(query)) {
                                    result.add(f);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * When hidden search is off, this rejects the following: names starting with a dot;
     * directories the platform reports as hidden; paths whose lowercased form is in the provider's
     * blacklist; and folders holding a .nomedia file. The first failing check decides. For
     * example, /sdcard/Foo is rejected if the blacklist holds /sdcard/foo. When hidden search is
     * on, every directory qualifies.
     */
    protected boolean isQualifiedDirectory(File file) {
        boolean qualified = true;
        if (!FeApp.getSettings().needSearchHiddenFile()) {
            if (file.getName().equals(".") || file.getName().equals("..")) {
                qualified = false;
            } else if (file.getName().startsWith(".")) {
                qualified = false;
            } else if (file.isHidden()) {
                qualified = false;
            } else if (mProvider.getBlacklist().contains(
                    file.getPath().toLowerCase())) {
                qualified = false;
            } else if (new File(file.getPath(), ".nomedia").exists()) {
                qualified = false;
            }
        }
        return qualified;
    }

    /**
     * Lighter check applied to FeLogicFile arguments. Only the dot-name and .nomedia tests apply,
     * with no hidden-attribute or blacklist test, and the .nomedia test reads the file system.
     */
    private boolean isQualifiedDirectory(FeLogicFile file) {
        boolean qualified = true;
        if (!FeApp.getSettings().needSearchHiddenFile()) {
            if (file.getName().equals(".") || file.getName().equals("..")) {
                qualified = false;
            } else if (file.getName().startsWith(".")) {
                qualified = false;
            } else if (new File(file.getPath(), ".nomedia").exists()) {
                qualified = false;
            }
        }
        return qualified;
    }

    @Override
    @SuppressLint("NewApi")
    public void startSearchIfPossibile() {
        final Resources resources = mLister.getResources();
        // No statistic is recorded here. The bar, icons and text field get the same restyling as
        // in backProcessSearch before the toggle.
        final View searchBar = mLister.getCurrentFragment().findViewById(R.id.search_bar);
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
        // Done on the keyboard searches the current page's folder for the typed name.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                SearchProcess.startSearch((LegacyPageData<?>) mLister.getCurrentPageData(), v.getText().toString());
                return true;
            }
        });
        // A visible bar is hidden, marked as not shown and has its text cleared. A hidden bar is
        // shown, marked as shown and focused.
        if (searchBar.getVisibility() == View.VISIBLE) {
            mLister.getCurrentFragment().setShowSearch(false);
            searchBar.setVisibility(View.GONE);
            searchEditText.setText("");
        } else {
            mLister.getCurrentFragment().setShowSearch(true);
            searchBar.setVisibility(View.VISIBLE);
            searchBar.requestFocus();
            // The keyboard request is posted, so it runs after this method returns and the bar is
            // already set visible.
            searchEditText.post(new Runnable() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) mLister
                            .getSystemService(mLister.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(searchEditText, 0);
                }
            });
        }
    }

    @Override
    public boolean backProcessSearch() {
        // Restyles the bar the same way as startSearchIfPossibile, then closes it only if it is
        // showing. A hidden bar leaves closed false and its text untouched.
        boolean closed = false;
        View searchBar = mLister.getCurrentFragment().findViewById(R.id.search_bar);
        Resources resources = mLister.getResources();
        searchBar.setBackgroundDrawable(resources.getDrawable(R.drawable.main_path_serach_bg));
        int padding = FeApp.getInstance().dip2px(8);
        searchBar.setPadding(padding, padding, padding, padding);

        ImageView iv_search_button_blank = (ImageView) searchBar.findViewById(R.id.iv_search_button_blank);
        iv_search_button_blank.setImageDrawable(resources.getDrawable(R.drawable.img_pathbar_search_icon));
        iv_search_button_blank.setPadding(padding, padding, padding, padding);

        EditText searchEditText = (EditText) mLister.getCurrentFragment().findViewById(R.id.et_search);
        searchEditText.setBackgroundDrawable(resources.getDrawable(R.drawable.img_pathbar_search_normal_icon));
        searchEditText.setPadding(FeApp.getInstance().dip2px(38), 0, 0, 0);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        ImageView iv_search_button = (ImageView) searchBar.findViewById(R.id.iv_search_button);
        iv_search_button.setImageDrawable(resources.getDrawable(R.drawable.img_pathbar_search_icon));
        iv_search_button.setPadding(padding, padding, padding, padding);

        ImageView search_clear = (ImageView) searchBar.findViewById(R.id.search_clear);
        search_clear.setImageDrawable(resources.getDrawable(R.drawable.img_pathbar_search_clear_icon));
        search_clear.setPadding(padding, padding, padding, padding);

        if (searchBar.getVisibility() == View.VISIBLE) {
            mLister.getCurrentFragment().setShowSearch(false);
            searchBar.setVisibility(View.GONE);
            searchEditText.setText("");
            closed = true;
        }
        return closed;
    }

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
}

/*
 * Provides the shared state and default behaviour behind each legacy page data provider: the set
 * of checked list positions, the sort mode read from settings, a blacklist of external-storage
 * folders, and delegation of search and toolbar calls to optional clients. The two-argument
 * constructor links the provider and its view provider both ways and gives both the same page
 * data, which most methods here rely on. Checking an item repaints the toolbar, while navigation
 * clears the selection except on refresh. The comparators picked by sort mode all place type 1
 * entries (directories) before type 0 files, and getFakeDir wraps the current selection in a
 * virtual directory.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base;

import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import valvolio.java.BackgroudTask.BackgroudTask;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.client.search.SearchClient;
import obbetra.filexpert.pagertab.client.toolbar.ToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileFactory;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.app.AppDataProvider;
import obbetra.filexpert.painter.ToolbarPainter;

/**
 * The abstract Class FeDataProviderBase. used for implement FeDataSource
 */
public abstract class LegacyDataProviderBase implements FeDataProvider {
    /**
     * Shared by every provider; getNextUsableLogicFileTypeValue returns the current value and then
     * increments it, so the first caller gets 2 and the next 3. Types 0 and 1 are the file and
     * directory types tested by the comparators below.
     */
    private static int userDefinedTypeCount = 2;

    /**
     * Process-wide flag, only read and written through the two static accessors below.
     */
    private static boolean enableSearchAll = false;

    /**
     * Page this provider belongs to; it must be set before getTabId, selectAll, onSearchFinish or
     * getFakeDir is called, since each dereferences it.
     */
    public LegacyPageData mPageData;

    /**
     * Supplies the item count used by getDataCount and receives the settings-change signal.
     */
    private LegacyDataViewProviderBase mViewProvider;

    /**
     * Checked list positions; being a set, checking the same position twice keeps one entry.
     * Cleared by selectAll before refilling and by deselectAll.
     */
    private Set<Integer> mulResult = new HashSet<Integer>();

    /**
     * Filled by getBlacklist on every call; the set keeps repeated additions from producing
     * duplicates.
     */
    private HashSet<String> blackList = new HashSet<String>();

    /**
     * True only after selectAll found at least one item; setChecked leaves it unchanged,
     * deselectAll resets it.
     */
    private boolean mSelectAll;

    /**
     * Holds a string resource id matched in getFeLogicFileComparator; loaded from settings by the
     * no-argument constructor and onSettingsChanged.
     */
    private int sortMode;

    public static void setEnableSearchAll(boolean enable) {
        enableSearchAll = enable;
    }

    public static boolean isEnableSearchAll() {
        return enableSearchAll;
    }

    /**
     * Post-increment: hands out the value before bumping the shared counter.
     */
    public static int getNextUsableLogicFileTypeValue() {
        return userDefinedTypeCount++;
    }

    private SearchClient mSearchClient;

    private ToolbarClient mToolbarClient;

    public void setSearchClient(SearchClient client) {
        this.mSearchClient = client;
    }

    public void setToolbarClient(ToolbarClient client) {
        mToolbarClient = client;
    }

    /**
     * Instantiates a new fe data provider base.
     */
    public LegacyDataProviderBase() {
        super();
        // The sort mode is looked up per handle mode of the concrete provider, and the blacklist
        // is populated once at construction.
        sortMode = FeApp.getSettings().getSortMode(getHandleMode());
        getBlacklist();
    }

    public FileLister getLister() {
        return FileLister.getInstance();
    }

    /**
     * Chains to the no-argument constructor for sort mode and blacklist, then points the view
     * provider back at this provider and at the same page data so both sides share one page.
     */
    public LegacyDataProviderBase(LegacyPageData pageData, LegacyDataViewProviderBase pageViewProvider) {
        this();
        mViewProvider = pageViewProvider;
        pageViewProvider.setDataSource(this);
        pageViewProvider.mPageData = pageData;
        this.mPageData = pageData;
    }

    /**
     * Skips this(), so sortMode stays 0, which getFeLogicFileComparator maps to the type
     * comparator, and the blacklist stays empty until getBlacklist is called.
     */
    protected LegacyDataProviderBase(String path) {
        super();
    }

    @Override
    public DataViewProvider getViewProvider() {
        return mViewProvider;
    }

    @Override
    public void attachViewProvider(DataViewProvider viewProvider) {
        // The argument must be a LegacyDataViewProviderBase or the cast throws ClassCastException;
        // the back link is then set as in the constructor.
        this.mViewProvider = (LegacyDataViewProviderBase) viewProvider;
        mViewProvider.setDataSource(this);
    }

    /**
     * Gets the tab id.
     *
     * @return the tab id
     */
    @Override
    public int getTabId() {
        return mPageData.getTabId();
    }

    /**
     * Sets the checked.
     *
     * @param position the position
     * @param isChecked the is checked
     */
    public void setChecked(int position, boolean isChecked) {
        // mulResult is a Set, so remove(position) removes the boxed value rather than an index.
        // Either branch is followed by a toolbar repaint for the current toolbar id, so
        // selection-dependent toolbars stay in step.
        if (isChecked) {
            mulResult.add(position);
        } else {
            mulResult.remove(position);
        }
        ToolbarPainter.updateToolbarSafe(getCurrentToolbarId());
    }

    /**
     * Returns the live set, so a caller's changes alter the selection directly.
     */
    public Set<Integer> getMulResult() {
        return mulResult;
    }

    /**
     * is checked.
     *
     * @return true, if is checked
     */
    public boolean isChecked(int postion) {
        return mulResult.contains(postion);
    }

    /**
     * Abstract method. Get name of file in the backend data source, but may not
     * the one in the data view.
     *
     * @param position the position
     * @return the name
     */
    public abstract String getName(int position);

    @Override
    public void selectAll() {
        // Rebuilds the selection from scratch; with a count of 0 the set stays empty and
        // mSelectAll is not touched. Unlike setChecked, no toolbar repaint happens here.
        mulResult.clear();
        int count = getDataCount();
        if (count > 0) {
            // Tests the page's current provider, not this instance; when it is an app provider and
            // the channel is not the market one, a count of 5 yields positions {2, 3, 4}.
            if (mPageData.getCurrentProvider() instanceof AppDataProvider) {
                if (!FeUpdater.isDisChannelMarket()) {
                    // the first two entries of the app list are not selectable
                    for (int i = 2; i < count; ++i) {
                        mulResult.add(i);
                    }
                } else {
                    for (int i = 0; i < count; ++i) {
                        mulResult.add(i);
                    }
                }
            } else {
                for (int i = 0; i < count; ++i) {
                    mulResult.add(i);
                }
            }
            mSelectAll = true;
        }
    }

    @Override
    public void deselectAll() {
        // The set is cleared immediately on the calling thread while the toolbar reset is only
        // posted, so mSelectAll is already false before the posted toolbar reset runs.
        mulResult.clear();
        /* the toolbar has to be reset on the UI thread */
        getLister().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                initToolbar();
            }
        });
        mSelectAll = false;
    }

    /**
     * Gets the count.
     *
     * @return the count
     */
    public int getDataCount() {
        // Needs an attached view provider; positions in mulResult refer to this count.
        return mViewProvider.getCount();
    }

    /**
     * Abstract method. If user select / change the file, what would happen. DP
     * should handle it in this method.
     *
     * @param parent the parent view
     * @param view the clicked view
     * @param position the position
     * @param id the id
     * @return true, if successful
     */
    public abstract boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);

    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

    /**
     * Gets the content names.
     *
     * @return the content names
     */
    public abstract List<String> getContentsNames();

    @Override
    public void beforeGotoDir(String targetPath, DIR_ENTER_MODE mode) {
        // Every mode other than REFRESH clears the selection, because checked positions point into
        // the listing being left.
        if (!DIR_ENTER_MODE.REFRESH.equals(mode)) {
            /*
             * refresh keeps the selected items selected.
             */
            deselectAll();
        }
    }

    /*
     * Doing nothing here.
     */
    @Override
    public void afterGotoDir() {

    }

    @Override
    public HashSet<String> getBlacklist() {
        // All entries are built on the external storage root with lowercase folder names; the
        // method returns the field itself, not a copy.
        final String root = Environment.getExternalStorageDirectory().getPath();

        blackList.add(root + "/lost.dir");
        blackList.add(root + "/android");
        blackList.add(root + "/brut.googlemaps");
        blackList.add(root + "/navione");
        blackList.add(root + "/picstore");
        return blackList;
    }

    /**
     * Sets the select all.
     *
     * @param selectAll the new select all
     */
    protected void setSelectAll(boolean selectAll) {
        this.mSelectAll = selectAll;
    }

    /**
     * Checks if is select all.
     *
     * @return true, if is select all
     */
    public boolean isSelectAll() {
        return mSelectAll;
    }

    /*
     * forward the settings-change signal to the view provide and
     * reload the sort mode.
     */
    @Override
    public void onSettingsChanged() {
        // The view provider is notified first, then the sort mode is reloaded, so a comparator
        // fetched after this call reflects the new setting.
        mViewProvider.onSettingsChanged();
        sortMode = FeApp.getSettings().getSortMode(getHandleMode());
    }

    @Override
    public void onProviderExit() {// NOSONAR
        // call this interface after provider
        // is commit and attach to page data.
    }

    @Override
    public void onProviderCreated() {// NOSONAR
        // call this interface after provider
        // is created
    }

    @Override
    public void onOperationDone(int operation) {// NOSONAR
        // call this interface after operation
        // is done.
    }

    /**
     * Default for providers that do not take part in the operation life cycle; subclasses may
     * override.
     */
    @Override
    public boolean isProcessOperationLifyCycle() {
        return false;
    }

    @Override
    public void onProviderChange(DIR_ENTER_MODE mode) {

    }

    @Override
    public String getWaitMessage() {
        return getLister().getString(R.string.open_dir_wait_msg);
    }

    /**
     * Example: target "Music" with FORWARD gives "/Music" when path is "/" and "/sdcard/Music"
     * when path is "/sdcard"; REFRESH returns path itself and any other mode asks DirTreeHelper
     * for the previous dir of path. A null path, or target "/" with FORWARD, returns target
     * unchanged; target must be non-null whenever path is non-null.
     */
    public String processPath(String target, String path, DIR_ENTER_MODE mode) {

        if (path != null && !(target.equals("/") && mode == DIR_ENTER_MODE.FORWARD)) {
            if (mode == DIR_ENTER_MODE.FORWARD) {
                if (path.equals("/")) {
                    target = path + target;
                } else {
                    target = path + "/" + target;
                }
            } else if (mode == DIR_ENTER_MODE.REFRESH) {
                target = path;
            } else { // go back
                target = DirTreeHelper.getPreviousDir(path);
            }
        }
        return target;
    }

    /**
     * Gets the sort mode.
     *
     * @return the sort mode
     */
    public int getSortMode() {
        return sortMode;
    }

    /**
     * Gets the comparator, sort files or folder when showing.
     *
     * @return the comparator
     */
    public Comparator<FeLogicFile> getFeLogicFileComparator() {
        // A fresh comparator is created per call; an unknown sort mode such as 0 falls through to
        // the type comparator.
        Comparator<FeLogicFile> comparator = null;
        switch (getSortMode()) {
        case R.string.sort_by_name:
            comparator = new FeLogicFileStringComparator();
            break;
        case R.string.sort_by_type:
            comparator = new FeLogicFileTypeComparator();
            break;
        case R.string.sort_by_last_modify:
            comparator = new FeLogicFileLastModifiedComparator();
            break;
        case R.string.sort_by_size:
            comparator = new FeLogicFileSizeComparator();
            break;
        default:
            comparator = new FeLogicFileTypeComparator();
            break;
        }

        return comparator;
    }

    /* type 1 is a directory, type 0 a file; directories come first */
    public class FeLogicFileStringComparator implements Comparator<FeLogicFile> {

        @Override
        public int compare(FeLogicFile lhs, FeLogicFile rhs) {
            // Equal types, or types other than 0 and 1, fall back to a case-insensitive name
            // compare, so "A.txt" sorts before "b.txt".
            if (lhs.getType() == 1 && rhs.getType() == 0) {
                return -1;
            } else if (lhs.getType() == 0 && rhs.getType() == 1) {
                return 1;
            } else {
                return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }
        }
    }

    protected class FeLogicFileTypeComparator implements Comparator<FeLogicFile> {
        @Override
        public int compare(FeLogicFile f1, FeLogicFile f2) {
            // Returns -1 whichever argument is null, so compare(null, x) and compare(x, null) both
            // report "less".
            if (f1 == null || f2 == null) {
                return -1;
            }
            final int type1 = f1.getType();
            final int type2 = f2.getType();
            // Two type 0 files are ordered by extension through FileOperator.getExtendFileName
            // with a case-sensitive compare; two entries of another equal type are ordered by
            // lowercase name.
            if (type2 == type1) {
                if (type2 == 0) {
                    return FileOperator.getExtendFileName(f1.getName()).compareTo(
                        FileOperator.getExtendFileName(f2.getName()));
                } else {
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                }
            } else {
                // A higher type sorts first: a directory (1) against a file (0) gives 0 - 1 = -1.
                return (int) (type2 - type1);
            }
        }
    }

    protected class FeLogicFileSizeComparator implements Comparator<FeLogicFile> {
        @Override
        public int compare(FeLogicFile f1, FeLogicFile f2) {
            if (f1.getType() == 1 && f2.getType() == 0) {
                return -1;
            } else if (f1.getType() == 0 && f2.getType() == 1) {
                return 1;
            } else {
                // Same-type entries are ordered by length ascending, e.g. 10 before 200, and equal
                // lengths compare as 0.
                final long l1 = f1.length();
                final long l2 = f2.length();
                if (l1 == l2) {
                    return 0;
                } else if (l1 > l2) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }

    protected class FeLogicFileLastModifiedComparator implements Comparator<FeLogicFile> {
        @Override
        public int compare(FeLogicFile f1, FeLogicFile f2) {
            // Same null rule as the type comparator: -1 regardless of which side is null.
            if (f1 == null || f2 == null) {
                return -1;
            }
            if (f1.getType() == 1 && f2.getType() == 0) {
                return -1;
            } else if (f1.getType() == 0 && f2.getType() == 1) {
                return 1;
            } else {
                long d1 = f1.lastModified();
                long d2 = f2.lastModified();

                // Wrapping the millisecond values in Date gives an ascending order, oldest first;
                // both directories and files follow it within their group.
                final Date date1 = new Date(d1);
                final Date date2 = new Date(d2);

                return (date1.compareTo(date2));
            }
        }
    }

    /**
     * convert string set to absolute path display on the box to spcific logic
     * file depends on data provider.
     *
     * @param pathSet the path set
     * @return the list
     */
    public List<FeLogicFile> createLogicFileFromPathAndTab( List<String> pathSet) {
        // Output keeps the input order, one factory-built logic file per path.
        List<FeLogicFile> files = new ArrayList<FeLogicFile>();
        for (String path: pathSet) {
            files.add(FeLogicFileFactory.getFeLogicFileFromTab(path));
        }
        return files;
    }

    /**
     * remove the non-exists data from set.
     *
     * @param files the files
     * @return the list
     */
    public List<FeLogicFile> validateData(List<FeLogicFile> files) {
        // Keeps the input order and drops every entry whose exists() is false.
        List<FeLogicFile> leftSets = new ArrayList<FeLogicFile>();
        for (FeLogicFile file  : files) {
            if (file.exists()) {
                leftSets.add(file);
            }
        }
        return leftSets;
    }

    /**
     * validate the string set data, whether it is exists on the box.
     *
     * @param files the files
     * @return the list
     */
    public List<String> validateData2(List<String> files) {
        List<String> retList = new ArrayList<String>();
        for (String path  : files) {
            // Existence is checked with java.io.File, so only paths present on the local file
            // system survive.
            File file = new File(path);
            if (file.exists()) {
                retList.add(path);
            }
        }
        return retList;
    }

    /**
     * Listener notified for each file found.
     */
    public abstract class FindFilesListener {
        /**
         * Inner, non-static class: an instance can only be made through an enclosing provider.
         */
        public abstract void onFindResult(File f);
    }

    public abstract class FindFeLogicFilesListener {
        public abstract void onFindResult(FeLogicFile f);
    }

    @Override
    public List getSearchResults() {
        // Null when no search client is attached, rather than an empty list.
        return mSearchClient != null ? mSearchClient.getSearchResults() : null;
    }

    @Override
    public void performSearch(String query, BackgroudTask task) {
        if (mSearchClient != null) {
            mSearchClient.performSearch(query, task);
        }
    }

    @Override
    public void onSearchCancel() {
        /*
         * to do after user cancel search.
         */
    }

    @Override
    public void onSearchFinish() {
        // Hands the literal arguments to gotoDirGeneric to move the page to the "search" entry in
        // forward mode.
        mPageData.gotoDirGeneric("search", DIR_ENTER_MODE.FORWARD, 11);
    }

    @Override
    public void cleanResult() {
        if (mSearchClient != null) {
            mSearchClient.cleanResult();
        }
    }

    @Override
    public boolean isSavedOnExit() {
        return false;
    }

    @Override
    public boolean backProcess() {
        return false;
    }

    /**
     * The Class FakeFeLogicFileDir.
     */
    public class FakeFeLogicFileDir implements FeLogicFile {
        /**
         * The children list is stored by reference, so addFile and removeFile change the caller's
         * list; listFiles and getAttachedDataProvider need it non-null, and the latter also needs
         * at least one child.
         */
        private List<FeLogicFile> childs;

        private String name;

        /**
         * Instantiates a new fake logic file dir.
         *
         * @param childs the childs
         * @param name the name
         */
        public FakeFeLogicFileDir(List<FeLogicFile> childs, String name) {
            this.childs = childs;
            this.name = name;
        }

        /**
         * Adds the file.
         *
         * @param file the file
         */
        public void addFile(final FeLogicFile file) {
            // A null list is ignored, and a file already present by equals is not added again.
            if (childs != null && !childs.contains(file)) {
                childs.add(file);
            }
        }

        /**
         * Removes the file.
         *
         * @param file the file
         */
        public void removeFile(final FeLogicFile file) {
            if (childs != null && childs.contains(file)) {
                childs.remove(file);
            }
        }
        @Override
        public InputStream getInputStream() {
            return null;
        }

        @Override
        public OutputStream getOutputStream() {

            return null;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getHumanReadablePath() {
            // Gives "/" plus the name, e.g. "/Selected_Share_Contents"; getPath returns the same
            // string.
            return "/" + name;
        }

        @Override
        public boolean delete() {
            return false;
        }

        @Override
        public boolean renameTo(String newName) {
            return false;
        }

        @Override
        public boolean create(String name, int type) {
            return false;
        }

        @Override
        public boolean exists() {
            // Always reports existing, so validateData keeps it, and type 1 makes the comparators
            // treat it as a directory.
            return true;
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public long getSize() {
            return 0;
        }

        @Override
        public long lastModified() {
            return 0;
        }

        @Override
        public long length() {
            return 0;
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public boolean mkdir() {
            return false;
        }

        @Override
        public String getPath() {
            return getHumanReadablePath();
        }

        @Override
        public FeLogicFile[] listFiles() {
            FeLogicFile[] files = new FeLogicFile[childs.size()];
            return childs.toArray(files);
        }

        @Override
        public FeLogicFile getFile(FeLogicFile parent, String name) {
            return null;
        }

        @Override
        public FeLogicFile getParentLogicFile() {
            return null;
        }

        @Override
        public boolean isSupportFolderDelete() {
            return false;
        }

        @Override
        public FeDataProvider getAttachedDataProvider() {
            // Borrows the provider of the first child.
            return this.childs.get(0).getAttachedDataProvider();
        }

    }

    @Override
    public void processMenuSearchItem(Menu menu) {
        if (mSearchClient != null) {
            mSearchClient.processMenuSearchItem(menu);
        }
    }

    @Override
    public void start(String query) {
        if (mSearchClient != null) {
            mSearchClient.start(query);
        }
    }

    @Override
    public void startSearchIfPossibile() {
        if (mSearchClient != null) {
            mSearchClient.startSearchIfPossibile();
        }
    }

    @Override
    public boolean backProcessSearch() {
        // Reports the back key as unhandled when no search client is attached.
        return mSearchClient != null ? mSearchClient.backProcessSearch() : false;
    }

    @Override
    public int getDefaultToolbarId() {
        // 0 stands for "no toolbar" when no toolbar client is attached; the other toolbar id
        // getters follow the same rule.
        return mToolbarClient != null ? mToolbarClient.getDefaultToolbarId() : 0;
    }

    @Override
    public int getSelectToolbarId() {
        return mToolbarClient != null ? mToolbarClient.getSelectToolbarId() : 0;
    }

    @Override
    public int getPasteToolbarId() {
        return mToolbarClient != null ? mToolbarClient.getPasteToolbarId() : 0;
    }

    @Override
    public void initToolbar() {
        // Without a toolbar client the painter is told to show no toolbar at all.
        if (mToolbarClient != null) {
            mToolbarClient.initToolbar();
        } else {
            ToolbarPainter.noToolbar();
        }
    }

    @Override
    public int getCurrentToolbarId() {
        return mToolbarClient != null ? mToolbarClient.getCurrentToolbarId() : 0;
    }

    public void sortResultIfNeeded() {

    }

    /**
     * Each selected position is resolved through the page's current provider, null files are
     * skipped, and the rest are wrapped in a fake directory; if the current provider is not a
     * logic-file provider the result is null. An empty selection yields a directory with no
     * children.
     */
    public FeLogicFile getFakeDir(Set<Integer> selection) {

        FeDataProvider p = mPageData.getCurrentProvider();
        if (p instanceof FeLogicFileDataProvider) {
            FeLogicFileDataProvider ffp = (FeLogicFileDataProvider) p;
            List<FeLogicFile> files = new ArrayList<FeLogicFile>();

            for (Integer i : selection) {
                FeLogicFile file = ffp.getWritableLogicFile(i);
                if (file != null) {
                    files.add(file);
                }
            }
            return new FakeFeLogicFileDir(files, "Selected_Share_Contents");
        }
        
        return null;
    }
}

/*
 * Hosts one page object (PageData) at a time, keeps earlier pages on a stack so back handling can
 * restore them, and forwards lifecycle, toolbar, search and item-click calls to the current page.
 * When no page is set, these forwards return null, zero, empty or false defaults. If the inflated
 * layout has a tree panel, it also shows a navigation tree: initData creates three root nodes,
 * addList flattens the tree depth first into mArray, and TreeAdapter draws those rows indented by
 * level. A tree row click first offers the row's mode to onClickPageData, which may push a special
 * page or show a dialog; otherwise gotoDirTamp points the current LegacyPageData at the row's path
 * or pushes a new one. addTreeNode attaches children under the last clicked row and rebuilds the
 * flat list, so callers can grow the tree as locations are visited.
 */
package obbetra.filexpert.pagertab;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.java.L;
import com.valvolio.java.task.FeAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.MemoryManagerActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDragDropListener;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.GCloud.GCloud;
import obbetra.filexpert.dataprovider.clss.pin.Pin;
import obbetra.filexpert.dataprovider.clss.video.youtube.YoutubePageData;
import obbetra.filexpert.dataprovider.local.LocalFileDataViewProvider;
import obbetra.filexpert.dataprovider.safebox.SafeBoxLoginPageData;
import obbetra.filexpert.login.FeLoginActiviy;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.pagertab.client.search.SearchClient;
import obbetra.filexpert.pagertab.pagedata.MessagePageData;
import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.pagertab.pagedata.clearcatch.ClearCatchPageData;
import obbetra.filexpert.pagertab.pagedata.fileShredder.FileShredderPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.shares.WebSharePageData;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.painter.PathPainter;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.toolbar.Toolbar;
import obbetra.filexpert.toolbar.ToolbarClient;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;
import obbetra.filexpert.util.SysInfo;

public class BaseFragment extends Fragment implements SearchClient,
        ToolbarClient, PageData.PageDataListener {
    /**
     * Callback fired whenever the current page changes through pushPageData, popPageData or
     * backProcess.
     */
    public static interface FragmentListener {
        void onFragmentChange();
    }

    /**
     * Index into the flat row list mArray, not into the tree. addTreeNode(name, ...) adds children
     * under this row, and TreeAdapter marks this row with the current-position tip. onCreate sets
     * it to 0, 1 or 2 from the tab type, which matches the order of the three root rows built by
     * initData.
     */
    private int mLastClickIndex; // 保存的树最后点击行号
    private FragmentListener mFragmentListener;
    private PageData.PageDataListener mPageDataListener;
    public FileLister mLister;
    public FileLister.TabType tabType = FileLister.TabType.FILE;
    /**
     * mData holds the root nodes and mTree is the top-level list that owns the hierarchy. mArray
     * is the depth-first flattening of mTree that the adapter shows. It contains every node
     * whatever its expanded flag, so a subtree is collapsed by emptying its children and
     * rebuilding.
     */
    private LinkedList<Node> mData, mTree, mArray;
    /**
     * Node modes whose rows always show the expand-state arrow in TreeAdapter. The list is static,
     * so every instance shares it.
     */
    private static ArrayList<Integer> showSmallIconItem = new ArrayList<Integer>();
    private BaseAdapter mAdapter;
    /**
     * Pages that were current before the present one; the top of the stack is the page back
     * handling returns to.
     */
    private final Stack<PageData> mDatas = new Stack<PageData>();
    /**
     * True only while onClick runs for a click on a collapsed tree row, so code reached from that
     * click can tell it came from the tree.
     */
    public Boolean mTreeClicked = false;

    /**
     * The current page, which may still be null, moves onto the stack and the new page becomes
     * current and receives the toolbar. The change listener is only told while the fragment is
     * added, and then setListener must already have been called.
     */
    public void pushPageData(PageData pageData) {
        mDatas.push(mPageData);
        mPageData = pageData;
        mPageData.setToolbar(mToolbar);
        if (isAdded()) {
            mFragmentListener.onFragmentChange();
        }
    }

    /**
     * pop out a PageData from the stack
     */
    public void popPageData() {
        // Stack.pop throws EmptyStackException on an empty stack, so callers must know a page was
        // pushed. The restored page keeps whatever toolbar it was given when it was pushed.
        PageData pageData = mDatas.pop();
        mPageData = pageData;
        if (isAdded()) {
            mFragmentListener.onFragmentChange();
        }
    }

    /**
     * Returns the live stack, so changes made through it affect back handling directly.
     */
    public Stack<PageData> getStackDatas() {
        return mDatas;
    }

    private Toolbar mToolbar;

    /**
     * Requires a current page, because the toolbar is handed to it at once. Later pages get it in
     * pushPageData.
     */
    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        mPageData.setToolbar(toolbar);
    }

    public void setListener(FragmentListener fragmentListener,
            PageData.PageDataListener pageDataListener) {
        mFragmentListener = fragmentListener;
        mPageDataListener = pageDataListener;
    }

    public PageData getPageData() {
        return mPageData;
    }

    public FileLister getLister() {
        return mLister;
    }

    /**
     * The page currently shown. It is read by most forwarding methods, which treat null as no
     * page.
     */
    public PageData mPageData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Static record of the most recently attached instance; it is replaced on every attach.
        lastAttachedFragment = this;
        // The host must be a FileLister, or this cast throws ClassCastException. mLister stays
        // null until this point, which gotoDirGeneric uses to detect an unattached fragment.
        mLister = (FileLister) activity;
        if (mPageData != null) {
            mPageData.onAttach(activity, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d("Frank", "onCreate--id:" + this);
        // The page's created flag makes its onCreate run once even if this fragment is created
        // again with the same page.
        if (mPageData != null && !mPageData.isCreated()) {
            mPageData.onCreate(savedInstanceState);
            mPageData.setCreated(true);
        }
        if (mPageData != null) {
            // Tab types FILE, DIR and TOOL map to root rows 0, 1 and 2, so the matching root is
            // highlighted. Any other tab type leaves the index unchanged.
            if (tabType == FileLister.TabType.FILE)
                mLastClickIndex = 0;
            else if (tabType == FileLister.TabType.DIR)
                mLastClickIndex = 1;
            else if (tabType == FileLister.TabType.TOOL)
                mLastClickIndex = 2;
        }

        // Rebuilds the whole tree from the three roots on each onCreate, which discards any
        // children added earlier.
        initData();
    }

    public static BaseFragment lastAttachedFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        L.d("Frank", "onCreateView--id:" + this);

        final ViewGroup viewGroup = (ViewGroup) inflater.inflate(
                R.layout.fragment_base, container, false);

        if (mPageData != null) {
            LinearLayout layout = (LinearLayout) viewGroup
                    .findViewById(R.id.layout_include_main);

            // Without the layout_include_main container, the page view goes straight into the
            // root. Otherwise it is placed in that container with its own tree panel and divider
            // hidden, so only this fragment's tree is shown.
            if (viewGroup == null || layout == null) {
                viewGroup.addView(mPageData.onCreateView(inflater, viewGroup,
                        savedInstanceState));
            } else {
                View pageView = mPageData.onCreateView(inflater, viewGroup,
                        savedInstanceState);
                RelativeLayout tree = (RelativeLayout) pageView
                        .findViewById(R.id.lv_tree_layout);
                ImageView imageView = (ImageView) pageView
                        .findViewById(R.id.divider);
                if (imageView != null)
                    imageView.setVisibility(View.GONE);
                if (tree != null) {
                    tree.setVisibility(View.GONE);
                }

                layout.addView(pageView);
            }
        }

        // A null result means the layout has no tree panel. Then no tree listeners are installed,
        // and addTreeNode ignores new nodes.
        mTreeLayout = (RelativeLayout) viewGroup
                .findViewById(R.id.lv_tree_layout);

        if (mTreeLayout != null) {
            ImageView imageViews[] = new ImageView[] { (ImageView) viewGroup
                    .findViewById(R.id.divider0),
                    (ImageView) viewGroup.findViewById(R.id.divider),
                    (ImageView) viewGroup.findViewById(R.id.divider1) };

            for (ImageView imageView : imageViews) {
                if (imageView != null) {
                    // theme mode 1 is the dark theme
                    if (FeApp.getSettings().getFeThemeMode() == 1) {
                        // For every divider found, the middle divider gets the current-click icon,
                        // using the dark variant when theme mode is 1.
                        imageViews[1]
                                .setBackgroundResource(R.drawable.img_tree_current_click_icon_dark);
                    } else {
                        imageViews[1]
                                .setBackgroundResource(R.drawable.img_tree_current_click_icon);
                    }

                    imageView
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Clicking a divider keeps the tree panel's width and height
                                    // and sets its weight to 4 divided by the current weight,
                                    // using float division. Weight 1 becomes 4.0 and the next
                                    // click gives 1.0, so clicks switch between two widths. A
                                    // weight of 2 maps to 2 and does not change.
                                    mTreeLayout
                                            .setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                                                    mTreeLayout
                                                            .getLayoutParams().width,
                                                    mTreeLayout
                                                            .getLayoutParams().height,
                                                    4 / (((android.widget.LinearLayout.LayoutParams) mTreeLayout
                                                            .getLayoutParams()).weight)));
                                }
                            });
                }
            }
            mTreeView = (ListView) viewGroup.findViewById(R.id.lv_tree);
            mAdapter = new TreeAdapter();
            mTreeView.setAdapter(mAdapter);
            // A long press starts a drag of the row's file, but only on Honeycomb and later
            // (View.startDrag needs API 11) and only when the current provider's view is the local
            // file view. On those versions it reports the event as consumed even when no drag
            // starts.
            mTreeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                        View convertView, int position, long id) {
                    boolean consumed = false;
                    if (SysInfo.getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                        DataViewProvider curViewProvider = null;
                        // getCurrentProvider returns null for pages that are not a LegacyPageData.
                        // The resulting exception is swallowed here, which leaves curViewProvider
                        // null so the instanceof test fails.
                        try {
                            curViewProvider = getCurrentProvider()
                                    .getViewProvider();
                        } catch (Exception localException) {

                        }

                        if (curViewProvider instanceof LocalFileDataViewProvider) {
                            LocalFileDataViewProvider localViewprovider = (LocalFileDataViewProvider) curViewProvider;
                            FeLogicFileDragDropListener listener = (FeLogicFileDragDropListener) (localViewprovider
                                    .getListener());
                            // The row's url is turned into a logic file. The drag listener
                            // receives it as a one-item list together with the row's node as the
                            // drag target.
                            FeLogicFile curFe = FeLogicFileFactory
                                    .getFeLogicFile(mArray.get(position).url);

                            List<FeLogicFile> list = new ArrayList<FeLogicFile>();

                            if (curFe != null) {
                                list.add(curFe);
                                listener.setTarget(list, mArray.get(position));
                                View.DragShadowBuilder shadowBuilder = listener
                                        .getDragShadowBulder(convertView,
                                                getLister());
                                // No ClipData is passed. The row view itself is the local state
                                // and no flags are set.
                                convertView.startDrag(null, shadowBuilder,
                                        convertView, 0);
                            }
                        }
                        consumed = true;
                    }
                    return consumed;
                }
            });

            // A collapsed row records its index and goes through onClick, which may open a page or
            // navigate. An expanded row is collapsed: it navigates without pushing a page, drops
            // the row's children and rebuilds the flat list. Because children follow their parent
            // in depth-first order, the position still points at the same node after the rebuild.
            mTreeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    if (!(mArray.get(position).expanded)) {
                        mLastClickIndex = position;
                        mTreeClicked = true;
                        onClick(position);
                        mTreeClicked = false;

                    } else {
                        gotoDirTamp(position, false);
                        mArray.get(position).children = new LinkedList<Node>();
                        mArray = new LinkedList<Node>();
                        mLastClickIndex = position;
                        addList(mTree, 0);
                    }

                    // The flat list may have been rebuilt during the click, so the expanded flag
                    // is toggled only if the position still exists.
                    if (mArray.size() > position) {
                        mArray.get(position).expanded = !mArray.get(position).expanded;
                    }

                    mAdapter.notifyDataSetChanged();
                }
            });
            return viewGroup;
        } else {
            return viewGroup;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        L.d("Frank", "onActivityCreated--id:" + this);
        super.onActivityCreated(savedInstanceState);
        if (mPageData != null) {
            mPageData.onActivityCreated(savedInstanceState);
        }

        // Lets this fragment contribute to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        L.d("Frank", "onResume--id:" + this);
        super.onResume();
        // The search bar is styled only when this fragment is the one the activity reports as
        // current. It gets 8 dp padding on the bar and its buttons, and 38 dp left padding on the
        // text field. If any view is missing, the NullPointerException is swallowed, and the rest
        // of the styling and the toolbar refresh are skipped.
        if (FileLister.getInstance().getCurrentFragment() == this) {
            try {
                if (isShowSearch()) {

                    final View searchBar = findViewById(R.id.search_bar);

                    int res = (int) FeApp.getInstance().dip2px(8);

                    searchBar.setPadding(res, res, res, res);

                    ImageView iv_search_button_blank = (ImageView) searchBar
                            .findViewById(R.id.iv_search_button_blank);
                    iv_search_button_blank.setPadding(res, res, res, res);

                    ImageView iv_search_button = (ImageView) searchBar
                            .findViewById(R.id.iv_search_button);

                    iv_search_button.setPadding(res, res, res, res);

                    ImageView search_clear = (ImageView) searchBar
                            .findViewById(R.id.search_clear);

                    search_clear.setPadding(res, res, res, res);

                    // The text field is found through the activity's current fragment, which the
                    // check above has confirmed to be this one.
                    EditText searchEditText = (EditText) FileLister
                            .getInstance().getCurrentFragment()
                            .findViewById(R.id.et_search);
                    searchEditText.setPadding(
                            (int) (FeApp.getInstance().dip2px(38)), 0, 0, 0);
                    // Makes the keyboard show a Done action for the search field.
                    searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

                    searchBar.setVisibility(View.VISIBLE);
                }

                if (mToolbar != null) {

                    mToolbar.refresh(mPageData);
                }

            } catch (NullPointerException localException) {

            }
        }

        // The path bar shows the provider's readable path when the provider asks for it, and
        // otherwise an empty path. A page without a provider makes getCurrentProvider return null,
        // and the exception sends control to the catch, which shows the page title instead.
        try {
            DataViewProvider viewProvider = getCurrentProvider()
                    .getViewProvider();

            if (viewProvider.shouldShowPath()) {
                PathPainter.setPath(findViewById(R.id.path_bar),
                        viewProvider.getReadablePath(), mLister);
            } else {
                PathPainter.setPath(findViewById(R.id.path_bar), null, mLister);
            }
        } catch (NullPointerException localException) {
            PathPainter.setPath(findViewById(R.id.path_bar), getTitle(),
                    getActivity());
        }

        // The page resumes after the path bar is set. The tab's name is then refreshed from the
        // page through the listener.
        if (mPageData != null) {
            mPageData.onResume();
            doSetTabNameById(mTabId, mPageData.getTabName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPageData != null) {
            mPageData.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        L.d("Frank", "BaseFragment--onSaveInstanceState");
        super.onSaveInstanceState(outState);
        if (mPageData != null) {
            mPageData.onSaveInstanceState(outState);
        }
    }

    /**
     * Returns null before the view exists or after it is destroyed, instead of throwing.
     */
    public final View findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    public void refresh() {
        if (mPageData != null) {
            mPageData.refresh();
        }
    }

    /**
     * Until onAttach sets mLister, each call schedules one retry on a new Timer thread and
     * returns. Retries continue without limit until the fragment is attached. After that, only a
     * LegacyPageData is navigated. Other pages ignore the call. Activity.runOnUiThread runs at
     * once when called on the UI thread and posts otherwise, so from a timer retry the navigation
     * happens later.
     */
    public void gotoDirGeneric(final String path, final int mode) {
        if (mLister == null) {
            // the fragment is not attached yet, so retry 10 milliseconds later
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    gotoDirGeneric(path, mode);
                }
            };
            timer.schedule(task, 10);
        } else {
            if (mPageData instanceof LegacyPageData) {
                final LegacyPageData lpd = (LegacyPageData) mPageData;
                mLister.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lpd.gotoDirGeneric(path, mode);
                    }
                });
            }
        }
    }

    /**
     * Current path
     * 
     * @return current path if currently in the LegacyPageData, null otherwise
     */
    public String getCurrentPath() {

        // Null when the current page is not a LegacyPageData, including when there is no page.
        String currentPath;

        if (mPageData instanceof LegacyPageData) {
            LegacyPageData lpd = (LegacyPageData) mPageData;
            currentPath = lpd.getCurrentPath();
        } else {
            currentPath = null;
        }
        return currentPath;
    }

    /**
     * Get Current provider
     * 
     * @return provider if success, null otherwise
     */
    public FeDataProvider getCurrentProvider() {
        // Null for every page that is not a LegacyPageData. onResume and the tree code depend on
        // catching or testing for that.
        FeDataProvider currentProvider;

        if (mPageData instanceof LegacyPageData) {
            LegacyPageData lpd = (LegacyPageData) mPageData;
            currentProvider = lpd.getCurrentProvider();
        } else {
            currentProvider = null;
        }

        return currentProvider;
    }

    /**
     * handle back process
     * 
     * @return true if handled, false otherwise
     */
    public boolean backProcess() {
        // Back goes to the current page first; only when it declines is the previous page taken
        // from the stack. An empty stack gives a null result, as does a null page pushed while
        // mPageData was still null.
        if (mPageData.backProcess()) {
            return true;
        }

        // Peeking before popping avoids EmptyStackException when there is nothing to go back to.
        PageData pageData = mDatas.isEmpty() ? null : mDatas.peek();
        if (pageData == null) {
            return false;
        }
        mPageData = mDatas.pop();
        // Unlike pushPageData and popPageData, this notifies the listener without checking
        // isAdded.
        mFragmentListener.onFragmentChange();
        return true;
    }

    /**
     * Delegates to a LegacyPageData page and reports false for any other page.
     */
    public boolean zipUnzip(FeLogicFile src, String encode) {
        boolean zipUnzip;
        if (mPageData instanceof LegacyPageData) {
            LegacyPageData lpd = (LegacyPageData) mPageData;
            zipUnzip = lpd.zipUnzip(src, encode);
        } else {
            zipUnzip = false;
        }
        return zipUnzip;
    }

    /**
     * The item position from a LegacyPageData page, and 0 for any other page or no page.
     */
    public int getItemPosition() {
        int currentProvider;

        if (mPageData instanceof LegacyPageData) {
            LegacyPageData lpd = (LegacyPageData) mPageData;
            currentProvider = lpd.getItemPosition();
        } else {
            currentProvider = 0;
        }

        return currentProvider;
    }

    /**
     * Tab identifier that onResume passes with the page's tab name to doSetTabNameById.
     */
    private int mTabId;

    public void setTabId(int id) {
        mTabId = id;
    }

    public int getTabId() {
        return mTabId;
    }

    public void setTabtype(FileLister.TabType tab_Type) {
        tabType = tab_Type;
    }

    public FileLister.TabType getTabtype() {
        return tabType;
    }

    public String getTitle() {
        return mPageData == null ? "" : mPageData.getTitle();
    }

    /**
     * Each toolbar id falls back to 0 when there is no page, and the title falls back to an empty
     * string.
     */
    @Override
    public int getDefaultToolbarId() {
        return mPageData == null ? 0 : mPageData.getDefaultToolbarId();
    }

    @Override
    public int getSelectedToolbarId() {
        return mPageData == null ? 0 : mPageData.getSelectedToolbarId();
    }

    @Override
    public int getAllSelectedToolbarId() {
        return mPageData == null ? 0 : mPageData.getAllSelectedToolbarId();
    }

    @Override
    public int getPasteToolbarId() {
        return mPageData == null ? 0 : mPageData.getPasteToolbarId();
    }

    @Override
    public int getCurrentToolbarId() {
        return mPageData == null ? 0 : mPageData.getCurrentToolbarId();
    }

    /**
     * Each search and click call below goes to the current page. With no page they do nothing, or
     * return null or false.
     */
    @Override
    public void onItemClick(int index) {
        if (mPageData != null) {
            mPageData.onItemClick(index);
        }
    }

    @Override
    public List<FeLogicFile> getSearchResults() {
        return mPageData == null ? null : mPageData.getSearchResults();
    }

    @Override
    public void performSearch(String queryText, FeAsyncTask task) {
        if (mPageData != null) {
            mPageData.performSearch(queryText, task);
        }
    }

    @Override
    public void cleanResult() {
        if (mPageData != null) {
            mPageData.cleanResult();
        }
    }

    @Override
    public FeAsyncTask start(String queryText) {
        return mPageData == null ? null : mPageData.start(queryText);
    }

    @Override
    public void startSearchIfPossibile() {
        if (mPageData != null) {
            mPageData.startSearchIfPossibile();
        }
    }

    @Override
    public boolean backProcessSearch() {
        return mPageData == null ? false : mPageData.backProcessSearch();
    }

    /**
     * Forwards to the listener given in setListener and does nothing if none was given.
     */
    @Override
    public void doSetTabNameById(int id, String name) {
        if (mPageDataListener != null) {
            mPageDataListener.doSetTabNameById(id, name);
        }
    }

    /**
     * Read by onResume to decide whether the search bar is styled and made visible.
     */
    private boolean mShowSearch;

    public void setShowSearch(boolean showSearch) {
        mShowSearch = showSearch;
    }

    public boolean isShowSearch() {
        return mShowSearch;
    }

    /**
     * The mode field of a LegacyPageData page, and 0 otherwise. The instanceof check alone already
     * excludes null.
     */
    public int getRunningMode() {
        return (mPageData != null && mPageData instanceof LegacyPageData) ? ((LegacyPageData) mPageData).mCurrentMode
                : 0;
    }

    /**
     * Only the flat row list changes. The node stays in its parent's children within mTree, so the
     * next rebuild through addList shows it again.
     */
    public void removeNodeAndRefresh(Node node) {
        mArray.remove(node);
        mAdapter.notifyDataSetChanged();
    }

    private RelativeLayout mTreeLayout;
    private ListView mTreeView;

    /**
     * index is a row of mArray. With addPageData false, which the collapse path uses, the row's
     * mode is first offered to onClickPageData. A LegacyPageData page is then sent to the row's
     * path and mode. With addPageData true and any other page, a new LegacyPageData for that path
     * is pushed instead.
     */
    private void gotoDirTamp(int index, boolean addPageData) {
        int mode = mArray.get(index).mode;
        String path = mArray.get(index).url;

        if (!addPageData) {
            onClickPageData(mode, index);
        }

        if (mPageData instanceof LegacyPageData) {
            final LegacyPageData lpd = (LegacyPageData) mPageData;
            if (lpd.getCurrentMode() == mode
                    && lpd.getCurrentPath().equals(path)) {
                // already at this location: go there and then go back
                gotoDirGeneric(path, mode);
                // Returning here skips the page push below.
                backProcess();
                return;
            } else {
                gotoDirGeneric(path, mode);
            }
        }

        // keep a local record of the tree state here.
        LinkedList<Node> tampData = mArray;
        LinkedList<Node> tampTree = mTree;
        int tampClickPosi = mLastClickIndex;
        // The tree fields saved above are put back after the push, and the flat list is rebuilt
        // from mTree. The tree keeps its rows and its highlighted row while the page underneath
        // changes.
        if (addPageData) {

            if (!(mPageData instanceof LegacyPageData)) {
                Intent intent = new Intent();
                intent.putExtra("path", path);
                intent.putExtra("mode", mode);
                // The new page is a TOOL tab page whose intent carries the row's path under "path"
                // and its mode under "mode".
                LegacyPageData mPage = new LegacyPageData(FileLister.TabType.TOOL, intent,
                        false);
                pushPageData(mPage);

                mArray = new LinkedList<BaseFragment.Node>();
                mArray = tampData;
                mTree = tampTree;
                mLastClickIndex = tampClickPosi;

                mArray = new LinkedList<BaseFragment.Node>();
                addList(mTree, 0);
            }
        }
    }

    /**
     * The new node goes at the end of the children of the row at mLastClickIndex, and its level is
     * one below that row. Nodes are shared between mArray and mTree, so the child joins the real
     * tree. The flat list is then cleared and rebuilt. A null name or a missing tree panel is
     * ignored, and the same name can be added twice as two rows.
     */
    public void addTreeNode(String name, int mode, int icon, String Url) {
        if (mTreeLayout != null && name != null) {
            Node child = new Node(name, mode, icon, Url);
            child.level = mArray.get(mLastClickIndex).level + 1;
            mArray.get(mLastClickIndex).children.add(child);
            mArray.clear();
            addList(mTree, 0);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The caller chooses the children list and the parent level directly. If that list is
     * reachable from mTree, addList overwrites the level computed here with the level implied by
     * its depth.
     */
    public void addTreeNode(String name, int mode, int icon, String Url,
            int parentLevel, LinkedList<Node> children) {
        if (mTreeLayout != null && name != null) {
            Node child = new Node(name, mode, icon, Url);
            child.level = parentLevel + 1;
            children.add(child);
            mArray.clear();
            addList(mTree, 0);

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Depth-first pre-order walk that sets each node's level from its depth and appends it to
     * mArray. It does not clear mArray, so callers clear or replace the list first or rows would
     * be duplicated. Example: roots A, with children A1 and A2, then B give A(0), A1(1), A2(1),
     * B(0).
     */
    private void addList(LinkedList<Node> tree, int level) {

        for (Node childNode : tree) {
            childNode.level = level;
            mArray.add(childNode);
            addList(childNode.children, level + 1);
        }
    }

    /**
     * An id of -1 means no name and adds nothing. Resolving the string needs mLister, so the
     * fragment must be attached.
     */
    public void addTreeNode(int name_id, int mode, int icon, String Url) {
        if (name_id != -1) {
            addTreeNode(mLister.getString(name_id), mode, icon, Url);
        }
    }

    /**
     * Adapter class of the tree view
     */
    public class TreeAdapter extends BaseAdapter {

        /**
         * Row count tracks the flat list. getItem returns the position itself and every item id is
         * 0, so ids are not stable.
         */
        @Override
        public int getCount() {
            return mArray.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = mLister.getLayoutInflater().inflate(
                        R.layout.tree_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Indentation is 20 pixels per level, because setPadding takes pixels, not dp. A node
            // at level 2 is indented 40 px.
            convertView.setPadding(mArray.get(position).level * 20, 0, 0, 0);

            ImageView icon_iv = (ImageView) convertView
                    .findViewById(R.id.tree_item_icon);

            // mode 75: pin item, icon is loaded from the url
            if (mArray.get(position).mode == 75) {
                Pin.asyncloadImage(icon_iv, mArray.get(position).url);
            } else {
                icon_iv.setImageResource(mArray.get(position).icon);
            }

            ImageView dirState = (ImageView) convertView
                    .findViewById(R.id.tree_item_state);
            icon_iv.setImageResource(mArray.get(position).icon);

            TextView title = (TextView) convertView
                    .findViewById(R.id.tree_item_name);
            title.setText(mArray.get(position).name);

            // Folder rows show an open or closed folder icon depending on their expanded flag.
            // Other rows show the state arrow only for modes in showSmallIconItem or for the
            // sharing and network urls, and hide it otherwise.
            if (mArray.get(position).icon == R.drawable.img_folder_icon
                    || mArray.get(position).icon == R.drawable.img_folder_open_icon) {

                if (mArray.get(position).expanded) {
                    icon_iv.setImageResource(R.drawable.img_folder_open_icon);
                } else {
                    icon_iv.setImageResource(R.drawable.img_folder_icon);
                }
            } else {

                if (showSmallIconItem.contains(mArray.get(position).mode)) {
                    dirState.setVisibility(View.VISIBLE);
                } else if (mArray.get(position).url
                        .equals("fe://sharing")) {
                    dirState.setVisibility(View.VISIBLE);
                } else if (mArray.get(position).url
                        .equals("fe://network")) {
                    dirState.setVisibility(View.VISIBLE);
                } else {
                    dirState.setVisibility(View.INVISIBLE);
                }
            }

            // The arrow image shows open or closed from the node's expanded flag, whether or not
            // the arrow is visible.
            if (mArray.get(position).expanded) {
                dirState.setImageResource(R.drawable.img_tree_dir_open);
            } else {
                dirState.setImageResource(R.drawable.img_tree_dir_close);
            }

            // mode 0: local file system, show the expand state only if it has sub directories
            if (mArray.get(position).mode == 0) {

                // Lists the directory on the UI thread each time the row is bound, stopping at the
                // first subdirectory. With no subdirectory, or when listFiles returns null, the
                // closed folder icon is set and the arrow hidden. A path that does not exist is
                // left as drawn above.
                File file = new File(mArray.get(position).url);

                if (file.exists()) {

                    boolean hasDir = false;

                    File[] files = file.listFiles();

                    if (files != null) {

                        for (int i = 0; i < files.length; i++) {

                            File f = files[i];

                            if (f.isDirectory()) {
                                hasDir = true;
                                break;
                            }
                        }
                    }
                    if (hasDir == false) {

                        icon_iv.setImageResource(R.drawable.img_folder_icon);
                        dirState.setVisibility(View.INVISIBLE);
                    } else {

                        dirState.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The three roots built by initData always show the arrow, whatever was decided above.
            if (mArray.get(position).url.equals("fe://mydoc")
                    || mArray.get(position).url
                            .equals("fe://myfile")
                    || mArray.get(position).url
                            .equals("fe://tool")) {
                dirState.setVisibility(View.VISIBLE);
            }

            ImageView img_current_tip = (ImageView) convertView
                    .findViewById(R.id.img_current_tip);

            // Hidden first because row views are recycled. Only the row at mLastClickIndex shows
            // the tip, using the dark background in theme mode 1.
            img_current_tip.setVisibility(View.GONE);

            if (mLastClickIndex == position) {
                if (FeApp.getSettings().getFeThemeMode() == 1) {
                    img_current_tip
                            .setBackgroundResource(R.drawable.img_tree_current_tip_icon_dark);
                }
                img_current_tip.setVisibility(View.VISIBLE);
            }
            // On Honeycomb and later, rows get a DropData tag and the provider's drag listener
            // while the local file view is current, so they can accept drops. Otherwise both are
            // cleared, so a recycled view keeps no old target. Any exception is printed and the
            // row is still returned.
            if (SysInfo.getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                try {

                    FeDataProvider curProvider = getCurrentProvider();
                    DataViewProvider curViewProvider = curProvider == null ? null
                            : curProvider.getViewProvider();

                    if (curViewProvider instanceof LocalFileDataViewProvider) {
                        LocalFileDataViewProvider localViewprovider = (LocalFileDataViewProvider) curViewProvider;
                        FeLogicFileDragDropListener listener = (FeLogicFileDragDropListener) (localViewprovider
                                .getListener());
                        DropData data = new DropData(mArray.get(position));
                        convertView.setTag(data);
                        convertView.setOnDragListener(listener);
                    } else {
                        convertView.setTag(null);
                        convertView.setOnDragListener(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return convertView;

        }

        /**
         * View tag that lets the drag listener find which tree node a drop landed on.
         */
        public class DropData {
            public Node node;

            public DropData(Node node) {
                this.node = node;
            }
        }

    }

    /**
     * tree node
     */
    public static class Node {
        public String name, url;
        public LinkedList<Node> children;
        public boolean expanded = false;
        public int level, mode, icon;

        public Node(String name) {
            this.name = name;
            this.children = new LinkedList<Node>();
        }

        public Node(String name, int mode, int icon, String url) {
            this.name = name;
            this.url = url;
            this.mode = mode;
            this.icon = icon;
            this.children = new LinkedList<Node>();
        }

        /**
         * The name is looked up through the application's resources at construction time.
         */
        public Node(int name_id, int mode, int icon, String url) {
            this.name = FeApp.getInstance().getString(name_id);
            this.url = url;
            this.mode = mode;
            this.icon = icon;
            this.children = new LinkedList<Node>();
        }
    }

    /**
     * Returns true when the mode was handled here, by pushing a page, showing a dialog or choosing
     * to do nothing. It returns false when the caller should navigate to the row's path instead.
     * Modes 53, 80 and 82 return false only after their checks pass, and any unlisted mode returns
     * false. The tree fields are saved before a page is pushed and put back after it.
     */
    private boolean onClickPageData(int mode, int index) {
        boolean isNormalTab = true;
        // keep a local record of the tree state here.
        LinkedList<Node> tampData = mArray;
        LinkedList<Node> tampTree = mTree;
        int tampClickPosi = mLastClickIndex;

        // Modes 59, 60 and 61 open a web page at the recommendation address for a new app, game or
        // plugin.
        if (mode == 59) // new app
        {
            pushPageData(new WebBrowserPageData(ServerAddress
                    .getRecommendAddress(mLister, "get_new_app")));

            mArray = tampData;
            mTree = tampTree;
            mLastClickIndex = tampClickPosi;

        } else if (mode == 60) // new game
        {
            pushPageData(new WebBrowserPageData(ServerAddress
                    .getRecommendAddress(mLister, "get_new_game")));
            mArray = tampData;
            mTree = tampTree;
            mLastClickIndex = tampClickPosi;

        } else if (mode == 61) // new plugin
        {
            pushPageData(new WebBrowserPageData(ServerAddress
                    .getRecommendAddress(mLister, "get_new_plug")));
            mArray = tampData;
            mTree = tampTree;
            mLastClickIndex = tampClickPosi;

        } else if (mode == 63) {
            // Mode 63 records menu click 24 and opens the install-app dialog.
            StatisticsHelper.recordMenuClick(24);
            FeDialog.askInstallApp(mLister, null, true);
        } else if (mode == 64) {
            // Modes 64 to 67 push web share pages with kinds 1 to 4 in that order.
            pushPageData(new WebSharePageData(1));
            mArray = tampData;
            mTree = tampTree;
            mLastClickIndex = tampClickPosi;
        } else if (mode == 65) {
            pushPageData(new WebSharePageData(2));
            mArray = tampData;
            mTree = tampTree;
            mLastClickIndex = tampClickPosi;
        } else if (mode == 66) {
            pushPageData(new WebSharePageData(3));
            mArray = tampData;
            mTree = tampTree;
            mLastClickIndex = tampClickPosi;
        } else if (mode == 67) {
            pushPageData(new WebSharePageData(4));
            mArray = tampData;
            mTree = tampTree;
            mLastClickIndex = tampClickPosi;
        } else if (mode == 68) {
            // do nothing
        } else if (mode == 69) // memory manager
        {
            // Function 3 is checked first. If the go-purchase dialog is shown, the method returns
            // at once. Otherwise the purchase dialog is shown and the method still returns true.
            if (!FeFunctionSwitch.checkFunctionAvailable(getLister(), 3)) {
                if (FeFunctionSwitch.showGoPurchaseDialog(mLister, 3)) {
                    return true;
                }
                FeDialog.showPurchaseDialog(
                        mPageData,
                        getLister(),
                        R.string.tip,
                        R.string.fe_shop_normal_tip,
                        3);
            } else {
                Intent intent = new Intent();
                intent.setClass(mLister, MemoryManagerActivity.class);
                mLister.startActivity(intent);
            }
        } else if (mode == 70) // messages
        {
            // Modes 70, 71 and 72 push nothing if the current page is already of the matching
            // type, so the same page is not stacked twice.
            if (mPageData instanceof MessagePageData) {
                // nothing, already in messages
            } else {
                pushPageData(new MessagePageData());
                mArray = tampData;
                mTree = tampTree;
                mLastClickIndex = tampClickPosi;
            }
        } else if (mode == 71) {
            if (mPageData instanceof ClearCatchPageData) {
                // NOTHING
            } else {
                pushPageData(new ClearCatchPageData());
                mArray = tampData;
                mTree = tampTree;
                mLastClickIndex = tampClickPosi;
            }

        } else if (mode == 72) {
            if (mPageData instanceof SafeBoxLoginPageData) {
                // NOTHING
            } else {
                if (!FeFunctionSwitch.checkFunctionAvailable(getLister(), 0)) {
                    if (FeFunctionSwitch.showGoPurchaseDialog(mLister, 0)) {
                        return true;
                    }
                    FeDialog.showPurchaseDialog(mPageData, getLister(),
                            R.string.tip, R.string.fe_shop_normal_tip,
                            0);
                } else {
                    // An old safe box that is not yet updated shows the updater dialog instead of
                    // the login page.
                    if(FeUtil.isOldsafebox() && !FeApp.getSettings().isSafeBoxUpdated()){
                        FeDialog.showSafeboxUpdater(getLister());
                        return true;
                    }else{
                        pushPageData(new SafeBoxLoginPageData());
                        mArray = tampData;
                        mTree = tampTree;
                        mLastClickIndex = tampClickPosi;
                    }
                }

            }
        } else if (mode == 53) {
            // Mode 53 first shows a first-use dialog, then asks for sign-in. Only a signed-in user
            // reaches plain navigation, through the false result.
            if (FeApp.getSettings().isQkFirstUse()) {
                FeDialog.isShowQkFirstDialog(mPageData, mLister);
                return true;
            }
            if (!FeLoginProcess.isUserSignIn(mLister)) {
                FeDialog.showQkLoginDialog(mLister);
                return true;
            }
            isNormalTab = false;
        } else if (mode == 52) // youtube
        {
            if (mPageData instanceof YoutubePageData) {
                // nothing to do
            } else {
                boolean result = NetworkUtil.showNetworkWarningIfPossibile(
                        mLister,
                        mLister.getString(R.string.network_no_connection),
                        null, null);

                // The YouTube page is pushed only when the network check reports true.
                if (result) {
                    pushPageData(new YoutubePageData());
                    mArray = tampData;
                    mTree = tampTree;
                    mLastClickIndex = tampClickPosi;
                }

            }
        }

        else if (mode == 75) // pin
        {
            // For pin rows the node's icon field is the index into Pin.lists, used to find the
            // app's download url and package name.
            int curIndex = (int) mArray.get(index).icon;

            FeUtil.standardAppDownloadProcessAD(
                    Pin.lists.get(curIndex).apkUrl,
                    Pin.lists.get(curIndex).pkgName, true, "",
                    mLister, false, true);
            return true;
        }

        else if (mode == 85) // in-app purchase page
        {
            // Mode 85 needs a network connection. The page is pushed through the fragment that the
            // current page reports, not necessarily this one.
            if (!NetworkUtil.isConnectedToNetwork(FileLister.getInstance())) {
                NetworkUtil
                        .showNetworkWarningIfPossibile(
                                FileLister.getInstance(),
                                FileLister.getInstance()
                                        .getString(
                                                R.string.network_no_connection),
                                null, null);
                return true;
            } else {
                mPageData.getFragment().pushPageData(
                        new WebBrowserPageData(ServerAddress
                                .getIapAddress(mLister)));
                mArray = tampData;
                mTree = tampTree;
                mLastClickIndex = tampClickPosi;
                return true;
            }
        }

        else if (mode == 80) {
            // Mode 80 records menu click 67. When function 2 is unavailable a purchase dialog is
            // shown and true is returned; otherwise the row navigates.
            StatisticsHelper.recordMenuClick(67);
            if (!FeFunctionSwitch.checkFunctionAvailable(mLister, 2)) {
                if (FeFunctionSwitch.showGoPurchaseDialog(mLister, 2)) {
                    return true;
                }
                FeDialog.showPurchaseDialog(
                        mPageData,
                        getLister(),
                        R.string.tip,
                        R.string.fe_shop_normal_tip,
                        2);
                return true;
            }
            isNormalTab = false;
        } else if (mode == 82) {
            // Mode 82 passes login flag 4 to the cloud check. A failed check stops here, and a
            // passed one navigates.
            StatisticsHelper.recordMenuClick(57);
            Bundle bundle = new Bundle();
            bundle.putInt(FeLoginActiviy.KEY_FLAG, 4);
            if (!GCloud.GCloudCheck(bundle)) {
                return true;
            }
            isNormalTab = false;
        }

        else if (mode == 87) // 安全销毁
        {
            // Mode 87 needs function 5. It then pushes a shredder page with an empty argument
            // through the page's fragment and does not restore the tree fields.
            if (!FeFunctionSwitch.checkFunctionAvailable(getLister(), 5)) {
                if (FeFunctionSwitch.showGoPurchaseDialog(mLister, 5)) {
                    return true;
                }
                FeDialog.showPurchaseDialog(
                        mPageData,
                        getLister(),
                        R.string.tip,
                        R.string.fe_shop_normal_tip,
                        5);
                return true;
            }
            FileShredderPageData pd = new FileShredderPageData("");

            mPageData.getFragment().pushPageData(pd);

            return true;
        } else {
            // Every unlisted mode, including the roots' mode 12 and local mode 0, navigates. For
            // example, a root row gives false here and then gotoDirTamp(index, true).
            isNormalTab = false;
        }

        return isNormalTab;
    }

    /**
     * A false result from onClickPageData means the row is a plain location, so it is opened with
     * a possible page push.
     */
    private void onClick(int index) {
        int mode = mArray.get(index).mode;

        if (!(onClickPageData(mode, index))) {
            gotoDirTamp(index, true);
        }

    }

    /**
     * The three roots all use mode 12 and the folder icon. Their order (my file, file dir, my
     * tool) must match the index mapping in onCreate.
     */
    private void initData() {
        mData = new LinkedList<Node>();

        mData.add(new Node(R.string.my_file, 12,
                R.drawable.img_folder_icon, "fe://mydoc"));
        mData.add(new Node(R.string.file_dir, 12,
                R.drawable.img_folder_icon, "fe://myfile"));
        mData.add(new Node(R.string.my_tool, 12,
                R.drawable.img_folder_icon, "fe://tool"));
        initTree();
    }

    /**
     * Copies the roots into a new mTree and rebuilds the flat list, so the roots become rows 0, 1
     * and 2 at level 0.
     */
    private void initTree() {
        mTree = new LinkedList<>();
        for (Node root : mData) {
            mTree.add(root);
        }

        mArray = new LinkedList<>();
        addList(mTree, 0);
    }
}

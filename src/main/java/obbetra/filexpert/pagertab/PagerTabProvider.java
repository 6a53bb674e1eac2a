/*
 * Keeps the tab fragments in tab order, each keyed by a generated tab id, and turns add and remove
 * requests into fragment creation plus callbacks to a TabListener that draws the tabs. addTab
 * builds page data from the tab type and intent, instantiates the fragment, appends it, then
 * notifies the tab listener and the fragment listener in that order. Removal is reported to the
 * tab listener by list index, so the listener's own tab list has to stay in the same order as this
 * one. setListener has to run before any add or remove, since those calls use the listeners
 * without null checks.
 */
package obbetra.filexpert.pagertab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.AbsListView;

import com.valvolio.java.L;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.FileLister.TabType;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.shares.WebSharePageData;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.toolbar.Toolbar;
import obbetra.filexpert.util.ValuePairLinkedList;

public class PagerTabProvider implements BaseFragment.FragmentListener, PageData.PageDataListener {

    public static interface TabListener {
        void doAddNewTab(FileLister.TabType type, int id, boolean isFirst);

        void doRemoveTab(int tabRemovedIndex);

        void doRemoveOtherTabs(int survivedTabIndex);

        void doSetCurrentTab(int tabId);
    }

    /**
     * Count of ids handed out so far by assignTabId; it only grows.
     */
    private int mTabId = 0;

    /**
     * Base for tab ids: the first id handed out is 427952177, the next 427952178, and so on, each
     * call moving on by one.
     */
    private final int TAB_ID_OFFSET=427952177;
    /**
     * Fragments in tab order, keyed by tab id; the view uses the same id, as text, for the tab's
     * tag.
     */
    private final ValuePairLinkedList<BaseFragment> mFragments = new ValuePairLinkedList<BaseFragment>();

    public FileLister mLister;
    public Toolbar mToolbar;

    private TabListener mTabListener;
    private BaseFragment.FragmentListener mFragmentListener;
    private PageData.PageDataListener mPageDataListener;

    /**
     * Public flag that is true only while doRemoveTab or doRemoveOtherTabs is running on the tab
     * listener.
     */
    public boolean removeProcessing;

    /**
     * WEB reads the address from the intent's data string, or passes null without an intent; FILE,
     * DIR and any other type get legacy page data.
     */
    private PageData createPageData(Activity activity, TabType type, Intent intent) {

        PageData pageData = null;

        switch (type) {

            case FILE:
                pageData = new LegacyPageData<AbsListView>(type, intent);
                break;

            case TOOL: {
                // For TOOL tabs the int extra "mode" decides: 34 and 37 give web-share page data
                // built with 1 and 4, 35 leaves the page data null, and any other value or a
                // missing extra (read as -1) gives legacy page data.
                if (null != intent) {
                    if (34 == intent.getIntExtra("mode", -1)) {
                        pageData = new WebSharePageData(1);
                    } else if (35 == intent.getIntExtra("mode", -1)) {
                        // mode 35 gets no page data
                    } else if (37 == intent.getIntExtra("mode", -1)) {
                        pageData = new WebSharePageData(4);
                    } else {
                        pageData = new LegacyPageData<AbsListView>(type, intent);
                    }
                } else {
                    pageData = new LegacyPageData<AbsListView>(type, intent);
                }
            }
            break;

            case DIR:
                pageData = new LegacyPageData<AbsListView>(type, intent);
                break;

            case WEB:
                if (null != intent) {
                    pageData = new WebBrowserPageData(intent.getDataString());
                } else {
                    pageData = new WebBrowserPageData(null);
                }
                break;

            default:
                pageData = new LegacyPageData<AbsListView>(type, intent);
                break;
        }

        return pageData;
    }

    public PagerTabProvider(FileLister activity, Toolbar toolbar) {
        mLister = activity;
        mToolbar = toolbar;
    }

    public void setListener(TabListener tabListener, BaseFragment.FragmentListener fragmentListener,
                            PageData.PageDataListener pageDataListener) {
        mTabListener = tabListener;
        mFragmentListener = fragmentListener;
        mPageDataListener = pageDataListener;
    }

    /**
     * Returns the new tab id. The fragment is appended before the listener call, so with no tabs
     * getTabCount() is 1 and isFirst is true; for a second tab it is false.
     */
    public int addTab(TabType type, Class<?> clss, Bundle args, Intent intent) {

        if (null == args) {
            args = new Bundle();
        }

        // Only the intent's path extra is copied into the fragment arguments; it is stored as null
        // when the intent lacks it.
        if (null != intent) {
            args.putString("path", intent.getStringExtra("path"));
        }

        PageData pageData = createPageData(mLister, type, intent);

        int tabId = assignTabId();
        BaseFragment fragment = createFragment(pageData, clss, args, tabId, type);

        mFragments.append(tabId, fragment);
        mTabListener.doAddNewTab(type, tabId, 1 == getTabCount());
        mFragmentListener.onFragmentChange();

        return tabId;
    }

    /**
     * Opens the parent folder of the given file in a new local-directory tab and switches to it,
     * going through the FileLister instance rather than through this provider.
     */
    public static void createNewFolderTab(FeLogicFile logicFile) {
        Bundle data = new Bundle();
        data.putInt("mode", Mode.LOCAL_DIR_MODE);
        data.putString("path", logicFile.getParentLogicFile().getPath());
        int tabId = FileLister.getInstance().addNewTab(
                TabType.DIR,
                new Intent().putExtras(data));
        FileLister.getInstance().setCurrentTabById(tabId);
    }

    /**
     * The class has to be a BaseFragment subclass or the cast fails. The fragment gets this
     * provider as both of its listeners, so its change and rename events arrive here and are
     * forwarded outward.
     */
    public BaseFragment createFragment(PageData pageData,
                                       Class<?> clss, Bundle args, int tabId, TabType type) {

        L.d("Frank", "instantiate-before");

        BaseFragment f = (BaseFragment) Fragment.instantiate(mLister,
                clss.getName(), args);

        L.d("Frank", "instantiate-after");

        f.setListener(this, this);
        f.pushPageData(pageData);
        f.setToolbar(mToolbar);
        f.setTabId(tabId);
        f.setTabtype(type);

        return f;
    }

    /**
     * Returns -1 with no tabs, and 1 when only one tab exists, in which case nothing is removed.
     * Otherwise it returns the remaining count: with 3 tabs a known id gives 2, while an unknown
     * id removes nothing and gives 3.
     */
    public int removeTab(int tabId) {
        int result = -1;

        if (1 <= getTabCount()) {
            if (1 == getTabCount()) {
                result = 1;
            } else {
                int index = mFragments.indexOfKey(tabId);
                if (-1 != index) {
                    // The fragment is removed first and the view is told the same index, which
                    // keeps the two lists aligned.
                    mFragments.remove(index);
                    removeProcessing = true;
                    mTabListener.doRemoveTab(index);
                    removeProcessing = false;
                    mFragmentListener.onFragmentChange();
                }
                result = getTabCount();
            }
        }

        return result;
    }

    /**
     * Does nothing with one tab or an unknown id; otherwise the list is rebuilt holding only that
     * tab, and its old index tells the view which tab to keep.
     */
    public void removeOtherTabs(int survivedTabId) {
        if (1 < getTabCount()) {
            int index = mFragments.indexOfKey(survivedTabId);

            if (-1 != index) {
                Pair<Integer, BaseFragment> listItem = mFragments.get(index);

                mFragments.clear();
                mFragments.add(listItem);
                removeProcessing = true;
                mTabListener.doRemoveOtherTabs(index);
                removeProcessing = false;
                mFragmentListener.onFragmentChange();
            }
        }
    }

    /**
     * Only legacy pages that currently have a data provider are notified; other page types get no
     * call.
     */
    public void onSettingsChanged() {
        for (int i = 0; i < mFragments.size(); ++i) {
            PageData pd = mFragments.getByIndex(i).getPageData();

            if (pd instanceof LegacyPageData) {
                LegacyPageData lpd = (LegacyPageData)pd;
                FeDataProvider fdp = lpd.getCurrentProvider();
                if (fdp != null) {
                    fdp.onSettingsChanged();
                }
            }
        }
    }

    public int getTabCount() {
        return mFragments.size();
    }

    public ValuePairLinkedList<BaseFragment> getFragments() {
        return mFragments;
    }

    public BaseFragment getFragmentById(int tabId) {
        return mFragments.getByKey(tabId);
    }

    public BaseFragment getFragmentByIndex(int index) {
        return mFragments.getByIndex(index);
    }

    public int getFragmentIndexById(int tabId) {
        return mFragments.indexOfKey(tabId);
    }

    @Override
    public void onFragmentChange() {
        mFragmentListener.onFragmentChange();
    }

    public int assignTabId() {
        int result = TAB_ID_OFFSET + mTabId++;

        return result;
    }

    /**
     * Rename requests coming from fragments are dropped when no page-data listener was set.
     */
    @Override
    public void doSetTabNameById(int tabId, String name) {
        if (null != mPageDataListener) {
            mPageDataListener.doSetTabNameById(tabId, name);
        }
    }
}

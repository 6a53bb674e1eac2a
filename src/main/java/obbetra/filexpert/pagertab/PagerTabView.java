/*
 * Draws the tab strip for a ViewPager using a TabHost whose tab contents are empty placeholders,
 * and keeps one TabInfo per tab, keyed by tab id and held in the same order as the provider's
 * fragments. doAddNewTab inflates an indicator with a name and a delete button, styles it by theme
 * mode and adds it. The tab id, as a decimal string, is the tag of the TabSpec, the indicator and
 * its delete button, which lets click handlers and getCurrentTabId map back to the id. Removal
 * clears every tab and re-adds the stored TabSpecs.
 */
package obbetra.filexpert.pagertab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.ViewPager;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister.TabType;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.util.ValuePairLinkedList;

public class PagerTabView implements PagerTabProvider.TabListener, PageData.PageDataListener {

    private final ViewPager mViewPager;
    private final TabHost mTabHost;
    protected final Activity mActivity;
    private final ValuePairLinkedList<TabInfo> mTabInfos = new ValuePairLinkedList<PagerTabView.TabInfo>();

    protected View.OnClickListener mClickListener;
    protected View.OnLongClickListener mLongClickListener;

    public PagerTabView(Activity activity, DefaultFragmentPagerAdapter adapter) {
        mActivity = activity;
        // The TabHost is inflated on its own here; setup() must run before any tab can be added to
        // it.
        mTabHost = (TabHost) LayoutInflater.from(activity).inflate(R.layout.tabhost, null);
        mTabHost.setup();

        mViewPager = (ViewPager) activity.findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);
    }

    /**
     * The click and long-click listeners are only stored here and are attached to views created
     * afterwards, so tabs added before this call do not get them.
     */
    public void setListener(TabHost.OnTabChangeListener tl,
                            android.support.v4.view.ViewPager.OnPageChangeListener pl, View.OnClickListener cl, View.OnLongClickListener lcl) {
        mTabHost.setOnTabChangedListener(tl);
        mViewPager.setOnPageChangeListener(pl);
        mClickListener = cl;
        mLongClickListener = lcl;
    }

    /**
     * The add button shares the click listener with the delete buttons; theme mode 2 uses the
     * plain drawable and any other mode the _dark one.
     */
    protected void initAddButton() {
        ImageView addbtn = (ImageView) mTabHost.findViewById(R.id.add_tab);
        if (FeApp.getSettings().getFeThemeMode() != 2) {
            addbtn.setBackgroundResource(R.drawable.btn_add_on_tab_dark);
        } else {
            addbtn.setBackgroundResource(R.drawable.btn_add_on_tab);
        }
        addbtn.setOnClickListener(mClickListener);
    }

    public TabHost getTabHost() {
        return mTabHost;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    public void doAddNewTab(TabType type, int tabId, boolean isFirst) {
        TabHost.TabSpec ts = getTabHost().newTabSpec(String.valueOf(tabId));
        View item = createView(ts, isFirst);
        TextView textView = (TextView) item.findViewById(R.id.tab_name);
        setTextViewText(type, textView);
        LinearLayout ll = (LinearLayout) item.findViewById(R.id.tab_item_bg);
        if (FeApp.getSettings().getFeThemeMode() != 2) {
            if (FeApp.getSettings().getFeThemeMode() == 3) {
                Resources resource = mActivity.getResources();
                ColorStateList csl = resource.getColorStateList(R.color.white);
                textView.setTextColor(csl);
            }
            ll.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.aim_tab_dark));
        } else {
            ll.setBackgroundDrawable(mActivity.getResources().getDrawable(
                    R.drawable.aim_tab));
        }
        setDelListener(item, ts);
        addInfo(item, ts, type);
        mTabHost.addTab(ts);
    }

    private void setTextViewText(TabType type, TextView textView) {
        switch (type) {
            case FILE:
                textView.setText(R.string.my_file);
                break;

            case TOOL:
                textView.setText(R.string.my_tool);
                break;

            case DIR:
                textView.setText(R.string.file_dir);
                break;

            case WEB:
                textView.setText(R.string.new_tab);
                break;

            default:
                textView.setText(R.string.my_file);
                break;
        }
    }

    /**
     * Tabs after the first get a -30 dp left margin, so each one overlaps the tab before it.
     */
    private View createView(TabHost.TabSpec ts, boolean isFirst) {
        View item;
        item = LayoutInflater.from(mActivity).inflate(R.layout.tab_item_file, null);
        item.setTag(ts.getTag());
        item.setOnLongClickListener(mLongClickListener);
        if (!isFirst) {
            android.widget.LinearLayout.LayoutParams l = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            FeApp app = FeApp.getInstance();
            int tabWidth = app.dip2px(-30);
            l.setMargins(tabWidth, 0, 0, 0);
            item.setLayoutParams(l);
        }
        return item;
    }

    /**
     * The delete icon carries the tab id as its tag so the shared click listener can tell which
     * tab to close.
     */
    private void setDelListener(View item, TabHost.TabSpec ts) {
        //删除按钮监听
        ImageView iv = (ImageView) item.findViewById(R.id.tab_delete);
        iv.setTag(ts.getTag());
        iv.setOnClickListener(mClickListener);
        //添加删除按钮图片
        if (FeApp.getSettings().getFeThemeMode() != 2) {
            iv.setBackgroundResource(R.drawable.tab_delete_aim_dark);
        } else {
            iv.setBackgroundResource(R.drawable.tab_delete_aim);
        }
    }

    /**
     * 添加TabInfo
     */
    private void addInfo(View item, TabHost.TabSpec ts, TabType type) {
        // Content is a zero-size dummy view; the pages themselves are shown by the ViewPager.
        ts.setContent(new DummyTabFactory(mActivity));
        ts.setIndicator(item);
        TextView tabNameTV = (TextView) item.findViewById(R.id.tab_name);
        TabInfo tabInfo = new TabInfo(type, ts, tabNameTV);
        // The tag is parsed back into the int tab id, which is the key in mTabInfos.
        mTabInfos.append(Integer.parseInt(ts.getTag()), tabInfo);
    }

    /**
     * Unknown ids are ignored here; getTabNameById returns an empty string for them.
     */
    public void setTabNameById(int tabId, String string) {
        if (null != mTabInfos.getByKey(tabId)) {
            mTabInfos.getByKey(tabId).setTabName(string);
        }
    }

    public String getTabNameById(int tabId) {
        String string = "";
        if (null != mTabInfos.getByKey(tabId)) {
            string = mTabInfos.getByKey(tabId).getTabName();
        }
        return string;
    }

    public ValuePairLinkedList<TabInfo> getTabInfo() {
        return mTabInfos;
    }

    public void setCurrentTabByIndex(int index) {
        mTabHost.setCurrentTab(index);
    }

    public void setCurrentTabById(int tabId) {
        mTabHost.setCurrentTabByTag(String.valueOf(tabId));
    }

    public int getCurrentTabIndex() {
        return mTabHost.getCurrentTab();
    }

    /**
     * Parses the current tag, which holds the tab id as text.
     */
    public int getCurrentTabId() {
        return Integer.parseInt(mTabHost.getCurrentTabTag());
    }

    public void showTabs(boolean isShow) {
        if (isShow) {
            mTabHost.setVisibility(View.VISIBLE);
        } else {
            mTabHost.setVisibility(View.GONE);
        }
    }

    /**
     * Selects position 0 first, then drops every tab and indicator from the host; callers re-add
     * the tabs they keep.
     */
    public void clearAllTabsTemp() {
        mTabHost.setCurrentTab(0);
        mTabHost.clearAllTabs();
    }

    /**
     * i is the new position. The tab landing at position 0 gets zero margins, because a TabSpec
     * re-added from a later position still carries the -30 dp overlap margin.
     */
    public void addTab(TabSpec ts, int i) {
        mTabHost.addTab(ts);
        if (0 == i) {
            android.widget.LinearLayout.LayoutParams l = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            l.setMargins(0, 0, 0, 0);
            mTabHost.getTabWidget().getChildAt(0).setLayoutParams(l);
        }
    }

    @Override
    public void doRemoveTab(int removedTabIndex) {
        // Example: with tabs A, B, C and B removed at index 1, the host is cleared, B's info is
        // dropped, and A and C are re-added at positions 0 and 1, A losing any overlap margin.
        clearAllTabsTemp();
        mTabInfos.remove(removedTabIndex);
        for (int j = 0; j < mTabInfos.size(); j++) {
            TabInfo tabinfo = mTabInfos.getByIndex(j);
            addTab(tabinfo.getTabSpec(), j);
        }
    }

    @Override
    public void doRemoveOtherTabs(int servivedTabIndex) {
        clearAllTabsTemp();
        // The kept entry is read before clear() and then re-added as the only entry, at position
        // 0.
        Pair<Integer, TabInfo> listItem = mTabInfos.get(servivedTabIndex);

        mTabInfos.clear();
        mTabInfos.add(listItem);

        addTab(listItem.second.getTabSpec(), 0);
    }

    /**
     * The value is passed to TabHost.setCurrentTab, which takes a position rather than a tag.
     */
    @Override
    public void doSetCurrentTab(int tabId) {
        mTabHost.setCurrentTab(tabId);
    }

    /**
     * A null name restores the default title for the tab type; for WEB this is the web_browser
     * string, while new WEB tabs start with new_tab. Unknown ids are ignored.
     */
    @Override
    public void doSetTabNameById(int tabId, String name) {
        String title = null;
        int res = 0;

        if (null != name) {
            setTabNameById(tabId, name);
        } else {
            TabInfo tabinfo = mTabInfos.getByKey(tabId);
            if (null != tabinfo) {
                switch (mTabInfos.getByKey(tabId).getTabType()) {
                    case FILE:
                        res = R.string.my_file;
                        break;

                    case TOOL:
                        res = R.string.my_tool;
                        break;

                    case DIR:
                        res = R.string.file_dir;
                        break;

                    case WEB:
                        res = R.string.web_browser;
                        break;

                    default:
                        res = R.string.my_file;
                        break;
                }

                title = mActivity.getString(res);
                setTabNameById(tabId, title);
            }
        }
    }

    /**
     * Supplies each tab with an empty view of zero minimum size.
     */
    private static final class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Keeps the TabSpec so the tab can be re-added after the host is cleared, and the name view so
     * the title can be changed in place.
     */
    private static class TabInfo {

        private final TabType mTabType;
        private final TabSpec mTabSpec;
        private final TextView mTabNameTV;

        private TabInfo(TabType tabType, TabSpec tabSpec,
                        TextView tabNameTV) {
            mTabType = tabType;
            mTabSpec = tabSpec;
            mTabNameTV = tabNameTV;
        }

        private TabType getTabType() {
            return mTabType;
        }

        private void setTabName(String name) {
            if (null != mTabNameTV) {
                mTabNameTV.setText(name);
            }
        }

        private String getTabName() {
            CharSequence cs = mTabNameTV.getText();
            return (String) cs;
        }

        private TabSpec getTabSpec() {
            return mTabSpec;
        }
    }
}

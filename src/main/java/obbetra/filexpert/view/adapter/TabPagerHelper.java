/*
 * Keeps a TabLayout in step with a ViewPager whose PagerAdapter supplies the page titles. It
 * rebuilds the tabs whenever the adapter reports a change, and it mirrors page drags and page
 * selections onto the tab strip. Each tab has a custom view. A long press on a tab opens a popup
 * menu whose choices close that tab, close the others, or drop the tabs on one side of it, each by
 * editing the fragment and title lists of a TabPagerAdapter and then notifying it. The constructor
 * wires the observer and listeners through attachPager, and release undoes that and nulls both
 * views, so nothing that touches tabLayout or viewPager may run after release. Work that needs
 * measured views is posted as runnables held in fields so it can be cancelled.
 */
package obbetra.filexpert.view.adapter;

import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.orm.dao.base.FragmentInfoDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;
import obbetra.filexpert.view.contextmenu.SelectionManager;

public class TabPagerHelper {
    /**
     * Set to null by release; every method that dereferences it assumes release has not run yet.
     */
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected MainActivity activity;
    protected TabLayout.OnTabSelectedListener userTabListener;
    protected DataSetObserver adapterObserver;
    protected PageChangeListener pageChangeListener;
    protected TabLayout.OnTabSelectedListener pageTabListener;
    /**
     * When false, populateTabs only puts back the old scroll offset in scrollable mode, without
     * re-running layoutTabs.
     */
    protected boolean restoreScroll = false;
    /**
     * Pending tab rebuild, scroll-restore layout pass and centering scroll; each is cancelled by
     * its own cancel method, which calls removeCallbacks on tabLayout.
     */
    protected Runnable refreshRunnable;
    protected Runnable scrollRunnable;
    protected Runnable centerRunnable;

    /**
     * Order fixes the action chosen in onItemClick: index 0 closes the tab, 1 closes the others, 2
     * keeps the tab and those after it, 3 keeps the tab and those before it. Menu rows are matched
     * back to it by equal text.
     */
    private List menuItems;
    /**
     * Only the most recently shown popup is kept; dismissMenu can close only that one.
     */
    private PopupWindow menuPopup;

    public TabPagerHelper(MainActivity mainActivity,
                          @NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
        // The adapter is checked here and again in attachPager, so a pager without an adapter
        // fails before any listener is registered.
        final PagerAdapter adapter = viewPager.getAdapter();
        activity = mainActivity;
        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }

        this.tabLayout = tabLayout;
        this.viewPager = viewPager;

        // Any notifyDataSetChanged on the adapter, including the ones made by the menu actions,
        // leads to a posted rebuild of all tabs.
        adapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                scheduleRefresh();
            }
        };

        pageTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                dispatchTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                dispatchTabReselected(tab);
            }
        };

        pageChangeListener = new PageChangeListener(this.tabLayout);

        // Must run after the three listeners above are built, because attachPager registers
        // exactly these fields.
        attachPager(this.tabLayout, this.viewPager);

        menuItems = new ArrayList();
        menuItems.add(FeApplication.getInstance().getString(R.string.x6));
        menuItems.add(FeApplication.getInstance().getString(R.string.x8));
        menuItems.add(FeApplication.getInstance().getString(R.string.x7));
        menuItems.add(FeApplication.getInstance().getString(R.string.x9));
    }

    /**
     * Gives the popup's natural width: the menu text for closing other tabs, measured with an
     * unbounded width and an exact 40-pixel height, plus 58dp. bindTab widens the popup beyond
     * this when the tab itself is wider.
     */
    private int measureTabWidth(View view) {
        TextView textView = (TextView) view.findViewById(R.id.yv);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY);
        textView.setText(activity.getString(R.string.x8));
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredWidth() + DensityUtils.dpToPx(58);
    }

    /**
     * Offers only the actions that make sense at this position. For example, with count 3:
     * position 0 gives x8, x9, x6; position 2 gives x8, x7, x6; position 1 gives all four. A
     * single tab gets only the close entry.
     */
    private List buildMenuItems(int position, int count) {
        List items = new ArrayList();

        if (count <= 1) {
            items.add(activity.getString(R.string.x6));
        } else {
            if (position == 0) {
                items.add(activity.getString(R.string.x8));
                items.add(activity.getString(R.string.x9));
                items.add(activity.getString(R.string.x6));
            } else if (position + 1 == count) {
                items.add(activity.getString(R.string.x8));
                items.add(activity.getString(R.string.x7));
                items.add(activity.getString(R.string.x6));
            } else {
                items.add(activity.getString(R.string.x8));
                items.add(activity.getString(R.string.x7));
                items.add(activity.getString(R.string.x9));
                items.add(activity.getString(R.string.x6));
            }
        }

        return items;
    }

    /**
     * The current page's title is read before the removal so the pager can be put back on that
     * same page by title afterwards. If two tabs share a title, indexOf picks the first one.
     */
    private void removeTab(TabLayout.Tab tab, TabPagerAdapter adapter) {
        List fragments = adapter.getFragments();
        List titles = adapter.getTitles();
        String curTitle = (String) titles.get(this.viewPager.getCurrentItem());
        HomeFragment homeFragment = (HomeFragment) fragments.remove(tab.getPosition());
        // Run before the lists change, with the removed fragment's id. It clears the selection if
        // that fragment owned it, and it always sets pending mode.
        boolean isCurrentTab = isCurrentTab(homeFragment.getLastUpdated());
        titles.remove(tab.getPosition());
        adapter.notifyDataSetChanged();
        if (titles.contains(curTitle)) {
            int index = titles.indexOf(curTitle);
            this.viewPager.setCurrentItem(index);
        }
        if (isCurrentTab) {
            activity.getActionMenu().refreshMenu(activity.getCurrentPage().getSelectedCount());
        }
    }

    /**
     * With arrow 1 it keeps tabs 0 through the tab's position, and otherwise it keeps the tab's
     * position through tabsNum - 1. For example, with 5 tabs and a press on tab 2, arrow 1 keeps
     * 0..2 and arrow -1 keeps 2..4.
     */
    private void moveTab(TabLayout.Tab tab, TabPagerAdapter adapter, int arrow, int tabsNum) {
        List fragments = adapter.getFragments();
        List titles = adapter.getTitles();
        List newFragments = new ArrayList();
        List newTitles = new ArrayList();
        String curTitle = (String) titles.get(this.viewPager.getCurrentItem());
        boolean isCurrentTab = false;
        SelectionManager selectionManager = SelectionManager.getInstance();
        boolean selectionMode = selectionManager.isActive();

        int index = tab.getPosition();
        if (arrow == 1) {
            index = index + 1;
            isCurrentTab = collectTabs(0, index, fragments, titles, newFragments, newTitles, selectionMode, selectionManager);
        } else {
            isCurrentTab = collectTabs(index, tabsNum, fragments, titles, newFragments, newTitles, selectionMode, selectionManager);
        }

        // The adapter's own lists are cleared and refilled in place rather than replaced, so the
        // adapter sees the change through the same list objects.
        fragments.clear();
        fragments.addAll(newFragments);
        titles.clear();
        titles.addAll(newTitles);
        adapter.notifyDataSetChanged();
        if (titles.contains(curTitle)) {
            this.viewPager.setCurrentItem(titles.indexOf(curTitle));
        }
        if (isCurrentTab) {
            activity.getActionMenu().refreshMenu(activity.getCurrentPage().getSelectedCount());
        }
    }

    /**
     * The kept fragment is removed from the list first so that the loop below visits only the
     * fragments being closed.
     */
    private void closeOtherTabs(TabPagerAdapter adapter, int position) {
        boolean isCurrentTab = false;
        List fragments = adapter.getFragments();
        List titles = adapter.getTitles();
        String title = (String) titles.get(position);
        HomeFragment homeFragment = (HomeFragment) fragments.get(position);
        fragments.remove(position);
        titles.clear();
        titles.add(title);
        int size = fragments.size();

        for (int i = 0; i < size; i++) {
            Bundle args = ((HomeFragment) fragments.get(i)).getArguments();
            int data_id = args.getInt("data_id");
            long last_update = args.getLong("id");
            // Deletes the stored rows matching each closed fragment's data_id argument and its id
            // argument.
            DaoManager.getUserDao().getFolderDao().where(FragmentInfoDao.Properties.dataId.eq(data_id), FragmentInfoDao.Properties.fragmentId.eq(last_update)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
            // Once one closed fragment is found to own the selection, the rest are not checked, so
            // isCurrentTab and its side effects run only up to that fragment.
            if (!isCurrentTab) {
                isCurrentTab = isCurrentTab(last_update);
            }
        }
        fragments.clear();
        fragments.add(homeFragment);
        adapter.notifyDataSetChanged();
        if (isCurrentTab) {
            activity.getActionMenu().refreshMenu(homeFragment.getSelectedCount());
        }
    }

    /**
     * Places the popup using gravity 0, so the offsets are absolute screen coordinates. If the tab
     * has no custom view, tv_location stays {0, 0}.
     */
    private void showMenuPopup(boolean widened, int tabWidth, TabLayout.Tab tab, ListView listView, List items, int skinType, ViewGroup tabView) {
        int offsetY;
        int offsetX;
        int[] tv_location = new int[2];
        int[] location = new int[2];
        View view = tab.getCustomView();
        if (view != null) {
            view.getLocationOnScreen(tv_location);
        }

        TabTitleAdapter adapter = new TabTitleAdapter(items, activity);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // A single row gets no bottom margin, and a longer list gets 8dp below it.
        if (items.size() == 1) {
            params.bottomMargin = 0;
            listView.setLayoutParams(params);
        } else {
            params.bottomMargin = DensityUtils.dpToPx(8);
            listView.setLayoutParams(params);
        }
        listView.setAdapter(adapter);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuPopup.setFocusable(true);
        menuPopup.setAnimationStyle(R.style.k0);

        tabView.getLocationOnScreen(location);
        if (!widened) {
            // Center the popup under the tab
            int measuredWidth = (tabView.getRight() - tabView.getLeft()) / 2;
            // Centres the popup on the tab: tab left + half the tab width − half the popup width −
            // 2dp. For example, a tab at x=100 that is 200 wide with a 160-wide popup gives 100 +
            // 100 − 80 − 2dp. The top edge sits 29dp below the tab's custom view.
            offsetX = location[0] + (measuredWidth / 1) - (tabWidth / 2) - DensityUtils.dpToPx(2);
            offsetY = tv_location[1] + DensityUtils.dpToPx(29);
            menuPopup.showAtLocation(tab.getCustomView(), 0, offsetX, offsetY);
        } else {
            // A widened popup is aligned to the custom view's left edge instead, shifted left by
            // 21dp or 26dp depending on the skin; no other skin value shows it.
            switch (skinType) {
                case 0:
                    offsetX = tv_location[0] - DensityUtils.dpToPx(21);
                    offsetY = tv_location[1] + DensityUtils.dpToPx(29);
                    menuPopup.showAtLocation(tab.getCustomView(), 0, offsetX, offsetY);
                    break;
                case 1:
                    offsetX = tv_location[0] - DensityUtils.dpToPx(26);
                    offsetY = tv_location[1] + DensityUtils.dpToPx(29);
                    menuPopup.showAtLocation(tab.getCustomView(), 0, offsetX, offsetY);
                    break;
            }
        }
    }

    /**
     * Copies entries start to end-1 into the new lists. It returns true unless selection mode is
     * on and one kept fragment's id equals the selection's range start, so true means the owner of
     * the selection was dropped, or nothing was selected. In that case the selection is cleared.
     * Pending mode is always set.
     */
    private boolean collectTabs(int start, int end, List fragments, List titles, List newFragments, List newTitles, boolean selectionMode, SelectionManager selectionManager) {
        boolean isCurrentTab = true;
        for (int i = start; i < end; i++) {
            HomeFragment fragment = (HomeFragment) fragments.get(i);
            newFragments.add(fragment);
            newTitles.add(titles.get(i));
            isCurrentTab = selectionMode ? isCurrentTab && selectionManager.getRangeStart() != fragment.getLastUpdated() : isCurrentTab;
        }
        if (isCurrentTab) {
            selectionManager.clearSelection();
        }
        selectionManager.setPendingMode(true);
        return isCurrentTab;
    }

    /**
     * True only when a selection is active and was started in the fragment with this id. The
     * selection is then cleared as a side effect, and pending mode is set in every case.
     */
    private boolean isCurrentTab(long id) {
        SelectionManager sm = SelectionManager.getInstance();
        boolean isCurrentTab = sm.isActive() && sm.getRangeStart() == id;
        if (isCurrentTab) {
            sm.clearSelection();
        }
        sm.setPendingMode(true);
        return isCurrentTab;
    }

    private void scrollToSelectedTab() {
        // An offset of 0 puts the indicator exactly on the selected tab.
        this.tabLayout.setScrollPosition(this.tabLayout.getSelectedTabPosition(), 0.0f, false);
    }

    // Returns 1 when all tabs fit side by side in the available width, 0 otherwise
    protected int canFitTabs(@NonNull TabLayout tabLayout) {
        // A strip with no tab views counts as fitting.
        int fits = 1;
        LinearLayout ll = (LinearLayout) tabLayout.getChildAt(0);
        int childCount = ll.getChildCount();
        int availableWidth = (tabLayout.getMeasuredWidth() - tabLayout.getPaddingLeft()) - tabLayout.getPaddingRight();
        int availableHeight = (tabLayout.getMeasuredHeight() - tabLayout.getPaddingTop()) - tabLayout.getPaddingBottom();
        if (childCount != 0) {
            // 1073741824 is MeasureSpec.EXACTLY, and the width spec 0 is UNSPECIFIED, so each tab
            // reports its natural width.
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, 1073741824);
            int totalWidth = 0;
            int maxWidth = 0;
            for (int i = 0; i < childCount; i++) {
                View child = ll.getChildAt(i);
                child.measure(0, heightMeasureSpec);
                int childWidth = child.getMeasuredWidth();
                totalWidth += childWidth;
                maxWidth = Math.max(maxWidth, childWidth);
            }
            // Both the total and the widest tab must fit, because fixed mode gives every tab an
            // equal share. For example, with 900 available, widths 200, 250 and 280 give a total
            // of 730 and a widest of 280 < 300, so they fit. Widths 100, 100 and 320 total only
            // 520, but 320 ≥ 300, so they do not.
            fits = totalWidth < availableWidth && maxWidth < availableWidth / childCount ? 1 : 0;
        }
        return fits;
    }

    public TabLayout.Tab createTab(TabLayout tabLayout, PagerAdapter pagerAdapter, int index) {
        View customView = LayoutInflater.from(activity).inflate(R.layout.g6, null);
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(customView);
        TextView tv = (TextView) customView.findViewById(R.id.js);
        tv.setText(pagerAdapter.getPageTitle(index));
        // The title is also stored as the tag, which is where bindTab reads the label from.
        tab.setTag(pagerAdapter.getPageTitle(index));
        return tab;
    }

    public TabLayout getTabLayout() {
        return this.tabLayout;
    }

    protected void restoreScrollPosition(int scrollX) {
        // A call made while a deferred pass is still pending is dropped. A negative scrollX means
        // the strip's current scroll offset is used.
        if (this.scrollRunnable == null) {
            if (scrollX < 0) {
                scrollX = this.tabLayout.getScrollX();
            }
            // When ViewCompat.isLaidOut returns false, layout is deferred to a posted runnable that clears
            // scrollRunnable first.
            if (!ViewCompat.isLaidOut(this.tabLayout)) {
                final int savedScroll = scrollX;
                this.scrollRunnable = new Runnable() {
                    public void run() {
                        scrollRunnable = null;
                        layoutTabs(tabLayout, savedScroll);
                    }
                };
                this.tabLayout.post(this.scrollRunnable);
                return;
            }
            layoutTabs(this.tabLayout, scrollX);
        }
    }

    protected void selectTab(TabLayout.Tab tab) {
        this.viewPager.setCurrentItem(tab.getPosition());
        // Stops a pending centering scroll from moving the strip away from the tab the user just
        // chose.
        cancelCenterRunnable();
        if (this.userTabListener != null) {
            this.userTabListener.onTabSelected(tab);
        }
    }

    protected void bindTab(final TabLayout.Tab tab, final PagerAdapter pagerAdapter) {
        if (tab.getCustomView() != null) {
            TextView tv = (TextView) tab.getCustomView().findViewById(R.id.js);
            tv.setText((CharSequence) tab.getTag());
        } else {
            tab.setText((CharSequence) tab.getTag());
        }
        // The count is captured when the tab is bound; the menu uses it, which is why rebindTabs
        // runs after every menu action.
        final int count = pagerAdapter.getCount();
        if (tab.getCustomView() != null) {
            tab.getCustomView().findViewById(R.id.yw).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    tab.select();
                }
            });

            tab.getCustomView().findViewById(R.id.yw).setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    boolean widened = false;
                    StatsCollector.countEvent(1754);
                    View menuView = LayoutInflater.from(activity).inflate(R.layout.g5, null);
                    // The skin preference defaults to 1 and chooses the extra width and the popup
                    // offsets.
                    int skinType = PreferenceUtils.getInt2("change_skin", 1);
                    // The tab's view is the child at the tab's position inside the strip, which is
                    // the TabLayout's first child.
                    ViewGroup tabView = (ViewGroup) ((ViewGroup) getTabLayout().getChildAt(0)).getChildAt(tab.getPosition());
                    int tabWidth = measureTabWidth(menuView);
                    int measuredWidth = tabView.getRight() - tabView.getLeft();
                    // Make the menu at least as wide as the tab it belongs to
                    if (tabWidth < measuredWidth) {
                        switch (skinType) {
                            case 0:
                                tabWidth = measuredWidth + DensityUtils.dpToPx(14);
                                break;
                            case 1:
                                tabWidth = measuredWidth + DensityUtils.dpToPx(23);
                                break;
                        }
                        widened = true;
                    }
                    menuPopup = new PopupWindow(menuView, tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    ListView listView = (ListView) menuView.findViewById(R.id.yu);
                    final List items = buildMenuItems(tab.getPosition(), count);
                    showMenuPopup(widened, tabWidth, tab, listView, items, skinType, tabView);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The banner is updated from the current page's selection count before
                            // the chosen action runs.
                            int selectCount = activity.getCurrentPage().getSelectedCount();
                            activity.getBannerHelper().updateForState(selectCount);
                            String item = (String) items.get(position);
                            int menuIndex = menuItems.indexOf(item);
                            // The popup is dismissed before the action, since the actions rebuild
                            // the tabs it is anchored to.
                            menuPopup.dismiss();
                            switch (menuIndex) {
                                case 0:
                                    // Closing the only tab asks for confirmation and then finishes
                                    // the activity; the early return skips rebindTabs because
                                    // nothing changed.
                                    if (activity.getPagerAdapter().getFragments().size() == 1) {
                                        DialogHelper.showConfirmDialog(activity, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                activity.finish();
                                            }
                                        });
                                        return;
                                    } else {
                                        removeTab(tab, (TabPagerAdapter) pagerAdapter);
                                        break;
                                    }
                                case 1:
                                    closeOtherTabs((TabPagerAdapter) pagerAdapter, tab.getPosition());
                                    break;
                                case 2:
                                    moveTab(tab, (TabPagerAdapter) pagerAdapter, -1, count);
                                    break;
                                case 3:
                                    moveTab(tab, (TabPagerAdapter) pagerAdapter, 1, count);
                                    break;
                                default:
                                    break;
                            }
                            // Rebinds every tab so that each tab's captured count and long-press
                            // menu match the edited adapter.
                            rebindTabs(pagerAdapter);
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * Switches to scrollable and centred so canFitTabs can measure the tabs at their natural
     * widths. If they fit, it uses fixed mode with fill gravity. Otherwise it centres the strip
     * and either restores targetScrollX, when the tabs were already scrollable, or posts a scroll
     * to the selected tab.
     */
    protected void layoutTabs(@NonNull TabLayout tabLayout, int targetScrollX) {
        int targetMode = tabLayout.getTabMode();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        int canFit = canFitTabs(tabLayout);
        cancelCenterRunnable();
        if (canFit == 1) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            return;
        }
        ((LinearLayout) tabLayout.getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL);
        if (targetMode == TabLayout.MODE_SCROLLABLE) {
            tabLayout.scrollTo(targetScrollX, 0);
            return;
        }
        // The centering scroll is posted so it runs after the mode change has been laid out.
        this.centerRunnable = new Runnable() {
            public void run() {
                centerRunnable = null;
                scrollToSelectedTab();
            }
        };
        this.tabLayout.post(this.centerRunnable);
    }

    protected void attachPager(@NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        // The tabs are built before the listeners are installed, so selecting the initial tab does
        // not reach selectTab or the pager.
        populateTabs(tabLayout, adapter, viewPager.getCurrentItem());
        viewPager.getAdapter().registerDataSetObserver(this.adapterObserver);
        viewPager.addOnPageChangeListener(this.pageChangeListener);
        tabLayout.setOnTabSelectedListener(this.pageTabListener);
    }

    public void rebindTabs(PagerAdapter pagerAdapter) {
        int tabCount = this.tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            rebindTab(this.tabLayout.getTabAt(i), pagerAdapter);
        }
    }

    /**
     * Overridable hook; populateTabs creates every tab through it.
     */
    protected TabLayout.Tab createTabItem(TabLayout tabLayout, PagerAdapter pagerAdapter, int index) {
        return createTab(tabLayout, pagerAdapter, index);
    }

    public void release() {
        // The runnables are cancelled first because the cancel methods call removeCallbacks on
        // tabLayout, which is nulled below.
        cancelScrollRunnable();
        cancelRefreshRunnable();
        cancelCenterRunnable();
        if (this.adapterObserver != null) {
            this.viewPager.getAdapter().unregisterDataSetObserver(this.adapterObserver);
            this.adapterObserver = null;
        }
        if (this.pageTabListener != null) {
            this.tabLayout.setOnTabSelectedListener(null);
            this.pageTabListener = null;
        }
        if (this.pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(this.pageChangeListener);
            this.pageChangeListener = null;
        }
        this.userTabListener = null;
        this.viewPager = null;
        this.tabLayout = null;
    }

    protected void dispatchTabUnselected(TabLayout.Tab tab) {
        if (this.userTabListener != null) {
            this.userTabListener.onTabUnselected(tab);
        }
    }

    /**
     * Overridable hook called for every new tab and by rebindTabs.
     */
    protected void rebindTab(TabLayout.Tab tab, PagerAdapter pagerAdapter) {
        bindTab(tab, pagerAdapter);
    }

    protected void scheduleRefresh() {
        // The earlier pending rebuild is removed and a new one is posted, so several adapter
        // changes within one frame produce one rebuild.
        cancelCenterRunnable();
        cancelRefreshRunnable();
        if (this.refreshRunnable == null) {
            this.refreshRunnable = new Runnable() {
                public void run() {
                    populateTabs(tabLayout, viewPager.getAdapter(), viewPager.getCurrentItem());
                }
            };
        }
        this.tabLayout.post(this.refreshRunnable);
    }

    protected void dispatchTabReselected(TabLayout.Tab tab) {
        if (this.userTabListener != null) {
            this.userTabListener.onTabReselected(tab);
        }
    }

    protected void populateTabs(@NonNull TabLayout tabLayout, PagerAdapter pagerAdapter, int targetPosition) {
        // The selection and scroll offset are read before removeAllTabs, which resets both.
        int curDisplayedPosition = tabLayout.getSelectedTabPosition();
        int scrollX = tabLayout.getScrollX();
        tabLayout.removeAllTabs();
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab curTab = createTabItem(tabLayout, pagerAdapter, i);
            // Added unselected; the selection is made once below, after all tabs exist.
            tabLayout.addTab(curTab, false);
            rebindTab(curTab, pagerAdapter);
        }
        // Keeps the target inside the new tab count. For example, target 5 with 3 tabs selects 2,
        // and with 0 tabs the result is -1 and nothing is selected.
        int clampedPosition = Math.min(targetPosition, count - 1);
        if (clampedPosition >= 0) {
            // Reselecting the same position must not be reported to the listener
            if (curDisplayedPosition == clampedPosition) {
                tabLayout.setOnTabSelectedListener(null);
            }
            TabLayout.Tab tab = tabLayout.getTabAt(clampedPosition);
            if (tab != null) {
                tab.select();
            }
            if (curDisplayedPosition == clampedPosition) {
                tabLayout.setOnTabSelectedListener(this.pageTabListener);
            }
        }
        if (this.restoreScroll) {
            restoreScrollPosition(scrollX);
        } else if (tabLayout.getTabMode() == TabLayout.MODE_SCROLLABLE) {
            tabLayout.scrollTo(scrollX, 0);
        }
    }

    protected void cancelScrollRunnable() {
        if (this.scrollRunnable != null) {
            this.tabLayout.removeCallbacks(this.scrollRunnable);
            this.scrollRunnable = null;
        }
    }

    protected void cancelRefreshRunnable() {
        if (this.refreshRunnable != null) {
            this.tabLayout.removeCallbacks(this.refreshRunnable);
            this.refreshRunnable = null;
        }
    }

    protected void cancelCenterRunnable() {
        if (this.centerRunnable != null) {
            this.tabLayout.removeCallbacks(this.centerRunnable);
            this.centerRunnable = null;
        }
    }

    public void dismissMenu() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    // TabLayout.selectTab(Tab, boolean) is not public, so it is called reflectively
    static class TabSelectReflector {
        /**
         * Looked up once, when the class is first used. If the method is missing, the
         * IllegalStateException surfaces as an ExceptionInInitializerError.
         */
        private static final Method selectTabMethod = findDeclaredMethod(TabLayout.class, "selectTab", new Class[]{TabLayout.Tab.class, Boolean.TYPE});

        /**
         * A RuntimeException thrown by selectTab is rethrown as it is, and any other cause is
         * wrapped. It never returns; the return type only lets callers write throw.
         */
        private static RuntimeException unwrapInvocationError(InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if (cause instanceof RuntimeException) {
                throw ((RuntimeException) cause);
            }
            throw new IllegalStateException(cause);
        }

        private static Method findDeclaredMethod(Class type, String method, Class... paramTypes) {
            try {
                Method m = type.getDeclaredMethod(method, paramTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The flag tells TabLayout whether to move its indicator as part of the selection.
         */
        public static void invokeSelectTab(TabLayout tabLayout, TabLayout.Tab tab, boolean updateIndicator) {
            try {
                selectTabMethod.invoke(tabLayout, new Object[]{tab, Boolean.valueOf(updateIndicator)});
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw unwrapInvocationError(e);
            }
        }
    }

    protected static class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Held weakly so the pager's listener list does not keep the TabLayout alive.
         */
        private final WeakReference tabLayoutRef;
        /**
         * The last two scroll states are kept so that a settle can be told apart by what came
         * before it: a drag or an idle pager.
         */
        private int previousScrollState;
        private int scrollState;

        public PageChangeListener(TabLayout tabLayout) {
            this.tabLayoutRef = new WeakReference(tabLayout);
        }

        private boolean isScrolling() {
            // True while the user drags, or while the pager settles after a drag. A settle that
            // started from idle, such as one caused by setCurrentItem, does not count.
            return this.scrollState == ViewPager.SCROLL_STATE_DRAGGING || (this.scrollState == ViewPager.SCROLL_STATE_SETTLING && this.previousScrollState == ViewPager.SCROLL_STATE_DRAGGING);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            this.previousScrollState = this.scrollState;
            this.scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            boolean manualDrag = true;
            TabLayout tabLayout = (TabLayout) this.tabLayoutRef.get();
            // Only user drags move the indicator here. Programmatic page changes are left to
            // onPageSelected, which selects the tab with its indicator update.
            if (tabLayout != null && isScrolling()) {
                if (!(this.scrollState == ViewPager.SCROLL_STATE_DRAGGING || (this.scrollState == ViewPager.SCROLL_STATE_SETTLING && this.previousScrollState == ViewPager.SCROLL_STATE_DRAGGING))) {
                    manualDrag = false;
                }
                tabLayout.setScrollPosition(position, positionOffset, manualDrag);
            }
        }

        @Override
        public void onPageSelected(int position) {
            TabLayout tabLayout = (TabLayout) this.tabLayoutRef.get();
            // Skips the call when the tab is already selected, for example when a tab tap drove
            // the pager through selectTab.
            if (tabLayout != null && tabLayout.getSelectedTabPosition() != position) {
                // The indicator is updated only when the pager is idle or settling from idle,
                // because during a drag onPageScrolled already moves it.
                TabSelectReflector.invokeSelectTab(tabLayout, tabLayout.getTabAt(position),
                        this.scrollState == ViewPager.SCROLL_STATE_IDLE || (this.scrollState == ViewPager.SCROLL_STATE_SETTLING && this.previousScrollState == ViewPager.SCROLL_STATE_IDLE));
            }
        }
    }
}

/*
 * Runs the app's main screen: a tabbed file browser in a ViewPager with a TabLayout strip, a
 * navigation drawer, a toolbar whose navigation icon changes role with selection and search state,
 * and an optional ad banner. onCreate injects the views and builds the toolbar at once, then
 * defers helper creation, pager and tab setup, presenter registration and intent handling to a
 * post on the decor view. Every tab-opening method follows one path: buildPageParams picks the
 * slot after the current page, the TabPagerAdapter inserts the fragment, and addTab adds the
 * matching strip tab and pages to it. SelectionManager is a shared singleton whose selection and
 * range state the toolbar, page-change and back-key handlers read to choose the menu. onDestroy
 * saves the tabs and the current index, and setupViewPager restores them on the next launch.
 */
package obbetra.filexpert.view.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvolio.lib.menu.MenuIconDrawable;
import com.valvolio.lib.menu.icon.toolbar.ToolbarMenuIcon;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.util.IconResources;
import obbetra.filexpert.util.PairHolder;
import obbetra.filexpert.base.common.TabTypeUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.PackageUtils2;
import obbetra.filexpert.util2.PermissionUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.lifecycle.LifeCycleService;
import obbetra.filexpert.lifecycle.StartupTasks;
import obbetra.filexpert.lifecycle.UpdateHelper;
import obbetra.filexpert.model.implement.base.NavigationStack;
import obbetra.filexpert.model.implement.net.privatecloud.RemoteFileClient;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.presenter.operation.OperationPresenter;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.billing.GoogleVerifier;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.pay.WxPayManager;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.view.adapter.TabPagerAdapter;
import obbetra.filexpert.view.adapter.TabPagerHelper;
import obbetra.filexpert.view.list.FileListAdapter;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;
import obbetra.filexpert.view.activity.safebox.SafeBoxLockActivity;
import obbetra.filexpert.view.activity.setting.NewMainSettingActivity;
import obbetra.filexpert.view.activity.setting.SettingHelper;
import obbetra.filexpert.view.transformer.ZoomOutPageTransformer;
import obbetra.filexpert.view.callback.SelectionHost;
import obbetra.filexpert.view.cast.CastManager;
import obbetra.filexpert.view.contextmenu.ActivityResultHandler;
import obbetra.filexpert.view.contextmenu.FabController;
import obbetra.filexpert.view.contextmenu.FileMenuHandler;
import obbetra.filexpert.view.contextmenu.IntentHandler;
import obbetra.filexpert.view.contextmenu.MenuBuilder;
import obbetra.filexpert.view.contextmenu.SearchHelper;
import obbetra.filexpert.view.contextmenu.SelectionManager;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.contextmenu.ToolbarHelper;
import obbetra.filexpert.view.event.DrawerPresenter;
import obbetra.filexpert.view.event.MainEventHandler;
import obbetra.filexpert.view.customview.FeRecyclerView;
import obbetra.filexpert.view.customview.FeSearchView;
import obbetra.filexpert.view.customview.PathPopupWindow;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.StorageAccessHelper;
import obbetra.filexpert.view.operation.ToastHelper;

/**
 * Main screen: hosts the file tabs, the navigation drawer, the toolbar and
 * the ad banner.
 */
@ContentView(R.layout.a8)
public class MainActivity extends AppCompatActivity {
    /**
     * ViewUtils.inject in onCreate fills every field marked ViewInject from the ContentView
     * layout, so none of them may be used before that call.
     */
    @ViewInject(R.id.ek)
    private Toolbar toolbar;
    @ViewInject(R.id.f2)
    private TextView titleView;
    @ViewInject(R.id.f3)
    private ImageView toolbarArrow;
    @ViewInject(R.id.ez)
    private AppBarLayout appBar;

    /**
     * Handed to DrawerPresenter in setupFileList.
     */
    @ViewInject(R.id.p0)
    private FeRecyclerView recyclerView;

    /**
     * Set from outside through setPopupMenu and returned by getStackMenu; onDestroy cancels it
     * only when it is set.
     */
    private LoadingDialog popupMenu;

    @ViewInject(R.id.fq)
    private DrawerLayout drawerLayout;
    @ViewInject(R.id.fu)
    private NavigationView navigationView;
    @ViewInject(R.id.ov)
    private TextView profileText;
    @ViewInject(R.id.ow)
    private TextView loginText;

    /**
     * Created in setupTabs, which runs only inside the decor-view post, so it is null until then;
     * the app bar offset listener calls it.
     */
    private TabPagerHelper tabHelper;
    @ViewInject(R.id.f5)
    private TabLayout tabLayout;
    /**
     * Owns the tab fragments; created in setupViewPager, or lazily by getCurrentPage if that is
     * called first.
     */
    private TabPagerAdapter pagerAdapter;
    @ViewInject(R.id.f6)
    private ViewPager viewPager;

    @ViewInject(R.id.fs)
    private FrameLayout contentFrame;
    @ViewInject(R.id.fr)
    private CoordinatorLayout coordinatorLayout;
    @ViewInject(R.id.ft)
    private RelativeLayout bannerLayout;
    @ViewInject(R.id.nq)
    private AdView adView;
    @ViewInject(R.id.np)
    private Button adButton;

    @ViewInject(R.id.f4)
    private FeSearchView searchView;
    private SearchHelper searchHelper;

    private FileMenuHandler menuHelper;
    private MenuBuilder dialogHelper;
    /**
     * A FabController; page-change and tab-close code null-check it because createHelpers builds
     * it only in the deferred setup.
     */
    private FabController bannerHelper;
    /**
     * Toolbar navigation icon whose IconState (CHECK, ARROW or anything else) decides what a
     * navigation click does; created synchronously in onCreate so onPostCreate and
     * onSaveInstanceState can use it.
     */
    private ToolbarMenuIcon stateHelper;
    private ToolbarHelper actionMenu;
    private MainEventHandler operationHelper;
    private DrawerPresenter listController;
    /**
     * Built once by setupPresenter and published as the shared OperationPresenter instance;
     * releaseOperation unregisters it in onDestroy.
     */
    private OperationPresenter operationPresenter;

    @ViewInject(R.id.ox)
    private ImageView settingIcon;

    private FirebaseAnalytics analytics;
    /**
     * True when a back press on a page with an empty adapter should show the exit hint; false
     * during the 2.5 second window in which a second press finishes the activity. While it is
     * false, back presses on a non-empty page do not go up a level.
     */
    private boolean exitPending = true;

    /**
     * Created on the first popDirectory call and reused; later calls hand it the fresh stack
     * through show.
     */
    private PathPopupWindow stackPopup;

    /**
     * Kept so onDestroy can remove the same listener instance from the app bar.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private IntentHandler intentHandler;
    private ActivityResultHandler activityResultHandler;

    /**
     * Styles the toolbar, makes it the support action bar and routes its navigation click by the
     * icon state. It runs synchronously in onCreate, before the deferred setup, so the toolbar and
     * stateHelper exist early.
     */
    private void setupToolbar() {
        toolbar.setTitleTextAppearance(this, R.style.co);
        toolbar.inflateMenu(R.menu.m);
        toolbar.setTitleTextColor(getResources().getColor(R.color.fg));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.fg));
        setSupportActionBar(toolbar);
        // The anonymous subclass reports the toolbar's view id so the icon helper works on that
        // same toolbar.
        stateHelper = new ToolbarMenuIcon(this, -1,
                MenuIconDrawable.Stroke.THIN, false) {
            @Override
            public int getToolbarViewId() {
                return R.id.ek;
            }
        };
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CHECK means selection is on screen: the range and select cases below rebuild the
                // menu for the page type. ARROW collapses the search view. Any other state opens
                // the drawer after setting the update badge.
                MenuIconDrawable.IconState mode = stateHelper.getIconState();
                if (mode == MenuIconDrawable.IconState.CHECK) {
                    SelectionManager selectionManager = SelectionManager.getInstance();
                    HomeFragment fragment = getCurrentPage();
                    int type = fragment.getSelectedCount();
                    if (selectionManager.isRangeMode()) {
                        // The range tag is the path where the range began; only if the page is
                        // still on that path does the click leave range mode and retitle with the
                        // selected count. From another path it only rebuilds the state menu.
                        if (selectionManager.getTag().equals(
                                fragment.getAdapter().getCurrentPath())) {
                            selectionManager.setRangeMode(false);
                            actionMenu.inflateMenuFor(type, false);
                            titleView.setText(String.valueOf(selectionManager.getSelectedCount()));
                        } else {
                            actionMenu.inflateMenuForState(type);
                        }
                    } else {
                        // A plain select mode is closed through closeHiddenPage before the menu is
                        // reset for the page type.
                        if (selectionManager.isSelectMode()) {
                            closeHiddenPage(fragment, type,
                                    selectionManager);
                        }
                        actionMenu.refreshMenu(type);
                    }
                } else if (mode == MenuIconDrawable.IconState.ARROW) {
                    searchHelper.collapseSearch();
                } else {
                    // The badge is read only when UpdateHelper.enabled is set, so with updates
                    // disabled it is always cleared before the drawer opens.
                    boolean hasUpdate = false;
                    if (UpdateHelper.enabled)
                        hasUpdate = PreferenceUtils.getBoolean2(
                                "has_new_version", false);
                    stateHelper.setUpdateBadge(hasUpdate);
                    drawerLayout.openDrawer(navigationView);
                }
            }
        });
        // The listener above reads actionMenu only when a click arrives, so creating it after
        // registration is enough.
        actionMenu = new ToolbarHelper(this);
        // Clears the toolbar's own title; titles and counts elsewhere in this class are written to
        // titleView.
        toolbar.setTitle("");
    }

    /**
     * Display the ad container and request an ad.
     */
    public void showAd() {
        // Reserves a 50 dp band at the bottom before the request; the padding is applied even when
        // adView is null, and only the ad request is skipped then.
        setBannerVisibility(View.VISIBLE, 50);
        adButton.setVisibility(View.VISIBLE);
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The listener is built by DensityUtils around adButton, which was just made visible.
            adView.setAdListener(DensityUtils.createAdListener(adButton));
        }
    }

    /**
     * First time launch: automatically open the navigation drawer to guide
     * the user.
     */
    private void openDrawerOnFirstRun() {
        // The flag defaults to false, so on a fresh install the drawer opens 700 ms later on the
        // main thread. The flag is written right after subscribing, so this happens once per
        // install.
        boolean isFirstOpen = PreferenceUtils.getBoolean2(
                "isFirstOpen", false);
        if (!isFirstOpen) {
            Observable.timer(700, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        // A plain helper; Observable.timer emits once and call forwards that
                        // single value here.
                        public void onTick(Long aLong) {
                            drawerLayout.openDrawer(navigationView);
                        }

                        @Override
                        public void call(Long aLong) {
                            onTick(aLong);
                        }
                    });
            PreferenceUtils.putBoolean2("isFirstOpen", true);
        }
    }

    /**
     * Restore the tabs, create the pager adapter, and set the ViewPager
     * listener.
     */
    private void setupViewPager() {
        // Runs first so DateUtils holds the locale's pattern before any tab is restored.
        updateDateFormat();

        final int orientation = getResources().getConfiguration().orientation;
        // The language flag and orientation go to loadFromDatabase, which restores the saved tabs;
        // the count it returns decides whether a default tab is needed.
        boolean languageChanged = SettingHelper.isLanguageChanged();

        // Last selected tab, saved in onDestroy
        int lastItem = PreferenceUtils.getInt3(this, "current_item", 0);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        int counts = pagerAdapter.loadFromDatabase(
                languageChanged, orientation, lastItem);

        // If there are no tabs, add the default one.
        if (counts == 0) {
            // With nothing restored, one tab of type 512 is added with index -1 and account 0 from
            // the default pair, so the pager is never left without a page.
            Integer[] integers = PairHolder.getDefaultPair();
            String title = getString(R.string.g3);
            pagerAdapter.addTabFragment(512,
                    title, -1, 0,
                    integers[0], integers[1],
                    1, IconResources.resolveMode(orientation, 1),
                    orientation);
        }
        viewPager.setAdapter(pagerAdapter);
        // A limit of 10 keeps up to ten pages on each side of the current one attached, so their
        // fragments stay alive while the user pages.
        viewPager.setOffscreenPageLimit(10);
        // Restores the saved index; ViewPager clamps an index past the last tab to the last one.
        viewPager.setCurrentItem(lastItem, true);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On each page change the toolbar menu is rebuilt from the shared selection state:
                // range mode uses the state menu, select mode the selection menu, otherwise the
                // adapter posts its toolbar info and the page's normal menu is inflated.
                HomeFragment currentFragment = getCurrentPage();
                FileListAdapter adapter = currentFragment.getAdapter();
                if (adapter != null) {
                    final SelectionManager selectionManager = SelectionManager
                            .getInstance();
                    int mode = currentFragment.getSelectedCount();
                    if (selectionManager.isRangeMode()) {
                        actionMenu.inflateMenuForState(mode);
                    } else {
                        if (selectionManager.isSelectMode()) {
                            actionMenu.inflateMenuFor(mode, false);
                        } else {
                            adapter.postToolbarInfo();
                            refreshMenu(currentFragment);
                        }
                    }
                    // The FAB controller hides everything while the page is in selection mode and
                    // otherwise matches the page type.
                    if(bannerHelper != null){
                        if (currentFragment.isSelectionMode()) {
                            bannerHelper.hideAll();
                        } else {
                            bannerHelper.updateForState(mode);
                        }
                    }

                    // The animating flag is set by openOrCreateTab and addTabWithPath for type
                    // 16640; while it is set the menu is reset and, 500 ms later, the fragment
                    // where the range started is restored if the adapter still has it.
                    if (selectionManager.isAnimating()) {
                        actionMenu.refreshMenu(mode);
                        toolbar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HomeFragment fragment = pagerAdapter
                                        .findFragmentById(selectionManager.getRangeStart());
                                if (fragment != null)
                                    fragment.restoreState(null);
                            }
                        }, 500);
                    }
                }

                // Landing on the last tab scrolls the strip fully right after 300 ms, so an
                // appended tab ends up in view.
                if (tabLayout != null
                        && pagerAdapter.getCount() - 1 == position) {
                    tabLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.fullScroll(View.FOCUS_RIGHT);
                        }
                    }, 300);
                }

                // 768 is the type openSearchTab gives its tab; moving to a page of any other type
                // closes an open search view.
                int mode = currentFragment.getSelectedCount();
                if (mode != 768 && searchView.isOpen())
                    searchHelper.collapseSearch();
            }
        });
    }

    /**
     * Date format depends on the system locale.
     */
    private void updateDateFormat() {
        // The pattern is a shared static, so every DateUtils user sees the change: a Chinese
        // locale gets a year-first numeric date, others day, short month name and year.
        DateUtils.DEFAULT_PATTERN = LocaleUtils
                .isChineseLocale() ? "yyyy-MM-dd HH:mm"
                : "dd MMM yyyy HH:mm";
    }

    /**
     * Initialize the tab helper with the tab layout and view pager.
     */
    private void setupTabs() {
        // Fill gravity with scrollable mode lets any number of tabs sit in the strip; both call
        // sites run this right after setupViewPager, so the pager already has its adapter when
        // TabPagerHelper binds it.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        Resources resources = getResources();
        tabLayout.setTabTextColors(resources.getColor(R.color.ez), resources.getColor(R.color.fg));
        tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.fg));
        tabHelper = new TabPagerHelper(this, tabLayout, viewPager);
    }

    /**
     * Set up the drawer list and its menu, then restore the last path.
     */
    private void setupFileList() {
        // The drawer presenter drives the recycler view and builds its menu; restoreLastPath then
        // updates the account label from the cached last path.
        listController = new DrawerPresenter(this, recyclerView);
        listController.initMenu();
        setListController(listController);
        restoreLastPath();
    }

    /**
     * Create the various manager/helper instances that MainActivity
     * delegates to.
     */
    private void createHelpers() {
        // Runs inside the decor-view post, so all these fields are null until then;
        // onActivityResult, onNewIntent and the page-change and tab-close code null-check the ones
        // they use.
        operationHelper = new MainEventHandler(this);
        bannerHelper = new FabController(this, contentFrame);
        menuHelper = new FileMenuHandler(this);
        dialogHelper = new MenuBuilder(this);
        searchHelper = new SearchHelper(searchView, this);
        intentHandler = new IntentHandler(this);
        activityResultHandler = new ActivityResultHandler(this);
    }

    /**
     * Dismiss the tab menu whenever the app bar moves.
     */
    private void setupAppBar() {
        // Any vertical movement of the app bar dismisses the tab menu opened from the strip.
        offsetListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                tabHelper.dismissMenu();
            }
        };
        appBar.addOnOffsetChangedListener(offsetListener);
        // Records the app bar's height as read at this point in DensityUtils for other code to
        // use.
        DensityUtils.setAppBarHeight(appBar.getHeight());
    }

    /**
     * Create the OperationPresenter once and share the singleton instance.
     */
    private void setupPresenter() {
        // The null check stops repeated calls from creating a second presenter; it is built with
        // operationHelper, so createHelpers must run first.
        if (operationPresenter == null) {
            operationPresenter = new OperationPresenter(this,
                    operationHelper);
            OperationPresenter.setInstance(operationPresenter);
        }
    }

    /**
     * Show the parent directories of the current path in a popup anchored
     * to the toolbar arrow.
     */
    private void popDirectory() {
        // The last stack entry is the current folder; it is removed so the popup lists only the
        // parents. With one entry or none nothing is shown; three entries become two in the popup.
        Stack stack = getCurrentPage().getAdapter()
                .getPathStack();
        if (stack != null && stack.size() > 1) {
            stack.remove(stack.size() - 1);
            // Created once with the first stack; each later call passes the current stack to show.
            if (stackPopup == null) {
                stackPopup = new PathPopupWindow(this, stack);
            }
            stackPopup.show(toolbarArrow, stack);
        }
    }

    /**
     * Unregister the operation helper and the operation presenter.
     */
    private void releaseOperation() {
        operationHelper.unregister();
        operationPresenter.unregister();
    }

    /**
     * Collect the data needed to create a new tab (index, default pair,
     * bookmark flag, orientation, mode).
     */
    private int[] buildPageParams() {
        // New tabs go right after the current one: with page 2 selected, index is 3. The array
        // holds index, both default pair values, bookmark flag 1, orientation and the mode
        // IconResources derives from them, and callers unpack it by position.
        int index = viewPager.getCurrentItem() + 1;
        Integer[] integer = PairHolder.getDefaultPair();
        int showBookmark = 1;
        int orientation = getResources().getConfiguration().orientation;
        int posId = IconResources.resolveMode(orientation, showBookmark);
        return new int[]{index, integer[0], integer[1], showBookmark, orientation, posId};
    }

    private void dispatchNewIntent(Intent intent) {
        // Only used for the launch intent at the end of the deferred setup; later intents go
        // through onNewIntent.
        intentHandler.handleIntent(intent);
    }

    /**
     * Reload the source tab of the pending operation and refresh the current
     * tab when its type needs it.
     */
    private void closeHiddenPage(HomeFragment currentFragment, int currentMode,
                                 SelectionManager selectionManager) {
        // Restores the fragment where the range started, if the adapter still has one, then
        // refreshes tabs matching the current page's account and title when the flag map marks the
        // current type.
        HomeFragment fragment = pagerAdapter
                .findFragmentById(selectionManager.getRangeStart());
        if (fragment != null)
            fragment.restoreState(null);
        boolean isSame = IconResources.getFlagMap().get(currentMode);
        if (isSame)
            pagerAdapter.refreshByAccountAndPath(currentMode,
                    currentFragment.getTotalCount(),
                    currentFragment.getTitle());
    }

    /**
     * Show or hide the AdMob banner container.
     */
    private void setBannerVisibility(int visibility, int heightDp) {
        // The same bottom padding goes on both the content frame and the coordinator so neither
        // sits under the banner; hideAd passes 0 dp, which clears it.
        bannerLayout.setVisibility(visibility);
        int heightPx = DensityUtils.dpToPx(heightDp);
        contentFrame.setPadding(0, 0, 0, heightPx);
        coordinatorLayout.setPadding(0, 0, 0, heightPx);
    }

    /**
     * Handle permission-granted callback: initialize streams, check for
     * updates, query Google purchase, and refresh ads.
     */
    private void onPermissionChanged(int grantResult) {
        // A result of 0 equals PERMISSION_GRANTED: streams are set up, a silent update check and
        // purchase sync run, and refreshAdState then shows ads unless they are disabled.
        if (grantResult == 0) {
            StreamUtils.init(this);
            UpdateHelper.checkUpdate(this, false);
            GoogleVerifier.syncOnStart(this);
            refreshAdState(grantResult);
        } else if (!ProFeatureManager.updateAdVisibility()) {
            setBannerVisibility(View.VISIBLE, 50);
        }
    }

    /**
     * Clean up after a tab of the given type and account is closed.
     */
    private void handleSyncResult(int prevType, int newType) {
        // Only two tab types need cleanup: for 14594 the remote client disconnects unless
        // SyncManager reports a sync running or pending for this type and account; for 16640 the
        // animating flag set when such a tab opened is cleared.
        switch (prevType) {
            case 14594:
                int syncState = SyncManager.resolveSyncState(prevType,
                        newType);
                if (!SyncManager.isSyncRunning(syncState) &&
                        !SyncManager.isSyncPending(syncState)) {
                    RemoteFileClient.disconnect();
                }
                break;

            case 16640:
                SelectionManager.getInstance()
                        .setAnimating(false);
                break;
        }
    }

    /**
     * Show the ads once the permission is granted.
     */
    private void refreshAdState(int grantResult) {
        // Same split as onPermissionChanged: granted goes to showAdsIfNeeded, otherwise the banner
        // space is shown when the ad setting allows.
        if (grantResult == 0) {
            showAdsIfNeeded();
        } else if (!ProFeatureManager.updateAdVisibility()) {
            setBannerVisibility(View.VISIBLE, 50);
        }
    }

    /**
     * After inserting a fragment, add a matching TabLayout tab and scroll
     * to that page.
     */
    private void addTab(int index) {
        // Call only after the adapter holds the fragment at index, since the tab is built from the
        // adapter; inserting at the same position keeps strip and pager in step.
        TabLayout.Tab tab = tabHelper.createTab(tabLayout, pagerAdapter, index);
        tabLayout.addTab(tab, index);
        viewPager.setCurrentItem(index, true);
    }

    // ================================================================
    // Getters
    // ================================================================

    public TextView getProfileText() {
        return profileText;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * If CryptoGuard is enabled, ask for the lock first.
     */
    public void checkCryptoGuard() {
        // Sets the shared IconResources flag on each creation (onDestroy clears it). When the
        // saved preference is on and FeApplication reports enabled, the lock screen starts with
        // lock type 4 and request code 2, and its result goes to onActivityResult.
        IconResources.flagEnabled = true;
        boolean cryptoGuardOpen = PreferenceUtils.getBoolean3(this, "cryptoguard_opened", false);
        if (cryptoGuardOpen && FeApplication.isEnabled()) {
            Intent intent = new Intent(this, SafeBoxLockActivity.class);
            intent.putExtra("lock_type", 4);
            startActivityForResult(intent, 2);
        }
    }

    public void showOperationDialog(int message) {
        ToastHelper.showInfoToast(this, message);
    }

    /**
     * Close the tab of the given type and account.
     */
    public void closeTabByType(int type, int accountId) {
        // getSelectedCount and getTotalCount are compared here as the tab's type and account.
        List<HomeFragment> fragmentList = pagerAdapter.getFragments();
        int listSize = fragmentList.size();
        if (listSize == 1) {
            // We always keep at least one open tab.
            return;
        }
        int index = -1;
        if (listSize > 1) {
            // The loop does not stop on a match, so the last matching tab wins; types for which
            // ignoresAccount is true match any account. Example: types [512, 14594, 14594] with
            // accounts [0, 7, 7] and a request for 14594 and 7 give index 2.
            for (int i = 0; i < listSize; i++) {
                HomeFragment fragment = fragmentList.get(i);
                index = type == fragment.getSelectedCount()
                        && (accountId == fragment.getTotalCount() || TabTypeUtils.ignoresAccount(type)) ? i : index;
            }
        }
        // Cleanup runs before removal so handleSyncResult sees the closed tab's type and account;
        // the strip is rebound even when nothing matched.
        if (index != -1) {
            handleSyncResult(type, accountId);
            pagerAdapter.removeFragment(index);
        }
        tabHelper.rebindTabs(pagerAdapter);
    }

    /**
     * Switch to an open tab of this type and account, or add a new one.
     */
    public void openOrCreateTab(int fragmentType, int openedView, int posIdStringId) {
        // Only reuse a matching tab when the type is not flagged.
        boolean isSame = IconResources.getFlagMap().get(fragmentType);
        if (!isSame) {
            List<HomeFragment> fragmentList = pagerAdapter.getFragments();
            int listSize = fragmentList.size();
            for (int i = 0; i < listSize; i++) {
                HomeFragment fragment = fragmentList.get(i);
                if (fragmentType == fragment.getSelectedCount() && openedView == fragment.getTotalCount()) {
                    tabLayout.setScrollPosition(i, 0, true);
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
        // Reached only when a new tab will be made, so the animating flag is not set when an
        // existing tab is reused.
        if (fragmentType == 16640) {
            SelectionManager.getInstance().setAnimating(true);
        }

        // The new tab goes after the current page with its title taken from the given string
        // resource.
        int[] params = buildPageParams();
        int index = params[0];
        String title = getString(posIdStringId);
        pagerAdapter.addTabFragment(fragmentType, title, index, openedView, params[1], params[2],
                params[3], params[4], params[5]);
        addTab(index);
    }

    /**
     * Add a tab for the given type, account and path.
     */
    public void addTabWithPath(int fragmentType, int openedView, String path,
                               String arrowsWidth) {
        // Unlike openOrCreateTab this never reuses an open tab; a new one is always inserted.
        if (fragmentType == 16640) {
            SelectionManager.getInstance().setAnimating(true);
        }
        int[] params = buildPageParams();
        int index = params[0];
        pagerAdapter.addTypedFragment(fragmentType, openedView, path, index, params[1], params[2],
                params[3], params[4], params[5], arrowsWidth);
        addTab(index);
    }

    /**
     * Add a tab opened at a path, with the navigation stack built from the
     * start path and the parent of that path.
     */
    public void addTabWithPaths(int fragmentType, int openedView,
                                                    String title, String start, String proDir) {
        int[] params = buildPageParams();
        int index = params[0];
        // The navigation stack is built from the start path and the parent of proDir, while the
        // tab opens at proDir; the same title is passed for both title arguments.
        String stackSpec = NavigationStack.toStackSpec(start, FileUtils.getParentPath(proDir));
        pagerAdapter.restoreFragment(fragmentType,
                openedView, title, title, params[1], params[2],
                params[3], params[4], params[5], index, proDir, stackSpec);
        addTab(index);
    }

    /**
     * Open the search page and pass the keyword.
     */
    public void openSearchTab(String keyword) {
        // The current page's type, timestamp and path are read first, so the search tab, whether
        // reused or created, carries the context of the page the search began on.
        HomeFragment fragment = getCurrentPage();
        int currentMode = fragment.getSelectedCount();
        long lastUpdated = fragment.getLastUpdated();
        String currentPath = fragment.getAdapter().getCurrentPath();
        List<HomeFragment> fragmentList = pagerAdapter.getFragments();
        int listSize = fragmentList.size();
        for (int i = 0; i < listSize; i++) {
            HomeFragment searchFragment = fragmentList.get(i);
            // Only one search tab is kept: the first type 768 tab found is selected and given the
            // new keyword, and no other is created.
            if (768 == searchFragment.getSelectedCount()) {
                viewPager.setCurrentItem(i);
                tabLayout.setScrollPosition(i, 0, false);
                searchFragment.openSearch(keyword, currentMode,
                        lastUpdated, currentPath);
                return;
            }
        }
        int[] params = buildPageParams();
        int index = params[0];

        String posId = getString(R.string.qv);
        // A new search tab gets account 0 and the qv string as its title.
        int openedView = 0;
        pagerAdapter.addSearchFragment(768,
                openedView, posId, index, params[1], params[2],
                params[3], params[4], params[5], currentPath,
                keyword, currentMode, lastUpdated);
        addTab(index);
    }

    // ====================== Simple setters / getters ======================

    public void setPopupMenu(LoadingDialog popupMenu) {
        this.popupMenu = popupMenu;
    }


    public void setListController(
            DrawerPresenter listController) {
        this.listController = listController;
    }

    /**
     * Clears first because inflateMenu adds to the existing items; the menu resource is chosen by
     * the fragment's type, and then the page's nested scrolling is updated.
     */
    public void refreshMenu(HomeFragment fragment) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(actionMenu.getMenuForMode(fragment.getSelectedCount()));
        fragment.updateNestedScrolling();
    }

    public void showAdsIfNeeded() {
        // True here hides the banner. Otherwise the ad loads below API 23, where no runtime
        // permission is asked, or once phone-state permission is granted; with neither, nothing
        // changes.
        boolean isAdDisabled = ProFeatureManager.updateAdVisibility();
        if (isAdDisabled) {
            hideAd();
        } else if (!AppInfoUtils.isApi23OrAbove() ||
                PermissionUtils.isPermissionGranted(this,
                        PermissionUtils.PHONE_STATE_PERMISSIONS[0])) {
            showAd();
        }
    }

    public void showSecondaryDialog(int message) {
        ToastHelper.showSuccessToast(this, message);
    }

    public void showDialogWithArg(int message, int confirmResourceId) {
        ToastHelper.showTypedToast(this, message, confirmResourceId);
    }

    public void insertTab(int fragmentType, int accountId, String path,
                          String name) {
        int[] params = buildPageParams();
        int index = params[0];
        // Same insertion path as the other tab builders, with the extra name handed to
        // addFilteredFragment.
        pagerAdapter.addFilteredFragment(fragmentType, accountId, path, index, params[1],
                params[2], params[3], params[4], params[5], name);
        addTab(index);
    }

    public void showAdIfPermitted() {
        // Unlike showAdsIfNeeded, neither the ad setting nor the API level is checked, only the
        // phone-state permission.
        boolean hasPermission = PermissionUtils.isPermissionGranted(this,
                PermissionUtils.PHONE_STATE_PERMISSIONS[0]);
        if (hasPermission) {
            showAd();
        }
    }

    public void showOperationPage(int positiveCount) {
        ToastHelper.showWarningToast(this, positiveCount);
    }

    public void hideAd() {
        setBannerVisibility(View.GONE, 0);
    }

    public void restoreLastPath() {
        // A failing cache lookup is printed and ignored. With no signed-in account (an empty
        // path) the label offers the log in.
        try {
            String lastPath = DaoManager.getCacheDao().getLastPath();
            ProFeatureManager.updateAccountView(lastPath, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeCurrentTab() {
        // The tab's type and account are cleaned up before removal. Afterwards the current page is
        // read again, so the menu and FAB follow the tab that took its place; if none is left at
        // that index, getCurrentPage adds a default tab.
        HomeFragment fragment = getCurrentPage();
        if (fragment != null) {
            handleSyncResult(fragment.getSelectedCount(), fragment.getTotalCount());
            int currentItem = viewPager.getCurrentItem();
            pagerAdapter.removeFragment(currentItem);
            tabHelper.rebindTabs(pagerAdapter);
            int mode = getCurrentPage().getSelectedCount();
            if(actionMenu != null){
                actionMenu.refreshMenu(mode);
            }
            if(bannerHelper != null){
                bannerHelper.updateForState(mode);
            }
        }
    }

    public HomeFragment getCurrentPage() {
        // The adapter is created lazily when a caller arrives before setupViewPager. When the
        // current index has no fragment, a default type 512 tab is opened and the adapter's last
        // fragment is returned, so callers get a page rather than an index error.
        int currentItem = viewPager.getCurrentItem();
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(
                    getSupportFragmentManager());
        }
        List<HomeFragment> fragmentList = pagerAdapter.getFragments();
        if (fragmentList != null && currentItem < fragmentList.size()) {
            return fragmentList.get(currentItem);
        } else {
            openOrCreateTab(512, 0, R.string.g3);
            return (HomeFragment) pagerAdapter
                    .getFragments().get(pagerAdapter.getCount() - 1);
        }
    }

    public MenuBuilder getDialogHelper() {
        return dialogHelper;
    }

    public ToolbarMenuIcon getStateHelper() {
        return stateHelper;
    }

    public TabPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public ImageView getToolbarArrow() {
        return toolbarArrow;
    }

    public TabPagerHelper getTabHelper() {
        return tabHelper;
    }

    public DrawerPresenter getListController() {
        return listController;
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    public OperationPresenter getPresenter() {
        return operationPresenter;
    }

    public SelectionHost getOperationHelper() {
        return operationHelper;
    }

    public ToolbarHelper getActionMenu() {
        return actionMenu;
    }

    public FileMenuHandler getMenuHelper() {
        return menuHelper;
    }

    public AppBarLayout getAppBar() {
        return appBar;
    }

    public LoadingDialog getStackMenu() {
        return popupMenu;
    }

    public FeSearchView getSearchView() {
        return searchView;
    }

    public SearchHelper getSearchHelper() {
        return searchHelper;
    }

    public FabController getBannerHelper() {
        return bannerHelper;
    }

    public TextView getLoginText() {
        return loginText;
    }

    // ====================== Activity Lifecycle ======================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler exists only after the deferred setup; a result arriving before that is
        // dropped by this check.
        if (activityResultHandler != null)
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(2131690005)
    public void onClickAdMobBg(View view) {
        // Counts the click, then tries three routes: launch the helper app if it is installed,
        // else open its page through the Play Store's URL handler, else open a website chosen by
        // region.
        StatsRecorder.countPositiveEvent(1222);
        PackageManager pm = getPackageManager();
        if (PackageUtils2.isPackageInstalled("com.example.desktophelper", pm)) {
            Intent launchIntent = pm.getLaunchIntentForPackage("com.example.desktophelper");
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
        } else if (PackageUtils2.isPackageInstalled("com.android.vending", pm)) {
            Intent googlePlayIntent = pm.getLaunchIntentForPackage("com.android.vending");
            googlePlayIntent.setComponent(new ComponentName("com.android.vending",
                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            googlePlayIntent.setData(Uri.parse("market://details?id=com.example.desktophelper"));
            startActivity(googlePlayIntent);
        } else {
            String url = "http://www.cn-desktop-helper.example/";
            if (!LocaleUtils.isChineseRegion())
                url = "http://www.desktop-helper.example/";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @OnClick(2131690007)
    public void onClickForCloseAdMob(View view) {
        // Sets the shared pro and payment flags before asking PurchaseUtils. When
        // checkAdRestriction is false the banner is hidden, the hide_admob preference is flipped
        // and its previous value is sent for both arguments: stored false becomes true and
        // controlAdMob(false, false) is sent.
        ProFeatureManager.enabled = true;
        WxPayManager.payInProgress = true;
        if (!PurchaseUtils.checkAdRestriction(this)) {
            hideAd();
            boolean opened = PreferenceUtils.getBoolean2("hide_admob", false);
            PreferenceUtils.putBoolean2("hide_admob", !opened);
            UiEvents.controlAdMob(opened, opened);
        }
    }

    @OnClick(2131690049)
    public void onClickForLogin(View view) {
        // The click acts only while the label shows string ns. Login starts 300 ms after closeDrawers() is
        // called.
        if (loginText.getText().equals(getString(R.string.ns))) {
            drawerLayout.closeDrawers();
            loginText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(NewLoginActivity.createIntent(MainActivity.this));
                }
            }, 300);
        }
    }

    @OnClick(2131690050)
    public void onClickForSetting(View view) {
        // The drawer closes first and settings start 300 ms later, the same delay the login click
        // uses.
        drawerLayout.closeDrawers();
        final Intent intent = new Intent(this, NewMainSettingActivity.class);
        settingIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        }, 300);
    }

    @OnClick(2131689686)
    public void onClickForToolbarArrow(View view) {
        // The arrow and the title area both open the parent-path popup.
        popDirectory();
    }

    @OnClick(2131689684)
    public void onClickToolBarLl(View view) {
        popDirectory();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Reapplies the locale, the overlay margin for the new orientation and the dialogs' top
        // offset; the tabs get the new orientation once, 100 ms later, on the main thread.
        super.onConfigurationChanged(newConfig);
        LocaleUtils.applyLocale(getApplicationContext());
        StorageAccessHelper.applyMargin(newConfig.orientation,
                StorageAccessHelper.overlayView);
        DialogManager.getInstance().refreshTop(this);
        Observable.timer(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    public void onTick(Long aLong) {
                        pagerAdapter.updateOrientation(newConfig.orientation);
                    }

                    @Override
                    public void call(Long aLong) {
                        onTick(aLong);
                    }
                });
    }

    /**
     * Initialize the data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale goes first so resources loaded during creation use it. Saved state is cleared
        // before super, so the fragment manager restores no fragments from it and tabs come back
        // from the database instead.
        LocaleUtils.applyLocale(this);
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        // ThemeHelper runs before ViewUtils.inject, which sets the ContentView layout and fills
        // the ViewInject fields that setupToolbar needs.
        checkCryptoGuard();
        ThemeHelper.applySkinTheme(this);
        ViewUtils.inject(this);
        setupToolbar();
        // The rest of the setup runs once the decor view has been laid out.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Order inside the post: helpers first because setupPresenter needs
                // operationHelper, the pager before the tab strip and app bar because
                // setupAppBar's listener uses tabHelper, and the launch intent only after
                // presenter and tabs exist.
                createHelpers();
                setupViewPager();
                setupTabs();
                setupAppBar();
                setupFileList();
                ProFeatureManager.resetPurchaseFlow();
                setupPresenter();
                new StartupTasks().startup(MainActivity.this);
                dispatchNewIntent(getIntent());
                openDrawerOnFirstRun();
                analytics = FirebaseAnalytics.getInstance(MainActivity.this);
                analytics.setUserProperty("Channel",
                        StreamUtils.getChannel(MainActivity.this));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the flag checkCryptoGuard sets, detaches the offset listener and saves the tabs
        // before computing the index to store.
        IconResources.flagEnabled = false;
        appBar.removeOnOffsetChangedListener(offsetListener);
        pagerAdapter.saveFragments();
        // The stored index is the current item minus the count countBeforeFragment gives for the
        // current page's timestamp: on page 4 with a count of 1, 3 is stored.
        int positionOffset = pagerAdapter
                .countBeforeFragment(getCurrentPage().getLastUpdated());

        // Save the current tab index for the next launch.
        PreferenceUtils.putInt2("current_item", viewPager.getCurrentItem()
                - positionOffset);
        PreferenceUtils.putString2(
                "last_language", LocaleUtils.getLanguage());

        // Unregistering happens before LifeCycleService starts; a failure in tabHelper.release is
        // printed and ignored so the rest of the cleanup still runs.
        releaseOperation();
        LifeCycleService.start(this);
        try {
            tabHelper.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (popupMenu != null)
            popupMenu.cancel2();
        if (adView != null) {
            adView.destroy();
        }
        CastManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only the back key is handled; every other key returns false to the system. An expanded
        // FAB menu is collapsed first and that press is consumed.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK)
            return false;
        if (isFinishing()) return false;
        if (bannerHelper != null && bannerHelper.menu.isExpanded()) {
            bannerHelper.menu.collapse(true);
            return true;
        }

        // Close the navigation drawer first if it is open.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
            return false;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            SelectionManager selectionManager = SelectionManager.getInstance();
            HomeFragment currentFragment = getCurrentPage();
            // With an active selection the menu is reset and closeHiddenPage runs; if anything was
            // selected the press ends there, otherwise it goes on to navigation.
            if (selectionManager.isActive()) {
                boolean selected = selectionManager.getSelectedCount() > 0;
                int currentMode = currentFragment.getSelectedCount();
                actionMenu.refreshMenu(currentMode);
                closeHiddenPage(currentFragment, currentMode, selectionManager);
                if (selected)
                    return false;
            }
            // On a page whose adapter is empty, back first collapses search; otherwise it uses a
            // two-press exit where the first press shows hint ie and opens a 2.5 s window and a
            // second press inside it clears the selection and finishes.
            if (currentFragment.isAdapterEmpty()) {
                if (searchHelper.collapseSearch()) return true;
                if (exitPending) {
                    showOperationDialog(R.string.ie);
                    exitPending = false;
                    // Allow exiting with a second press within 2.5 seconds.
                    final Timer exitTimer = new Timer();
                    // The TimerTask runs on the Timer's own thread, resets exitPending, then
                    // cancels the timer so that thread ends.
                    exitTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            exitPending = true;
                            exitTimer.cancel();
                        }
                    }, 2500);
                } else {
                    if (!isFinishing()) {
                        selectionManager.clearSelection();
                        finish();
                    }
                }
            } else {
                // Go up one level; leaving an archive also updates the fab and the menu
                if (exitPending && !isFinishing()) {
                    // Leaving an archive for a plain folder refreshes the FAB and menu, and search
                    // mode is set only when the parent is itself an archive. Example: at an
                    // archive path whose parent is a plain folder, goBackKeyPath is true and
                    // backToZipPath false, so both are refreshed.
                    FileListAdapter fileListAdapter = currentFragment.getAdapter();
                    String path = fileListAdapter.getCurrentPath();
                    boolean goBackKeyPath = !TextUtils.isEmpty(path)
                            && ArchiveUtils.isArchiveFile(path);
                    boolean backToZipPath = false;
                    String parentPath = FileUtils.getParentPath(path);
                    if (!TextUtils.isEmpty(parentPath)) {
                        backToZipPath = ArchiveUtils.isArchiveFile(parentPath);
                    }
                    int mode = currentFragment.getSelectedCount();
                    currentFragment.setSearchMode(backToZipPath);
                    if (goBackKeyPath && !backToZipPath) {
                        bannerHelper.updateForState(mode);
                        actionMenu.refreshMenu(mode);
                    }
                    // A selectable adapter also gets the FAB updated for the page type before
                    // going up.
                    if (fileListAdapter.isSelectable()) {
                        bannerHelper.updateForState(mode);
                    }
                    currentFragment.openPath(-5,
                            null, 0);
                }
            }
        } else {
            exitPending = false;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents arriving before the deferred setup creates the handler are dropped; the launch
        // intent is dispatched from onCreate's post instead.
        if (intentHandler != null)
            intentHandler.handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item also goes to super, so the return value is the framework's whatever actionMenu
        // did.
        actionMenu.onMenuItemClick(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Restores the icon state written by onSaveInstanceState.
        stateHelper.restoreState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 covers storage and code 2 phone state, which is requested after storage is
        // granted. Reading grantResults[0] throws on an empty array, as after a cancelled request,
        // and the catch prints and ignores it.
        switch (requestCode) {
            case 1: {
                try {
                    if (grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED) {
                        StatsCollector.countEvent(419);
                        // Granted storage rebuilds the pager and tab strip from scratch.
                        setupViewPager();
                        setupTabs();
                        // While granting storage permission, ask for phone permission as well.
                        if (!PermissionUtils.isPermissionGranted(MainActivity.this,
                                PermissionUtils.PHONE_STATE_PERMISSIONS[0])) {
                            ActivityCompat.requestPermissions(this, PermissionUtils.PHONE_STATE_PERMISSIONS,
                                    2);
                        }
                    } else {
                        StatsCollector
                                .countEvent(420);
                        // On denial, the explanatory dialog shows only the first time; after that,
                        // when a rationale may still be shown the activity finishes, otherwise the
                        // mandatory-permission dialog appears.
                        if (PreferenceUtils.getBoolean3(this, "show_desc_write_storage_per_dialog", true)) {
                            PermissionUtils.showStoragePermissionDialog(this);
                            PreferenceUtils.putBoolean3(this, "show_desc_write_storage_per_dialog", false);
                        } else {
                            if (PermissionUtils.shouldShowRationale(
                                    this,
                                    PermissionUtils.STORAGE_PERMISSIONS[0])) {
                                finish();
                            } else {
                                PermissionUtils.showMandatoryPermissionDialog(this);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 2: {
                try {
                    if (grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED) {
                        StatsCollector.countEvent(417);
                        // A granted phone state passes 0 on, which leads to ad display through
                        // refreshAdState.
                        onPermissionChanged(grantResults[0]);
                    } else {
                        StatsCollector.countEvent(418);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the locale on the application context each time the screen returns to the
        // foreground.
        LocaleUtils.refreshLocale(FeApplication.getInstance().getApplicationContext());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Icon state is written before super so it is in the bundle the framework keeps.
        stateHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}

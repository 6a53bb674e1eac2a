/*
 * Base screen of the file manager: it builds a toolbar, a tab strip, a pager of content list
 * fragments, a navigation drawer and a bottom footer, then routes back presses, menu clicks, child
 * activity results and notification intents to them. The fragments list and currentIndex are the
 * shared state, and the activity's content manager is swapped to the selected fragment's data
 * manager whenever the page changes. onCreate fixes the setup order: hooks decide header and
 * footer, then views are found before the tab, footer and drawer steps use them. A collapsing
 * header is driven by touch callbacks that move the header and pager together by up to
 * toolbarHeight pixels. Subclasses fill the fragments and call setupPagerAdapter, which onCreate
 * itself does not do.
 */
package obbetra.filexpert.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import me.relex.viewpagerheaderscrolldemo.widget.TouchCallbackLayout;

import org.json.JSONException;
import org.json.JSONObject;

import valvolio.inappbuilling.BillingManager;
import valvolio.inappbuilling.PurchaseData;
import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.activity.login.LoginSession;
import obbetra.filexpert.activity.purchase.PurchaseActivity;
import obbetra.filexpert.activity.recommend.RecommendActivity;
import obbetra.filexpert.activity.search.SearchActivity;
import obbetra.filexpert.activity.slide.FeedbackActivity;
import obbetra.filexpert.activity.login.LoginActivity;
import obbetra.filexpert.activity.wifisend.WifiSendManager;
import obbetra.filexpert.helper.ActivityHelper;
import obbetra.filexpert.contentprovider.root.RootAccess;
import obbetra.filexpert.intent.ExternalIntentHandler;
import obbetra.filexpert.footer.DefaultListView;
import obbetra.filexpert.footer.ToolbarFooterView;
import obbetra.filexpert.bottombar.ListFooterBuilder;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpert.helper.FileShareHelper;
import obbetra.filexpert.utils.IntentRouter;
import obbetra.filexpert.setting.FeSettingActivity;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.activity.ActivityFlags;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.contentprovider.search.SDCardScanner;
import obbetra.filexpertcore.customview.ActionBarDrawerToggle;
import obbetra.filexpertcore.customview.CircleImageView;
import obbetra.filexpertcore.customview.ToggleCallback;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.feprogress.CompressionProgressRegistry;
import obbetra.filexpertcore.feprogress.CopyProgressRegistry;
import obbetra.filexpertcore.feprogress.MoveOutProgressRegistry;
import obbetra.filexpertcore.feprogress.ProgressTask;
import obbetra.filexpertcore.feprogress.RestoreProgressRegistry;
import obbetra.filexpertcore.feprogress.WifiReceiveTask;
import obbetra.filexpertcore.feprogress.WifiSendProgressRegistry;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.DialogUtils;
import obbetra.filexpertcore.utils.InputValidator;
import obbetra.filexpertcore.utils.cache.CacheManager;
import obbetra.filexpertcore.utils.statistics.EventStatistics;
import obbetra.filexpertcore.widgets.FeViewPager;
import obbetra.filexpertcore.widgets.PagerSlidingTabStrip;
import obbetra.filexpertcore.widgets.TabPageListener;
import obbetra.filexpertcore.widgets.TouchEventListener;
import obbetra.filexpertcore.widgets.girdview.VerticalGridView;

/**
 * Abstract base that is its own toolbar menu listener, navigation click listener and receiver of
 * tab, touch and header-scroll callbacks, so every listener registered below is this instance.
 */
public abstract class FeMainActivityBase extends BaseActivity implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener,
        me.relex.viewpagerheaderscrolldemo.b.a_2, me.relex.viewpagerheaderscrolldemo.b.d,
        me.relex.viewpagerheaderscrolldemo.widget.TouchEventListener,
        TouchEventListener {
    /**
     * Picks the compact footer in updateFooter when no paste is pending; a tab click sets it back
     * to false.
     */
    private boolean compactFooter;
    private LinearLayout footerLayout;
    /**
     * Set by the first back press; while it is true, a second back press exits. ExitTask is
     * scheduled 2500 ms later with this activity and its timer.
     */
    boolean exitPending;
    public PagerSlidingTabStrip tabStrip;
    public FeViewPager viewPager;
    public Toolbar toolbar;
    public SettingsStore preferences;
    /**
     * Indexed by pager position; SectionsPagerAdapter reads this list directly, so its order is
     * the tab order.
     */
    public ArrayList<ContentListFragmentBase> fragments;
    /**
     * Parallel to fragments; a position without a title falls back to the app name in
     * getPageTitle.
     */
    public ArrayList<String> pageTitles;
    public DrawerLayout drawerLayout;
    /**
     * Per-page touch callbacks keyed by pager position, filled and emptied through the
     * two-argument a and b callbacks and read for the current item in a(MotionEvent).
     */
    private HashMap<Integer, me.relex.viewpagerheaderscrolldemo.b.b> pageCallbacks = new HashMap<>();
    private Interpolator slideInterpolator = new DecelerateInterpolator();
    private TabPageListener pageChangeListener = new TabPageChangeListener(this);
    private View headerView;
    private me.relex.viewpagerheaderscrolldemo.b.c slideHelper;
    /**
     * System touch slop in pixels, used as the dead zone when deciding which way a released header
     * should settle.
     */
    private int touchSlop;
    /**
     * Distance the header slides and the pager's resting offset; 0 when there is no slide header,
     * which collapses every header position to 0.
     */
    private int toolbarHeight;
    /**
     * Added to toolbarHeight to form the bound handed to slideHelper when intercepting touches.
     */
    private int tabHeight;
    /**
     * Backs both getStateFlag and isGridMode; onCreate starts it as false.
     */
    private boolean stateFlag;
    private TouchCallbackLayout touchLayout;
    public String documentTitle;
    private boolean hasHeader;
    private boolean hasFooter;
    /**
     * Set by selectPage together with currentIndex; clearSelection bounds its neighbour refresh
     * with it.
     */
    int pageIndex;
    private SectionsPagerAdapter pagerAdapter;
    /**
     * Position into fragments; getCurrentFragment yields null once it is at or past the list size.
     */
    private int currentIndex;
    private CircleImageView userAvatar;
    TextView loginText;
    private ActionBarDrawerToggle drawerToggle;
    private ToggleCallback drawerHelper;
    /**
     * Provided from outside through setPathDialog; result code 3 writes the chosen path into it,
     * so it must be set before that result arrives.
     */
    private FeDialog pathDialog;

    private ActivityHelper helper;
    private ListFooterBuilder footerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, and the lists exist before
        // subclasses or intent handlers add to them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fev7_main);
        fragments = new ArrayList<>();
        pageTitles = new ArrayList<>();
        preferences = SettingsStore.getInstance();

        // The content manager is prepared before the launch intent is dispatched.
        initContentManager();

        final Intent intent = getIntent();
        // The launch intent goes through the same routing as later intents, before any view is
        // looked up, so code reached from here runs while toolbar, tabStrip and viewPager are
        // still null.
        onNewIntent(intent);

        // documentTitle stays null when the extra is absent.
        documentTitle = intent.getStringExtra("documenttile");
        stateFlag = false;
        // Both overridable hooks are read before the views are built, so a subclass returning
        // false hides the tab strip, removes the header offset or hides the footer.
        hasHeader = hasSlideHeader();
        hasFooter = initHelpers();
        // Finds toolbar, tab strip and pager; the following init steps dereference them, so this
        // must stay first.
        initViews();
        initToolbarAppearance();
        initTabs();
        initFooter();
        initDrawer();
        initHelper();

        // Drag threshold in pixels from the system, scaled for the screen density.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        tabHeight = getResources().getDimensionPixelSize(R.dimen.top_tab_height);
        // Without a header the slide distance is 0, so the pager sits at the top and the
        // header-drag code has nothing to move.
        if (hasHeader) {
            toolbarHeight = getResources().getDimensionPixelSize(R.dimen.top_toolbar_height);
        } else {
            toolbarHeight = 0;
        }

        // Created after toolbarHeight is known; the touch callbacks below use slideHelper and
        // would fail if a touch arrived before this line.
        slideHelper = new me.relex.viewpagerheaderscrolldemo.b.c(this, this, hasHeader);
        touchLayout = (TouchCallbackLayout) findViewById(R.id.layout);
        touchLayout.setTouchEventListener(this);
        headerView = findViewById(R.id.header);
        // Starts the header fully open: the pager is pushed down by the toolbar height, for
        // example 0 pixels when hasSlideHeader returns false.
        ViewCompat.setTranslationY(viewPager, toolbarHeight);
    }

    /**
     * Creates the helper once; repeated calls keep the existing instance.
     */
    private void initHelper() {
        if (helper == null) {
            helper = new ActivityHelper(this);
        }
    }

    public ActivityHelper getHelper() {
        return helper;
    }

    /**
     * The hook runs whether or not the footer was hidden, and the layout may be null if the view
     * is missing, which showFooter and hideFooter tolerate.
     */
    private void initFooter() {
        footerLayout = (LinearLayout) findViewById(R.id.quick_return_footer_ll);
        if (!hasFooter) {
            hideFooter();
        }
        onFooterReady(footerLayout);
    }

    /**
     * Hook for subclasses to populate the footer; the default does nothing.
     */
    protected void onFooterReady(LinearLayout footerLayout) {

    }

    /**
     * Shows the footer and reserves 56 dp at the bottom of the pager so the last rows are not
     * covered; does nothing when there is no footer layout.
     */
    public void showFooter() {
        if (footerLayout != null) {
            footerLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            params.bottomMargin = CommonUtils.dpToPx(56, this);
            viewPager.setLayoutParams(params);
        }
    }

    /**
     * Hides the footer and lets the pager reach the bottom edge by dropping its bottom margin to
     * 0.
     */
    public void hideFooter() {
        if (footerLayout != null) {
            footerLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            params.bottomMargin = 0;
            viewPager.setLayoutParams(params);
        }
    }

    /**
     * Hook deciding whether the footer stays visible; the default keeps it.
     */
    public boolean initHelpers() {
        return true;
    }

    /**
     * The strip is configured and given listeners even when hidden, so page changes still reach
     * pageChangeListener.
     */
    private void initTabs() {
        if (!hasHeader) {
            tabStrip.setVisibility(View.GONE);
        }

        tabStrip.setShouldExpand(true);
        // 18 sp is converted to pixels for the current display before being applied.
        tabStrip.setTextSize(CommonUtils.spToPx(18, this));
        tabStrip.setTextColorResource(R.color.tab_text_normal);
        tabStrip.setTextFirstSelectColorResource(R.color.tab_text_selected);
        tabStrip.setOnTabListener(this);
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Wires the drawer toggle to the drawer layout; syncState after registering aligns the toggle
     * icon with whether the drawer is open now.
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        userAvatar = (CircleImageView) findViewById(R.id.img_user);
        loginText = (TextView) findViewById(R.id.login);
        loginText.setOnClickListener(new LoginClickListener(this));

        drawerHelper = new DrawerToggleCallback(this, this);
        drawerToggle = new MainDrawerToggle(this, this, drawerLayout, drawerHelper, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        initNavigation();
    }

    /**
     * Re-inflates the toolbar menu and asks the framework to rebuild the options menu.
     */
    protected void refreshToolbarMenu() {
        toolbar.inflateMenu(R.menu.toolbar_menu);
        invalidateOptionsMenu();
    }

    public void initNavigation() {
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        setNavigationListener(navigationView);
    }

    private void setNavigationListener(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationSelectListener(this));
    }

    /**
     * Maps each drawer item id to a screen or action, logging a statistics event first for some;
     * unknown ids do nothing.
     */
    final void handleSlideMenuItem(int menuId) {
        switch (menuId) {
            case R.id.slide_disk_size:
                EventStatistics.onEvent(20);
                startActivity(new Intent(this, AnalysisDiskActivity.class));
                break;
            case R.id.slide_gcloud_update_size:
                EventStatistics.onEvent(88);
                startActivity(new Intent(this, PurchaseActivity.class));
                break;
            case R.id.slide_setting:
                startActivity(new Intent(this, FeSettingActivity.class));
                break;
            case R.id.slide_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.slide_share:
                EventStatistics.onEvent(91);
                FileShareHelper.share(R.string.share_txt, FeMainActivityBase.this);
                break;
            case R.id.slide_help:
                // The help page gets a title and a URL whose language query parameter is the
                // device language from CommonUtils.
                final Intent i = new Intent(this, RecommendActivity.class);
                final String language = CommonUtils.getLanguage(this);
                i.putExtra("recommendTitle", getString(R.string.help_detail));
                i.putExtra("url", "http://www.help.example/Home/AppHelp?platform=android&product=fe&language=" + language);
                startActivity(i);
                EventStatistics.onEvent(401);
                break;
            case R.id.slide_pingfen:
                EventStatistics.onEvent(403);
                FileOpener.rateApp(FeMainActivityBase.this);
                break;
            case R.id.slide_about:
                ActivityNavigator.showAbout(this);
                break;
            default:
                break;
        }
    }

    /**
     * Hook invoked on page change; empty by default.
     */
    public void onPageChanged(int position) {
    }

    public void onTabSelected(String tabName) {
    }

    /**
     * Subclass hook checked first in onMenuItemClick; returning true stops the default handling.
     */
    public boolean handleMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void removeFragment(ContentListFragmentBase fragment) {
        updateFooter(fragment);
    }

    @Override
    public void setToolbarVisible(boolean visible) {
    }

    /**
     * Swaps content managers before recording the index, then resets the adapter state of the
     * newly current fragment; the boolean result is not used.
     */
    public void selectPage(int index) {
        switchFragment(index);
        this.pageIndex = index;
        isFragmentAttached();
    }

    /**
     * Order matters: the activity's content manager is stored back into the old fragment before
     * being replaced, otherwise the old page would lose its path. The index must be in range or
     * the list lookup throws.
     */
    private void switchFragment(int index) {

        //backup old path
        fragments.get(getCurrentIndex()).setDataManager(getContentManager());
        //switch to selected path
        setContentManager(fragments.get(index).getDataManager());
        //update current index
        setCurrentIndex(index);
    }

    @Override
    public boolean isFragmentAttached() {
        ContentListFragmentBase fragment = getCurrentFragment();
        return fragment.resetAdapterState();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public ContentListFragmentBase getCurrentFragment() {
        return fragments != null && currentIndex < fragments.size() ? fragments.get(currentIndex) : null;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public void onPageStateChanged(int state) {

    }

    /**
     * The toolbar menu is only inflated and wired when pushActivityToStack returns true, which is
     * the default.
     */
    public void initToolbarAppearance() {
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.top_toolbar_txt_color));
        if (pushActivityToStack()) {
            inflateToolbarMenu();
        }
    }

    /**
     * Hook gating the toolbar menu; true by default.
     */
    public boolean pushActivityToStack() {
        return true;
    }

    public void inflateToolbarMenu() {
        toolbar.inflateMenu(R.menu.toolbar_menu);
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * Navigation clicks on the toolbar go to onClick, which closes this activity.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (FeViewPager) findViewById(R.id.pager);
        setupPager(viewPager);
    }

    /**
     * Two offscreen pages are kept alive on each side, matching the two-neighbour range that
     * clearSelection refreshes.
     */
    public void setupPager(FeViewPager pager) {
        pager.setOffscreenPageLimit(2);
    }

    public boolean hasSlideHeader() {
        return true;
    }

    public TextView getLoginText() {
        return loginText;
    }

    /**
     * A path change inside the current page re-reads that page's data manager into the activity.
     */
    @Override
    public void onPathChanged(String path) {
        setContentManager(fragments.get(getCurrentIndex()).getDataManager());
    }

    @Override
    public void onClick(View view) {
        closeActivity();
    }

    public void onUriSelected(Uri uri, boolean filterByStorage) {
    }

    /**
     * Reselecting the active tab scrolls its list back to the first row.
     */
    @Override
    public void onTabReselect() {
        getCurrentFragment().getRecyclerView().scrollToPosition(0);
    }

    /**
     * Only changes the mode flag; the footer view itself changes on the next updateFooter call.
     */
    @Override
    public void onTabClick() {
        setCompactFooter(false);
    }

    @Override
    public void onTabLongClick(View v) {
    }

    /**
     * The back key is always consumed: an open drawer is closed first, otherwise the page may
     * handle it, and only a false answer from handleBackKey falls through to the double-press
     * exit. Other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (activityStack != null && activityStack.isEmpty()) {
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else {
                if (!handleBackKey(keyCode, event)) {
                    handleBackPress();
                }
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Two presses within the timer window exit. The first only arms exitPending, shows a toast and
     * schedules ExitTask 2500 ms later on a fresh Timer.
     */
    private void handleBackPress() {
        if (exitPending) {
            // Exit path: stops SD card searching, remounts the root mount when this app mounted it
            // and clears that flag, runs cleanup, finishes and empties the activity stack.
            SDCardScanner.stopSearching();
            if (RootAccess.mounted) {
                RootAccess.remount("rw", "ro");
                RootAccess.mounted = false;
            }
            CommonUtils.cleanup(this);
            finish();
            if (activityStack != null) {
                activityStack.clear();
            }
        } else {
            // First back press: ask for a second one within 2.5 seconds to exit
            exitPending = true;
            CommonUtils.showToast(this, R.string.exit_twice);
            Timer timer = new Timer();
            timer.schedule(new ExitTask(this, timer), 2500);
        }
    }

    /**
     * The activity is popped from the stack before finishing so the stack never holds a finished
     * activity from this path.
     */
    @Override
    public void closeActivity() {
        popActivityFromStack();
        finish();
    }

    /**
     * Sends an implicit broadcast carrying the stop-service action.
     */
    public void stopBackgroundService() {
        Intent stopServiceIntent = new Intent();
        stopServiceIntent.setAction("obbetra.filexpert.action.STOP_SERVICE");
        sendBroadcast(stopServiceIntent);
    }

    /**
     * Overridable back handling. When resetAdapterState reports true, the press is consumed with
     * nothing else done. Otherwise, if the content manager has a root path and a pending URI, one
     * path level is popped, the URI is handled by removeLocalFile and the refresh state is set to
     * -3; any other case, including an exception from the content manager, closes the activity.
     * Every path returns true.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        ContentListFragmentBase fragment = getCurrentFragment();
        if (!isFragmentAttached()) {
            if (getContentManager() != null) {
                try {
                    if (getContentManager().getRootPath() != null) {
                        Uri pendingUri = getContentManager().getPendingUri();
                        if (pendingUri != null) {
                            fragment.popPath();
                            removeLocalFile(pendingUri.toString());
                            fragment.setRefreshState(-3);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            closeActivity();
        }
        return true;
    }

    /**
     * Same pending-URI unwinding as handleBackKey, but the adapter reset's result is ignored, so
     * the pending URI is checked on every call before falling back to closing.
     */
    public boolean handleBackFallback() {
        ContentListFragmentBase fragment = getCurrentFragment();
        isFragmentAttached();
        if (getContentManager() != null) {
            try {
                if (getContentManager().getRootPath() != null) {
                    Uri pendingUri = getContentManager().getPendingUri();
                    if (pendingUri != null) {
                        fragment.popPath();
                        removeLocalFile(pendingUri.toString());
                        fragment.setRefreshState(-3);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        closeActivity();
        return true;
    }

    /**
     * The archive test is a substring match on the whole URI string, so a path such as x.zipper/a
     * counts as inside an archive.
     */
    private void removeLocalFile(String uri) {
        if (uri.contains(".rar")
                || uri.contains(".zip")
                || uri.contains(".7z")) {
            getCurrentFragment().setArchive(true);
        } else {
            // Leaving an archive view re-inflates the toolbar menu before the archive flag is
            // cleared.
            if (getCurrentFragment().isArchive()) {
                inflateMenu();
            }
            getCurrentFragment().setArchive(false);
            getHelper().setPath("");
            // Deletes the local-file provider row whose _data column equals the local root, then
            // refreshes the count text from the fragment's extra info.
            contentProviderClient.delete(FeContentProviderContractBase.buildLocalFileUri(CommonUtils.getLocalRoot()),
                    "_data = ?",
                    new String[]{CommonUtils.getLocalRoot()});
            getCurrentFragment().setCountNameText(getCurrentFragment().getExtraInfo());
        }
        // Runs for both branches so the footer matches the new archive state.
        updateFooter(getCurrentFragment());
    }

    public void inflateMenu() {
        toolbar.inflateMenu(R.menu.toolbar_menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tabName, uriString;
        if (data != null) {
            switch (requestCode) {
                // Tab request: a new tab is added only when both name and URI came back; creating
                // an account also shows the cloud login, sets the refresh flag and logs the
                // provider's event.
                case 1:
                    preferences.putBoolean("needUpdateApkUi", true);
                    tabName = data.getStringExtra("tab_name");
                    uriString = data.getStringExtra("tab_uri");
                    boolean createAccount = data.getBooleanExtra("createaccount", false);
                    if (tabName != null && uriString != null) {
                        ActivityNavigator.addTab(this, tabName, uriString);
                    }

                    if (createAccount) {
                        FileOpener.showGcloudLogin(FeMainActivityBase.this);
                        ActivityFlags.setRefreshFlag(true);
                        reportUriStatistics(uriString);
                    }

                    break;
                // Login request: success logs a create-account event, different for FTP, before
                // opening the tab; failure picks a message by fail_reason, where a missing extra
                // gives 0 and unknown reasons are treated like 1.
                case 2:
                    preferences.putBoolean("needUpdateApkUi", true);
                    Boolean loggedIn = data.getBooleanExtra("islogin", false);
                    String accountName = data.getStringExtra("account_id");
                    tabName = data.getStringExtra("tab_name");
                    uriString = data.getStringExtra("tab_uri");
                    boolean isFtpLogin = data.getBooleanExtra("isftplogin", false);
                    createAccount = data.getBooleanExtra("createaccount", false);
                    if (loggedIn) {
                        if (createAccount) {
                            if (isFtpLogin) {
                                EventStatistics.onEvent(1206);
                            } else {
                                EventStatistics.onEvent(1211);
                            }
                            FeApplication.onAccountCreated();
                        }
                        ActivityNavigator.openTab(this, tabName, uriString, loggedIn, accountName);
                    } else {
                        //login failed
                        int failReason = data.getIntExtra("fail_reason", 0);
                        switch (failReason) {
                            case 0:
                                FileOpener.showLoginResult(FeMainActivityBase.this, accountName, 2);
                                break;
                            case 1:
                                FileOpener.showLoginTimeout(FeMainActivityBase.this, accountName, 2);
                                break;
                            case 2:
                                FileOpener.showLoginDenied(FeMainActivityBase.this, accountName, 2);
                                break;
                            default:
                                FileOpener.showLoginTimeout(FeMainActivityBase.this, accountName, 2);
                                break;
                        }
                    }
                    break;
                case 3:
                    // Folder-picker result: the chosen path is shown in the path dialog's text
                    // view when that view exists.
                    String desPath = data.getStringExtra("desPath");
                    TextView t22 = (TextView) pathDialog.findViewById(R.id.display_path_tv);
                    if (t22 != null) {
                        t22.setText(desPath);
                    }
                    break;
                // Storage access result: only a tree path ending in a colon other than the primary
                // root is kept. A tree URI ending in /tree/ABCD-EF01%3A is saved as that URI plus
                // /document/ABCD-EF01%3A, after a persistable read and write grant; a failed grant
                // is ignored.
                case 42:
                    if (resultCode == Activity.RESULT_OK) {
                        Uri treeUri = null;
                        if (data != null) {
                            treeUri = data.getData();
                            if (treeUri != null && !TextUtils.isEmpty(treeUri.getPath())) {
                                String treeUriStr = treeUri.getPath();
                                if (!treeUriStr.equals("/tree/primary:") && treeUriStr.endsWith(":")) {
                                    try {
                                        getContentResolver().takePersistableUriPermission(treeUri,
                                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        String lastSegment = treeUri.toString();
                                        String fullSegment = lastSegment + "/document/" + lastSegment.substring(lastSegment.lastIndexOf("/") + 1);
                                        SettingsStore.getInstance().putString("ExternalTreeUri", fullSegment);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    }
                    // Success is judged by whether any tree URI is stored at all, so a value saved
                    // earlier still yields the success toast.
                    boolean success = SettingsStore
                            .getInstance().getString("ExternalTreeUri", null) != null;
                    if (success) {
                        CommonUtils.showToast(this, R.string.permission_success);
                    } else {
                        CommonUtils.showToast(this, R.string.permission_failure);
                    }
                    break;
                // The purchase is recorded only when the response code is 0, the result is OK,
                // data is present and the parsed purchase has a token; unparsable JSON is printed
                // and skipped.
                case 1081:
                    //handle purchase data from Google
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    if (responseCode == 0
                            && resultCode == Activity.RESULT_OK && purchaseData != null) {
                        try {
                            JSONObject purchaseJson = new JSONObject(purchaseData);
                            PurchaseData purchase = new PurchaseData(purchaseJson);
                            purchase.setStore("google");
                            if (purchase.getToken() != null) {
                                purchase.setType("m");
                                // everything's ok, let's record our purchase
                                BillingManager.record(this, purchase, "google");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 310:
                    InputValidator.checkPermission(this);
                    break;
                // Sends the chosen destination path through the shared Wifi send manager.
                case 313:
                    desPath = data.getStringExtra("desPath");
                    WifiSendManager.getInstance(this).sendFile(desPath);
                    break;
                // After a paste the paste list is cleared first, so updateFooter falls back from
                // the paste footer to the normal one.
                case ToolbarFooterView.REQUEST_PASTE:
                    clearPasteList();
                    getCurrentFragment().reloadContent();
                    updateFooter(getCurrentFragment());
                    break;
                // Key check result: a pass stores both flags as true; a missing resultCode extra
                // defaults to 291, which stores a failed check and offers contact; any other
                // reason stores a checked but unlicensed state and offers purchase.
                case 315:
                    if(resultCode == RESULT_OK){
                        boolean checkPassed = data.getBooleanExtra("checkResult", false);
                        int resultReason = data.getIntExtra("resultCode", 291);
                        data.getStringExtra("reason");
                        if(checkPassed){
                            CommonUtils.showToast(this, R.string.fe_check_prokey_okey_tip);
                            preferences.putBoolean("CheckProkeyStatus", true);
                            preferences.putBoolean("ProkeyLicenseStatus", true);
                        } else if (resultReason == 291) {
                            preferences.putBoolean("CheckProkeyStatus", false);
                            DialogUtils.showDialog(this, R.string.fe_check_prokey_title,
                                    R.string.fe_check_prokey_try_tip, R.string.cancel,
                                    R.string.contact_now, new ContactDialogListener(this), false);
                        } else {
                            preferences.putBoolean("CheckProkeyStatus", true);
                            preferences.putBoolean("ProkeyLicenseStatus", false);
                            DialogUtils.showDialog(this, R.string.fe_check_prokey_title,
                                    R.string.fe_check_prokey_failed_tip, R.string.cancel,
                                    R.string.purchase_now, new PurchaseDialogListener(this), false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The URI is mapped to its provider id and then to a statistics event; providers with no
     * mapped event are not logged, and a null URI does nothing.
     */
    private void reportUriStatistics(String uriString) {
        if (uriString != null) {
            int providerId = contentProviderClient.getContentProviderId(Uri.parse(uriString));
            Integer eventID = (Integer) EventStatistics.getTabEvents().get(providerId);
            if (eventID != null) {
                EventStatistics.onEvent((Integer) EventStatistics.getTabEvents().get(providerId));
            }
        }
    }

    @Override
    public void refreshContent() {
        // Update footer info
        updateFooter(getCurrentFragment());
    }

    /**
     * Fully resets the current page, then refreshes up to two neighbours on each side, the same
     * range the pager keeps alive. Bounds use pageIndex while lookups use getCurrentIndex, so both
     * must agree, as selectPage keeps them. With 5 pages at index 0 this refreshes pages 0, 1 and
     * 2.
     */
    @Override
    public void clearSelection() {
        ContentListFragmentBase fragment = getCurrentFragment();
        fragment.setRefreshState(-2);
        fragment.setNeedRefresh(true);
        fragment.resetAdapterState();
        refreshFragment(fragment);
        fragment.reloadContent();

        if (pageIndex - 1 >= 0) {
            fragment = fragments.get(getCurrentIndex() - 1);
            if (fragment != null) {
                fragment.setRefreshState(-2);
                fragment.setNeedRefresh(true);
                refreshFragment(fragment);
                fragment.reloadContent();
            }
        }

        if (pageIndex + 1 < fragments.size()) {
            fragment = fragments.get(getCurrentIndex() + 1);
            if (fragment != null) {
                fragment.setRefreshState(-2);
                fragment.setNeedRefresh(true);
                refreshFragment(fragment);
                fragment.reloadContent();
            }
        }

        if (pageIndex - 2 >= 0) {
            fragment = fragments.get(getCurrentIndex() - 2);
            if (fragment != null) {
                fragment.setRefreshState(-2);
                fragment.setNeedRefresh(true);
                refreshFragment(fragment);
                fragment.reloadContent();
            }
        }

        if (pageIndex + 2 < fragments.size()) {
            fragment = fragments.get(getCurrentIndex() + 2);
            if (fragment != null) {
                fragment.setRefreshState(-2);
                fragment.setNeedRefresh(true);
                refreshFragment(fragment);
                fragment.reloadContent();
            }
        }

        // Clearing the global flag after the pass means refreshFragment rebuilds layouts only
        // during this pass and not on later single refreshes.
        FeApplication.needRefresh = false;
    }

    /**
     * Only rebuilds the list layout and footer while the global refresh flag is set; errors are
     * printed and the caller continues.
     */
    public void refreshFragment(ContentListFragmentBase fragment) {
        if (FeApplication.needRefresh) {
            try {
                fragment.initLinearLayout();
                updateFooter(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateTitle() {
        if (fragments != null) {
            int size = fragments.size();
            for (int i = 0; i < size; i++) {
                ContentListFragmentBase cl = fragments.get(i);
                if (cl != null) {
                    cl.setRefreshState(-2);
                    cl.setNeedRefresh(true);
                    cl.refreshContent();
                }
            }
        }
    }

    /**
     * Like clearSelection but for every page; the global flag is cleared only when the list
     * exists.
     */
    public void refreshAllFragments() {
        if (fragments != null) {
            int size = fragments.size();
            for (int i = 0; i < size; i++) {
                ContentListFragmentBase fragment = fragments.get(i);
                if (fragment != null) {
                    fragment.setRefreshState(-2);
                    fragment.setNeedRefresh(true);
                    refreshFragment(fragment);
                    fragment.reloadContent();
                }
            }
            FeApplication.needRefresh = false;
        }
    }

    public FeDialog getPathDialog() {
        return pathDialog;
    }

    public void setPathDialog(FeDialog pathDialog) {
        this.pathDialog = pathDialog;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (handleMenuItemClick(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_search) {
            final Intent intent = new Intent(this, SearchActivity.class);
            String searchUri = getCurrentFragment().getDataManager().getUri().toString();
            intent.putExtra("?searchuri", searchUri);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Call only after fragments are filled; the pager is restored to currentIndex and the tab
     * strip is bound after the adapter is set.
     */
    public void setupPagerAdapter() {
        pagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        tabStrip.setViewPager(viewPager);
    }

    public SectionsPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public void onInitComplete() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        if (!IntentRouter.route(this, intent)) {
            if (!ExternalIntentHandler.handle(this, intent)) {
                if (intent.getAction() == null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        ProgressTask task;
                        if (extras.containsKey("intent_from_copy")) {
                            int id = intent.getIntExtra("copy_progress_id", 0);
                            task = CopyProgressRegistry.get(id);
                            if (task != null) {
                                task.setActivity(this);
                                task.prepare();
                                // A click on an unfinished copy cycles pause and resume; status 2
                                // or the finish extra shows the result instead.
                                if (extras.containsKey("intent_copy_click_notify")) {
                                    if (task.getStatus() != 2) {
                                        task.pause();
                                        task.resume();
                                    } else {
                                        showProgressResult(task);
                                    }
                                } else if (extras.containsKey("intent_copy_finish_notify")) {
                                    showProgressResult(task);
                                }

                            }
                        } else if (extras.containsKey("intent_from_moveout")) {
                            int id = intent.getIntExtra("intent_moveout_id", 0);
                            task = MoveOutProgressRegistry.get(id);
                            if (task != null) {
                                task.setActivity(this);
                                task.prepare();
                                if (extras.containsKey("intent_moveout_click_notify")) {
                                    if (task.getStatus() != 2) {
                                        task.pause();
                                        task.resume();
                                    }
                                }
                            }
                        } else if (extras.containsKey("intent_from_compression")) {
                            int id = intent.getIntExtra("intent_compression_id", 0);
                            task = CompressionProgressRegistry.get(id);
                            if (task != null) {
                                task.setActivity(this);
                                task.prepare();
                                // Unlike copy, any compression intent without the click extra
                                // shows the result.
                                if (extras.containsKey("intent_compression_click_notify")) {
                                    if (task.getStatus() != 2) {
                                        task.pause();
                                        task.resume();
                                    } else {
                                        showProgressResult(task);
                                    }
                                } else {
                                    showProgressResult(task);
                                }
                            }
                        } else if (extras.containsKey("intent_from_wifisend")) {
                            int id = intent.getIntExtra("wifisend_progress_id", 0);
                            task = WifiSendProgressRegistry.get(id);
                            if (task != null) {
                                task.setActivity(this);
                                task.prepare();
                                if (extras.containsKey("intent_wifisend_click_notify")) {
                                    // Wifi send only cycles pause and resume when the status is 0.
                                    if (task.getStatus() == 0) {
                                        task.pause();
                                        task.resume();
                                    }
                                }
                            }
                        } else if (extras.containsKey("intent_from_wifi_receive")) {
                            int id = intent.getIntExtra("wifi_receive_progress_id", 0);
                            // Receive tasks are looked up in the send registry, and the task found
                            // must be a WifiReceiveTask or the cast throws.
                            task = WifiSendProgressRegistry.get(id);
                            if (task != null) {
                                task.setActivity(this);
                                task.prepare();
                                if (task.getStatus() != 2) {
                                    task.pause();
                                    task.resume();
                                    ((WifiReceiveTask) task).start();
                                }
                            }
                        } else if (extras.containsKey("intent_from_restore_recycle")) {
                            int id = intent.getIntExtra("intent_restore_recycle_id", 0);
                            task = RestoreProgressRegistry.get(id);
                            if (task != null) {
                                task.setActivity(this);
                                task.prepare();
                                if (extras.containsKey("intent_restore_recycle_click_notify")) {
                                    if (task.getStatus() != 2) {
                                        task.pause();
                                        task.resume();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Provider ids below 4096 open the file locally from task.fileName; 4103 opens the login
     * screen with the saved user name; any other id opens the remote URI.
     */
    private void showProgressResult(ProgressTask task) {
        String uri = task.getUriString();
        final Uri targetUri = Uri.parse(uri);
        String srcUri = task.fileName;
        int providerId = contentProviderClient.getContentProviderId(targetUri);
        if (providerId < 4096) {
            FileOpener.openLocalFile(this, srcUri, CommonUtils.getStringRes(this, R.string.file));
        } else {
            if (providerId == 4103) {
                String account = preferences.getString("feUsername", "");
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("account", account);
                startActivity(intent);
            } else {
                FileOpener.openRemoteFile(this, uri, getString(R.string.file), srcUri, providerId);
            }
        }

    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return slideHelper.a(ev, tabHeight + toolbarHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ContentListFragmentBase fragment = getCurrentFragment();
        if (fragment != null) {
            VerticalGridView verticalGridView = fragment.getRecyclerView();
            if (verticalGridView != null) {
                verticalGridView.onTouchEvent(ev);
            }
        }
        return slideHelper.a(ev);
    }

    @Override
    public boolean a(MotionEvent ev) {
        return pageCallbacks.get(viewPager.getCurrentItem()) != null &&
                pageCallbacks.get(viewPager.getCurrentItem()).a(ev);
    }

    @Override
    public void a(float diff) {
        if (preferences.getBoolean("settingSlideHeader", false)) {
            slideHelper.a();
        }
    }

    @Override
    public void a(final float moveY, final float deltaY, final MotionEvent ev) {
        if (preferences.getBoolean("settingSlideHeader", false)) {
            return;
        }
        final float ty = ViewCompat.getTranslationY(headerView) + deltaY;
        if (ty >= 0) {
            slideHeaderDown(0);
        } else if (ty <= -toolbarHeight) {
            slideHeaderUp(0);
        } else {
            ViewCompat.animate(headerView)
                    .translationY(ty)
                    .setDuration(0)
                    .start();
            ViewCompat.animate(viewPager)
                    .translationY(ty + toolbarHeight)
                    .setDuration(0)
                    .start();
        }
    }

    @Override
    public void a(boolean fast, float velocity) {
        float ty = ViewCompat.getTranslationY(headerView);
        if (ty == 0) {// Open
            return;
        }
        if (ty == -toolbarHeight) {// Closed
            return;
        }

        if (preferences.getBoolean("settingSlideHeader", false)) {
            return;
        }
        // A difference beyond touchSlop either way picks the direction; inside the slop the
        // halfway point decides, so with toolbarHeight 168 an offset of -70 is above -84 and
        // opens.
        if (slideHelper.c() - slideHelper.d() < -touchSlop) {
            slideHeaderDown(computeAnimDuration(true, ty, fast, velocity));
        } else if (slideHelper.c() - slideHelper.d() > touchSlop) {
            slideHeaderUp(computeAnimDuration(false, ty, fast, velocity));
        } else {
            if (ty > -toolbarHeight / 2f) {
                slideHeaderDown(computeAnimDuration(true, ty, fast, velocity));
            } else {
                slideHeaderUp(computeAnimDuration(false, ty, fast, velocity));
            }
        }
    }

    /**
     * 56 dp bottom margin, used when the slide-header setting is off.
     */
    protected void setBottomMarginSmall() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params.bottomMargin = CommonUtils.dpToPx(56, this);
        viewPager.setLayoutParams(params);
    }

    /**
     * 112 dp bottom margin, used when the setting is on.
     */
    protected void setBottomMarginLarge() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params.bottomMargin = CommonUtils.dpToPx(112, this);
        viewPager.setLayoutParams(params);
    }

    /**
     * 300 ms unless fast. A fast release takes twice the time to cover the remaining distance at
     * the release speed, capped at 300. Opening from -68 with toolbarHeight 168 leaves 100 px; at
     * 2000 px/s that is 2 px/ms, so 50 ms doubled gives 100. A zero velocity divides to infinity
     * and is capped at 300, or 0 if the distance is also 0.
     */
    private long computeAnimDuration(boolean isDown, float ty, boolean fast, float velocity) {
        long duration = 300;
        if (fast) {
            float distance;
            if (isDown) {// Open
                distance = Math.abs(toolbarHeight) - Math.abs(ty);
            } else {// Closed
                distance = Math.abs(ty);
            }
            velocity = Math.abs(velocity);
            duration = (long) ((distance / (velocity / 1000f)) * 2f);
            if (duration > 300) {
                duration = 300;
            }
        }
        return duration;
    }

    /**
     * Header fully hidden and pager at the top, moved with the same duration and interpolator so
     * they stay aligned.
     */
    private void slideHeaderUp(long duration) {
        ViewCompat.animate(headerView)
                .translationY(-toolbarHeight)
                .setDuration(duration)
                .setInterpolator(slideInterpolator)
                .start();
        ViewCompat.animate(viewPager)
                .translationY(0)
                .setDuration(duration)
                .setInterpolator(slideInterpolator)
                .start();
        slideHelper.a(false);
    }

    /**
     * Header fully shown and pager pushed down by the toolbar height, mirroring slideHeaderUp.
     */
    private void slideHeaderDown(long duration) {
        ViewCompat.animate(headerView)
                .translationY(0)
                .setDuration(duration)
                .setInterpolator(slideInterpolator)
                .start();
        ViewCompat.animate(viewPager)
                .translationY(toolbarHeight)
                .setDuration(duration)
                .setInterpolator(slideInterpolator)
                .start();
        slideHelper.a(true);
    }

    /**
     * Instant reset that reads the toolbar dimension directly instead of toolbarHeight, so the
     * pager is offset by the full height even when toolbarHeight is 0.
     */
    protected void resetHeaderPosition() {
        ViewCompat.animate(headerView)
                .translationY(0)
                .setDuration(0)
                .setInterpolator(slideInterpolator)
                .start();
        ViewCompat.animate(viewPager)
                .translationY(getResources().getDimensionPixelSize(R.dimen.top_toolbar_height))
                .setDuration(0)
                .setInterpolator(slideInterpolator)
                .start();
        slideHelper.a(true);
    }

    @Override
    public me.relex.viewpagerheaderscrolldemo.b.c getScrollHelper() {
        return slideHelper;
    }

    @Override
    public void a(me.relex.viewpagerheaderscrolldemo.b.b child, int position) {
        pageCallbacks.put(position, child);
    }

    @Override
    public void b(me.relex.viewpagerheaderscrolldemo.b.b child, int position) {
        pageCallbacks.remove(position);
    }

    @Override
    public void updateFooter(ContentListFragmentBase fragment) {
        if (footerLayout != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            View footerContainer;
            footerLayout.removeAllViews();
            if (usesFooterList() && getPasteList().size() > 0) {
                footerContainer = new ToolbarFooterView(this).buildFooterView();
            } else if (compactFooter) {
                footerContainer = createCompactFooter(fragment);
            } else {
                footerContainer = createDefaultFooter(fragment);
            }
            footerLayout.addView(footerContainer, params);
        }
    }

    public View createDefaultFooter(ContentListFragmentBase fragment) {
        // A new builder is created on each call and kept in footerHelper.
        footerHelper = new ListFooterBuilder(this);
        return footerHelper.buildFooterView();
    }

    public View createCompactFooter(ContentListFragmentBase fragment) {
        return new DefaultListView(this, fragment).buildFooterView();
    }

    @Override
    public void setCompactFooter(boolean compactFooter) {
        this.compactFooter = compactFooter;
    }

    public boolean usesFooterList() {
        return true;
    }

    @Override
    public void showFragment(ContentListFragmentBase fragment, boolean compactFooter) {
        setCompactFooter(compactFooter);
        updateFooter(fragment);
    }

    @Override
    public void setSearchMode(boolean cancelSearch, boolean quitSearch) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        if (!hasHeader) {
            params.topMargin = CommonUtils.dpToPx(56, this);
        } else {
            params.topMargin = CommonUtils.dpToPx(48, this);
        }
        viewPager.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
        updateLoginState();
        startWifiSendIfNeeded(this);
        updateHeaderLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    /**
     * Setting off uses the 56 dp margin. Setting on resets the header to open when slideHelper.b()
     * is false, then uses 112 dp.
     */
    private void updateHeaderLayout() {
        if (!preferences.getBoolean("settingSlideHeader", false)) {
            setBottomMarginSmall();
        } else {
            if (!slideHelper.b()) {
                resetHeaderPosition();
            }
            setBottomMarginLarge();
        }

    }

    /**
     * Starts Wifi Send if not already active
     */
    public static void startWifiSendIfNeeded(Activity context) {
        if (!WifiSendManager.isRunning()) {
            WifiSendManager.start(context);
        }
    }

    /**
     * Shows the login prompt while currentPath is empty. The cloud dialog appears only when logged
     * in with accounts and a path; its title comes from the toolbar, or from the search title when
     * a search screen has none. Afterwards the pending sync flag and account list are cleared, so
     * the same accounts do not trigger the dialog twice.
     */
    private void updateLoginState() {
        if (currentPath.isEmpty()) {
            loginText.setText(getString(R.string.gcloud_login));
        } else {
            loginText.setText(currentPath);
        }
        if (LoginSession.isLoggedIn()
                && !LoginSession.getAccounts().isEmpty()
                && !currentPath.isEmpty()) {
            ArrayList accounts = LoginSession.getAccounts();
            boolean hasPendingSync = LoginSession.hasPendingSync();
            String title = getString(R.string.file);
            CharSequence toolbarTitle = toolbar.getTitle();
            if (toolbarTitle == null) {
                if (this instanceof SearchActivity) {
                    title = FileOpener.getSearchTitle((SearchActivity) this);
                }
            } else {
                title = toolbarTitle.toString();
            }
            String syncMsg = null;
            if (title != null && title.equals(getString(R.string.application))) {
                syncMsg = getString(R.string.backuping);
            }
            DialogUtils.showGcloudDialog(this,
                    accounts,
                    "content://obbetra.filexpertcore.contentprovider.gcloud.file/1" + File.separator,
                    syncMsg,
                    hasPendingSync,
                    title, FileOpener.canOpen(this, title)
            );
            LoginSession.setPendingSync(false);
            LoginSession.getAccounts().clear();
            if (preferences.getBoolean("needUpdateApkUi", false)) {
                preferences.putBoolean("needUpdateApkUi", false);
            }
        }
    }

    @Override
    public boolean isMultiSelectMode() {
        ContentListFragmentBase fragment = getCurrentFragment();
        if (fragment != null && fragment.getFileAdapter() != null) {
            return getCurrentFragment().getFileAdapter().isSelectMode();
        }
        return false;
    }

    public boolean getStateFlag() {
        return stateFlag;
    }

    /** Lists show as a grid while the state flag is set. */
    public boolean isGridMode() {
        return stateFlag;
    }

    public void setStateFlag(boolean stateFlag) {
        this.stateFlag = stateFlag;
    }

    public SettingsStore getPreferences() {
        return preferences;
    }

    public LinearLayout getFooterLayout() {
        return footerLayout;
    }

    /* reset cache and relaunch the app when the configuration changes */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        CacheManager.getInstance().clear();
        CacheManager.setRestarting(true);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void refreshTabs() {
        tabStrip.notifyDataSetChanged();
    }

    /**
     * Serves pages straight from the activity's fragments list; reporting POSITION_NONE for every
     * item makes the pager rebuild all pages whenever the adapter is notified of a change.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        final FeMainActivityBase activity;

        public SectionsPagerAdapter(FeMainActivityBase activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            return activity.fragments.get(position);
        }

        @Override
        public int getCount() {
            return activity.fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            try {
                title = activity.pageTitles.get(position);
            } catch (Exception e) {
                title = activity.getString(R.string.app_name);
            }
            return title;
        }
    }

}

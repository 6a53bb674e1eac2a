/*
 * Lets the user browse folders in an SqlOperationFragment and create a new .db file in the current
 * one. onCreate registers with EventBus, reads the intent extras, and then builds the toolbar,
 * tabs, fragment and button in that order. The fragment reports back through UiCommandEvent on the
 * main thread. Parent-path updates maintain breadcrumb tabs whose tags hold full paths, and
 * picking a tab navigates back to that path. Copy-to mode shows or hides the tabs and switches the
 * toolbar icon. The floating button opens a naming dialog, and a created database has its tables
 * opened. onDestroy undoes the EventBus registration and drops any loading dialog.
 */
package obbetra.filexpert.sqloperation.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvolio.lib.menu.MenuIconDrawable;
import com.valvolio.lib.menu.icon.toolbar.ToolbarMenuIcon;
import com.logkit.core.Logger;
import com.rengwuxian.materialedittext.MaterialEditText;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.base.NavigationStack;
import obbetra.filexpert.sqloperation.SqlDatabaseManager;
import obbetra.filexpert.sqloperation.SqlHelper;
import obbetra.filexpert.sqloperation.controller.PurchaseResultHandler;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

public class SqlFileChoiceActivity extends SwipeBackActivity implements SelectionHost {
    /**
     * Holds this activity so that anonymous listeners and runnables can reach its members.
     */
    protected SqlFileChoiceActivity activity;
    protected SqlOperationFragment fileFragment;
    /**
     * Defaults to 512 when the starting intent has no such extra.
     */
    protected int srcDataId;
    protected String operationTitle;
    private PurchaseResultHandler resultHandler;
    protected LoadingDialog dialog;
    protected Toolbar toolbar;
    protected ToolbarMenuIcon actionBarHelper;
    protected TabLayout tabLayout;
    protected FloatingActionButton fab;
    protected AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        EventBus.getDefault().register(this);
        ThemeHelper.applySkinTheme(this);
        setContentView(R.layout.f9);
        // Extras must be read before initViews, because initToolbar uses operationTitle and
        // initFragment passes importTab to the fragment.
        readIntentExtras(getIntent());
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so actionBarHelper already exists when its saved icon state is
        // restored.
        actionBarHelper.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        actionBarHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    protected void initViews() {
        initToolbar();
        initTabs();
        initFragment();
        initFab();
    }

    private void initFab() {
        fab = (FloatingActionButton) findViewById(R.id.wx);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's title is the folder the dialog creates the file in, so nothing
                // happens while it is empty. The dialog and stats event only follow when the
                // editor access check returns false.
                if (!TextUtils.isEmpty(fileFragment.getTitle())) {
                    if (!SqlHelper.checkSqlEditorAccess(activity)) {
                        showNewDbDialog();
                        StatsCollector.countEvent(1852);
                    }
                }
            }
        });
    }

    protected void readIntentExtras(Intent intent) {
        if (intent != null) {
            operationTitle = intent.getStringExtra("operation_title");
            srcDataId = intent.getIntExtra("src_data_id", 512);
            importTab = intent.getBooleanExtra("import_tab", false);
        }
    }

    /**
     * Filled by readIntentExtras and forwarded unchanged in the fragment arguments.
     */
    private boolean importTab;

    protected void initTabs() {
        appBarLayout = (AppBarLayout) findViewById(R.id.ez);
        tabLayout = (TabLayout) findViewById(R.id.f5);
        if (tabLayout != null) {
            tabLayout.setTabGravity(0);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // Selecting and reselecting a tab both navigate, and unselecting does nothing.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    onTabChanged(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    onTabChanged(tab);
                }
            });
        }
    }

    /**
     * Each tab's tag is a full path. Nothing happens if the tag or the fragment's current path is
     * empty, or if they are equal. A shorter tag means an ancestor was picked, so openFolder is
     * used; otherwise openVirtualPath is used. For example, current "/sdcard/a/b" with tab
     * "/sdcard/a" gives 11 > 9, so openFolder runs.
     */
    protected void onTabChanged(TabLayout.Tab tab) {
        String selectedPath = (String) tab.getTag();
        if (!TextUtils.isEmpty(selectedPath)) {
            String lastSelectedPath = fileFragment.getTitle();
            if (!TextUtils.isEmpty(lastSelectedPath)) {
                if (!selectedPath.equals(lastSelectedPath)) {
                    Logger.log("tabSelected selectedPath = " + selectedPath + " lastSelectedPath = " + lastSelectedPath);
                    if (lastSelectedPath.length() > selectedPath.length()) {
                        fileFragment.openFolder((String) tab.getTag());
                    } else {
                        fileFragment.openVirtualPath((String) tab.getTag());
                    }
                }
            }
        }
    }

    protected void initToolbar() {
        resultHandler = new PurchaseResultHandler(this);
        toolbar = (Toolbar) findViewById(R.id.ek);
        if (toolbar != null) {
            toolbar.setTitle(operationTitle);
            toolbar.setTitleTextAppearance(this, R.style.cc);
            toolbar.setSubtitleTextAppearance(this, R.style.cn);
            // In alternate-adapter mode the navigation icon closes the screen; otherwise it only
            // leaves tab mode.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fileFragment.isUsingAltAdapter()) {
                        activity.finish();
                    } else {
                        resetToolbar();
                    }
                }
            });
        }
        // getToolbarViewId tells the icon helper which toolbar to draw into, and the icon starts
        // as an arrow.
        actionBarHelper = new ToolbarMenuIcon(this, -1, MenuIconDrawable.Stroke.THIN, false) {
            @Override
            public int getToolbarViewId() {
                return R.id.ek;
            }
        };
        actionBarHelper.animateIconState(MenuIconDrawable.IconState.ARROW);
    }

    protected void initFragment() {
        fileFragment = new SqlOperationFragment();
        // When the registry has no entry, every path value below becomes an empty string, and the
        // same path is given as both parts of the stack spec.
        AccountInfo src = ModelRegistry.getItem(512, 0);
        String stack = NavigationStack.toStackSpec(src != null ? src.getPath() : "", src != null ? src.getPath() : "");
        Bundle args = new Bundle();
        args.putInt("type", -2);
        args.putInt("data_id", 512);
        args.putInt("account_id", 0);
        args.putString("stack", stack);
        args.putString("path", src != null ? src.getPath() : "");
        args.putInt("src_data_id", 512);
        args.putInt("grid_count", 1);
        args.putInt("orientation", 1);
        args.putBoolean("import_tab", importTab);
        fileFragment.setArguments(args);
        // The fragment replaces whatever is in the content container.
        getSupportFragmentManager().beginTransaction().replace(R.id.ij, fileFragment).commit();
    }

    @Override
    public SelectionController findItemById(long itemId) {
        // Every id resolves to the single file fragment.
        return fileFragment;
    }

    @Override
    public int getItemCount() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    public int getLayoutType(int pos) {
        return 0;
    }

    @Override
    public void bindItem(int position, Bundle extras) {

    }

    /**
     * Callers may be on any thread, so the work is posted to the UI thread. Action 2 shows and
     * stores a loading dialog, 3 hides the stored one, and 1 shows a snackbar. For 1 and 2,
     * "msg_content" holds a string resource id.
     */
    @Override
    public void updateItem(final int action, final Bundle extras) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case 2:
                        int showMsgId = extras.getInt("msg_content");
                        LoadingDialog dialog = new LoadingDialog.LoadingDialogBuilder(activity)
                                .setActionVisibility(View.GONE)
                                .setMessage(activity.getString(showMsgId))
                                .build();
                        dialog.show();
                        activity.setDialog(dialog);
                        break;
                    case 3:
                        // The null check covers a hide that arrives before any loading dialog was
                        // shown.
                        if (activity.getDialog() != null) {
                            activity.getDialog().hide();
                        }
                        break;
                    case 1:
                        int showMsg = extras.getInt("msg_content");
                        Snackbar.make(toolbar, showMsg, Snackbar.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public SelectionController getSelectionController() {
        return fileFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultHandler is created in initToolbar, so results are forwarded once the views are
        // built.
        if (resultHandler != null)
            resultHandler.handleActivityResult(requestCode, resultCode, data);
    }

    public void setDialog(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    public LoadingDialog getDialog() {
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the navigation icon: it closes the screen in alternate-adapter mode
        // and otherwise defers to handleBack.
        if (fileFragment.isUsingAltAdapter()) {
            finish();
        } else {
            handleBack();
        }
    }

    protected void handleBack() {
        // With nothing listed, back leaves tab mode; otherwise the fragment is told openPath(-5,
        // null, 0).
        if (fileFragment.isAdapterEmpty()) {
            resetToolbar();
        } else {
            fileFragment.openPath(-5, null, 0);
        }
    }

    /**
     * Clears the subtitle and every breadcrumb tab, turns tab mode off, and lets the fragment show
     * its search results.
     */
    protected void resetToolbar() {
        toolbar.setSubtitle("");
        tabLayout.removeAllTabs();
        updateToolbarMode(false);
        fileFragment.showSearchResults();
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UiCommandEvent event) {
        UiCommandEvent.UiAction action = event.getAction();
        Bundle extras = event.getExtras();
        switch (action) {
            case updateParentPath:
                // A missing root path becomes "", which updateTabs ignores.
                String parentPath = extras.getString("root_path", "");
                updateTabs(parentPath);
                break;
            case showBottom:
                handleAction(extras);
                break;
            case controlCopyToView:
                // When opening, "tabTitle" is a string resource shown as the subtitle and tab mode
                // turns on; closing clears the subtitle and turns it off.
                boolean open = extras.getBoolean("action");
                if (open) {
                    int resId = extras.getInt("tabTitle");
                    toolbar.setSubtitle(resId);
                    updateToolbarMode(true);
                } else {
                    toolbar.setSubtitle("");
                    updateToolbarMode(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * On shows the arrow icon and the tabs and enables nested scrolling. Off expands the app bar
     * so the toolbar is fully shown, switches the icon to X, hides the tabs and disables nested
     * scrolling.
     */
    protected void updateToolbarMode(boolean on) {
        if (on) {
            actionBarHelper.animateIconState(MenuIconDrawable.IconState.ARROW);
            tabLayout.setVisibility(View.VISIBLE);
            fileFragment.setNestedScrolling(true);
        } else {
            appBarLayout.setExpanded(true);
            actionBarHelper.animateIconState(MenuIconDrawable.IconState.X);
            appBarLayout.setExpanded(true);
            tabLayout.setVisibility(View.GONE);
            fileFragment.setNestedScrolling(false);
        }
    }

    //更改Tab内容
    private void updateTabs(String parentPath) {
        // Paths with no "/" are ignored.
        if (!TextUtils.isEmpty(parentPath) && parentPath.contains("/")) {
            String rootPath = fileFragment.getCurrentPath();
            int originCount = tabLayout.getTabCount();
            Logger.log("rootPath = " + rootPath + " path = " + parentPath + " originCount = " + originCount);
            // At the root, the first tab is created if there are no tabs yet; otherwise the
            // indicator only moves back to tab 0.
            if (parentPath.equals(rootPath)) {
                if (originCount == 0) {
                    addTab(parentPath, originCount, true);
                } else {
                    tabLayout.setScrollPosition(0, 0, true);
                }
            } else {
                // Builds the path relative to the root. A "/" root just drops the leading slash, a
                // path under the root drops the root and its slash, and any other path is used as
                // it is. For example, root "/sdcard" and "/sdcard/a/b" give "a/b", so names is [a,
                // b] and index is 2.
                String pathWithoutRoot = rootPath.equals("/") ? parentPath.substring(1) : parentPath.startsWith(rootPath.concat("/")) ? parentPath
                        .substring(rootPath.length() + 1) : parentPath;
                String[] names = pathWithoutRoot.split("/");
                int index = names.length;
                // Tab 0 is the root, so tab index matches this depth. If its label differs, the
                // tab is relabelled and retagged and deeper tabs are removed from the end.
                // Example: tabs root, a, b, c and path "/sdcard/a/x" give index 2, label b becomes
                // x, and tab 3 is removed. If the label matches, the deeper tabs are kept and only
                // the indicator moves.
                if (originCount > index) {
                    TabLayout.Tab tabAt = tabLayout.getTabAt(index);
                    if (tabAt == null) return;
                    View customView = tabAt.getCustomView();
                    if (customView == null) return;
                    TextView tvName = (TextView) customView.findViewById(R.id.yr);
                    CharSequence originTitle = tvName.getText();
                    if (originTitle == null) return;
                    String currentTitle = names[index - 1];
                    if (!originTitle.equals(currentTitle)) {
                        tvName.setText(currentTitle);
                        tabAt.setTag(parentPath);
                        for (int i = originCount - 1; i > index; i--) {
                            tabLayout.removeTabAt(i);
                        }
                    }
                    tabLayout.setScrollPosition(index, 0, true);
                } else if (originCount == index) {
                    addTab(parentPath, index, true);
                } else {
                    // If the path is deeper than the tabs, one tab is appended when tabs exist;
                    // with no tabs, the whole chain from the root is built.
                    if (originCount != 0) {
                        addTab(parentPath, originCount, true);
                    } else {
                        rootPathTabs(rootPath, names);
                        tabLayout.setScrollPosition(index, 0, true);
                    }
                }
            }
        }
    }

    /**
     * Adds the root tab plus one tab per segment, with each tag extending the previous path. For
     * example, root "/sdcard" with [a, b] gives tags "/sdcard", "/sdcard/a" and "/sdcard/a/b". The
     * indicator is not moved here.
     */
    private void rootPathTabs(String rootPath, String[] names) {
        String pathTabName = rootPath;
        addTab(pathTabName, 0, false);
        int index = 1;
        for (String name : names) {
            pathTabName = pathTabName.concat("/").concat(name);
            addTab(pathTabName, index++, false);
        }
    }

    /**
     * The label is the last name of the path, and only the first tab gets a 48dp left margin. Tabs
     * are added unselected, and setScrollPosition only moves the indicator, so adding tabs does
     * not fire onTabChanged.
     */
    private void addTab(String path, int position, boolean show) {
        TabLayout.Tab tab = tabLayout.newTab();
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.g3, null);
        TextView textView = (TextView) root.findViewById(R.id.yr);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.leftMargin = DensityUtils.dpToPx(position == 0 ? 48 : 0);
        textView.setLayoutParams(layoutParams);
        textView.setText(FileUtils.getFileName(path));
        tab.setCustomView(root);
        tab.setTag(path);
        tabLayout.addTab(tab, position, false);
        if (show) {
            tabLayout.setScrollPosition(position, 0, true);
        }
    }

    //处理消息，操作的结果提示
    private void handleAction(Bundle extras) {
        int action = extras.getInt("action");
        switch (action) {
            case 3:
                DialogHelper.showWifiPrompt(activity);
                break;
            case 4:
                int message = extras.getInt("bottom_message");
                ToastHelper.showSuccessToast(activity, message);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus. The dialog is cancelled and DialogManager reset only if a
        // loading dialog was ever stored.
        EventBus.getDefault().unregister(this);
        if (dialog != null) {
            dialog.cancel2();
            DialogManager.reset();
        }
    }

    /**
     * The positive button validates the typed name with a ".db" suffix against the fragment's
     * current folder. A null name keeps the dialog open. A result of 1 means the file was created:
     * restoreState(null) is called on the fragment and the new database's tables are opened by
     * full path. Any other result shows string o9. The neutral button only hides the keyboard and
     * dismisses the dialog.
     */
    public void showNewDbDialog() {
        View view = View.inflate(this, R.layout.f3, null);
        final MaterialEditText etName = (MaterialEditText) view.findViewById(R.id.id);
        DialogView.Builder builder = new DialogView.Builder(this);
        DialogView dialog = builder.setTitleRes(R.string.sx)
                .setCustomView(view)
                .setNeutralButtonRes(R.string.c5, new OperationDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog d, int which) {
                        DialogManager.hideKeyboardAndDismiss(activity, etName);
                    }
                }).setPositiveButtonRes(R.string.nx, new OperationDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(OperationDialog d, int which) {
                        String path = fileFragment.getTitle();
                        String name = SqlHelper.validateNewName(activity, etName, ".db", path);
                        if (name != null) {
                            DialogManager.hideKeyboardAndDismiss(activity, etName);
                            int result = SqlDatabaseManager.createDatabaseFile(path, name);
                            if (result == 1) {
                                fileFragment.restoreState(null);
                                String dbFullPath = FileUtils.appendSeparator(path) + name;
                                SqlHelper.openDbTables(activity, dbFullPath, name);
                            } else {
                                ToastHelper.showSuccessToast(activity, R.string.o9);
                            }
                        }

                    }
                }).create();
        // The dialog is shown without its progress indicator, and the name field gets focus once
        // it is on screen.
        dialog.hideProgress();
        DialogManager.showDialog(this, dialog);
        DialogManager.focusEditText(etName);
    }
}

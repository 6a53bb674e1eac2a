/*
 * Drives a copy or move destination picker built around a CopyFolderFragment. onCreate registers
 * with EventBus, applies the theme, inflates the layout, reads the intent, and then builds the
 * toolbar, path tabs, bottom bar and fragment in that order. EventBus UI commands toggle the panel
 * and subtitle, rebuild the breadcrumb tabs for the current path, or show prompts, and picking a
 * tab sends the fragment to that tab's path. The bottom action stores the selection in CopyStates,
 * posts a copy or cut operation through UiEvents and closes; as SelectionHost it also reports
 * OperationPresenter progress with snackbars and a loading dialog.
 */
package obbetra.filexpert.view.activity.copy;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.valvolio.lib.menu.MenuIconDrawable.IconState;
import com.valvolio.lib.menu.MenuIconDrawable.Stroke;
import com.valvolio.lib.menu.icon.toolbar.ToolbarMenuIcon;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.presenter.operation.OperationPresenter;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

public class CopyToActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity implements SelectionHost {
    /**
     * Set to this in onCreate so inner listeners and runnables can reach the activity.
     */
    protected CopyToActivity self;
    protected ToolbarMenuIcon actionBarHelper;
    protected AppBarLayout appBarLayout;
    protected TabLayout tabLayout;
    protected Toolbar toolbar;

    protected RelativeLayout pathBar;
    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView actionView;
    protected CopyFolderFragment fileFragment;
    protected LoadingDialog dialog;

    /**
     * Read from the intent with a default of 1 and forwarded unchanged in the fragment's
     * arguments.
     */
    protected int accountListType;

    /**
     * Picks the operation id sent by the bottom button: 34 when cutting, 33 when copying.
     */
    private boolean isCut;
    protected String operationTitle;
    protected OperationPresenter operationPresenter;

    /**
     * Handles showBottom events: action 3 shows a Wi-Fi prompt, action 4 a success toast with the
     * resource in bottom_message, and other values do nothing.
     */
    private void handleAction(Bundle arg) {
        switch (arg.getInt("action")) {

            case 3:
                DialogHelper.showWifiPrompt(self);
                break;

            case 4:
                int resId = arg.getInt("bottom_message");
                ToastHelper.showSuccessToast(self, resId);
                break;
        }
    }

    /**
     * Keeps the breadcrumb tabs in step with the fragment's path. Tab 0 holds the fragment's
     * display path as the root and tab i the path i segments below it, each tagged with its full
     * path. Empty paths, or paths with no slash, are ignored.
     */
    private void updateTabs(String selectedPath) {
        if (TextUtils.isEmpty(selectedPath) || !selectedPath.contains("/")) {
            return;
        }

        String rootPath = fileFragment.getDisplayPath();
        int originCount = tabLayout.getTabCount();
        Logger.d("rootPath = " + rootPath + " path = " + selectedPath + " originCount = " + originCount);
        // At the root only the root tab is needed: it is created if the strip is empty, otherwise
        // the strip scrolls back to tab 0.
        if (selectedPath.equals(rootPath)) {
            if (originCount == 0) {
                addTab(selectedPath, originCount, true);
            } else {
                tabLayout.setScrollPosition(0, 0, true);
            }
            return;
        }

        // The part below the root sets how many tabs are needed, e.g. root /sdcard and path
        // /sdcard/a/b give a/b, so two segment tabs after the root. A root of / just drops the
        // leading slash, and a path outside the root is split whole.
        String redundancy;
        if (rootPath.equals("/")) {
            redundancy = selectedPath.substring(1);
        } else {
            redundancy = selectedPath.startsWith(rootPath.concat("/")) ? selectedPath
                    .substring(rootPath.length() + 1) : selectedPath;
        }

        String[] newTabs = redundancy.split("/");
        int newCount = newTabs.length;

        // More tabs than needed means the path moved up or sideways. Example: tabs /sdcard, a, b,
        // c and path /sdcard/a/x give newCount 2, so tab 2 is renamed from b to x and retagged,
        // and tab 3 is removed. For path /sdcard/a the names match, so nothing is removed and b
        // and c stay as forward history.
        if (originCount > newCount) {
            TabLayout.Tab tab = tabLayout.getTabAt(newCount);
            if (tab != null) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tabText = (TextView) customView.findViewById(R.id.yr);
                    CharSequence originName = tabText.getText();
                    if (originName == null) {
                        return;
                    }

                    String newName = newTabs[newCount - 1];
                    if (!originName.equals(newName)) {
                        tabText.setText(newName);
                        tab.setTag(selectedPath);

                        for (int k = originCount - 1; k > newCount; k--) {
                            tabLayout.removeTabAt(k);
                        }
                    }

                    tabLayout.setScrollPosition(newCount, 0, true);
                }
            }
        } else if (originCount == newCount) {
            addTab(selectedPath, newCount, true);
        } else if (originCount != 0) {
            addTab(selectedPath, originCount, true);
        } else {
            addTab(rootPath, 0, false);

            int k = 1;
            for (String name : newTabs) {
                // A slash is added only when missing, so a root of / does not produce a double
                // slash.
                rootPath = (rootPath.endsWith("/") ? rootPath : rootPath.concat("/")).concat(name);
                addTab(rootPath, k, false);
                k++;
            }

            tabLayout.setScrollPosition(newCount, 0, true);
        }
    }

    /**
     * Inflates a custom tab that shows only the last name in the path but keeps the full path as
     * its tag, which onTabChanged reads back. The first tab gets a 48dp left margin. The tab is
     * added unselected; when select is true the strip only scrolls to it.
     */
    private void addTab(String title, int position, boolean select) {
        TabLayout.Tab tab = tabLayout.newTab();

        RelativeLayout customView = (RelativeLayout) LayoutInflater.from(self).inflate(R.layout.g3, null);
        TextView tabText = (TextView) customView.findViewById(R.id.yr);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabText.getLayoutParams();
        lp.leftMargin = DensityUtils.dpToPx(position == 0 ? 48 : 0);
        tabText.setLayoutParams(lp);
        tabText.setText(FileUtils.getFileName(title));

        tab.setCustomView(customView);
        tab.setTag(title);

        tabLayout.addTab(tab, position, false);
        if (select) {
            tabLayout.setScrollPosition(position, 0, true);
        }
    }

    @Override
    public SelectionController findItemById(long lastUpdated) {
        return fileFragment;
    }

    @Override
    public int getLayoutType(int dataType) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * May be called off the main thread, so the work is posted to the UI thread. Action 1 shows a
     * short snackbar with the msg_content string, 2 shows a loading dialog with that message and
     * keeps it as the current dialog, and 3 hides the current dialog if there is one.
     */
    @Override
    public void updateItem(final int action, final Bundle args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case 1:
                        int resId = args.getInt("msg_content");
                        Snackbar.make(toolbar, resId, Snackbar.LENGTH_SHORT).show();
                        break;

                    case 2:
                        resId = args.getInt("msg_content");

                        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(self).setActionVisibility(View.GONE)
                                .setMessage(self.getString(resId)).build();
                        loadingDialog.show();
                        self.setDialog(loadingDialog);
                        break;

                    case 3:
                        if (self.getDialog() != null) {
                            self.getDialog().hide();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void bindItem(int position, Bundle args) {
    }

    /**
     * The order matters: setupContent calls setPanelVisible, which uses actionBarHelper, tabLayout
     * and pathBar, so the toolbar, the tabs and the bound views must exist first.
     */
    protected void initialize() {
        setupToolbar();
        setupTabs();
        bindViews();
        setupContent();
    }

    /**
     * Runs before initialize so the title, cut flag and list type are known when the views and
     * fragment are built. A null intent leaves them at false, null and 0.
     */
    protected void readIntent(Intent passedIntent) {
        if (passedIntent != null) {
            isCut = passedIntent.getBooleanExtra("is_cut", false);
            operationTitle = passedIntent.getStringExtra("operation_title");
            accountListType = passedIntent.getIntExtra("account_list_type", 1);
        }
    }

    @Override
    public SelectionController getSelectionController() {
        return fileFragment;
    }

    /**
     * When PermissionUtils.needsPath is false for the selected count, the current path, title and
     * toolbar subtitle are saved as well; otherwise empty strings are stored. The selected and
     * total counts travel as the data_id and account_id extras of the operation.
     */
    protected void onBottomButtonClick(View v) {
        int selectedCount = fileFragment.getSelectedCount();
        int totalCount = fileFragment.getTotalCount();

        String path = "";
        String accountTitle = "";
        String selectedCountStr = "";
        if (!PermissionUtils.needsPath(selectedCount)) {
            path = fileFragment.getCurrentPath();
            accountTitle = fileFragment.getTitle();
            selectedCountStr = toolbar.getSubtitle().toString();
        }

        CopyStates.saveCopyState(selectedCount, totalCount, path, accountTitle, selectedCountStr);

        Bundle args = new Bundle();
        args.putInt("operation_id", isCut ? 34 : 33);
        args.putLong("fragment_id", fileFragment.getLastUpdated());
        args.putInt("data_id", selectedCount);
        args.putInt("account_id", fileFragment.getTotalCount());

        UiEvents.doOperation(args);
        finish();
    }

    public void setDialog(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Shows or hides the path bar and tabs together, switches the toolbar icon between arrow and
     * X, and toggles nested scrolling on the fragment. Hiding also expands the app bar so the
     * toolbar stays fully visible.
     */
    protected void setPanelVisible(boolean on) {
        if (on) {
            actionBarHelper.animateIconState(IconState.ARROW);
            pathBar.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            fileFragment.setNestedScrolling(true);
        } else {
            appBarLayout.setExpanded(true);
            actionBarHelper.animateIconState(IconState.X);
            pathBar.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            fileFragment.setNestedScrolling(false);
        }
    }

    /**
     * The title click closes the activity, the subtitle opens the new-item dialog, and the action
     * view goes to onBottomButtonClick, which subclasses may override.
     */
    protected void bindViews() {
        pathBar = (RelativeLayout) findViewById(R.id.ik);
        titleView = (TextView) findViewById(R.id.im);
        subtitleView = (TextView) findViewById(R.id.io);
        actionView = (TextView) findViewById(R.id.in);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
        subtitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOperationClick(v);
            }
        });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomButtonClick(v);
            }
        });
    }

    protected void onBackClick(View view) {
        finish();
    }

    /**
     * A saved stack in preferences reopens the last location (data id default 512, account id 0,
     * path /, plus the account title as subtitle) with the panel shown. With no saved stack, the
     * fragment gets none of those arguments and the panel is hidden. Either way the list type, one
     * grid column and orientation 1 are passed, and the fragment replaces whatever the container
     * held.
     */
    protected void setupContent() {
        fileFragment = new CopyFolderFragment();

        Bundle args = new Bundle();

        String stack = PreferenceUtils.getString2("stack", "");
        if (TextUtils.isEmpty(stack)) {
            setPanelVisible(false);
        } else {
            args.putInt("type", -2);

            int dataId = PreferenceUtils.getInt2("data_id", 512);
            int accountId = PreferenceUtils.getInt2("account_id", 0);

            args.putInt("data_id", dataId);
            args.putInt("account_id", accountId);
            args.putString("stack", stack);
            args.putString("path", PreferenceUtils.getString2("path", "/"));

            toolbar.setSubtitle(PreferenceUtils.getString2("account_title", ""));

            setPanelVisible(true);
        }

        args.putInt("account_list_type", accountListType);
        args.putInt("grid_count", 1);
        args.putInt("orientation", 1);

        fileFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ij, fileFragment)
                .commit();
    }

    /**
     * The presenter is created on first use and reused after that. The app bar collapses before
     * the new-item dialog opens.
     */
    protected void onOperationClick(View view) {
        if (operationPresenter == null) {
            operationPresenter = new OperationPresenter(this, this);
        }

        appBarLayout.setExpanded(false, true);
        OperationViewHelper.showNewItemDialog(this, true, operationPresenter);
    }

    /**
     * The navigation click closes the activity while the fragment reports copy mode, and otherwise
     * resets the picker. actionBarHelper finds the toolbar through its view id.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ek);
        if (toolbar != null) {
            toolbar.setTitle(operationTitle);
            toolbar.setTitleTextAppearance(this, R.style.cc);
            toolbar.setSubtitleTextAppearance(this, R.style.cn);
            toolbar.setNavigationIcon(R.drawable.hl);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fileFragment.isCopyMode()) {
                        self.finish();
                    } else {
                        resetToolbar();
                    }
                }
            });
        }
        actionBarHelper = new ToolbarMenuIcon(this, -1, Stroke.THIN, false) {
            @Override
            public int getToolbarViewId() {
                return R.id.ek;
            }
        };
    }

    /**
     * Reselecting a tab runs the same handler as selecting it, so tapping the current tab again is
     * handled by onTabChanged's own checks.
     */
    protected void setupTabs() {
        appBarLayout = (AppBarLayout) findViewById(R.id.ez);
        tabLayout = (TabLayout) findViewById(R.id.f5);
        if (tabLayout != null) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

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
     * Ignores tabs without a path tag, a fragment with no title, and the tab that already matches
     * the current path.
     */
    protected void onTabChanged(TabLayout.Tab tab) {
        String selectedPath = (String) tab.getTag();
        if (TextUtils.isEmpty(selectedPath)) {
            return;
        }

        String lastSelectedPath = fileFragment.getTitle();
        if (TextUtils.isEmpty(lastSelectedPath)) {
            return;
        }

        if (selectedPath.equals(lastSelectedPath)) {
            return;
        }

        Logger.d("tabSelected selectedPath = " + selectedPath + " lastSelectedPath = " +
                lastSelectedPath);

        // A shorter tab path means going back up; a longer one means going deeper
        if (lastSelectedPath.length() > selectedPath.length()) {
            // e.g. leaving /sdcard/a/b for the tab /sdcard/a takes this branch, while the reverse
            // move uses openSpecialPath.
            fileFragment.openFolder((String) tab.getTag());
        } else {
            fileFragment.openSpecialPath((String) tab.getTag());
        }
    }

    public LoadingDialog getDialog() {
        return dialog;
    }

    /**
     * An empty list resets the picker; otherwise the fragment handles the step back through
     * openPath with code -5.
     */
    protected void onBackRequested() {
        if (fileFragment.isListEmpty()) {
            resetToolbar();
        } else {
            fileFragment.openPath(-5, null, 0);
        }
    }

    /**
     * Clears the subtitle and every breadcrumb tab, hides the panel and switches the fragment to
     * copy mode.
     */
    protected void resetToolbar() {
        toolbar.setSubtitle("");
        tabLayout.removeAllTabs();
        setPanelVisible(false);
        fileFragment.switchToCopyMode();
    }


    @Override
    public void onBackPressed() {
        if (fileFragment.isCopyMode()) {
            finish();
        } else {
            onBackRequested();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;

        EventBus.getDefault().register(this);

        ThemeHelper.applySkinTheme(this);

        setContentView(R.layout.b1);

        readIntent(getIntent());
        initialize();
    }

    /**
     * The dialog is cancelled and DialogManager reset only if a dialog was ever stored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (dialog != null) {
            dialog.cancel2();
            DialogManager.reset();
        }
    }

    /**
     * The menu icon state is saved here and restored in onPostCreate, by which point onCreate has
     * built actionBarHelper.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        this.actionBarHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // savedInstanceState is null on a fresh start, so restoreState gets null then.
        this.actionBarHelper.restoreState(savedInstanceState);
    }

    /**
     * Delivered on the main thread. controlCopyToView shows the panel with the tabTitle subtitle
     * when action is true and hides it with an empty subtitle otherwise. updateParentPath rebuilds
     * the tabs for root_path, and showBottom goes to handleAction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UiCommandEvent event) {
        Bundle args = event.getExtras();
        switch (event.getAction()) {
            case controlCopyToView: {
                boolean canPaste = args.getBoolean("action");
                if (canPaste) {
                    int titleId = args.getInt("tabTitle");
                    toolbar.setSubtitle(titleId);
                    setPanelVisible(true);
                } else {
                    toolbar.setSubtitle("");
                    setPanelVisible(false);
                }
                break;
            }

            case updateParentPath: {
                String tabName = args.getString("root_path", "");
                updateTabs(tabName);
                break;
            }

            case showBottom:
                handleAction(args);
                break;
        }
    }
}

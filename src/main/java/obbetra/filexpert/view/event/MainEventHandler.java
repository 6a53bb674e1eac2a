/*
 * Connects the home screen to app-wide UI commands by turning EventBus UiCommandEvent posts and
 * SelectionHost callbacks into changes on MainActivity: toolbar, tabs and pager, drawer list,
 * dialogs, ads and file operations. The only state it holds is the activity; every helper reaches
 * views, controllers and the current page through it and reads its inputs from the event's Bundle
 * by fixed keys. onEventMainThread is the EventBus entry point and switches on the action to one
 * private helper per command. updateItem, bindItem and the progress helpers are the SelectionHost
 * entry points, and most of them hop to the UI thread with runOnUiThread before touching views.
 * Operation dialogs share state by task id: getLayoutType creates an OperationProgress and returns
 * its id, and later calls look that id up in OperationProgress and in OperationCache's pending
 * map.
 */
package obbetra.filexpert.view.event;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.net.privatecloud.PrivateCloudUtils;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationPresenter;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;
import obbetra.filexpert.view.activity.sync.info.SyncViewHelper;
import obbetra.filexpert.view.callback.ItemActionListener;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.DialogWrapper;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.operation.item.OperationProgress;
import obbetra.filexpert.view.operation.item.OperationProgressFactory;
import obbetra.filexpert.view.operation.viewhelper.ArchiveDialogHelper;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

public class MainEventHandler implements SelectionHost {
    /**
     * Every view, controller and page this class changes is reached through this reference.
     */
    private MainActivity activity;

    /**
     * Registering here makes onEventMainThread receive UiCommandEvent posts from the moment the
     * handler exists; unregister() must be called when the activity goes away, because the default
     * bus keeps the registered object and therefore the activity reachable.
     */
    public MainEventHandler(MainActivity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    /**
     * dialogType comes from the bindItem bundle: 1 shows the progress dialog, 2 the conflict
     * choice dialog and 3 the open-path dialog; any other value does nothing. taskId is the id
     * returned by getLayoutType.
     */
    private void showProgressDialog(final int taskId, int dialogType) {
        switch (dialogType) {
            case 1:
                showOperationDialog(taskId);
                break;
            case 2:
                showOperationCancelDialog(taskId);
                break;
            case 3:
                showOperationToast(taskId);
                break;
            default:
                break;
        }
    }

    /**
     * The title view is forced to a single line and ends in an ellipsis when the text is longer
     * than size ems.
     */
    private void showToolbarText(int arrowVisible, int size, String text) {
        activity.getToolbarArrow().setVisibility(arrowVisible);
        TextView toolbarTitle = activity.getTitleView();
        toolbarTitle.setText(text);
        toolbarTitle.setMaxEms(size);
        toolbarTitle.setEllipsize(TextUtils.TruncateAt.END);
        toolbarTitle.setSingleLine(true);
    }

    /**
     * The Toolbar's own title is blanked so only the custom title view shows text. A true flag
     * hides the arrow and allows 9 ems; false shows the arrow and limits the title to 5 ems.
     */
    private void showToolbarTitle(String title, boolean arrowVisible) {
        activity.getToolbar().setTitle("");
        if (arrowVisible) {
            showToolbarText(View.GONE, 9, title);
        } else {
            showToolbarText(View.VISIBLE, 5, title);
        }
    }

    /**
     * The LoadingDialog is the one stored on the activity through setPopupMenu by updateItem cases
     * 2 and 6; the null check covers the case where no loading dialog was ever shown.
     */
    private void dismissLoadingDialog() {
        LoadingDialog dialog = activity.getStackMenu();
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * If no OperationProgress is registered for the id, nothing is shown. The key listener calls
     * onCancelClick for the back key and returns true to consume it; other keys return false so
     * the dialog handles them itself.
     */
    private void showOperationDialog(final int taskId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final OperationProgress progress = OperationProgress.getTask(taskId);
                if (progress != null) {
                    DialogManager.showDialog(progress.getDialogWrapper(), new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            boolean isBackKey = false;
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                progress.onCancelClick();
                                isBackKey = true;
                            }
                            return isBackKey;
                        }
                    });
                }
            }
        });
    }

    /**
     * left_drawer_action picks the list controller call: 1 updates an item's state, 2 a group's
     * state, 3 moves an item to an account, 4 toggles a group. A missing key reads as 0 and, like
     * any other value, does nothing.
     */
    private void handleDrawerAction(Bundle bundle) {
        int drawerAction = bundle.getInt("left_drawer_action");
        switch (drawerAction) {
            case 1:
                loadFragmentData(bundle);
                break;
            case 2:
                loadDataItem(bundle);
                break;
            case 3:
                reloadDataForAccount(bundle);
                break;
            case 4:
                removeDataItem(bundle);
                break;
        }
    }

    /**
     * Only the dialog DialogManager reports as current is dismissed, and only when it is still
     * showing, so calling this with no dialog open has no effect.
     */
    private void dismissCurrentDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogWrapper currentDialog = DialogManager.getInstance().getCurrent();
                if (currentDialog != null && currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }
            }
        });
    }

    /**
     * The conflict dialog is built from the pending task's conflict files and targets.
     */
    private void showOperationCancelDialog(final int taskId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OperationTask task = (OperationTask) OperationCache.getPending().get(taskId);
                DialogManager.showDialog(activity, OperationViewHelper.buildActionDialog(activity, task.getConflictFiles(), task.getConflictTargets(), taskId));
                // The cancel listener is attached to DialogManager's current dialog right after
                // showDialog, so this relies on showDialog having just made the new dialog
                // current. Cancelling posts selection value 1 for the task through UiEvents.
                DialogManager.getInstance().getCurrent().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        UiEvents.postOperationSelection(taskId, 1);
                    }
                });
            }
        });
    }

    private void removeDataItem(Bundle bundle) {
        int dataId = bundle.getInt("data_id");
        activity.getListController().toggleGroup(dataId);
    }

    /**
     * Task kind 4 selects string R.string.gx; every other kind selects R.string.d3.
     */
    private void showOperationToast(final int taskId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OperationTask task = (OperationTask) OperationCache.getPending().get(taskId);
                String reference = task.getTargetName();
                int toastId = (4 == task.getKind()) ? R.string.gx : R.string.d3;
                // The full path is the string FileUtils.getParentDir returns for the target path,
                // joined directly with the target name; no separator is added here.
                String fullPath = FileUtils.getParentDir(task.getTargetPath()).concat(reference);
                ArchiveDialogHelper.showOpenPathDialog(activity, toastId, reference, fullPath);
            }
        });
    }

    private void reloadDataForAccount(Bundle bundle) {
        int dataId = bundle.getInt("data_id");
        int accountId = bundle.getInt("account_id");
        activity.getListController().moveItem(dataId, accountId);
    }

    /**
     * Nothing is started here: the registered progress item only refreshes itself from its task,
     * and an unknown id is ignored.
     */
    private void startOperation(int taskId) {
        OperationProgress progress = OperationProgress.getTask(taskId);
        if (progress != null) {
            progress.syncFromTask();
        }
    }

    private void loadDataItem(Bundle bundle) {
        int dataId = bundle.getInt("data_id");
        activity.getListController().updateGroupState(dataId);
    }

    /**
     * A negative data_id means the current tab: its selected count and total count replace the
     * bundle values. For example, data_id -1 on a page with 3 of 10 items selected calls
     * updateItemState(3, 10).
     */
    private void loadFragmentData(Bundle bundle) {
        int dataId = bundle.getInt("data_id");
        int accountId;
        if (dataId < 0) {
            // load current tabview data
            HomeFragment fragment = activity.getCurrentPage();
            dataId = fragment.getSelectedCount();
            accountId = fragment.getTotalCount();
        } else {
            accountId = bundle.getInt("account_id");
        }
        activity.getListController().updateItemState(dataId, accountId);
    }

    /**
     * action 1 opens the store dialog, 2 an input dialog, 5 an error for child_path and 6 the
     * private cloud login prompt; values 3, 4 and any others are ignored.
     */
    private void handleBottomAction(Bundle bundle) {
        int action = bundle.getInt("action");
        switch (action) {
            case 1:
                PurchaseUtils.showStoreDialog(activity, 1, null);
                break;
            case 2:
                // The path entered is opened on whatever page is current when the click happens,
                // reusing that page's title; long clicks are ignored.
                ArchiveDialogHelper.showInputDialog(
                        activity, new ItemActionListener() {
                            @Override
                            public void onItemClicked(String path) {
                                HomeFragment fragment = activity.getCurrentPage();
                                fragment.openEncryptedPath(0, fragment.getTitle(), 0, true, path);
                            }

                            @Override
                            public void onItemLongClicked(String reference) {
                            }
                        });
                break;
            case 5:
                String selectedChildPath = bundle.getString("child_path");
                DialogHelper.showPrefixedError(activity, selectedChildPath);
                break;
            case 6:
                PrivateCloudUtils.showLoginPrompt(activity);
                break;
        }
    }

    /**
     * refresh_type 1 refreshes every page, 2 resets pages for a data id, 3 restores the current
     * page with no saved state, 4 resets by account and root path, 5 resets by account and 7
     * renames an account on its open pages; 6 and unknown values do nothing.
     */
    private void handleRefreshAction(Bundle bundle) {
        int type = bundle.getInt("refresh_type");
        switch (type) {
            case 1:
                activity.getPagerAdapter().refreshAll();
                break;
            case 2:
                int dataId = bundle.getInt("data_id");
                activity.getPagerAdapter().resetByDataId(dataId);
                break;
            case 3:
                activity.getCurrentPage().restoreState(null);
                break;
            case 4:
                // dataId and accountId were declared in earlier cases; a Java switch shares one
                // scope across its cases, so they are only assigned here.
                dataId = bundle.getInt("data_id");
                int accountId = bundle.getInt("account_id");
                String rootPath = bundle.getString("root_path");
                activity.getPagerAdapter().resetByAccountAndPath(dataId, accountId, rootPath);
                break;
            case 5:
                dataId = bundle.getInt("data_id");
                accountId = bundle.getInt("account_id");
                activity.getPagerAdapter().resetByAccount(dataId, accountId);
                break;
            case 7:
                // 替换网络账号名称
                List<HomeFragment> fragments = activity.getPagerAdapter()
                        .getFragmentsByAccount(bundle.getInt("old_data_id"),
                                bundle.getInt("old_account_id"));
                if (fragments.size() > 0) {
                    dataId = bundle.getInt("data_id");
                    accountId = bundle.getInt("account_id");
                    String newChildPath = bundle.getString("child_path");
                    int newTitleResId = bundle.getInt("title_res_id");
                    for (HomeFragment frag : fragments) {
                        frag.openAccount(dataId, accountId, activity.getString(newTitleResId), newChildPath);
                        // The current page is found by comparing lastUpdated values rather than
                        // object identity, so any page with an equal value also gets its adapter
                        // notified and the menu rebuilt for it.
                        if (frag.getLastUpdated() == activity.getCurrentPage().getLastUpdated()) {
                            frag.getAdapter().notifyDataSetChanged();
                            activity.refreshMenu(frag);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Missing keys read as 0 or false, so with no toolbar_refresh_title the title is left
     * unchanged. The app bar is expanded with animation before the selection menu is inflated, and
     * any open search is collapsed.
     */
    private void showOperationToolbar(Bundle bundle) {
        int menuId = bundle.getInt("menu_id");
        boolean refreshTitle = bundle.getBoolean("toolbar_refresh_title");
        boolean menuAnimation = bundle.getBoolean("toolbar_menu_animation");
        int fileCount = bundle.getInt("toolbar_file_count");

        activity.getAppBar().setExpanded(true, true);
        activity.getCurrentPage().updateNestedScrolling();
        activity.getActionMenu().inflateMenuFor(menuId, menuAnimation);
        activity.getToolbarArrow().setVisibility(View.GONE);
        if (refreshTitle) {
            activity.getTitleView().setText(String.valueOf(fileCount));
        }
        activity.getSearchHelper().collapseSearch();
    }

    /**
     * add_fragment_type 2 opens a tab at a root path, 3 at a root plus child path, and anything
     * else, including a missing key, opens or reuses a tab titled by the title_res_id string
     * resource.
     */
    private void addFragmentFromBundle(Bundle bundle) {
        int dataId = bundle.getInt("data_id");
        int accountId = bundle.getInt("account_id");

        String title, rootPath, childPath;
        int addFragmentType = bundle.getInt("add_fragment_type");
        switch (addFragmentType) {
            case 2:
                title = bundle.getString("fragment_title");
                rootPath = bundle.getString("root_path");
                activity.addTabWithPath(dataId, accountId, title, rootPath);
                break;
            case 3:
                title = bundle.getString("fragment_title");
                rootPath = bundle.getString("root_path");
                childPath = bundle.getString("child_path");
                activity.addTabWithPaths(dataId, accountId, title, rootPath, childPath);
                break;
            default:
                int tabTitleResId = bundle.getInt("title_res_id");
                activity.openOrCreateTab(dataId, accountId, tabTitleResId);
                break;
        }

        // The bounds are strict: data ids 12289 to 16383 also update the list item, while 12288
        // and 16384 do not.
        if (16384 > dataId && dataId > 12288) {
            activity.getListController().updateItemState(dataId, accountId);
        }
    }

    private void deleteFragmentFromBundle(Bundle bundle) {
        int dataId = bundle.getInt("data_id");
        int accountId = bundle.getInt("account_id");
        activity.closeTabByType(dataId, accountId);
    }

    /**
     * Updates for a tab other than the current one are dropped, because toolbarLoaderId must equal
     * the current page's key. The title comes from the page's own arguments, not from the bundle.
     */
    private void updateToolbarInfo(final Bundle bundle) {
        HomeFragment fragment = activity.getCurrentPage();
        if (fragment.getFragmentKey() == bundle.getInt("toolbarLoaderId")) {
            showToolbarTitle(fragment.getArguments().getString("account_title"),
                    bundle.getBoolean("toolbarArrowVisible"));
            // The child state update runs 600 ms later on the app bar's view queue, reading the
            // ids from the captured bundle.
            activity.getAppBar().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int dataId = bundle.getInt("data_id");
                    int accountId = bundle.getInt("account_id");
                    activity.getListController().updateChildState(dataId, accountId);
                }
            }, 600);
        }
    }

    /**
     * The position is found by matching loaderId against each page's key. If no page matches,
     * nothing changes.
     */
    private void updateTabTitle(Bundle bundle) {
        int loaderId = bundle.getInt("loaderId");
        String tabTitle = bundle.getString("tabTitle");

        int position = -1;
        List<HomeFragment> homeFragmentList = activity.getPagerAdapter().getFragments();
        for (int i = 0, count = homeFragmentList.size(); i < count; i++) {
            int _loaderId = homeFragmentList.get(i).getFragmentKey();
            if (_loaderId == loaderId) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            // This relies on the titles list being indexed like the fragments list; remove then
            // add at the same index keeps its size.
            List<String> titleList = activity.getPagerAdapter().getTitles();
            titleList.remove(position);
            titleList.add(position, tabTitle);

            TabLayout tab = activity.getTabHelper().getTabLayout();
            if (tab != null) {
                TabLayout.Tab tp = tab.getTabAt(position);
                if (tp != null) {
                    // Tabs with a custom view get the text set on its R.id.js TextView; plain tabs
                    // use the tab's own text.
                    if (tp.getCustomView() != null) {
                        TextView textView = (TextView) tp.getCustomView().findViewById(R.id.js);
                        textView.setText(tabTitle);
                    } else {
                        tp.setText(tabTitle);
                    }
                }
            }
        }
    }

    /**
     * msg_content 1 to 8 each pick one dialog; only 2 and 3 read file_name. A missing key or any
     * other value shows nothing.
     */
    private void handleMessageContent(Bundle bundle) {
        String path;
        int message = bundle.getInt("msg_content");
        switch (message) {
            case 1:
                DialogHelper.showErrorMessage(activity);
                break;
            case 2:
                path = bundle.getString("file_name");
                DialogHelper.showTextDialog(activity, path);
                break;
            case 3:
                path = bundle.getString("file_name");
                DialogHelper.showDetailedInfo(activity, path);
                break;
            case 4:
                DialogHelper.showRetryDialog(activity);
                break;
            case 5:
                DialogHelper.showNotice(activity);
                break;
            case 6:
                DialogHelper.showWarning(activity);
                break;
            case 7:
                PrivateCloudUtils.showLoginPrompt(activity);
                break;
            case 8:
                PurchaseUtils.showUpgradePrompt(activity);
                break;
        }
    }

    /**
     * The theme is applied to the activity and every page before refreshAll, and the list
     * controller's selection is refreshed with the theme id 500 ms later on the main thread.
     */
    private void changeSkin(Bundle bundle) {
        int themeId = bundle.getInt("change_skin");
        activity.setTheme(themeId);
        List<HomeFragment> fragments = activity.getPagerAdapter().getFragments();
        for (int i = 0, count = fragments.size(); i < count; i++) {
            fragments.get(i).setSkinTheme(themeId);
        }
        activity.getPagerAdapter().refreshAll();
        Observable.just(themeId).delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        activity.getListController().refreshSelection(integer);
                    }
                });
    }

    /**
     * The keys action and refresh_type are read here as booleans. Open with reload calls
     * showAdsIfNeeded, open alone calls showAd, and a false or missing action hides the ad.
     */
    private void controlAdMob(Bundle bundle) {
        boolean open = bundle.getBoolean("action");
        boolean reload = bundle.getBoolean("refresh_type");
        if (open) {
            if (reload) {
                activity.showAdsIfNeeded();
            } else {
                activity.showAd();
            }
        } else {
            activity.hideAd();
        }
    }

    /**
     * A true action updates the banner for data_id; a false or missing action hides everything.
     */
    private void controlFam(Bundle bundle) {
        boolean derection = bundle.getBoolean("action");
        if (derection) {
            activity.getBannerHelper().updateForState(bundle.getInt("data_id"));
        } else {
            activity.getBannerHelper().hideAll();
        }
    }

    private void updateGCloudAccount(Bundle bundle) {
        String updateAccount = bundle.getString("account");
        ProFeatureManager.updateAccountView(updateAccount, activity);
    }

    /**
     * The map step refreshes the menu right at subscribe time, on the calling thread, which is the
     * main thread when called from onEventMainThread; the operation starts 500 ms later on the
     * main thread.
     */
    private void doOperation(final Bundle bundle) {
        Observable.just(bundle).map(new Func1<Bundle, Bundle>() {
            @Override
            public Bundle call(Bundle bundle) {
                activity.getActionMenu().refreshMenu(activity.getCurrentPage().getSelectedCount());
                return bundle;
            }
        }).delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bundle>() {
                    @Override
                    public void call(Bundle bundle) {
                        // Only operation ids 33 and 34 reach OperationPresenter; a missing id
                        // reads as -1 and, like any other value, is ignored. Errors are only
                        // printed.
                        int operation = bundle.getInt("operation_id", -1);
                        switch (operation) {
                            case 33:
                            case 34:
                                OperationPresenter.getInstance().startOperation(operation, bundle);
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Creates the progress item for an operation type and returns its task id, or -1 when the
     * factory returns null; bindItem later receives this id as its type argument.
     */
    @Override
    public int getLayoutType(int type) {
        OperationProgress object = OperationProgressFactory.create(activity, type);
        return object != null ? object.getTaskId() : -1;
    }

    @Override
    public SelectionController findItemById(long id) {
        return activity.getPagerAdapter().findFragmentById(id);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * progress_cmd 1 shows the dialog of dialog_type for task id type, 2 syncs the progress item
     * from its task, and 3 dismisses the current dialog; other values do nothing.
     */
    @Override
    public void bindItem(final int type, Bundle bundle) {
        final int cmd = bundle.getInt("progress_cmd");
        switch (cmd) {
            case 1:
                int modelType = bundle.getInt("dialog_type");
                showProgressDialog(type, modelType);
                break;
            case 2:
                startOperation(type);
                break;
            case 3:
                dismissCurrentDialog();
                break;
        }
    }

    public void startSyncSetting(Bundle bundle) {
        int dataId = bundle.getInt("data_id");
        int accountId = bundle.getInt("account_id");
        SyncViewHelper.showStartSyncSetting(activity, dataId, accountId);
    }

    /* UI线程的UI动作 */
    @Override
    public void updateItem(final int type, final Bundle bundle) {
        // All cases run inside runOnUiThread, so this can be called from any thread. Unknown type
        // values do nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 1: {
                        // 底部提示信息
                        int messageId = bundle.getInt("msg_content");
                        // msg_type falls back to 1 when the bundle lacks it.
                        int messageType = bundle.getInt("msg_type", 1);
                        activity.showDialogWithArg(messageId, messageType);
                        break;
                    }
                    case 2: {
                        // '加载中' 提示框
                        int messageId = bundle.getInt("msg_content");
                        // This loading dialog has its action button hidden, so it cannot be
                        // cancelled from the button. Storing it with setPopupMenu is what lets
                        // case 3 and the hideLoading event hide it later.
                        LoadingDialog stackMenu = new LoadingDialog.LoadingDialogBuilder(activity)
                                .setActionVisibility(View.GONE)
                                .setMessage(activity.getString(messageId))
                                .build();
                        stackMenu.show();
                        activity.setPopupMenu(stackMenu);
                        break;
                    }
                    case 3:
                        dismissLoadingDialog();
                        break;
                    case 4:
                        handleMessageContent(bundle);
                        break;
                    case 5:
                        // getCurrentFocus can return null when no view has focus; the resulting
                        // exception is caught and printed so that hiding the keyboard never stops
                        // the UI action.
                        try {
                            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6: {
                        // 可以取消的加载提示框
                        int messageId = bundle.getInt("msg_content");
                        // The button and the key listener run the same cancellation: set the
                        // shared OperationPresenter.cancelled flag, clear the current page's items
                        // and selection, then hide the stored dialog. The key listener returns
                        // true for every key, not only back, so no key reaches the dialog.
                        LoadingDialog dialog = new LoadingDialog.LoadingDialogBuilder(activity)
                                .setActionVisibility(View.VISIBLE)
                                .setActionText(activity.getString(R.string.c5))
                                .setActionListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        OperationPresenter.cancelled = true;
                                        HomeFragment currentFragment = activity.getCurrentPage();
                                        currentFragment.getAllItems().clear();
                                        currentFragment.clearSelection();
                                        activity.getStackMenu().hide();
                                    }
                                })
                                .setKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        OperationPresenter.cancelled = true;
                                        HomeFragment currentFragment = activity.getCurrentPage();
                                        currentFragment.getAllItems().clear();
                                        currentFragment.clearSelection();
                                        activity.getStackMenu().hide();
                                        return true;
                                    }
                                })
                                .setMessage(activity.getString(messageId))
                                .build();
                        dialog.show();
                        activity.setPopupMenu(dialog);
                        break;
                    }
                    // Opens the login screen built by NewLoginActivity for the cloud account.
                    case 7:
                        Intent intent = NewLoginActivity.createGcloudIntent(activity);
                        activity.startActivity(intent);
                        break;
                    case 8:
                        DialogHelper.showDefaultDialog(activity);
                        break;
                }
            }
        });
    }

    @Override
    public SelectionController getSelectionController() {
        return activity.getCurrentPage();
    }

    @Override
    public int getItemCount() {
        return activity.getResources().getConfiguration().orientation;
    }


    /**
     * EventBus delivers this on the main thread, so the helpers below touch views directly.
     * Actions with no case are ignored; a missing int key reads as 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UiCommandEvent event) {
        UiCommandEvent.UiAction action = event.getAction();
        final Bundle bundle = event.getExtras();

        switch (action) {
            case hideLoading:
                dismissLoadingDialog();
                break;
            case showMessage:
                // This path reads the message id from bottom_message, while updateItem case 1
                // reads msg_content.
                int resId = bundle.getInt("bottom_message");
                int messageType = bundle.getInt("msg_type", 1);
                activity.showDialogWithArg(resId, messageType);
                break;
            case showDefaultToolbar:
                // data_id is passed to refreshMenu as its argument, and nested scrolling is then
                // updated for the current page.
                int dataId = bundle.getInt("data_id");
                activity.getActionMenu().refreshMenu(dataId);
                activity.getCurrentPage().updateNestedScrolling();
                break;
            case deleteFragment:
                deleteFragmentFromBundle(bundle);
                break;
            case addFragment:
                addFragmentFromBundle(bundle);
                break;
            case showOperation:
                showOperationToolbar(bundle);
                break;
            case refreshFragment:
                handleRefreshAction(bundle);
                break;
            case updateTabTitle:
                updateTabTitle(bundle);
                break;
            case updateToolbarFileInfo:
                updateToolbarInfo(bundle);
                break;
            case changeSkin:
                changeSkin(bundle);
                break;
            case initFamBottom:
                activity.getBannerHelper().resetMargin();
                break;
            case famClose:
                activity.getBannerHelper().collapseMenu();
                break;
            case famScrollShowHide:
                // The scroll delta from show_hide_fam_dy is handed to the banner helper.
                int offset = bundle.getInt("show_hide_fam_dy");
                activity.getBannerHelper().scrollBy(offset);
                break;
            case famScrollStateIdle:
                activity.getBannerHelper().snapToEdge();
                break;
            case controlFam:
                controlFam(bundle);
                break;
            case controlAdMob:
                controlAdMob(bundle);
                break;
            case updateGCloudAccount:
                updateGCloudAccount(bundle);
                break;
            case bottomOperation:
                int operationStrId = bundle.getInt("operation_str_id");
                // operation_str_id is forwarded as if that menu item had been selected.
                activity.getMenuHelper().onMenuItemSelected(operationStrId);
                break;
            case showBottom:
                handleBottomAction(bundle);
                break;
            case expandAppBar:
                activity.getAppBar().setExpanded(true, true);
                break;
            case finishActivity:
                activity.finish();
                break;
            case doOperation:
                doOperation(bundle);
                break;
            case controlLeftDrawer:
                handleDrawerAction(bundle);
                break;
            case showPrivateCloudDisconnectDlg:
                PrivateCloudUtils.showLoginPrompt(activity);
                break;
            case startSyncSetting:
                startSyncSetting(bundle);
                break;
        }
    }
}

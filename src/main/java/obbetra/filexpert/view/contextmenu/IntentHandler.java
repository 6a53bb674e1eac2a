/*
 * Acts on the extras of intents delivered to the main activity. handleIntent reads the action code
 * "new_intent_action" (default -1) and routes codes 1 to 5 to a shortcut, a path to open (by a
 * Runnable or by an Rx chain), a USB event or the help screen. Independently of that code,
 * progress extras cancel or log a running operation. Most actions run later on the main thread,
 * through the toolbar's postDelayed or Rx delays on AndroidSchedulers.mainThread. Pages are found
 * through the activity's pager adapter and view pager, and a path with no open tab gets a new tab
 * under the first account whose root path it contains.
 */
package obbetra.filexpert.view.contextmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import obbetra.filexpert.R;
import obbetra.filexpert.util.IconResources;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.view.activity.setting.HelpActivity;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.operation.StorageAccessHelper;
import obbetra.filexpert.view.operation.item.OperationListener;
import obbetra.filexpert.view.operation.item.OperationProgress;
import obbetra.filexpert.view.operation.viewhelper.ArchiveDialogHelper;

/**
 * 处理分发给MainActivity的Intent任务
 */
public class IntentHandler {

    private MainActivity activity;

    public IntentHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when nothing more is needed. That covers a tab titled with the last path
     * segment being found and selected, and also a path that is null, empty or has no "/". It
     * returns false only for a path with a "/" that matches no title. For
     * "/storage/emulated/0/Download" the segment is "Download", so a tab with that title at index
     * 2 is shown and true is returned.
     */
    private boolean selectTabByPath(String path) {
        boolean isPathExists = false;
        if (path != null && !TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf("/");
            if (index >= 0) {
                String folderName = path.substring(index + 1);

                List<String> folders = activity.getPagerAdapter().getTitles();
                if (folders != null) {
                    for (int i = 0, len = folders.size(); i < len; i++) {
                        String f = folders.get(i);
                        if (f.equals(folderName)) {
                            activity.getViewPager().setCurrentItem(i);
                            // The tab in the tab strip is selected as well as the pager page,
                            // keeping the two in step.
                            TabLayout.Tab tab = activity.getTabHelper().getTabLayout().getTabAt(i);
                            if (tab != null) {
                                tab.select();
                            }
                            return true;
                        }
                    }
                }
            } else {
                isPathExists = true;
            }
        }else {
            isPathExists = true;
        }
        return isPathExists;
    }

    /**
     * Uses the same return rule as selectTabByPath. It compares the whole path, not its last
     * segment, with each fragment's title, and it also requires that fragment's state code to be
     * 512. For a classification shortcut it opens or creates the tab of the account in model 4
     * with the given id. In that case it returns true whether or not an id matched.
     */
    private boolean openShortcut(String path, int dataId, boolean isClassifiedCategory, int accountId) {
        boolean isPathEmpty = false;

        if (isClassifiedCategory) {
            List<AccountInfo> archieves = ModelRegistry.loadModel(4).getItems();
            for (AccountInfo accountInfo : archieves) {
                int id = accountInfo.getAccountId();
                if (accountId == id) {
                    int nameId = accountInfo.getNameResId();
                    activity.openOrCreateTab(dataId, accountId, nameId);
                    break;
                }
            }
            return true;
        }

        if (path != null && !TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf("/");
            if (index >= 0) {
                List<HomeFragment> items = activity.getPagerAdapter().getFragments();
                if (items != null) {
                    for (int i = 0, len = items.size(); i < len; i++) {
                        HomeFragment fragment = items.get(i);
                        if (fragment.getTitle().equals(path) && fragment.getSelectedCount() == 512) {
                            activity.getViewPager().setCurrentItem(i);
                            return true;
                        }
                    }
                }
            } else {
                isPathEmpty = true;
            }
        }else {
            isPathEmpty = true;
        }
        return isPathEmpty;
    }

    /**
     * Runs only after selectTabByPath returns false, so path is non-null and contains "/". Paths
     * on removable storage use account model 256, others 512. The first account whose root path is
     * a substring of the path gets a new tab at that path, and the path is returned. Null means a
     * tab was already selected or no account matched. For example, root "/storage/emulated/0" is
     * contained in "/storage/emulated/0/Music", so that account's tab opens at the Music folder.
     */
    private String handleNewPath(String path) {
        String pathAutoExist = null;
        boolean isPathExists = selectTabByPath(path);
        if (!isPathExists) {
            int accountType = 512;
            VolumeManager manager = VolumeManager.getInstance();
            boolean isSdOrUsbPath = manager.isOnRemovableStorage(path);
            if (isSdOrUsbPath) {
                accountType = 256;
            }

            List<AccountInfo> accountInfos = ModelRegistry.loadModel(accountType).getItems();
            for (AccountInfo accountInfo : accountInfos) {
                String loginPath = accountInfo.getPath();
                if (path.contains(loginPath)) {
                    pathAutoExist = path;
                    int accountId = accountInfo.getIndex();
                    int nameId = accountInfo.getNameResId();

                    activity.insertTab(accountType, accountId, activity.getString(nameId), pathAutoExist);
                    break;
                }
            }
        }
        return pathAutoExist;
    }

    /**
     * Waits 300 ms on the toolbar's handler. If reading the extra throws, the request is dropped.
     */
    private void postNewPathDelayed(final Bundle bundle) {
        if (bundle != null) {
            activity.getToolbar().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String path;
                    try {
                        path = bundle.getString("new_intent_path");
                    } catch (Exception e) {
                        return;
                    }
                    handleNewPath(path);
                }
            }, 300L);
        }
    }

    /**
     * The path extra is read at once, then handled 300 ms later on the main thread. The value
     * handleNewPath returns is not used. 400 ms after that step, the extract dialog opens for the
     * current folder of whichever page is current by then. Errors from either step are only
     * printed.
     */
    private void observePath(final Bundle bundle) {
        if (bundle != null) {
            Observable.just(bundle.getString("new_intent_path"))
                    .delay(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String path) {
                            return handleNewPath(path);
                        }
                    })
                    .delay(400L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                                   @Override
                                   public void call(String s) {
                                       HomeFragment current = activity.getCurrentPage();
                                       List paths = new ArrayList<>();
                                       paths.add(current.getAdapter().getCurrentFolder());
                                       ArchiveDialogHelper.showExtractDialog(activity, paths, null, current);
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });

        }
    }

    /**
     * A path that matches no item is ignored. On API 23 and above a stick is read through the
     * document tree the user grants: until it is granted, the access is asked for as with no stored
     * USB root, and the grant (request 8) opens the stick's tab.
     */
    private void handleUsbInfo(String usb) {
        // A path that no account claims leaves the UI unchanged.
        AccountInfo matchInfo = ModelRegistry.matchItemByPath(usb);
        // All four conditions are needed. Once getUsbRootUri returns a value, a matched path takes
        // the else branch instead.
        if (matchInfo != null && AppInfoUtils.isApi23OrAbove() && SafFileOps.isInOtherRoot(usb)
                && SafFileOps.getUsbRootUri() == null) {
            UiEvents.controlLeftDrawerFour(512);
            StorageAccessHelper.showOverlay(activity, false);
        } else if (matchInfo != null) {
            int accountType = matchInfo.getAccountType();
            int accountId = matchInfo.getIndex();
            int startFragmentVieRes = matchInfo.getNameResId();
            UiEvents.addFragment(accountType, accountId, startFragmentVieRes);
            UiEvents.controlLeftDrawerOne(accountType, accountId);
        }
    }

    /**
     * Copies the URL and title extras unchanged into the HelpActivity intent, with the keys
     * spelled as they were read, and sets help type 3.
     */
    private void openHelp(Bundle bundle) {
        String url = bundle.getString("fe_help_url");
        String title = bundle.getString("fe_help_titile");
        Intent intent = new Intent();
        intent.setClass(activity, HelpActivity.class);
        intent.putExtra("fe_help_type", 3);
        intent.putExtra("fe_help_url", url);
        intent.putExtra("fe_help_titile", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * usb_action 1 shows a loading dialog and later routes to the stored USB root. Action 2
     * handles the path given in "usb_info" directly and ignores a null. Other values do nothing.
     */
    private void handleUsbAction(final Bundle bundle) {

        switch (bundle.getInt("usb_action")) {
            case 1:
                final LoadingDialog dialog = new LoadingDialog.LoadingDialogBuilder(activity)
                        .setMessage(activity.getString(R.string.lo))
                        .setActionVisibility(View.GONE)
                        .build();

                activity.setPopupMenu(dialog);

                // The dialog is shown after 1 ms when IconResources.flagEnabled is set and after
                // 2000 ms otherwise. show() runs inside map as a side effect on the main thread,
                // and the next step follows 8 seconds later.
                Observable.just(dialog)
                        .delay(IconResources.flagEnabled ? 1L : 2000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .map(new Func1<LoadingDialog, LoadingDialog>() {
                            @Override
                            public LoadingDialog call(LoadingDialog loadingDialog) {
                                loadingDialog.show();
                                return loadingDialog;
                            }
                        })
                        .delay(8L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<LoadingDialog>() {
                                    @Override
                                    public void call(LoadingDialog loadingDialog) {
                                        // The dialog may already be closed, so it is cancelled
                                        // only if still showing. Below API 23 nothing else
                                        // happens. On API 23 and above, an empty stored USB root
                                        // asks the user for storage access; otherwise the stored
                                        // root goes through handleUsbInfo.
                                        if (loadingDialog.isShowing())
                                            loadingDialog.cancel2();
                                        if (AppInfoUtils.isApi23OrAbove()) {
                                            String stored = VolumeManager.getInstance().getStoredUsbRoot();
                                            if (TextUtils.isEmpty(stored)) {
                                                UiEvents.controlLeftDrawerFour(512);
                                                StorageAccessHelper.showOverlay(activity, false);
                                            } else {
                                                handleUsbInfo(stored);
                                            }
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                        );
                break;
            case 2:
                String usb = bundle.getString("usb_info");
                if (usb != null) handleUsbInfo(usb);
                break;
            default:
                break;

        }
    }

    /**
     * A null intent, or one without extras, is ignored. An unknown or absent action code only
     * skips the switch.
     */
    public void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int intentAction = bundle.getInt("new_intent_action", -1);
                switch (intentAction) {
                    case 1:
                        handleShortcut(bundle);
                        break;
                    case 2:
                        postNewPathDelayed(bundle);
                        break;
                    case 3:
                        observePath(bundle);
                        break;
                    case 4:
                        handleUsbAction(bundle);
                        break;
                    case 5:
                        openHelp(bundle);
                        break;
                    default:
                        break;
                }
                // Runs after the action switch and apart from it. The task id defaults to 0, and
                // an id with no registered task does nothing. When both notify keys are present,
                // the click key wins and the task is cancelled.
                if (bundle.containsKey("operation_progress")) {
                    int taskId = intent.getIntExtra("progress_task_id", 0);
                    OperationListener task = OperationProgress.getTask(taskId);
                    if (task != null) {
                        if (bundle.containsKey("progress_click_notify"))
                            task.cancel();
                        else if (bundle.containsKey(("progress_finish_notify")))
                            task.logOperation();
                    }
                }
            }
        }
    }

    /**
     * Runs 300 ms later on the toolbar's handler. A network-tool shortcut opens or creates its tab
     * from the ids in the extras. Otherwise openShortcut tries the open tabs first. If it returns
     * false, the first account of model 512 whose root path the shortcut path contains gets a new
     * tab at that path. A failure while reading the extras drops the shortcut, and a failure while
     * adding the tab is only printed.
     */
    public void handleShortcut(final Bundle bundle) {
        if (bundle != null) {
            activity.getToolbar().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bundle.getBoolean("net_tool_shortcut")) {
                        int dataId = bundle.getInt("net_dataId");
                        int accountId = bundle.getInt("net_accountId");
                        int nameRes = bundle.getInt("net_tool_title_resId");
                        activity.openOrCreateTab(dataId, accountId, nameRes);
                    } else {
                        int dataId;
                        int accountId;
                        String path;
                        boolean isClassification;
                        try {
                            dataId = bundle.getInt("data_id");
                            accountId = bundle.getInt("account_id");
                            path = bundle.getString("shortcut_path");
                            isClassification = bundle.getBoolean("is_classification");
                        } catch (Exception e) {
                            return;
                        }

                        boolean looked = openShortcut(path, dataId, isClassification, accountId);
                        // looked is false only for a non-empty path with a "/" that matched no
                        // open tab.
                        if (!looked && (!TextUtils.isEmpty(path))) {
                            int accountType = 512;
                            List<AccountInfo> accountInfos = ModelRegistry.loadModel(accountType).getItems();
                            try {
                                for (AccountInfo accountInfo : accountInfos) {
                                    String loginPath = accountInfo.getPath();
                                    if (path.contains(loginPath)) {
                                        int accountInfoId = accountInfo.getIndex();
                                        int nameId = accountInfo.getNameResId();
                                        activity.addTabWithPath(accountType, accountInfoId, activity.getString(nameId), path);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, 300L);
        }
    }
}

/*
 * Runs the actions of a bottom-sheet menu for the files selected on the main screen's current
 * page. showBottomSheet builds the sheet from a MenuAdapter over that page. onMenuItemSelected
 * reads the page's selected items, closes the sheet, stores the page's selected count in
 * selectedId and switches on the picked string resource ID to one private handler; it then records
 * the pick. Most handlers start a dialog, activity or presenter operation, then close the action
 * menu's selection mode and clear the fragment's selection. Several run work through RxJava
 * timers, delays or a new thread and report back on the main thread.
 */
package obbetra.filexpert.view.contextmenu;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.receiver.ApkReceiver;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.MediaScanHelper;
import obbetra.filexpert.util2.PackageUtils;
import obbetra.filexpert.util2.PermissionUtils2;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.view.activity.copy.CopyToActivity;
import obbetra.filexpert.view.activity.detail.DetailActivity;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;
import obbetra.filexpert.view.activity.player.music.MusicViewActivity;
import obbetra.filexpert.view.activity.player.video.VideoViewActivity;
import obbetra.filexpert.view.activity.safebox.SafeBoxDisclaimerActivity;
import obbetra.filexpert.view.menu.MenuAdapter;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.operation.viewhelper.ArchiveDialogHelper;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;
import obbetra.filexpert.view.operation.viewhelper.LabelDialogHelper;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

/**
 * 文件选择菜单与列表项点击菜单的处理类
 */
public class FileMenuHandler {
    /**
     * Set from the page's getSelectedCount() at the start of each onMenuItemSelected call. It is
     * then passed to closeSelection, refreshMenu, addTabWithPath and the stats calls. Delayed
     * callbacks read it when they fire, so a later pick changes the value they see.
     */
    private int selectedId;

    /**
     * The handler is bound to one MainActivity for its whole life; every handler reaches the page,
     * presenter and action menu through it.
     */
    public FileMenuHandler(MainActivity activity) {
        this.mainActivity = activity;
    }


    /**
     * Null until showBottomSheet runs, and dismissDialog calls dismiss on it directly, so the
     * sheet must be shown before any menu item is dispatched.
     */
    public BottomSheetDialog sheetDialog;

    /***
     * 删除文件
     */
    private void performOperation(Activity activity, List list, HomeFragment fragment, Boolean isPermOperation) {
        // Selection mode is closed before the delete dialog opens; the dispatcher always passes
        // true for isPermOperation.
        mainActivity.getActionMenu().closeSelection(selectedId);
        OperationViewHelper.showDeleteFilesDialog(activity, list, fragment, isPermOperation);
    }

    private void renameItem(List list) {
        // Only the first selected item's name reaches the rename dialog, so the list must hold at
        // least one item.
        OperationViewHelper.showRenameDialog(mainActivity, ((FileInfo) list.get(0)).getName());
    }

    private void runBatchAction(List list, HomeFragment fragment) {
        // The whole selection and the fragment go to the confirm dialog, which decides what is
        // removed.
        LabelDialogHelper.showConfirmRemoveDialog(mainActivity, list, fragment);
    }

    /***
     * 结束文件管理选择操作
     */
    private void finishAction(HomeFragment fragment) {
        // Common exit for finished, cancelled or refused actions: it closes the action menu for
        // selectedId first, then clears the fragment's own selection.
        mainActivity.getActionMenu().closeSelection(selectedId);
        fragment.clearSelection();
    }


    /***
     * 在新页面打开选中的文件夹
     */
    private void showDialogForItem(HomeFragment fragment, List list) {
        // Clears the selection through getCurrentPage(), which in onMenuItemSelected is the same
        // page passed as fragment.
        mainActivity.getCurrentPage().clearSelection();
        FileInfo item = (FileInfo) list.get(0);
        // Opens the first selected item in a new tab with fixed type 512, placed at the fragment's
        // getTotalCount() position.
        mainActivity.insertTab(512, fragment.getTotalCount(), item.getName(), item.getPath3());
    }

    /***
     * 复制到...或剪切到...操作
     */
    private void startCopyTo(HomeFragment fragment, boolean isCutOperation) {
        // The selection itself is not put in the intent, and selection mode is not closed here.
        Intent intent = new Intent(mainActivity, CopyToActivity.class);
        intent.putExtra("is_cut", isCutOperation);
        // The title reuses the same string IDs that choose this method in onMenuItemSelected: md
        // for cut, dj for copy.
        String title = isCutOperation ? mainActivity.getString(R.string.md) : mainActivity.getString(R.string.dj);
        intent.putExtra("operation_title", title);
        // Example: if isAccountType returns true for the current selected count, account_list_type
        // is 1; otherwise it is 0.
        int accountListType = PermissionUtils.isAccountType(fragment.getSelectedCount()) ? 1 : 0;
        intent.putExtra("account_list_type", accountListType);
        mainActivity.startActivity(intent);
    }

    private void refreshPanel() {
        // The presenter acts on the selection before selection mode is closed.
        mainActivity.getPresenter().deleteSelectedItems();
        mainActivity.getActionMenu().closeSelection(selectedId);
    }

    private void runBatchWithoutPath(List list, HomeFragment fragment) {
        // Opens the compress dialog over the whole selection, with null for both middle arguments.
        ArchiveDialogHelper.showCompressDialog(mainActivity, list, null, null, fragment);
    }

    private void openDetailActivity(HomeFragment fragment) {
        Intent intent = new Intent(mainActivity, DetailActivity.class);
        // data_id carries the page's selected count and id carries getLastUpdated(); neither is a
        // file path.
        intent.putExtra("data_id", fragment.getSelectedCount());
        intent.putExtra("id", fragment.getLastUpdated());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivity.startActivity(intent);
        // Selection mode stays open until 300 ms after the detail screen is requested. It is then
        // closed by finishAction on the main thread.
        Observable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // finishAction reads selectedId when the timer fires, not when it was
                        // scheduled.
                        finishAction(fragment);
                    }
                });
    }

    /***
     * 在当前文件夹内新建文件
     */
    private void runOperationOnItem(HomeFragment fragment, List list) {
        // The create dialog is given only the first selected item's name.
        OperationViewHelper.showCreateFileDialog(mainActivity, fragment, ((FileInfo) list.get(0)).getName());
    }

    private void openCloudPanel() {
        // A cache table with at least one row leads to the presenter's cloud operation. An empty
        // table sends the user to login for result with request code 3. Both paths then close
        // selection mode.
        long count = DaoManager.getCacheDao().count();
        if (count > 0) {
            mainActivity.getPresenter().startGcloudOperation();
        } else {
            Intent loginIntent = NewLoginActivity.createIntent(mainActivity);
            mainActivity.startActivityForResult(loginIntent, 3);
        }
        // after the backup has taken the selected items
        mainActivity.getActionMenu().closeSelection(selectedId);
    }

    private void runBatchWithTarget(List list, HomeFragment fragment) {
        // Opens the extract dialog over the selection, with no target path.
        ArchiveDialogHelper.showExtractDialog(mainActivity, list, null, fragment);
    }

    /***
     * 打开保险箱操作
     */
    private void openSafeBox(HomeFragment fragment) {
        // Only code 0 grants access. Code 1 also shows the purchase dialog (0, 4) before selection
        // ends. Any other non-zero code just ends the selection.
        int featureCode = ProFeatureManager.checkFeatureAccess(mainActivity, "safebox", null);
        if (featureCode != 0) {
            if (featureCode == 1) {
                PurchaseUtils.showPurchaseDialog(mainActivity, 0, 4);
            }
            finishAction(fragment);
        } else {
            // Both stored safe box paths must be non-empty to continue. Otherwise the disclaimer
            // screen opens and selection mode is left as it is.
            String boxPath = SafeBoxDatabase.getInstance().getBoxPath();
            String emailPath = SafeBoxDatabase.getInstance().getEmailPath();

            if (TextUtils.isEmpty(boxPath) || TextUtils.isEmpty(emailPath)) {
                // 跳转到声明页面
                mainActivity.startActivity(new Intent(mainActivity, SafeBoxDisclaimerActivity.class));
            } else {
                // Operation 29 runs on the presenter while the selection is still open; selection
                // mode is closed after it starts.
                mainActivity.getPresenter().startOperation(29);
                mainActivity.getActionMenu().closeSelection(selectedId);
            }
        }
    }

    /***
     * 打印操作
     */
    private void printFile(HomeFragment fragment, List list) {
        // Same access check as openSafeBox; code 1 shows purchase dialog (0, 6).
        int featureCode = ProFeatureManager.checkFeatureAccess(mainActivity, "printer", null);
        if (featureCode != 0) {
            if (featureCode == 1) {
                PurchaseUtils.showPurchaseDialog(mainActivity, 0, 6);
            }
            finishAction(fragment);
        } else if (list != null && list.size() > 0) {
            FileInfo item = (FileInfo) list.get(0);
            // Only the first item is printed; a missing file shows dialog o9 instead.
            if (!item.exists3()) {
                mainActivity.showSecondaryDialog(R.string.o9);
            } else {
                // On API 23 and above, HTML or plain text under another storage root is copied out
                // first and printed from the copy. If the copy returns an empty path, the original
                // item is kept.
                if (AppInfoUtils.isApi23OrAbove() && SafFileOps.isInOtherRoot(item.getPath3())) {
                    String mimeType = item.getMimeType();
                    if (mimeType.equals("text/html") || mimeType.equals("text/plain")) {
                        String safFilePath = FileUtils2.copyForPrint(item.getName(), item.openInputStream());
                        if (!TextUtils.isEmpty(safFilePath)) {
                            item = ModelProvider.getModelByName(safFilePath);
                        }
                    }
                }
                OperationViewHelper.showPrintDialog(mainActivity, fragment, item);
            }
        }
    }

    /***
     * 文件粉碎操作
     */
    private void shredFiles(List list, HomeFragment fragment) {
        // Same access check; code 1 shows purchase dialog (0, 5). Only the item count, not the
        // list, reaches the shred dialog.
        int featureCode = ProFeatureManager.checkFeatureAccess(mainActivity, "fileshreder", null);
        if (featureCode != 0) {
            if (featureCode == 1) {
                PurchaseUtils.showPurchaseDialog(mainActivity, 0, 5);
            }
            finishAction(fragment);
        } else {
            OperationViewHelper.showOperationCountDialog(mainActivity, fragment, list.size());
        }
    }

    /***
     * 将项目打印为PDF文档
     */
    private void exportToPdf(final HomeFragment fragment) {
        // The action menu is refreshed, not closed; no branch below calls closeSelection.
        mainActivity.getActionMenu().refreshMenu(selectedId);

        // An empty cache table sends the user to login for result with request code 4 instead of
        // exporting.
        long count = DaoManager.getCacheDao().count();
        if (count > 0) {
            String feature = "topdf";
            // When tryPurchaseFeature returns true, the upgrade state is checked again after 1500
            // ms on the main thread. Operation 30 runs only if isUpgraded() is then true;
            // otherwise just the fragment selection is cleared. When it returns false, operation
            // 30 starts at once.
            boolean usePurchaseDialog = ProFeatureManager.tryPurchaseFeature(mainActivity, feature);
            if (usePurchaseDialog) {
                Observable.just(feature)
                        .delay(1500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String feature) {
                                if (ProFeatureManager.isUpgraded()) {
                                    mainActivity.getPresenter().startOperation(30);
                                } else {
                                    fragment.clearSelection();
                                }
                            }
                        });
            } else {
                mainActivity.getPresenter().startOperation(30);
            }
        } else {
            Intent intent = new Intent(mainActivity, NewLoginActivity.class);
            mainActivity.startActivityForResult(intent, 4);
        }
    }

    /***
     * 设置壁纸操作
     */
    private void setWallpaperFromItem(HomeFragment fragment, List list) {
        // Only the first selected item is used. The selection is ended in both branches, so it is
        // already gone while the wallpaper is set.
        FileInfo item = (FileInfo) list.get(0);
        if (TextUtils.isEmpty(item.getPath3())) {
            finishAction(fragment);
        } else {
            finishAction(fragment);

            // observeOn(newThread) moves both map steps off the main thread. The copy and
            // setWallpaper run there.
            Observable.just(item)
                    .observeOn(Schedulers.newThread())
                    .map(new Func1<FileInfo, Boolean>() {
                        @Override
                        public Boolean call(FileInfo fileInfo) {
                            // On API 23 and above, a file under another storage root is copied out
                            // and read from the copy; an empty copy path keeps the original item.
                            if (AppInfoUtils.isApi23OrAbove() && SafFileOps.isInOtherRoot(fileInfo.getPath3())) {
                                String safFilePath = FileUtils2.copyForWallpaper(fileInfo.getName(), fileInfo.openInputStream());
                                if (!TextUtils.isEmpty(safFilePath)) {
                                    fileInfo = ModelProvider.getModelByName(safFilePath);
                                }
                            }
                            // The Boolean from setWallpaper decides the message in the next step.
                            return FileUtils.setWallpaper(fileInfo.openInputStream(), mainActivity);
                        }
                    })
                    .map(new Func1<Boolean, Integer[]>() {
                        @Override
                        public Integer[] call(Boolean result) {
                            // Example: true gives (yl, 1) and false gives (yk, 3), passed as
                            // (message, flag) to showDialogWithArg.
                            int titleResId = result ? R.string.yl : R.string.yk;
                            int showFlag = result ? 1 : 3;
                            return new Integer[]{titleResId, showFlag};
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer[]>() {
                        @Override
                        public void call(Integer[] args) {
                            mainActivity.showDialogWithArg(args[0], args[1]);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Failures are only printed; no dialog is shown for them.
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /***
     * 显示标签对话框，并执行操作
     */
    private void runBatchThenFinish(List list, HomeFragment fragment) {
        // The label picker gets the selection with flag false, and finishAction runs from its
        // callback, not here.
        LabelDialogHelper.showLabelPickerDialog(mainActivity, list, fragment, false, new Runnable() {
            @Override
            public void run() {
                finishAction(fragment);
            }
        });
    }

    /***
     * 设置为默认铃声操作
     */
    private void setAsRingtone(final HomeFragment fragment, List list) {
        // Only the first item is used. The path ends up as the original path or, on API 23 and
        // above, a copy made outside another storage root.
        String safFilePath;
        boolean isTask = false;
        FileInfo item = (FileInfo) list.get(0);
        final String path = item.getPath3();

        if (TextUtils.isEmpty(path)) {
            finishAction(fragment);
        } else {
            if (AppInfoUtils.isApi23OrAbove()) {
                // Without WRITE_SETTINGS access the settings dialog is shown and the method
                // returns without finishAction, so the selection stays open.
                if (!Settings.System.canWrite(mainActivity)) {
                    OperationViewHelper.showWriteSettingsDialog(fragment);
                    return;
                }
                safFilePath = path;
                // 检查文件是否在SAF路径中，是则拷贝到SAF外部
                if (SafFileOps.isInOtherRoot(path)) {
                    // A successful copy is handed to the media scanner and marks isTask. An empty
                    // result falls back to the original path.
                    safFilePath = FileUtils2.copyForRingtone(item.getName(), item.openInputStream());
                    if (!TextUtils.isEmpty(safFilePath)) {
                        MediaScanHelper.scanFile(safFilePath);
                        isTask = true;
                    } else {
                        safFilePath = path;
                    }
                }
            } else {
                safFilePath = path;
            }

            // Selection ends before the ringtone is set, in every branch that reaches here.
            finishAction(fragment);

            // Waits 3000 ms after a copy was scanned, else 10 ms. delay with the main-thread
            // scheduler also runs the following map, including the MediaStore query and update, on
            // the main thread.
            Observable.just(safFilePath)
                    .delay(isTask ? 3000 : 10, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            boolean setAsMusic = false;
                            // getContentUriForPath picks the internal or external audio table from
                            // the path.
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(s);
                            // Looks up rows whose DATA column equals the exact path; a file not
                            // yet in MediaStore yields no rows.
                            Cursor cursor = mainActivity.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{s}, null);
                            try {

                            // With no matching row nothing is changed and false is returned, which
                            // shows dialog q9.
                            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                                ContentValues values = new ContentValues();
                                // Column 0 of the first row is taken as the row ID; the query's
                                // null projection returns all columns.
                                String idColumn = cursor.getString(0);
                                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                                // Marks the file as a ringtone only, clearing the notification,
                                // alarm and music flags.
                                mainActivity.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{s});
                                // Long.valueOf throws on a non-numeric value, which ends in the
                                // error handler that only prints.
                                Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(idColumn));
                                RingtoneManager.setActualDefaultRingtoneUri(mainActivity, RingtoneManager.TYPE_RINGTONE, newUri);
                                setAsMusic = true;
                            }
                            } finally {
                            // The cursor is closed even when update or setActualDefaultRingtoneUri
                            // throws.
                            if (cursor != null) {
                                cursor.close();
                            }
                            }

                            return setAsMusic;
                        }
                    })
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            // q_ reports success and q9 reports that no MediaStore row was found.
                            if (result) {
                                mainActivity.showOperationDialog(R.string.q_);
                            } else {
                                mainActivity.showSecondaryDialog(R.string.q9);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    private void runStoredModeOperation(List list, HomeFragment fragment) {
        // The subtype is the first entry of SelectionManager's sorted positions, cast to Integer.
        int operationSubType = (Integer) SelectionManager.getInstance().getSortedPositions().get(0);
        mainActivity.getActionMenu().closeSelection(selectedId);
        FileInfo itemToOperate = (FileInfo) list.get(0);
        OperationViewHelper.showPermissionDialog(mainActivity, itemToOperate, operationSubType);
        fragment.clearSelection();
    }

    private void uninstallApp(HomeFragment fragment, List list) {
        mainActivity.getActionMenu().closeSelection(selectedId);
        FileInfo item = (FileInfo) list.get(0);
        // The package name is read from the item's packageName properties bundle and passed to
        // PackageUtils.launchApp.
        String packageName = item.getProperties("packageName").getString("packageName");
        PackageUtils.launchApp(mainActivity, packageName);
        fragment.clearSelection();
    }

    /***
     * 发送文件操作
     */
    private void runBatchThenRefresh(List list, HomeFragment fragment) {
        mainActivity.getActionMenu().closeSelection(selectedId);
        // Shares every selected file, then clears the selection and dismisses any current
        // DialogManager dialog.
        OperationViewHelper.shareFiles(mainActivity, list, false, null, null);
        fragment.clearSelection();
        DialogManager.dismissCurrent();
    }

    private void launchApp(HomeFragment fragment, List list) {
        mainActivity.getActionMenu().closeSelection(selectedId);
        FileInfo fileInfo = (FileInfo) list.get(0);
        String packageName = fileInfo.getProperties("packageName").getString("packageName");
        // Passes the first item's package name and the activity's operation helper to
        // copySignatureInfo.
        PackageUtils.copySignatureInfo(mainActivity, packageName, mainActivity.getOperationHelper());
        fragment.clearSelection();
    }

    private void renameAccount(List list, HomeFragment fragment) {
        // The tab uses selectedId as its first argument, the fragment's total count as its
        // position and the account_title argument as its title.
        int pos = fragment.getTotalCount();
        String title = fragment.getArguments().getString("account_title");
        FileInfo item = (FileInfo) list.get(0);
        String filePath = item.getPath3();
        mainActivity.getActionMenu().closeSelection(selectedId);
        mainActivity.addTabWithPath(selectedId, pos, title, filePath);
        fragment.clearSelection();
    }

    private void clearAppData(HomeFragment fragment, List list) {
        mainActivity.getActionMenu().closeSelection(selectedId);
        FileInfo item = (FileInfo) list.get(0);
        String packageName = item.getProperties("packageName").getString("packageName");
        // Only the first item's package name is passed to openInMarket.
        PackageUtils.openInMarket(mainActivity, packageName);
        fragment.clearSelection();
    }

    private void openWithMatchingApp(List list, HomeFragment fragment) {
        mainActivity.getActionMenu().closeSelection(selectedId);
        fragment.clearSelection();

        FileInfo info = (FileInfo) list.get(0);
        // Opens the parent folder of the first item. A tab (type 512) is added only when
        // ModelRegistry matches an entry for that folder; otherwise only the selection is cleared.
        String path = FileUtils.getParentPath(info.getPath3());
        AccountInfo item = ModelRegistry.matchItemByPath(path);

        if (item != null) {
            mainActivity.addTabWithPath(512, item.getIndex(), mainActivity.getString(item.getTitleRes()), path);
        }
    }

    private void backupApp(HomeFragment fragment, List list) {
        mainActivity.getActionMenu().closeSelection(selectedId);
        FileInfo fileInfo = (FileInfo) list.get(0);
        String packageName = fileInfo.getProperties("packageName").getString("packageName");

        try {
            // An IOException is only printed; the selection is still cleared afterwards.
            PackageUtils.listApkEntries(mainActivity, packageName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        fragment.clearSelection();
    }

    /***
     * 显示文件路径操作
     */
    private void shareFilePath(List list, HomeFragment fragment) {
        mainActivity.getActionMenu().closeSelection(selectedId);
        FileInfo item = (FileInfo) list.get(0);
        String path = item.getPath3();
        // Shows the first item's full path in a detail dialog.
        DialogHelper.showDetailedInfo((Context) mainActivity, path);
        fragment.clearSelection();
    }

    /***
     * 播放媒体文件操作
     */
    private void playMedia(HomeFragment fragment, List list) {
        // Acts only when exactly one item is selected; otherwise nothing happens and the selection
        // stays.
        if (list != null && list.size() == 1) {
            UiEvents.showDefaultToolbar(fragment.getSelectedCount());
            fragment.clearSelection();
            FileInfo item = (FileInfo) list.get(0);
            Intent intent = new Intent();
            String mimetype = item.getMimeType();

            // Video gets its path as the video_current_position extra. Audio sets the playlist
            // source from selectedId and the page title, and passes a file URI as data.
            if (FileUtils.isVideo(mimetype)) {
                intent.setClass(mainActivity, VideoViewActivity.class);
                intent.putExtra("video_current_position", item.getPath3());
            } else if (FileUtils.isAudio(mimetype)) {
                intent.setClass(mainActivity, MusicViewActivity.class);
                MusicPlayerHelper.setPlaylistSource(selectedId, fragment.getTitle());
                intent.setData(AppInfoUtils.getFileUri(mainActivity, new File(item.getPath3()), intent));
            }

            intent.putExtra("from_other_app", false);
            intent.putExtra("media_chromecast_now", true);
            mainActivity.startActivity(intent);
        }
    }

    private void openItemsInPanel(List list, HomeFragment fragment) {
        mainActivity.getActionMenu().closeSelection(selectedId);
        // Hands the selection, the selected count and the total count to the presenter after
        // selection mode closes.
        mainActivity.getPresenter().startCopy(list, fragment.getSelectedCount(), fragment.getTotalCount());
    }

    /**
     * 播放队列添加歌曲
     */
    private void addToPlaylist(HomeFragment fragment, List list) {
        // Every selected item is queued in list order.
        for (Object o : list) {
            FileInfo info = (FileInfo) o;
            MusicPlayerHelper.addToQueue(info);
        }
        mainActivity.getActionMenu().closeSelection(selectedId);
        fragment.clearSelection();
    }

    /**
     * Reached from both bv and xp. It resets static state shared with PackageUtils and
     * ApkReceiver: pendingInstalls is created or emptied, and both counters go to 0 before the
     * loop.
     */
    private void backupSelectedApps(List list, HomeFragment fragment) {
        mainActivity.getActionMenu().closeSelection(selectedId);
        if (PackageUtils.pendingInstalls == null) {
            PackageUtils.pendingInstalls = new ArrayList<>();
        } else {
            PackageUtils.pendingInstalls.clear();
        }
        PackageUtils.installCounter = 0;
        ApkReceiver.removedCount = 0;
        for (Object o : list) {
            FileInfo info = (FileInfo) o;
            String packageName = info.getProperties("packageName").getString("packageName");

            // The app_uninstall_backup preference, default false, is read again for each item.
            if (PreferenceUtils.getBoolean3(mainActivity, "app_uninstall_backup", false)) {
                PackageUtils.backupApp(info);
            }

            // Each package name is recorded in pendingInstalls before installApk is called for it.
            PackageUtils.pendingInstalls.add(packageName);
            PackageUtils.installApk(mainActivity, packageName);
        }
        fragment.clearSelection();
    }

    private void removeFromPlaylist(HomeFragment fragment, List list) {
        for (Object o : list) {
            FileInfo info = (FileInfo) o;
            MusicPlayerHelper.removeFromQueue(info);
        }
        mainActivity.getActionMenu().closeSelection(selectedId);
        fragment.clearSelection();
        // After removal the page reloads its state from a null bundle.
        fragment.restoreState((Bundle) null);
    }


    public void dismissDialog() {
        sheetDialog.dismiss();
    }

    /*选择文件夹之后的底部菜单事件*/
    public void onMenuItemSelected(int position) {
        // position is a string resource ID, not a list index.
        final HomeFragment fragment = mainActivity.getCurrentPage();
        // The selected items are read before any dialog is dismissed or the selection changes.
        List list = fragment.getAdapter().getSelectedItems();
        DialogManager.dismissCurrent();
        dismissDialog();
        // selectedId must be refreshed before the switch, since almost every handler passes it on.
        selectedId = fragment.getSelectedCount();
        switch (position) {
            case R.string.py:
                runBatchAction(list, fragment);
                break;
            case R.string.rx:
                runBatchThenRefresh(list, fragment);
                break;
            case R.string.lc:
                runBatchThenFinish(list, fragment);
                break;
            case R.string.gw:
                runBatchWithTarget(list, fragment);
                break;
            case R.string.cy:
                runBatchWithoutPath(list, fragment);
                break;
            case R.string.y9:
                openCloudPanel();
                break;
            case R.string.mo:
                addToPlaylist(fragment, list);
                break;
            case R.string.dx:
                openItemsInPanel(list, fragment);
                break;
            case R.string.bv:
            case R.string.xp:
                backupSelectedApps(list, fragment);
                break;
            case R.string.ms:
                removeFromPlaylist(fragment, list);
                break;
            case R.string.za:
                playMedia(fragment, list);
                break;
            case R.string.o5:
                shareFilePath(list, fragment);
                break;
            case R.string.l4:
                backupApp(fragment, list);
                break;
            case R.string.o3:
                openWithMatchingApp(list, fragment);
                break;
            case R.string.a3_:
                clearAppData(fragment, list);
                break;
            case R.string.rj:
                setWallpaperFromItem(fragment, list);
                break;
            case R.string.rg:
                setAsRingtone(fragment, list);
                break;
            case R.string.i_:
                shredFiles(list, fragment);
                break;
            case R.string.me:
                openSafeBox(fragment);
                break;
            case R.string.dg:
                exportToPdf(fragment);
                break;
            case R.string.pa:
                printFile(fragment, list);
                break;
            case R.string.dj:
                startCopyTo(fragment, false);
                break;
            case R.string.md:
                startCopyTo(fragment, true);
                break;
            case R.string.bt:
                performOperation(mainActivity, list, fragment, true);
                break;
            case R.string.c6:
                finishAction(fragment);
                break;
            case R.string.em:
                openDetailActivity(fragment);
                break;
            case R.string.r2:
                // Select-all neither closes the sheet's selection mode nor ends it; it records the
                // new selected count.
                mainActivity.getCurrentPage().setSelectAll(true);
                StatsRecorder.countEventByCodeC(mainActivity.getCurrentPage().getSelectedCount());
                break;
            case R.string.pz:
                // Rename runs only if the root permission check for selectedId passes; otherwise
                // the selection ends.
                if (OperationViewHelper.checkRootPermission(mainActivity, selectedId)) {
                    renameItem(list);
                } else {
                    finishAction(fragment);
                }
                break;
            case R.string.u1:
                uninstallApp(fragment, list);
                break;
            case R.string.cu:
                showDialogForItem(fragment, list);
                break;
            case R.string.bu:
                runOperationOnItem(fragment, list);
                break;
            case R.string.ow:
                // When hasPermission() is false, message qc is shown and the selection ends.
                if (!PermissionUtils2.hasPermission()) {
                    DialogHelper.showMessage(mainActivity, mainActivity.getString(R.string.qc));
                    finishAction(fragment);
                } else {
                    runStoredModeOperation(list, fragment);
                }
                break;
            case R.string.eh:
                refreshPanel();
                break;
            case R.string.dk:
                launchApp(fragment, list);
                break;
            case R.string.o6:
                renameAccount(list, fragment);
                break;
        }

        // Recorded for every pick, including a position that matches no case.
        StatsRecorder.countPageAction(position, selectedId);
    }


    /*
      显示底部菜单列表
     */
    public void showBottomSheet(Context activity) {
        // Inflates with the passed context but builds the dialog on mainActivity below.
        View dialogView = View.inflate(activity, R.layout.ai, null);

        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.gl);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter reads the current page to build its items.
        MenuAdapter menuAdapter = new MenuAdapter(activity, mainActivity.getCurrentPage());
        recyclerView.setAdapter(menuAdapter);
        // The adapter is also set as the RecyclerView's click listener.
        recyclerView.setOnClickListener(menuAdapter);

        // Overwrites any earlier sheet; dismissDialog only closes the latest one.
        sheetDialog = new BottomSheetDialog(mainActivity);
        sheetDialog.setContentView(dialogView);
        // The peek height is set from the adapter's item count before the sheet is shown.
        OperationViewHelper.setSheetPeekHeight(dialogView, menuAdapter.getItemCount());
        sheetDialog.show();
    }

    /**
     * Set once by the constructor and used by every handler.
     */
    private MainActivity mainActivity;
}

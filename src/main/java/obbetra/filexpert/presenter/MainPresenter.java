/*
 * Routes a click on one entry of the view's grouped AccountInfo lists to a screen action, a
 * selection change or a result code. handleItemClick finds the item by list position and section
 * index, refreshes the view, then branches on the item's dataId. Ids outside 12288 to 16384 go
 * through a switch of fixed ids, and its default selects a location. Ids inside that range go
 * through a permission check and the item's account id. Selecting an account also runs
 * updateModel, which checks on an io thread whether the data source is dirty before posting a UI
 * event. Items that get through the routing are counted through StatsCollector, and any exception
 * in it is printed and dropped.
 */
package obbetra.filexpert.presenter;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.common.UrlConfig;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.PackageUtils2;
import obbetra.filexpert.session.SessionHolder;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.NetDataSource;
import obbetra.filexpert.model.implement.net.privatecloud.RemoteFileClient;
import obbetra.filexpert.model.implement.net.yandex.YandexDiskClient;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.receiver.UsbReceiver;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.view.activity.guide.QuickGuideActivity;
import obbetra.filexpert.view.activity.sync.info.SyncViewHelper;
import obbetra.filexpert.view.callback.SelectionCallback;
import obbetra.filexpert.view.contextmenu.SelectionManager;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.operation.StorageAccessHelper;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

public class MainPresenter {
    /**
     * The callback that receives refresh, selection ranges and result codes; it also supplies
     * itemLists.
     */
    private SelectionCallback view;
    /**
     * Read once in the constructor; keys are list positions and values are lists whose entries
     * handleItemClick casts to AccountInfo.
     */
    private android.support.v4.util.ArrayMap itemLists;
    public MainActivity activity;

    public MainPresenter(SelectionCallback view, MainActivity activity) {
        this.view = view;
        this.activity = activity;
        this.itemLists = view.getSupportHost();
    }

    /**
     * Acts only in multi-select mode: it clears the shared SelectionManager, then clears the
     * HomeFragment that the pager adapter finds under the selection's range start, if there is
     * one.
     */
    private void refreshFragment() {
        SelectionManager sm = SelectionManager.getInstance();
        if (sm.isMultiSelect()) {
            sm.clearSelection();
            HomeFragment homeFragment = activity.getPagerAdapter().findFragmentById(sm.getRangeStart());
            if (homeFragment != null) {
                homeFragment.clearSelection();
            }
        }
    }

    private void openGooglePlus() {
        // The page opens 500 ms later on the main thread, at the Uri from
        // UrlConfig.getCommunityUrl.
        Observable
                .timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Uri uri = Uri.parse(UrlConfig.getCommunityUrl());
                        Intent gplus = new Intent(Intent.ACTION_VIEW, uri);
                        // When the checked app is installed the intent is bound to its package;
                        // otherwise any ACTION_VIEW handler can take it.
                        if (PackageUtils2.isPackageInstalled("com.google.android.apps.plus", activity.getPackageManager())) {
                            gplus.setPackage("com.google.android.apps.plus");
                        }
                        activity.startActivity(gplus);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable != null) throwable.printStackTrace();
                    }
                });
    }

    /**
     * Runs isDirty for the account position on an io thread and calls
     * UiEvents.controlLeftDrawerTwo only when it returns true. No observeOn follows, so that call
     * also runs on the io thread. modelType must name a model that ModelRegistry loads as a
     * NetDataSource.
     */
    public static void updateModel(final int modelType, final int position) {
        Observable.just(0).observeOn(Schedulers.io())
                .map(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        NetDataSource ds = (NetDataSource) ModelRegistry.loadModel(modelType);
                        return ds.isDirty(position);
                    }
                }).filter(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean result) {
                return result;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                UiEvents.controlLeftDrawerTwo(modelType);
            }
        });
    }

    /**
     * Starts QuickGuideActivity 500 ms later on the main thread.
     */
    private void openQuickGuide() {
        Observable
                .timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Intent intent = new Intent(activity, QuickGuideActivity.class);
                        activity.startActivity(intent);
                    }
                });
    }

    /**
     * The cue shows only when the sync permission for dataId is granted and
     * SyncManager.shouldShowCue agrees for this account position.
     */
    private void showSyncCue(int dataId, int position) {
        if (PermissionUtils.isSyncGranted(dataId)
                && SyncManager.shouldShowCue(dataId, position)) {
            SyncViewHelper.showCueSync(activity, dataId, position);
        }
    }

    /**
     * position picks the list in itemLists and sectionPos the item inside it; a missing list or a
     * null item ends the call with nothing done.
     */
    public void handleItemClick(int position, int sectionPos) {
        try {
            List items = (List) itemLists.get(position);
            if (items != null) {
                // A sectionPos past the list end throws IndexOutOfBoundsException, which the catch
                // below prints.
                AccountInfo item = (AccountInfo) items.get(sectionPos);
                if (item != null) {
                    int dataId = item.getDataId();
                    int dataKey = item.getDataKey();
                    // The title resource also selects the storage case below, where R.string.a7d
                    // marks the entry that needs a dataKey.
                    int selectionItem = item.getTitleRes();
                    // Runs for every item found, before routing, even when nothing opens
                    // afterwards.
                    view.refresh();
                    // 12288 and 16384 themselves go to the account branch in the else part, while
                    // for example 17408 and 256 go to the switch.
                    if (dataId < 12288 || dataId > 16384) {
                        // 21248 and 20992 start activities after a delay, and 17408, 17664, 17920,
                        // 20736 and 18688 post result codes 0, 2, 3, 5 and 7 with no bundle.
                        switch (dataId) {
                            case 21248:
                                openQuickGuide();
                                break;
                            case 17664:
                                view.onResult(2, null);
                                break;
                            case 17408:
                                view.onResult(0, null);
                                break;
                            case 17920:
                                view.onResult(3, null);
                                break;
                            case 20992:
                                openGooglePlus();
                                break;
                            case 18688:
                                view.onResult(7, null);
                                break;
                            case 20736:
                                view.onResult(5, null);
                                break;
                            default:
                                // Any other id outside the account range is a location to select.
                                refreshFragment();
                                if (selectionItem == R.string.a7d) {
                                    // Without a dataKey the storage access overlay is shown and
                                    // the break leaves the switch at once, so no selection range
                                    // is set.
                                    if (dataKey <= 0) {
                                        StorageAccessHelper.showOverlay(activity, false);
                                        break;
                                    } else if (!SessionHolder.isEnabled()) {
                                        FeApplication application = FeApplication.getInstance();
                                        application.registerReceiver(UsbReceiver.getInstance(), new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED"));
                                    }
                                }
                                // dataKey is the second selection value here; the account branch
                                // passes the account id in that place.
                                view.setSelectionRange(dataId, dataKey, selectionItem);
                                // The R.string.qf message shows only for dataId 256 on API 24 or
                                // above, after the selection is set.
                                if (dataId == 256 && AppInfoUtils.isApi24OrAbove()) {
                                    DialogHelper.showMessage(activity, activity.getResources().getString(R.string.qf));
                                }
                                break;
                        }
                    } else {
                        // Nothing opens when the permission is not granted, but the page is still
                        // counted below. Account rows open by their stored account id.
                        int accountId = item.getAccountId();
                        if (PermissionUtils.isGranted(dataId)) {
                            // 14594 needs both an account id of 0 or more and a connected
                            // RemoteFileClient; if either is missing, result 6 is posted with no
                            // bundle.
                            if (dataId == 14594) {
                                if (accountId > -1) {
                                    if (RemoteFileClient.isConnected()) {
                                        refreshFragment();
                                        view.setSelectionRange(dataId, accountId, selectionItem);
                                        updateModel(dataId, accountId);
                                    } else {
                                        view.onResult(6, null);
                                    }
                                } else {
                                    view.onResult(6, null);
                                }
                            } else if (accountId > -1) {
                                refreshFragment();
                                view.setSelectionRange(dataId, accountId, selectionItem);
                                updateModel(dataId, accountId);
                                showSyncCue(dataId, accountId);
                            } else if (accountId == -2 && 14336 == dataId) {
                                if (YandexDiskClient.lastSyncTime != 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("data_id", dataId);
                                    view.onResult(1, bundle);
                                } else {
                                    if (dataId != 13824) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("data_id", dataId);
                                        view.onResult(1, bundle);
                                    } else {
                                        view.onResult(4, null);
                                    }
                                }
                            } else {
                                if (dataId != 13824) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("data_id", dataId);
                                    view.onResult(1, bundle);
                                } else {
                                    view.onResult(4, null);
                                }
                            }
                        }
                    }
                    // Also reached after the overlay break in the switch, so that click is counted
                    // too.
                    StatsCollector.countPage(dataId);
                }

            }
        } catch (Exception e) {
            // Any exception in the routing, such as a failed cast of a list or an item, is printed
            // and dropped, so the click does nothing further.
            e.printStackTrace();
        }
    }
}

/*
 * Routes the results of activities started from MainActivity, by request code, to the follow-up
 * each one needs: keeping a persisted storage-tree grant, reopening tabs, starting or skipping
 * operation 30, reporting a purchase check, and filling a dialog field. Tree-URI results for codes
 * 1 and 8 go through handleTreeUri. It asks needsPermission whether to reject the tree, then takes
 * a persistable grant and saves the root document URI under a preference key. For code 8, the
 * boolean it returns decides whether refreshStorage opens tabs for matching volumes. The two timed
 * Rx chains post their work back to the main thread.
 */
package obbetra.filexpert.view.contextmenu;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.billing.GoogleVerifier;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseManager;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.PackageUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

public class ActivityResultHandler {

    /**
     * Host activity that supplies the tabs, dialogs, content resolver and presenter; it is held
     * for the whole life of this handler.
     */
    private MainActivity activity;

    public ActivityResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the info view 2 s after the call, then dismisses the current dialog 4 s later, both on
     * the main thread; a failure in the chain is only printed.
     */
    private void showDelayedOtgToast() {
        Observable.timer(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        DialogHelper.showInfoView(activity, R.string.a09);
                        // The value passed on is unused; it only carries the chain into the
                        // 4-second delay.
                        return 0L;
                    }
                })
                .delay(4, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        DialogManager.dismissCurrent();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Does nothing unless handleTreeUri returned true. The preference flag is cleared before the
     * view is scheduled, so the info view appears only the first time.
     */
    private void refreshStorage(boolean result) {
        if (result) {

            if (PreferenceUtils.getBoolean2("first_use_otg", true)) {
                PreferenceUtils.putBoolean2("first_use_otg", false);
                showDelayedOtgToast();
            }
            // After a successful grant, opens and marks a tab for each a7d volume with a nonzero
            // index, using that index as the account id.
            for (AccountInfo info : (List<AccountInfo>) ModelRegistry.loadModel(512).getItems()) {
                if(info.getTitleRes() == R.string.a7d && info.getIndex() > 0) {
                    int id = info.getType();
                    int fileId = info.getIndex();
                    activity.openOrCreateTab(id, fileId, info.getTitleRes());
                    activity.getListController().updateChildState(id, fileId);
                }
            }
        }
    }

    /**
     * Returns false only when there is no intent or needsPermission rejects the tree. It returns
     * true in every other case, including a missing or non-root URI, an API below 19, or an
     * exception from the grant. Only tree paths that end in ':' and are not the primary volume,
     * that is a whole non-primary volume root, are persisted.
     */
    private boolean handleTreeUri(Intent intent, String key, boolean setHistoryPath, String externalPath) {
        if(intent == null) {
            return false;
        }
        Uri treeUri = intent.getData();
        if (treeUri != null) {
            String uriPath = treeUri.getPath();
            if (!TextUtils.isEmpty(uriPath) && !uriPath.equals("/tree/primary:") && uriPath.endsWith(":")) {
                try {
                    if (AppInfoUtils.isApi19OrAbove()) {

                        if (needsPermission(treeUri, setHistoryPath, externalPath)) {
                            return false;
                        }
                        // The persistable read and write grant keeps the tree accessible after
                        // restarts; it runs only after needsPermission accepted the tree, so a
                        // rejected tree leaves the stored key unchanged.
                        activity.getContentResolver().takePersistableUriPermission(treeUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        String tmp = treeUri.toString();
                        // Stores the tree URI followed by /document/ and the text after its last
                        // '/', which is the form of the tree's root document URI; for example, a
                        // string ending in tree/ABCD is stored ending in tree/ABCD/document/ABCD.
                        PreferenceUtils.putString2(key, tmp + "/document/" + tmp.substring(tmp.lastIndexOf("/") + 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Opens the operation page whenever the key holds any value, including one saved by an
        // earlier grant, so the page can appear even when this result stored nothing.
        if (PreferenceUtils.getString2(key, null) != null) {
            activity.showOperationPage(R.string.p4);
        }
        return true;
    }

    // Returns true when the granted tree does not match the expected volume.
    private boolean needsPermission(Uri treeUri, boolean setHistoryPath, String externalPath) {
        // Example: a last segment of ABCD-1234: becomes ABCD-1234, which is then looked for as a
        // substring of externalPath.
        String accessPath = treeUri.getLastPathSegment();
        if(accessPath.endsWith(":")) {
            accessPath = accessPath.substring(0, accessPath.lastIndexOf(":"));
        }
        // With setHistoryPath, the tree is rejected only when all of these hold: externalPath is
        // empty or lacks the volume id, a USB root path resolves, and getMountDevice returns a
        // non-empty value or one equal to externalPath. In every other case it is accepted.
        if (setHistoryPath) {
            if (TextUtils.isEmpty(externalPath) || !externalPath.contains(accessPath)) {
                if(VolumeManager.getInstance().resolveUsbRootPath() != null) {
                    String mountDevice = VolumeManager.getInstance().getMountDevice(accessPath);
                    if (!TextUtils.isEmpty(mountDevice) || mountDevice != null && mountDevice.equals(externalPath)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            // Without setHistoryPath, a tree whose id appears in externalPath is rejected when
            // isSameMount reports different mounts; an id that is not found in externalPath is
            // accepted.
            if (!TextUtils.isEmpty(externalPath) && externalPath.contains(accessPath)) {
                return !VolumeManager.getInstance().isSameMount(externalPath, accessPath);
            }
        }
        return false;
    }

    /**
     * Only codes 5, 9 and 1081 compare resultCode with -1, which is Activity.RESULT_OK, so the
     * other codes act even when the launched activity was cancelled.
     */
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Dismisses the current dialog first, then handles the tree with the history-path
                // check against the external path.
                DialogManager.dismissCurrent();
                handleTreeUri(data, "extarnal_sdcard_Lollipop", true, VolumeManager.getInstance().getExternalPath());
                break;
            case 2:
                if (FeApplication.isEnabled()) {
                    activity.finish();
                }
                break;
            case 3:
                // Any id above -1 replaces the current tab with a 13824 tab opened at that id;
                // otherwise the current page's state is restored with null.
                int pendingId = DaoManager.getCacheDao().getPendingId();
                if (pendingId > -1) {
                    activity.closeCurrentTab();
                    activity.openOrCreateTab(13824, pendingId, R.string.a30);
                } else {
                    activity.getCurrentPage().restoreState(null);
                }
                break;
            case 4:
                // With no cached entries, the page is only restored. When tryPurchaseFeature
                // returns true, the isUpgraded check waits 1500 ms on the main thread and then
                // either starts operation 30 or restores the page; when it returns false,
                // operation 30 starts at once.
                if (DaoManager.getCacheDao().getCount() > 0) {
                    if (ProFeatureManager.tryPurchaseFeature(activity, "topdf")) {
                        Observable
                                .just("topdf")
                                .delay(1500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                .subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String s) {
                                        if (ProFeatureManager.isUpgraded()) {
                                            activity.getPresenter().startOperation(30);
                                        } else {
                                            activity.getCurrentPage().restoreState(null);
                                        }
                                    }
                                });
                    } else {
                        activity.getPresenter().startOperation(30);
                    }
                } else {
                    activity.getCurrentPage().restoreState(null);
                }
                break;
            case 5:
                if (resultCode == -1) {
                    // The defaults false and 291 apply when the extras are missing; data is read
                    // here without a null check, so it must be present.
                    boolean pass = data.getBooleanExtra("checkResult", false);
                    int confirmResult = data.getIntExtra("resultCode", 291);
                    GoogleVerifier.showPurchaseResult(activity, pass, confirmResult);
                }
                break;
            case 6:
                PackageUtils.waitForPendingInstalls(activity);
                break;
            case 8:
                DialogManager.dismissCurrent();
                // Unlike code 1, the tree is checked without the history-path rule, and the
                // returned boolean decides whether refreshStorage opens volume tabs.
                boolean result = handleTreeUri(data, "usb_root_uri", false, VolumeManager.getInstance().getExternalPath());
                refreshStorage(result);
                break;
            case 9:
                // Writes the returned path into the i2 text view of the current dialog; nothing is
                // written if that dialog has no content view.
                if (resultCode == -1 && data != null && data.getBooleanExtra("result_ok_key", false)) {
                    String filePath = data.getStringExtra("confirm_path");
                    View view = DialogManager.getInstance().getCurrent().getContentView();
                    if (view != null) {
                        TextView tvContent = (TextView) view.findViewById(R.id.i2);
                        tvContent.setText(filePath);
                    }
                }
                break;
            case 1081:
                if(data != null) {
                    // The purchase is processed only when the response extra is 0, the result is
                    // -1 and purchase data is present; any other combination is ignored.
                    int response = data.getIntExtra("RESPONSE_CODE", 0);
                    String jsonData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    if (response == 0) {
                        if (resultCode == -1 && jsonData != null) {
                            PurchaseManager.handlePurchaseJson(activity, jsonData);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

}

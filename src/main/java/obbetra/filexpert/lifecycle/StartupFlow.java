/*
 * Drives app startup. It starts analytics and settles storage permissions on the calling thread,
 * then runs eight startup tasks one after another after a delay. The tasks scan for installed
 * packages, start the helper process, load store products, initialize the connection database, and
 * count launches. They also show sd-card, trial, periodic and upgrade tips based on saved
 * preferences. Preferences carry state between launches: the launch count, a stored time, a
 * pending trial push and the last seen version.
 */
package obbetra.filexpert.lifecycle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.core.EventSender;
import obbetra.filexpert.base.data.PermissionUtils;
import obbetra.filexpert.util2.DeviceInfo;
import obbetra.filexpert.util2.NetworkUtils;
import obbetra.filexpert.util2.PackageUtils;
import obbetra.filexpert.util2.PermissionUtil;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.billing.BillingHelper;
import obbetra.filexpert.billing.LicenseManager;
import obbetra.filexpert.billing.PurchaseVerifier;
import obbetra.filexpert.common.Analytics;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.process.SlaveClient;
import obbetra.filexpert.push.PushHelper;
import obbetra.filexpert.view.operation.StorageTipHelper;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

public class StartupFlow {

    /**
     * app start process
     */
    public void runStartup(final Activity a) {
        Analytics.start();
        requestPermissions(a);
        // Subscription waits 2 seconds and each task is then held 4 more, so the first runs about
        // 6 seconds after this call, on RxJava's computation scheduler rather than the caller's
        // thread; an exception in one task ends the sequence and the remaining tasks are skipped.
        Observable.from(new Runnable[]{buildSdcardTask(a), buildFeAppTask(a), buildAppScanTask(a), buildFileTask(a),
                buildOrmTask(a), buildLaunchCountTask(a), buildTrialPushTask(a), buildVersionCheckTask(a)})
                .delay(4L, TimeUnit.SECONDS)
                .delaySubscription(2L, TimeUnit.SECONDS)
                .forEach(new Action1<Runnable>() {
                    @Override
                    public void call(Runnable run) {
                        if (run != null) run.run();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    // check which listed apps are installed(auto)
    private Runnable buildAppScanTask(final Activity a) {
        return new Runnable() {
            @Override
            public void run() {
                PackageManager pm = a.getPackageManager();
                android.support.v4.util.ArrayMap packages = PermissionUtils.packageMap;
                Set plist = PermissionUtils.installedApps;
                // The set is rebuilt each time; for each key of the package map whose package is
                // installed, the map's value for that key, not the key itself, is added.
                plist.clear();
                for (int i = 0; i < packages.size(); i++) {
                    final String pkg = (String) packages.keyAt(i);
                    if (PackageUtils.isInstalled(pkg, pm, 0)) {
                        plist.add(packages.get(pkg));
                    }
                }
            }
        };
    }

    // request permissions
    public static void requestPermissions(final Activity a) {
        PurchaseVerifier.check(a);
        // Three outcomes: with no runtime permission model or every permission granted, go
        // straight to enterMain; if the first required permission is missing, a non-cancelable
        // dialog requests the required set under code 1; otherwise, if the first optional
        // permission is missing and may still be asked for, the optional set is requested under
        // code 2. If none applies, nothing happens here.
        if (!DeviceInfo.isRuntimePermissionRequired() || PermissionUtil.hasPermissions(a, PermissionUtil.permissions)) {
            enterMain(a);
        } else if (!PermissionUtil.hasPermission(a, PermissionUtil.requiredPermissions[0])) {
            AlertDialog.Builder builder = new AlertDialog.Builder(a);
            builder.setTitle(R.string.o8);
            builder.setMessage(R.string.o7);
            builder.setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(a, PermissionUtil.requiredPermissions, 1);
                }
            });
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key closes the dialog but makes the same request as the positive
                    // button; returning false lets the key event continue normally.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(a, PermissionUtil.requiredPermissions, 1);
                    }
                    return false;
                }
            });
            builder.create().show();
        } else if (!PermissionUtil.hasPermission(a, PermissionUtil.optionalPermissions[0])
                && PermissionUtil.shouldRequest(a, PermissionUtil.optionalPermissions[0])) {
            ActivityCompat.requestPermissions(a, PermissionUtil.optionalPermissions, 2);
        }
    }

    private Runnable buildFileTask(final Activity a) {
        return new Runnable() {
            @Override
            public void run() {
                BillingHelper.loadStoreProducts(a);
            }
        };
    }

    private static void enterMain(final Activity a) {
        UpdateChecker.checkUpdate(a, false);
        EventSender.controlAdMob(true, false);
    }

    // app initialization(auto)
    private Runnable buildFeAppTask(final Context ctx) {
        // Delegates to buildAppInitTask, which starts the slave with the application instance.
        return buildAppInitTask();
    }

    private Runnable buildAppInitTask() {
        return new Runnable() {
            @Override
            public void run() {
                SlaveClient.startSlave(FeApplication.getInstance());
            }
        };
    }

    // display sdcard tip(auto)
    private Runnable buildSdcardTask(final Activity a) {
        return new Runnable() {
            @Override
            public void run() {
                String sdcode = PreferenceUtils.getString(a, "extarnal_sdcard_Lollipop", null);
                // The tip shows only while nothing is saved under this key; the null default
                // separates an absent entry from any stored value.
                if (sdcode == null) {
                    StorageTipHelper.showTip(a);
                }
            }
        };
    }

    private Runnable buildOrmTask(final Context ctx) {
        return new Runnable() {
            @Override
            public void run() {
                DaoManager.getConnectionDao().init(ctx);
            }
        };
    }

    // push init, launch count and sync flag reset(auto)
    private Runnable buildLaunchCountTask(final Activity a) {
        return new Runnable() {
            @Override
            public void run() {
                startPushIfNeeded((Context) a);
                updateLaunchCount(a);
                resetSyncFlag();
            }
        };
    }

    // display trial tip(push)
    private Runnable buildTrialPushTask(final Activity a) {
        return new Runnable() {
            @Override
            public void run() {
                int page;
                // A trial tip saved earlier is shown once: both keys are reset right after, so the
                // next launch finds no content. The page defaults to 0.
                String content = PreferenceUtils.getString(a, "latestPushShowTrialContent", null);
                if (content != null) {
                    page = PreferenceUtils.getInt(a, "latestPushShowTrialPage", 0);
                    DialogHelper.showTrialTip(a, content, page);
                    PreferenceUtils.putString(a, "latestPushShowTrialContent", null);
                    PreferenceUtils.putInt(a, "latestPushShowTrialPage", 0);
                }
            }
        };
    }

    // init push helper when the network check passes
    private void startPushIfNeeded(Context ctx) {
        // Push setup is skipped when no network is available and is not retried later in this
        // flow.
        if (NetworkUtils.isNetworkAvailable(ctx)) {
            PushHelper.initPush(ctx);
        }
    }

    // launch count
    private void updateLaunchCount(Activity a) {
        long time = 0L;
        // Example: a stored 3 becomes 4 and the tip shows; only the launch that reaches exactly 4
        // triggers it, and later launches do not.
        int loadTime = PreferenceUtils.getInt(a, "loadTime", 0);
        PreferenceUtils.putInt(a, "loadTime", ++loadTime);
        // display tip after four launches
        if (loadTime == 4) {
            DialogHelper.showPeriodicTip(a);
        }
        // "TIME" is only read here. A value of 0 means nothing was stored and shows no tip.
        // Example: a time 31 days ago gives 2,678,400,000 ms, /1000 = 2,678,400 s, above
        // 2,592,000, so the tip shows, possibly on the same launch as the count tip.
        time = PreferenceUtils.getLong(a, "TIME", 0L);
        long currentTime = new Date().getTime();
        // more than 30 days since the stored time
        if ((((long) (currentTime - time) / 1000L) > 2592000L)
                && (time != 0)) {
            DialogHelper.showPeriodicTip(a);
        }
    }

    private void resetSyncFlag() {
        SyncManager.setSyncFlag(false);
    }

    // check whether the app version was raised
    private Runnable buildVersionCheckTask(final Activity a) {
        return new Runnable() {
            @Override
            public void run() {
                // The current version is stored before any early return, so the next launch
                // compares against this one even when no comparison happens now.
                String oldVersion = PreferenceUtils.getString(a, "current_version", "");
                String curVersion = DeviceInfo.getVersionName(a);
                PreferenceUtils.putString(a, "current_version", curVersion);
        
                Log.d("InitFlow", "oldVersion is " + oldVersion + ", curVersion is "
                        + curVersion + ", user level is " + LicenseManager.getUserLevel());
                if (LicenseManager.hasAllFeatures()) {
                    return;
                }
                // On first launch oldVersion is the empty default, so no tip is shown.
                if (TextUtils.isEmpty(oldVersion) || TextUtils.isEmpty(curVersion)) {
                    return;
                }

                // Lower-casing and then removing every "v" turns "V2.3" into "2.3" before the
                // split on dots.
                oldVersion = oldVersion.toLowerCase().replace("v", "");
                curVersion = curVersion.toLowerCase().replace("v", "");
                String[] oldVersionNums = oldVersion.split("\\.");
                String[] curVersionNums = curVersion.split("\\.");
                
                boolean needShowUpdateDialog = false;
                try {
                    // Parts are compared by index up to the current version's length; e.g. old
                    // "1.9", current "1.10" shows the tip since 10 > 9. A part the old version
                    // lacks counts as 0. A non-numeric part throws, is caught, and shows no tip.
                    for (int i=0; i<curVersionNums.length; i++) {
                        int oldVersionNum = i < oldVersionNums.length
                                ? Integer.parseInt(oldVersionNums[i]) : 0;
                        int curVersionNum = Integer.parseInt(curVersionNums[i]);
                        Log.d("InitFlow", "oldVersionNum = " + oldVersionNum + ", curVersionNum = " + curVersionNum);
                        if (curVersionNum > oldVersionNum) {
                            needShowUpdateDialog = true;
                            break;
                        } else if (curVersionNum < oldVersionNum) {
                            break;
                        }
                    }
                    // Equal versions finish the loop without setting the flag; a current version
                    // with fewer parts, e.g. "1.2" after "1.2.1", is compared only on its own
                    // parts and shows no tip.
                    if (needShowUpdateDialog) {
                        DialogHelper.showUpgradeTip(a);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    
}

package obbetra.filexpert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.activity.app.AppsActivity;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpert.helper.PackageUtils;
import obbetra.filexpert.helper.constants.PackageConstants;
import obbetra.filexpertcore.FeApplicationBase;
import obbetra.filexpertcore.activity.ActivityFlags;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.statistics.EventStatistics;
import obbetra.filexpertcore.utils.statistics.StatisticsTracker;

public class PackageActionReceiver extends BroadcastReceiver {
    Context context;

    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String pkgName = intent.getData().toString().split(":")[1];
        SettingsStore prefer = SettingsStore.getInstance();

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            PackageUtils.markRemoved(this.context, pkgName);

            new PackageRemoveTask(this, context, pkgName, prefer).start();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            onPackageRemoved(context, pkgName, prefer);
            FileOpener.cleanupPackage(context, pkgName);

        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            new PackageAddTask(this, context, pkgName, prefer).start();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.refreshAppsUi(prefer);

            final StatisticsTracker StatisticsTracker = FeApplicationBase
                    .getStatistics();

            if (EventStatistics.getTrackedPackages().contains(pkgName)) {
                if (StatisticsTracker.isInstallTracking()
                        || StatisticsTracker.isClickTracking()) {
                    StatisticsTracker.recordEvent(
                            ActivityFlags.INSTALL_EVENT, pkgName);
                    StatisticsTracker.setInstallTracking(false);
                    StatisticsTracker.setClickTracking(false);
                }
            }
            recordInstall(pkgName);
        }
    }

    final void onPackageRemoved(Context context, String pkgName,
                                SettingsStore prefer) {
        prefer.putBoolean("needUpdateApkUi", true);

        // Free cached apks
        FileOpener.clearTempFiles(context);

        // refresh shortcuts
        FileOpener.refreshShortcuts(context);

        ActivityFlags.setNeedRefresh(true);
        ActivityFlags.setNeedRecreate(true);

        if (pkgName.equals(PackageConstants.PROKEY_PACKAGE)) {
            prefer.putBoolean("CheckProkeyStatus", false);
            prefer.putBoolean("ProkeyLicenseStatus", false);
        }
    }

    public void refreshAppsUi(SettingsStore prefer) {
        if (prefer.getBoolean("needUpdateApkUi", false)) {
            prefer.putBoolean("needUpdateApkUi", false);
            if (FeMainActivityBase.getTopActivity() != null
                    && FeMainActivityBase.getTopActivity() instanceof AppsActivity) {
                FeMainActivityBase.getTopActivity().runOnUiThread(
                        new RefreshAppsRunnable(this));
            }
        }
    }

    public void recordInstall(String pkgName) {

        try {
            Map<Integer, JSONObject> clickRecords = StatisticsTracker.clickRecords;

            if (clickRecords != null && clickRecords.size() > 0) {
                for (JSONObject jsonObject : clickRecords.values()) {
                    long clickTime = jsonObject.getLong("Clicktime");
                    long passTime = System.currentTimeMillis() - clickTime;
                    if (passTime < 900000) {
                        String pkg = jsonObject.getString("Pkg");
                        int install = jsonObject.getInt("Install");
                        int click = jsonObject.getInt("Clicked");
                        if (pkg.equals(pkgName)) {
                            if (click > 0) {
                                jsonObject.put("Install", ++install);
                                Log.e("INSTALL", pkgName);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

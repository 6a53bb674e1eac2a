/*
 * Keeps the app list model in step with package installs and removals. Each change is handled on a
 * new thread. An added package is loaded into the app root folder, optionally backed up as an APK,
 * and the app list is refreshed. A removed package is deleted from the folder and counted if it is
 * listed in PackageUtils.pendingInstalls. For the donate package, two push preference flags are
 * also reset.
 */
package obbetra.filexpert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.PackageUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.donate.DonateAppInfo;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.app.AppItem;
import obbetra.filexpert.model.implement.app.AppRootFolder;

public class ApkReceiver extends BroadcastReceiver {

    /**
     * Counts removals of packages listed in PackageUtils.pendingInstalls; it is static, is written
     * from worker threads and is never reset here.
     */
    public static int removedCount = 0;

	private  void handlePackageChange(final Context context, final String packageName,
			final boolean added) {
		// Observing on a new thread keeps the model loading and the APK copy off the receiver's
		// main thread.
		Observable.just(0).observeOn(Schedulers.newThread()).subscribe(new Action1<Integer>() {

            @Override
            public void call(Integer integer) {
                final AppRootFolder appRoot = (AppRootFolder) ModelProvider.getModel(9472);
                if (added) {
                    appRoot.loadAppEntry(context.getPackageManager(), packageName);
                    AppItem appItem = appRoot.findByPackageName(packageName);

                    // The backup happens only when the app_install_backup preference is on and the
                    // new package was found after loading.
                    boolean isBackupInstall = PreferenceUtils.getBoolean3(context, "app_install_backup", false);
                    if (appItem != null && isBackupInstall) {
                        String versionName = appItem.getProperties("versionName").getString("versionName");
                        PackageUtils.backupApkFile(appItem.getName(), versionName, appItem.getPath3());
                    }
                    UiEvents.refreshFragmentTypeTwo(9472);
                } else {
                    appRoot.deleteByPackageName(packageName);

                    if (PackageUtils.pendingInstalls != null && PackageUtils.pendingInstalls.size() > 0) {
                        if (PackageUtils.pendingInstalls.contains(packageName))
                            removedCount++;
                    }

                }
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
		
	}

	private void resetPushFlags(String packageName) {

		if (packageName.equals(DonateAppInfo.donatePackageName)) {
			PreferenceUtils.putBoolean2("fecps", false);
			PreferenceUtils.putBoolean2("fepls", false);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Package broadcasts carry data such as package:com.example.app, so the part after the
		// colon is the package name.
		String packageName = intent.getData().toString().split(":")[1];
		
		if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
			
			handlePackageChange(context, packageName, false);
			resetPushFlags(packageName);
		}
		
		if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
			handlePackageChange(context, packageName, true);
			resetPushFlags(packageName);
		}
	}
}

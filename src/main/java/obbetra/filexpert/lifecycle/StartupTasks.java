/*
 * Runs the app's launch work from startup. The permission and privacy flow runs first on the
 * calling thread. Eight runnables then pass through an RxJava pipeline and run in array order, one
 * after another on a scheduler thread. An exception from any task ends the sequence and is
 * printed, and the remaining tasks are skipped. The tasks share state only through preferences and
 * static managers, such as the loadTime counter and the saved version name.
 */
package obbetra.filexpert.lifecycle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.billing.GoogleVerifier;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseManager;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.common.config.PackageConfig;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.PackageUtils2;
import obbetra.filexpert.util2.PermissionUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.process.SlaveConnector;
import obbetra.filexpert.push.PushMessageHandler;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.view.activity.setting.HelpActivity;
import obbetra.filexpert.view.operation.StorageAccessHelper;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

public class StartupTasks {

	private Runnable createProcessTask() {
		return new Runnable() {
			@Override
			public void run() {
				SlaveConnector.connect(FeApplication.getInstance());
			}
		};
	}

	/**
	 * The context is not used; the connection uses the application instance from FeApplication.
	 */
	private Runnable createProcessTaskFor(Context context) {
		return createProcessTask();
	}

	private Runnable createDbTask(final Context context) {
		return new Runnable() {
			@Override
			public void run() {
				DaoManager.getCloudDao().init(context);
			}
		};
	}

	/**
	 * Schedules the enabled auto syncs once per process.
	 */
	private void scheduleSync() {
		SyncManager.initAutoSync(false);
	}

	/**
	 * Checks purchases first. On API 23+ with some of the storage and account
	 * permissions not granted, a missing storage permission
	 * brings up a non-cancelable privacy dialog that requests it with request code 1. Once storage
	 * is granted, phone-state is requested with code 2, but only when a rationale is due. Every
	 * other case goes to initFileSystem.
	 */
	public static void showPrivacyIfNeeded(final Activity activity) {
		// Purchases are checked on every call, before any permission test.
		GoogleVerifier.checkPurchases(activity);
		if (AppInfoUtils.isApi23OrAbove()
				&& !PermissionUtils.hasPermissions(activity,
						PermissionUtils.STORAGE_AND_ACCOUNT_PERMISSIONS)) {
			// Only the first entry of STORAGE_PERMISSIONS decides whether the privacy dialog
			// appears.
			if (!PermissionUtils.isPermissionGranted(activity,
					PermissionUtils.STORAGE_PERMISSIONS[0])) {
				View view = View.inflate(activity, R.layout.e8,
						null);
				TextView contentView = (TextView) view
						.findViewById(R.id.t0);
				TextView urlView = (TextView) view
						.findViewById(R.id.t1);
				contentView.setText(R.string.oy);
				urlView.setText(activity.getString(R.string.z5)
						+ " : http://privacy.example/privacy");
				// Tapping the policy line opens HelpActivity.
				urlView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HelpActivity.startHelp(activity);
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(
						activity);
				builder.setTitle(R.string.oz);
				builder.setView(view);
				builder.setPositiveButton(R.string.k3,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ActivityCompat.requestPermissions(activity,
										PermissionUtils.STORAGE_PERMISSIONS,
										1);
							}
						});
				// With setCancelable false, Back or an outside touch does not dismiss the dialog
				// by itself; the key listener below handles Back.
				builder.setCancelable(false);
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
						// Back sends both a down and an up event; this body runs only on the up
						// event.
						if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_UP) {
							// Back closes the dialog and asks for the same storage permissions as
							// the positive button, so both ways out lead to the request with code
							// 1.
							dialog.cancel();
							ActivityCompat.requestPermissions(activity,
									PermissionUtils.STORAGE_PERMISSIONS, 1);
						}
						// Returning false leaves the key to the dialog's default handling.
						return false;
					}
				});
				builder.create().show();
			} else {
				// Reached when the first storage permission is granted but some other permission
				// in STORAGE_AND_ACCOUNT_PERMISSIONS is still missing.
				if (!PermissionUtils.isPermissionGranted(activity,
						PermissionUtils.PHONE_STATE_PERMISSIONS[0])) {
					if (PermissionUtils.shouldShowRationale(activity,
							PermissionUtils.PHONE_STATE_PERMISSIONS[0])) {
						ActivityCompat.requestPermissions(activity,
								PermissionUtils.PHONE_STATE_PERMISSIONS, 2);
						// initFileSystem is not called on this path.
						return;
					}
				}
				initFileSystem(activity);
			}
		} else {
			initFileSystem(activity);
		}
	}

	private Runnable createPackageScanTask(final Activity activity) {
		return new Runnable() {
			@Override
			public void run() {
				PackageManager packageManager = activity.getPackageManager();
				android.support.v4.util.ArrayMap permissionMap = PackageConfig.packageMap;
				Set sdkPermissions = PackageConfig.installedValues;
				// installedValues is emptied and refilled. For each entry whose key is an
				// installed package, the value that get maps it to is added.
				sdkPermissions.clear();
				for (int i = 0; i < permissionMap.size(); i++) {
					String packageName = (String) permissionMap.keyAt(i);
					if (PackageUtils2.isPackageInstalled(packageName,
							packageManager, 0)) {
						// installedValues is a Set, so two packages that map to the same value add
						// it once.
						sdkPermissions.add(permissionMap.get(packageName));
					}
				}
			}
		};
	}

	private void registerPush(final Context context) {
		// Without a network connection, registration is skipped for this call.
		if (HttpUtils.isNetworkConnected(context)) {
			PushMessageHandler.startRegistration(context);
		}
	}

	private Runnable createLoadTask(final Activity activity) {
		return new Runnable() {
			@Override
			public void run() {
				PurchaseManager.loadPrices(activity);
			}
		};
	}

	/**
	 * Called only when neither the storage dialog nor the phone-state request was shown.
	 */
	private static void initFileSystem(Activity activity) {
		UpdateHelper.checkUpdate(activity, false);
		UiEvents.controlAdMob(true, false);
	}

	private Runnable createSdCardTask(final Activity activity) {
		return new Runnable() {
			@Override
			public void run() {
				String sdcardUri = PreferenceUtils.getString3(
						activity, "extarnal_sdcard_Lollipop", null);
				// A null value under this key means no SD card uri has been saved, and that
				// triggers the storage access check.
				if (sdcardUri == null) {
					StorageAccessHelper.checkStoragePermission(activity);
				}
			}
		};
	}

	private Runnable createStatsTask(final Activity activity) {
		return new Runnable() {
			@Override
			public void run() {
				// Push registration, the launch counter and sync scheduling run in this order on
				// the same thread.
				registerPush(activity);
				
				recordLoadTime(activity);
				
				scheduleSync();
			}
		};
	}

	private Runnable createTrialTask(final Activity activity) {
		return new Runnable() {
			@Override
			public void run() {
				String latestPushCount = PreferenceUtils.getString3(activity,
						"latestPushShowTrialContent", null);
				// Only a value saved under latestPushShowTrialContent triggers the store prompt;
				// the page count defaults to 0.
				if (latestPushCount != null) {
					int trialPages = PreferenceUtils.getInt3(activity,
							"latestPushShowTrialPage", 0);
					DialogHelper.showStorePrompt(activity, latestPushCount, trialPages);
					// Both keys are then written with null and 0, the same defaults the reads
					// above use, so one saved value leads to one prompt.
					PreferenceUtils.putString3(activity,
							"latestPushShowTrialContent", null);
					PreferenceUtils.putInt3(activity,
							"latestPushShowTrialPage", 0);
				}
			}
		};
	}

	private void recordLoadTime(final Activity activity) {
		// The counter grows by one per call and is saved at once. The trial dialog appears only on
		// the call that makes it exactly 4, not before or after.
		int load_time = PreferenceUtils.getInt3(activity, "loadTime", 0);
		load_time++;
		PreferenceUtils.putInt3(activity, "loadTime", load_time);
		if (load_time == 4) {
			DialogHelper.showTrialExpired(activity);
		}
		long time_begin = PreferenceUtils.getLong2(activity, "TIME", 0L);
		long time_now = new Date().getTime();
		// Elapsed milliseconds are cut to whole seconds and compared with 2592000, which is 30
		// days. At 2592000999 ms the quotient is 2592000, which is not greater, so no dialog
		// shows. A TIME of 0 skips the check. Both checks can show the dialog in the same call.
		if ((time_now - time_begin)/1000 > 2592000 && time_begin != 0) {
			DialogHelper.showTrialExpired(activity);
		}
	}
	
	private Runnable createVersionCheckTask(final Activity activity) {
		return new Runnable() {
			@Override
			public void run() {
				String pre_version = PreferenceUtils.getString3(activity,
						"current_version", "");
				String cur_version = AppInfoUtils.getVersionName(activity);

				if (!TextUtils.isEmpty(cur_version)) {
					// The current version is saved before comparing, so the next launch compares
					// against this one even if parsing below fails.
					PreferenceUtils.putString3(activity, "current_version",
							cur_version);

					if (!ProFeatureManager.hasAnyFeature()) { 
						// The prompt is considered only when no pro feature is present and a
						// previous version was saved, so a first run never shows it.
						if (!TextUtils.isEmpty(pre_version)) {
							try {
								// Lowercasing and then removing every v turns "V2.1" into "2.1"
								// before splitting on dots.
								pre_version = pre_version.toLowerCase()
										.replace("v", "");
								cur_version = cur_version.toLowerCase()
										.replace("v", "");

								String[] pre_val = pre_version.split("\\.");
								String[] cur_val = cur_version.split("\\.");

								boolean need_show_upgrade = false;
								// Prompts when the first differing position of the current version
								// has the larger number, e.g. 1.2 → 1.3. If the current
								// version has more parts, e.g. 2.1 → 2.1.1, the missing parts of
								// pre_val count as 0. A non-numeric part is caught, and no prompt
								// is shown.
								for (int i = 0; i < cur_val.length; i++) {
									int pre_int = i < pre_val.length
											? Integer.parseInt(pre_val[i]) : 0;
									int cur_int = Integer.parseInt(cur_val[i]);
									if (cur_int > pre_int) {
										need_show_upgrade = true;
										break;
									} else if (cur_int < pre_int) {
										break;
									}
								}

								if (need_show_upgrade) {
									DialogHelper.showUpgradePrompt(activity);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
		};
	}

	public void startup(final Activity activity) {
		// The start time is recorded before the synchronous permission flow.
		StatsCollector.recordStartTime();

		showPrivacyIfNeeded(activity);

		// delaySubscription holds off the array for 2 seconds, and then each item is delayed 4
		// more, so the first task starts about 6 seconds after this call while startup itself
		// returns at once.
		Observable.from(
				new Runnable[] { 
						createSdCardTask(activity),
						createProcessTaskFor(activity),
						createPackageScanTask(activity),
						createLoadTask(activity),
						createDbTask(activity),
						createStatsTask(activity),
						createTrialTask(activity),
						createVersionCheckTask(activity) })
				.delay(4, TimeUnit.SECONDS)
				.delaySubscription(2, TimeUnit.SECONDS)
				.forEach(new Action1<Runnable>() {
					@Override
					public void call(Runnable t) {
						if (t != null) {
							t.run();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable t) {
						t.printStackTrace();
					}
				});

	}

}

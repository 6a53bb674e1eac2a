/*
 * Runs the app list's toolbar actions (uninstall, backup, quick send, details, share, like and
 * selection changes) against the provider's selected positions, logging most taps to statistics
 * first. On the plain app list, selected positions are list rows that sit two rows after the raw
 * app index unless ads are removed or isDisChannelGoapkandTstore holds, so each lookup subtracts
 * that offset first. Most actions finish by clearing the selection and refreshing the toolbar. The
 * like request runs on its own thread and records success in shared preferences.
 */
package obbetra.filexpert.toolbar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.SharedPreferences;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.GCloud.GCloud;
import obbetra.filexpert.dataprovider.app.AppDataProvider;
import obbetra.filexpert.dataprovider.search.AppSearchResultDataProvider;
import obbetra.filexpert.dialog.ShareCommentDlg;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.settings.SharedPrefUtils;
import obbetra.filexpert.socialshare.SocialShareConstant;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.AppOperator;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.DES;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.MenuIds;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;
import obbetra.filexpert.util.SysInfo;

public class AppToolbarClient extends AbstractLegacyToolbarClient {
	/**
	 * Holds the package most recently passed to openDetails.
	 */
	public static String uninstall_pkg = "";
	/**
	 * Typed reference to the same provider the base class stores, giving access to app-specific
	 * calls such as getAllApps and getRawData.
	 */
	private AppDataProvider mProvider;

	public AppToolbarClient(AppDataProvider provider) {
		super(provider);
		mProvider = provider;
	}

	@Override
	public int getSelectedToolbarId() {
		return R.menu.toolbar_app;
	}

	@Override
	public int getAllSelectedToolbarId() {
		return R.menu.toolbar_app;
	}

	@Override
	public void onItemClick(int id) {
		int curMode = mProvider.getHandleMode();
		FileLister lister = mProvider.getLister();
		// Row offset between list positions and raw app indexes: 2 under the ad conditions, 0
		// otherwise; search results never carry it.
		int num = (mProvider instanceof AppDataProvider)
				&& !FeApp.getSettings().isRemoveAd()
				&& !FeUpdater.isDisChannelGoapkandTstore() ? 2 : 0;
		if (mProvider instanceof AppSearchResultDataProvider) {
			num = 0;
		}
		// Evaluated before the switch, so every branch, cancel included, needs at least one
		// selected position; e.g. selected row 5 with offset 2 reads raw app 3.
		ApplicationInfo ai = mProvider.getRawData(getCurrentId() - num);
		switch (id) {
		case R.id.toolbar_app_uninstall:
			StatisticsHelper.recordActionIdClick(curMode, 25, 1);
			uninstall(lister);
			break;
		case R.id.toolbar_app_backup:
			StatisticsHelper.recordActionIdClick(curMode, 26, 1);
			showBackUpDialog();
			break;
		case R.id.toolbar_app_selectall:
			// Toggles the selection: if every item is already selected it clears them, otherwise
			// it selects all.
			if (mProvider.getMulResult().size() == mProvider.getDataCount())
				mProvider.deselectAll();
			else
				mProvider.selectAll();
			mProvider.getLister().refresh();
			break;
		case R.id.toolbar_app_quicksend:
			StatisticsHelper.recordActionIdClick(curMode, 22, 1);
			quickSend();
			break;
		case R.id.toolbar_app_detail:
			StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(), 7, 1);
			openDetails(lister, ai.packageName);
			mProvider.deselectAll();
			mProvider.mPageData.refreshToolbar();
			break;
		case R.id.toolbar_app_share:
			StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(), 15, 1);
			// Shares only the app at the first selected position, then clears the selection.
			sharePopup.popupMenu(ai, lister);
			mProvider.deselectAll();
			mProvider.mPageData.refreshToolbar();
			break;
		case R.id.toolbar_app_ilike:
			StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(), 28, 1);
			if (ai.packageName != null)
				ilike_app(lister, ai.packageName);
			break;
		case R.id.toolbar_app_cancel:
			mProvider.deselectAll();
			mProvider.getLister().refresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Offers cloud or local backup; the order of the data array must match the which values 0 and
	 * 1 in the listener.
	 */
	private void showBackUpDialog() {
		Context context = mProvider.getLister();
		String[] data = new String[] { context.getString(R.string.cloud_back_up), context.getString(R.string.local_back_up) };
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					cloudBackup();
					break;
				case 1:
					backup();
					break;
				default:
					break;
				}
			}
		};
		new AlertDialog.Builder(context).setTitle(R.string.backup)
				.setItems(data, listener).show();
	}

	/**
	 * Needs external storage for the exported APKs; without it a combined "no SD card, backup
	 * failed" toast is shown. Unlike backup, it leaves the selection in place.
	 */
	private void quickSend() {
		if (!FeUtil.isHasSDCard()) {
			String message = mProvider.getLister().getString(R.string.no_sdcard) + ", "
					+ mProvider.getLister().getString(R.string.backup_failed);
			FeUtil.showToast(mProvider.getLister(), message);
			return;
		}
		// Refreshes the cached app list so the selected indexes line up with the provider's
		// current data.
		apps = mProvider.getAllApps();
		AppOperator.backupAppAndQuicksend(mProvider.getMulResult(), apps,
				mProvider.getLister(), mProvider.mPageData);
	}

	private void cloudBackup() {
		if (!FeUtil.isHasSDCard()) {
			String message = mProvider.getLister().getString(R.string.no_sdcard) + ", "
					+ mProvider.getLister().getString(R.string.backup_failed);
			FeUtil.showToast(mProvider.getLister(), message);
			return;
		}
		apps = mProvider.getAllApps();
		Set<Integer> tempSet = mProvider.getMulResult();
		// The type tells getAllSelected how to turn list positions into app indexes, since search
		// results have no row offset.
		String type = "app";
		if (mProvider instanceof AppSearchResultDataProvider) {
			type = "searchapp";
		}
		ArrayList<Integer> workItems = AppOperator.getAllSelected(tempSet,
				type);
		// Copies the returned list into a fresh set for the cloud upload call.
		Set<Integer> indexs = new HashSet<Integer>();
		indexs.addAll(workItems);
		GCloud.cloudBackUpApk(apps, indexs, true, null);
		mProvider.deselectAll();
		mProvider.mPageData.refreshToolbar();
	}

	private void backup() {
		if (!FeUtil.isHasSDCard()) {
			String message = mProvider.getLister().getString(R.string.no_sdcard) + ", "
					+ mProvider.getLister().getString(R.string.backup_failed);
			FeUtil.showToast(mProvider.getLister(), message);
			return;
		}
		apps = mProvider.getAllApps();
		AppOperator.backupApp(mProvider.getMulResult(), apps,
				mProvider.getLister(), mProvider.mPageData);
		mProvider.deselectAll();
		mProvider.mPageData.refreshToolbar();
	}

	/**
	 * Checks the selection for system apps before uninstalling. With none, it uninstalls straight
	 * away, backing up first if auto-backup on uninstall is enabled. Otherwise it asks the user
	 * through a dialog.
	 */
	private void uninstall(final Context context) {
		boolean hasSystemApp = false;

		apps = mProvider.getAllApps();
		Set<Integer> set = mProvider.getMulResult();

		// Stops at the first selected app whose ApplicationInfo system flag (bit 1) is set.
		for (Integer index : set) {
			if (!(mProvider instanceof AppSearchResultDataProvider)
					&& !FeApp.getSettings().isRemoveAd()
					&& !FeUpdater.isDisChannelGoapkandTstore()) {
				// Adjusts only the loop variable, so the provider's set keeps list positions.
				index -= 2;
			}
			if ((apps.get(index).flags & 1) != 0) {
				hasSystemApp = true;
				break;
			}
		}
		if (!hasSystemApp) {
			if (FeApp.getSettings().isAutoAppBackupEnabled_uninstall()) {
				AppOperator.backupUninstallApp(set, apps,
						mProvider.getLister(), mProvider.mPageData);
			} else {
				AppOperator.uninstallApp(set, apps, mProvider.getLister(),
						mProvider.mPageData);
			}
			mProvider.deselectAll();
			mProvider.mPageData.refreshToolbar();
			return;
		}
		AlertDialog.Builder infoSystem = new AlertDialog.Builder(context);
		// When this feature is unavailable, system app positions are dropped from the selection,
		// so the Okay handler only handles the non-system entries.
		if (FeFunctionSwitch.checkFunctionAvailable(mProvider.getLister(), 1) == false) {
			List<Integer> localApps = new ArrayList<Integer>();
			for (Integer index : set) {
				// Keeps the unshifted list position, because that is what must be removed from the
				// selection set.
				Integer pos = index;
				// Same list offset as in the system app check above
				if (!(mProvider instanceof AppSearchResultDataProvider)
						&& !FeApp.getSettings().isRemoveAd()
						&& !FeUpdater.isDisChannelGoapkandTstore()) {
					index -= 2;
				}
				if ((apps.get(index).flags & 1) != 0) {
					localApps.add(pos);
				}
			}
			set.removeAll(localApps);
			infoSystem.setTitle(R.string.tip);
			infoSystem.setMessage(R.string.fe_uninstall_tip);
			// The neutral button clears the selection and opens the IAP web page in a new browser
			// page.
			infoSystem.setNeutralButton(R.string.donate_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mProvider.deselectAll();
							mProvider.mPageData.getFragment().pushPageData(new WebBrowserPageData(ServerAddress.getIapAddress(context)));
						}
					});
		} else {
			infoSystem.setTitle(R.string.tip);
			infoSystem.setMessage(R.string.tip_uninstall_system);
		}
		infoSystem.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mProvider.deselectAll();
						mProvider.mPageData.refreshToolbar();
					}
				});
		// Uses the possibly reduced set and the cached apps list as they are when the button is
		// pressed.
		infoSystem.setPositiveButton(R.string.Okay,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (FeApp.getSettings().isAutoAppBackupEnabled_uninstall()) {
							AppOperator.backupUninstallApp(set, apps,
									mProvider.getLister(), mProvider.mPageData);
						} else {
							AppOperator.uninstallApp(set, apps,
									mProvider.getLister(), mProvider.mPageData);
						}
						mProvider.deselectAll();
						mProvider.mPageData.refreshToolbar();
					}
				}).create().show();
	}

	/**
	 * Opens the system app-details screen. Before SDK 9 it starts the Settings InstalledAppDetails
	 * activity explicitly, with an extra key that changes at SDK 8. From SDK 9 on it uses
	 * APPLICATION_DETAILS_SETTINGS with a package: URI. Both paths use request code 295.
	 */
	private void openDetails(Activity activity, String pname) {
		uninstall_pkg = pname;
		String pkg;
		if (SysInfo.getSDKVersion() < 8) {
			pkg = "com.android.settings.ApplicationPkgName";
		} else {
			pkg = "pkg";
		}
		try {
			if (SysInfo.getSDKVersion() < 9) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings",
						"com.android.settings.InstalledAppDetails");
				intent.putExtra(pkg, pname);
				activity.startActivityForResult(intent, 295);
			} else {
				Intent intent = new Intent(
						"android.settings.APPLICATION_DETAILS_SETTINGS", Uri
								.fromParts("package", pname, null));
				activity.startActivityForResult(intent, 295);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Cached app list, reloaded from the provider at the start of each action that resolves
	 * indexes.
	 */
	private List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();

	/**
	 * Share-target chooser for one app: popupMenu lists the labels for SocialShareConstant.IDS,
	 * and a tap builds an instance that maps the tapped index back to its share id.
	 */
	public static class sharePopup {

		private static int[] IDS = SocialShareConstant.IDS;
		private ApplicationInfo ai;

		public sharePopup(ApplicationInfo ai) {
			this.ai = ai;
		}

		public static void popupMenu(final ApplicationInfo ai,
				final Context context) {

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new sharePopup(ai).onMenuClick(context,
							ArrayToArrayList.toList(IDS), which);
				}
			};
			new AlertDialog.Builder(context).setTitle(R.string.share_to)
					.setItems(MenuIds.toList(context, IDS), listener).show();
		}

		public void onMenuClick(final Context context,
				ArrayList<Integer> IDS_List, int index) {

			// Only a FileLister host opens the comment dialog; any other context makes the tap a
			// no-op.
			if (context instanceof FileLister) {
				FileLister lister = (FileLister) context;
				String marketUrl = "https://market.android.com/details?id=";
				String fileLink = marketUrl + ai.packageName;
				// The app label, wrapped in '#', is passed with a store link built from the
				// package name.
				String name = "#" + lister.getPackageManager().getApplicationLabel(ai).toString() + "#";
				new ShareCommentDlg(lister, name, fileLink, IDS_List.get(index), 1);
			}
		}
	};

	/**
	 * Sends a one-time "like" for a package on a background thread. The "ilike_app" preferences
	 * file stores one value per package: the default "Ilike" means not yet sent, and
	 * "success_send" blocks repeats. Results are reported with showToastSafeWay, which is called
	 * from this worker thread.
	 */
	void ilike_app(final Activity context, final String appName) {
		new Thread() {
			public void run() {
				super.run();
				SharedPreferences sharedPreferences = context
						.getSharedPreferences("ilike_app",
								Context.MODE_PRIVATE);
				if (SharedPrefUtils.getString(sharedPreferences, appName,
						"Ilike").equals("Ilike")) {
					try {
						// The request's Code field is the DES-encrypted device id; the plain
						// device id is also sent inside Data as Name.
						DES mydes = new DES();
						String mDeviceId = FeUtil.getUniqueDeviceId(context);
						String mDesCode = mydes.encrypt(mDeviceId);
						JSONObject json = new JSONObject();
						json.put("Package", appName);
						json.put("Name", mDeviceId);
						json.put("Language", context.getString(R.string.language));
						json.put("Version", FeUtil.getVersionCodeStr(context));
						JSONObject resJson = new JSONObject();
						resJson.put("Type", "AppLike");
						resJson.put("Code", mDesCode);
						resJson.put("PID", "YOUR_PRODUCT_ID");
						resJson.put("Data", json);
						JSONObject apps = NetworkUtil.sendJsonAndGetResultJson(
								resJson, ServerAddress.getServiceAddress(context));
						// A null reply shows no toast at all; only a reply with Status "success"
						// marks the package as sent.
						if (apps != null) {
							if (apps.getString("Status").equals("success")) {
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								editor.putString(appName, "success_send");
								editor.commit();
								FeUtil.showToastSafeWay(R.string.send_like_info);
							} else {
								FeUtil.showToastSafeWay(R.string.not_send_like_info);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Reached when this package's like was already sent successfully.
					FeUtil.showToastSafeWay(R.string.send_like_info_fail);
				}
			}
		}.start();
	}
}

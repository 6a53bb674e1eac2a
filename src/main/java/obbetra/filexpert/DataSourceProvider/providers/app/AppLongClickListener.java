/*
 * Shows the long-press menu for an app entry and runs the chosen action: details, uninstall with
 * optional backup first, backup, NFC send, store page, share or like. showMenu builds a popup from
 * MENU_IDS or MENU_IDS_NO_NFC depending on NFC support. It registers a listener that stores the
 * item position, converted to an index for whichever provider is current. onClick then reads the
 * ApplicationInfo and the full list from that provider, so the current provider must be the same
 * at click time as when the menu opened. sharePopup is a second popup listener for picking a share
 * target.
 */
package obbetra.filexpert.DataSourceProvider.providers.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import obbetra.filexpert.Batch.AppBatch;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.NewApp.NewAppManager;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchAppResultDataProvider;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.PopupMenu.FePopuMenuListener;
import obbetra.filexpert.PopupMenu.FePopupMenu;
import obbetra.filexpert.ProgressDlg.FeProgressDialog;
import obbetra.filexpert.R;
import obbetra.filexpert.ShareCommentDlg;
import obbetra.filexpert.SocialShare.SocialShareConstant;
import obbetra.filexpert.TapProcessActivity;
import obbetra.filexpert.util.DES;
import obbetra.filexpert.utils.PhoneDevices;

public class AppLongClickListener implements FePopuMenuListener {
	/**
	 * The string resource ids serve both as menu labels and as the menu ids that onClick switches
	 * on.
	 */
	public static int[] MENU_IDS = new int[] {
		R.string.uninstall,
	    R.string.backup,
		R.string.open_in_market,
		R.string.detail,
		R.string.nfc_tapping,
		R.string.share,
		R.string.ilike};

	public static int[] MENU_IDS_NO_NFC = new int[] {
		R.string.uninstall,
		R.string.backup,	
		R.string.open_in_market, 
	    R.string.detail,
	    R.string.share,
	    R.string.ilike};
	
	/**
	 * Set by openDetails to the package whose settings page was last opened; being static, it is
	 * shared across listener instances.
	 */
	public static String uninstall_pkg = "";
	
	/**
	 * In the search-result provider every position is an app, so any position opens the menu
	 * there.
	 */
	public static void showMenu(Context context,int position) {
		// The fixed entries at the top of the app list get no menu
		if (FileLister.getCurrentProvider() instanceof SearchAppResultDataProvider || position >= 3) {
			FePopupMenu dlg;
			if (PhoneDevices.isSupportNFC(context)) {
				dlg = new FePopupMenu(MENU_IDS, context.getString(R.string.package_oper), context);
			} else {
				dlg = new FePopupMenu(MENU_IDS_NO_NFC, context.getString(R.string.package_oper), context);
			}
			dlg.registerOnClickListener(new AppLongClickListener(position));
			dlg.popup();
		}
	}
	
	private int mPosition;

	/**
	 * Plain app-list positions drop the three fixed entries, so position 5 becomes index 2. Search
	 * positions are already indices. Under any other provider, mPosition stays 0.
	 */
	public AppLongClickListener(int pos) {
		if(FileLister.getCurrentProvider() instanceof AppDataProvider) {
			mPosition = pos - AppDataProvider.NumOfFixedItem; 
		}else if (FileLister.getCurrentProvider() instanceof SearchAppResultDataProvider) {
			mPosition = pos; 
		}
		
	}

	@Override
	public void onClick(int menuId, Context c) {
		FileLister lister = (FileLister) c;
		FeDataProvider dataSource = FileLister.getCurrentProvider();
		ApplicationInfo ai = null;
		List<ApplicationInfo> info = new ArrayList<ApplicationInfo>();
		// ai is set only for these two providers, and most cases below read ai without a null
		// check.
		if(dataSource instanceof AppDataProvider) {
			AppDataProvider dataProvider = (AppDataProvider) dataSource; 
			ai = dataProvider.getRawData(mPosition);
			info = dataProvider.getRawData();
		}else if(dataSource instanceof SearchAppResultDataProvider){
			SearchAppResultDataProvider dataProvider = (SearchAppResultDataProvider) dataSource;
			ai = dataProvider.getRawData(mPosition);
			info = dataProvider.getRawData();
		}
		
		
		switch (menuId) {
		case R.string.detail:
			openDetails(lister, ai.packageName);
			break;

		case R.string.uninstall:
			// Any previous batch worker is dropped before a new one is made.
			if (lister.mAppBatchWorker != null) {
				lister.mAppBatchWorker = null;
			}

			// Back up the app first when automatic backup before uninstall is enabled
			if (FileLister.getInstance().mSettings.isAutoAppBackupEnabled_uninstall()) {
				// The batch works on indices into info, so mPosition must index the same list that
				// ai came from.
				ArrayList<Integer> l = new ArrayList<Integer>();
				l.add(mPosition);
				
				lister.mAppBatchWorker = new AppBatch(info,
						lister);
				lister.mAppBatchWorker.setMode(0);
				lister.mAppBatchWorker.setWorkItems(l);
				lister.mBatchMode = 5;
				FeProgressDialog dlg = new FeProgressDialog(lister,
						lister.mAppBatchWorker);
				dlg.start();
			}
			
			// uninstallApp is called as soon as dlg.start() returns, whether or not a backup was
			// started.
			FePackage.uninstallApp(lister, ai,true);
			break;
			
		case R.string.nfc_tapping:
			Intent taskItem = new Intent();
			// The APK path from sourceDir becomes the intent data, and the sendapps extra is set
			// for TapProcessActivity.
			taskItem.setData(Uri.parse(ai.sourceDir));
			taskItem.setClass(lister,TapProcessActivity.class);
			taskItem.putExtra("sendapps", true);
			lister.startActivity(taskItem);
			break;
		case R.string.open_in_market:
			try {
				// Errors from building or launching the store intent are swallowed, and a null
				// intent opens nothing.
				Intent intent = FePackage.openAppWithMarketIntent(ai);
				if (intent != null)
					lister.startActivity(intent);
			} catch (Exception e) {
			}
			break;

		case R.string.backup:
			// Without an SD card, a toast reports that the backup failed and no batch is created.
			if (!FeUtil.isHasSDCard()) {
				FeUtil.showToast(lister, lister.getString(R.string.no_sdcard) + ", " + lister.getString(R.string.backup_failed));
				return;
			}
			if (lister.mAppBatchWorker != null) {
				lister.mAppBatchWorker = null;
			}

			ArrayList<Integer> l = new ArrayList<Integer>();
			l.add(mPosition);
			lister.mAppBatchWorker = new AppBatch(info,
					lister);
			lister.mAppBatchWorker.setMode(0);
			lister.mAppBatchWorker.setWorkItems(l);
			// Batch mode 5 and worker mode 0 are the same values used for backup before uninstall.
			lister.mBatchMode = 5;
			FeProgressDialog dlg = new FeProgressDialog(lister,
					lister.mAppBatchWorker);
			dlg.start();
			break;
		case R.string.share:
			sharePopup.popupMenu(ai, c);
			break;
		case R.string.ilike:
			if(ai.packageName != null){
				ilike_app(c,ai.packageName);
			}
			break;	
		default:
			break;
		}

	}

	void openDetails(Activity activity, String dp) {
		uninstall_pkg = dp;
		// Before API 8 the settings screen reads a different extra key. Before API 9 there is no
		// APPLICATION_DETAILS_SETTINGS action, so the InstalledAppDetails component is named
		// explicitly.
		final String pkg = android.os.Build.VERSION.SDK_INT < 8 ? "com.android.settings.ApplicationPkgName"
				: "pkg";
		try {
			if (android.os.Build.VERSION.SDK_INT < 9) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setClassName("com.android.settings",
						"com.android.settings.InstalledAppDetails");
				intent.putExtra(pkg, dp);
				// Both branches use request code 295, and any failure to start the activity is
				// ignored.
				activity.startActivityForResult(intent, 295);
			} else {
				final String SCHEME = "package";
				Intent appDetailIntent = new Intent(
						"android.settings.APPLICATION_DETAILS_SETTINGS", Uri
								.fromParts(SCHEME, dp, null));
				activity.startActivityForResult(appDetailIntent, 295);
			}
		} catch (Exception e) {
		}
	}
	
	// Sends a "like" for the package once; a successful send is remembered in the preferences
	void ilike_app(final Context context,final String appName){
		// Runs on its own thread because it makes a network round trip; results are reported
		// through showToastSafeWay.
		new Thread(){
			public void run() {
				super.run();
				SharedPreferences sharedPreferences = context.getSharedPreferences("ilike_app", 0); 
				// The default "Ilike" means no successful send is stored for this package. After a
				// success the value becomes success_send, and later calls only show the
				// already-sent toast.
				String isSend = sharedPreferences.getString(appName, "Ilike");
				if(isSend.equals("Ilike")){
					try {
						DES mydes = new DES("DES_KEY_PLACEHOLDER");
						String mDeviceId = FeUtil.getUniqueDeviceId(context);
						// The request carries a Code field with the encrypted device id, and a
						// Data object with the package, device id, language and this app's version
						// code.
						String mDesCode =  mydes.encrypt(mDeviceId);
						JSONObject json = new JSONObject();
						json.put("Package", appName);	
						json.put("Name", mDeviceId);
						json.put("Language", context.getString(R.string.language));
						json.put("Version", String.valueOf(FePackage.getVersionCode("obbetra.filexpert", context.getPackageManager())));
						JSONObject resJson = new JSONObject();
						resJson.put("Type", "AppLike");
						resJson.put("Code", mDesCode);
						resJson.put("Data", json);
						JSONObject apps = NewAppManager.sendJsonAndGetResultJson(resJson);
						// A null reply shows no toast. Only Status "success" is remembered; any
						// other status shows the not-sent toast and allows a retry.
						if (apps != null) {
							if(apps.getString("Status").equals("success")){
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString(appName, "success_send");
								editor.commit();
								FeUtil.showToastSafeWay(R.string.send_like_info);
							}else {
								FeUtil.showToastSafeWay(R.string.not_send_like_info);
							}
						}
					}  catch (Exception e1) {
						e1.printStackTrace();
					}
				}else {
					FeUtil.showToastSafeWay(R.string.send_like_info_fail);
				}
			}
		}.start();
	}
	
	/**
	 * Holds the ApplicationInfo captured when the popup opens, so the later share click uses that
	 * app.
	 */
	private static class sharePopup implements FePopuMenuListener {

		private static int[] IDS = SocialShareConstant.IDS;
		
		private ApplicationInfo ai;

		public sharePopup(ApplicationInfo ai) {
			this.ai=ai;
		}

		public static void popupMenu(ApplicationInfo ai,Context context) {
			FePopupMenu dlg = new FePopupMenu(IDS, context
					.getString(R.string.share_to), context);
			dlg.registerOnClickListener(new sharePopup(ai));
			dlg.popup();
		}

		@Override
		public void onClick(int menuId, Context c) {
			if (c instanceof FileLister) {
				FileLister lister = (FileLister) c;
				// Builds a store link from the package name and a #label# tag. Both go, with the
				// chosen share target id, to ShareCommentDlg.
				String marketUrl = "https://market.android.com/details?id=";
				String fileLink = marketUrl + ai.packageName;
				String name = "#"+lister.getPackageManager().getApplicationLabel(ai).toString()+"#";
				new ShareCommentDlg(lister, name, fileLink,menuId, 1);
			}
		}

	}
}

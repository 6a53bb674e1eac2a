/*
 * Shows the long-press package menu for an app row and carries out the chosen action. showMenu
 * ignores presses on the fixed recommendation rows, picks the item set with or without NFC, and
 * registers a new listener that stores the position as an index into the current provider's app
 * list. onClick resolves that index against AppDataProvider or AppSearchResultDataProvider. It
 * then uninstalls (with an optional backup first), backs up, opens the market or settings detail
 * page, sends the package by tapping, shares, or posts a like to a server on a background thread.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.app;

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

import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.ShareCommentDlg;
import obbetra.filexpert.TapProcessActivity;
import obbetra.filexpert.batch.AppBatch;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp.NewAppManager;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search.AppSearchResultDataProvider;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.progressdlg.FeProgressDialog;
import obbetra.filexpert.socialshare.SocialShareConstant;
import obbetra.filexpert.util.DES;
import obbetra.filexpert.util.PhoneDevices;

public class AppLongClickListener implements FePopuMenuListener {

	private LegacyPageData mPageData;
	private int mPosition;
	
	/**
	 * String resource ids that are both the menu labels and the ids passed back to onClick; this
	 * order is the order shown.
	 */
	public static int[] MENU_IDS = new int[] { R.string.uninstall,
			R.string.backup, 
			R.string.open_in_market, R.string.detail,
			R.string.nfc_tapping,
			R.string.share,
			R.string.ilike };

	public static int[] MENU_IDS_NO_NFC = new int[] { R.string.uninstall,
		R.string.backup, 
		R.string.open_in_market, R.string.detail,
		R.string.share,
		R.string.ilike };
	
	public static void showMenu(Context context, LegacyPageData pageData, int position) {
		
		// Returns only when the fixed rows are present, the current provider is not a search
		// result list, and the press lands on one of those rows.
		if( !FeUpdater.isDisChannelMarket() && 
				!(pageData.getCurrentProvider() instanceof AppSearchResultDataProvider) && (position < AppDataProvider.NumOfFixedItem) ){
			return;
		}
		
		FePopupMenu dlg = null;
		if(PhoneDevices.isSupportNFC(context)){
			dlg = new FePopupMenu(context,MENU_IDS,context.getString(R.string.package_oper));
		}else{
			dlg = new FePopupMenu(context,MENU_IDS_NO_NFC,context.getString(R.string.package_oper));
		}
		
		dlg.registerOnClickListener(new AppLongClickListener(pageData, position));
		dlg.popupShow();
	}

	public AppLongClickListener(LegacyPageData pageData, int position) {
		
		// Search results have no fixed rows, so their position is used unchanged; for any other
		// provider, mPosition stays 0.
		if( pageData.getCurrentProvider() instanceof AppDataProvider ){
			if( !FeUpdater.isDisChannelMarket() ){
				mPosition = position - AppDataProvider.NumOfFixedItem;
			}else{
				mPosition = position;
			}
		}else if( pageData.getCurrentProvider() instanceof AppSearchResultDataProvider ){
			mPosition = position;
		}
		
		mPageData = pageData;
	}

	@Override
	public void onClick(int id, Context context) {

		FileLister lister = (FileLister) context;

		// The provider is read at click time, so the stored index is resolved against whichever
		// list is current then.
		FeDataProvider dataProvider = mPageData.getCurrentProvider();
		ApplicationInfo ai = null;
		List<ApplicationInfo> info = new ArrayList<ApplicationInfo>();
		
		if(dataProvider instanceof AppDataProvider){
			AppDataProvider appDataProvider = (AppDataProvider) dataProvider;
			ai = appDataProvider.getRawData(mPosition);
			info = appDataProvider.getRawData();
		}else if(dataProvider instanceof AppSearchResultDataProvider){
			AppSearchResultDataProvider appDataProvider = ( AppSearchResultDataProvider ) dataProvider;
			ai = appDataProvider.getRawData(mPosition);
			info = appDataProvider.getRawData();
		}
		
		switch (id) {

		case R.string.uninstall:
			// Any previous batch worker reference is dropped before a new one is built.
			if (lister.mAppBatchWorker != null) {
				lister.mAppBatchWorker = null;
			}
			// When auto-backup on uninstall is enabled, a one-item batch with the same mode and
			// work list as the backup case starts before the uninstall request.
			if (FeApp.getSettings().isAutoAppBackupEnabled_uninstall()) {
				List<Integer> l = new ArrayList<Integer>();
				// The work item is an index into info, so mPosition must index the same list that
				// is passed to AppBatch.
				l.add(mPosition);
				lister.mAppBatchWorker = new AppBatch(info, lister, mPageData);
				lister.mAppBatchWorker.setMode(0);
				lister.mAppBatchWorker.setWorkItems(l);
				FeProgressDialog dlg = new FeProgressDialog(lister,
						lister.mAppBatchWorker);
				dlg.start();
			}
			FePackage.uninstallApp(lister, ai, true);
			break;

		case R.string.backup:
			// Without an SD card, a failure toast is shown and no batch is created.
			if (!FeUtil.isHasSDCard()) {
				FeUtil.showToast(lister,lister.getString(R.string.no_sdcard)+", "+lister.getString(R.string.backup_failed));
				return;
			}
			if (lister.mAppBatchWorker != null) {
				lister.mAppBatchWorker = null;
			}
			List<Integer> l = new ArrayList<Integer>();
			l.add(mPosition);
			lister.mAppBatchWorker = new AppBatch(info, lister, mPageData);
			lister.mAppBatchWorker.setMode(0);
			lister.mAppBatchWorker.setWorkItems(l);
			FeProgressDialog dlg = new FeProgressDialog(lister,
					lister.mAppBatchWorker);
			dlg.start();
			break;

		case R.string.open_in_market:
			try {
				// A null intent is skipped, and any exception from starting the activity is
				// swallowed.
				Intent intent = FePackage.openAppWithMarketIntent(ai);
				if (intent != null) {
					lister.startActivity(intent);
				}
			} catch (Exception e) {
			}
			break;

		case R.string.detail:
			openDetails(lister, ai.packageName);
			break;
			
		case R.string.nfc_tapping:
			Intent intent = new Intent();
			// Passes the APK path as the intent data; the sendapps extra is set for
			// TapProcessActivity.
			intent.setData(Uri.parse(ai.sourceDir));
			intent.setClass(lister, TapProcessActivity.class);
			intent.putExtra("sendapps", true);
			lister.startActivity(intent);
			break;
			
		case R.string.ilike:
			if (ai.packageName != null) {
				ilike_app(context, ai.packageName);
			}
			break;

		case R.string.share:
			sharePopup.popupMenu(ai, context);
			break;
		}
	}

	void openDetails(Activity a, String pname) {
		// Records the package in the static field before the settings screen opens.
		uninstall_pkg = pname;

		String scheme = null;
		// Below API 8 the package name goes under a different extra key; below API 9 an explicit
		// settings component is used instead of the application-details action with a package URI.
		if (Build.VERSION.SDK_INT < 8)
			scheme = "com.android.settings.ApplicationPkgName";
		else
			scheme = "pkg";

		try {
			if (Build.VERSION.SDK_INT < 9) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings",
						"com.android.settings.InstalledAppDetails");
				intent.putExtra(scheme, pname);
				a.startActivityForResult(intent, 295);
			} else {

				Intent intent = new Intent(
						android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", pname, null));
				a.startActivityForResult(intent, 295);
			}
		} catch (Exception e) {
		}
	}
	public static String uninstall_pkg = "";

	void ilike_app(final Context context, final String appName) {
		// Runs off the UI thread because it makes a network request; results are reported through
		// showToastSafeWay.
		new Thread() {
			@Override
			public void run() {
				super.run();
				final SharedPreferences sharedPreferences = context
						.getSharedPreferences("ilike_app",
								Context.MODE_PRIVATE);
				// A missing entry defaults to "Ilike", so a like is sent only until a success is
				// stored; after that, each tap shows the send-failed toast instead.
				if (sharedPreferences.getString(appName, "Ilike").equals(
						"Ilike")) {
					try {
						DES mydes = new DES("DES_KEY_PLACEHOLDER");
						final String mDeviceId = FeUtil
								.getUniqueDeviceId(context);
						// The Code field carries the encrypted device id, while Name carries the
						// plain one.
						final String mDesCode = mydes.encrypt(mDeviceId);
						final JSONObject json = new JSONObject();
						json.put("Package", appName);

						json.put("Name", mDeviceId);
						json.put("Language",
								context.getString(R.string.language));
						// Version is this application's own version code, not that of the liked
						// app.
						json.put("Version", String
								.valueOf(FePackage.getVersionCode(
										"obbetra.filexpert",
										context.getPackageManager())));

						final JSONObject resJson = new JSONObject();
						resJson.put("Type", "AppLike");
						resJson.put("Code", mDesCode);
						resJson.put("Data", json);
						JSONObject apps = NewAppManager
								.sendJsonAndGetResultJson(resJson);
						// A null response ends the thread without any toast.
						if (apps == null) {
							return;
						}

						// A missing Status key makes getString throw, which the catch below
						// absorbs.
						if (apps.getString("Status").equals("success")) {
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							editor.putString(appName, "success_send");
							editor.commit();
							FeUtil.showToastSafeWay(R.string.send_like_info);
						} else {
							FeUtil.showToastSafeWay(R.string.not_send_like_info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					FeUtil.showToastSafeWay(R.string.send_like_info_fail);
				}
			}
		}.start();
	}
	/**
	 * Share popup bound to one ApplicationInfo; a click builds a store link from the package name
	 * and passes it, with the label wrapped in '#', to ShareCommentDlg along with the chosen share
	 * id.
	 */
	private static class sharePopup implements FePopuMenuListener{
		private ApplicationInfo ai;
		private static int[] IDS = SocialShareConstant.IDS;
		public sharePopup(ApplicationInfo ai){
			this.ai = ai;
		}
		public static void popupMenu(ApplicationInfo ai,Context context) {
			FePopupMenu dlg = new FePopupMenu(context,IDS,context.getString(R.string.share_to));
			dlg.registerOnClickListener(new sharePopup(ai));
			
			dlg.popupShow();
		}
		
		public void onClick(int id, Context context) {
			// Contexts other than FileLister are ignored, so nothing is shared.
			if (context instanceof FileLister) {
				FileLister lister = (FileLister) context;

				String marketUrl = "https://market.android.com/details?id=";
				String fileLink = marketUrl + ai.packageName;
				String name = "#"+ lister.getPackageManager().getApplicationLabel(ai).toString() + "#";
				new ShareCommentDlg( lister, name, fileLink, id, 1 );
			}	
		}
	}
}

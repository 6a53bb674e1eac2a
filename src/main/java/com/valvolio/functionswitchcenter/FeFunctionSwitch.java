/*
 * Keeps the app's licence state in static fields: which paid features are on, the user tier, extra
 * download threads, and a bestowed subscription with its end time. checkProkey clears that state,
 * checks the key through plugin 1 via hasProkey when that plugin is present, and hands the result
 * to checkAndReportProkey. parseAuth reads a server JSON response, stops early when the account or
 * device list does not match, and feeds the level to setUserRating and each function entry to
 * openFun. checkFunctionAvailable, the getLimit methods and the show methods answer gating
 * questions from these flags together with the cached purchase list from FeIAPUtil.
 * showGoPurchaseDialog picks the store SKU and dialog texts for one feature.
 */
package com.valvolio.functionswitchcenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.valvolio.inappbuilling.FeIAPUtil;
import com.valvolio.inappbuilling.FeIAPUtil.FE_JSON_KEY;
import com.valvolio.inappbuilling.PurchaseFactroy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.plugin.PluginDetector;
import obbetra.filexpert.plugin.PluginManager;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;

public class FeFunctionSwitch {

	/**
	 * Feature ids taken by checkFunctionAvailable and showGoPurchaseDialog; FEATUTRE_NONE (-1)
	 * matches no switch case, so only the prokey and paid-tier paths can grant it.
	 */
	public static final int FEATUTRE_SAFEBOX = 0;
	public static final int FEATUTRE_ROOT_FUNCS = 1;
	public static final int FEATUTRE_MEMORY_MGR = 3;
	public static final int FEATUTRE_RECYLE_BIN = 2;
	public static final int FEATUTRE_REMOVE_AD = 4;
	public static final int FEATUTRE_FILESHRREDER = 5;
	public static final int FEATUTRE_UNLIMITED_TAG = 6;
	public static final int FEATUTRE_NONE = -1;
	/**
	 * Lowest plugin 1 version for which hasProkey launches the verification activity; older
	 * versions get the update dialog instead.
	 */
	private static final int PROKEY_VERSION = 4;

	public static final String GOOGLE_SUBSCRIBEPROFESSIONAL_SKU = "google_subscribe_pro";

	public static final String AMAZON_SUBSCRIBEPROFESSIONAL_PARENT_SKU = "fe_amazon_sub_pro";
	public static final String AMAZON_SUBSCRIBEPROFESSIONAL_SKU = "fe_amazon_subscribe_pro";
	public static final String AMAZON_SUBSCRIBEPROFESSIONAL_Y_SKU = "fe_amazon_subscribe_pro_y";

	public static final String GOOGLE_HD_SUBSCRIBEPROFESSIONAL_SKU = "hd_google_subscribe_pro";

	public static final String AMAZON_HD_SUBSCRIBEPROFESSIONAL_PARENT_SKU = "hd_amazon_sub_pro";
	public static final String AMAZON_HD_SUBSCRIBEPROFESSIONAL_SKU = "hd_amazon_subscribe_pro";
	public static final String AMAZON_HD_SUBSCRIBEPROFESSIONAL_Y_SKU = "hd_amazon_subscribe_pro_y";

	public static final String GOOGLE_SUBSCRIBEULTIMATE_SKU = "google_subscribe_ultimate";

	public static final String AMAZON_SUBSCRIBEULTIMATE_PARENT_SKU = "fe_amazon_sub_unltimate";
	public static final String AMAZON_SUBSCRIBEULTIMATE_SKU = "fe_amazon_subscribe_ultimate";
	public static final String AMAZON_SUBSCRIBEULTIMATE_Y_SKU = "fe_amazon_subscribe_ultimate_y";

	public static final String GOOGLE_HD_SUBSCRIBEULTIMATE_SKU = "hd_google_subscribe_ultimate";

	public static final String AMAZON_HD_SUBSCRIBEULTIMATE_PARENT_SKU = "hd_amazon_sub_ultimate";
	public static final String AMAZON_HD_SUBSCRIBEULTIMATE_SKU = "hd_amazon_subscribe_ultimate";
	public static final String AMAZON_HD_SUBSCRIBEULTIMATE_Y_SKU = "hd_amazon_subscribe_ultimate_y";

	public static final String GOOGLE_SUBSCRIBEULTIMATE_Y_SKU = "google_subscribe_ultimate_y";
	public static final String GOOGLE_HD_SUBSCRIBEULTIMATE_Y_SKU = "hd_google_subscribe_ultimate_y";
	public static final String GOOGLE_SUBSCRIBEPROFESSIONAL_Y_SKU = "google_subscribe_pro_y";
	public static final String GOOGLE_HD_SUBSCRIBEPROFESSIONAL_Y_SKU = "hd_google_subscribe_pro_y";

	/**
	 * Per-feature store product ids; showGoPurchaseDialog picks the Google or Amazon one and swaps
	 * in the hd_ variant when FeUpdater.isHD() is true.
	 */
	public static final String Google_ROOT_FUNCS_SKU = "google_rootexplore";
	public static final String Google_SAFEBOX_SKU = "google_safebox";
	public static final String Google_MEMORY_MGR_SKU = "google_memorymanager";
	public static final String Google_RECYLE_BIN_SKU = "google_recylebin";
	public final static String Google_REMOVE_AD_SKU = "google_removeads";
	public static final String GOOGLE_PROKEY_SKU = "google_prokey";
	public static final String GOOGLE_FILESHRREDER_SKU = "google_shredder";
	public static final String GOOGLE_PROKEY_DISCOUNT_SKU = "google_prokey_discount";
	public static final String GOOGLE_UNLIMITEDTAG_SKU = "google_unlimited_tag";
	public static final String GOOGLE_HD_UNLIMITEDTAG_SKU = "hd_google_unlimited_tag";

	public static final String Google_HD_ROOT_FUNCS_SKU = "hd_google_rootexplore";
	public static final String Google_HD_SAFEBOX_SKU = "hd_google_safebox";
	public static final String Google_HD_MEMORY_MGR_SKU = "hd_google_memorymanager";
	public static final String Google_HD_RECYLE_BIN_SKU = "hd_google_recylebin";
	public final static String Google_HD_REMOVE_AD_SKU = "hd_google_removeads";
	public static final String GOOGLE_HD_PROKEY_SKU = "hd_google_prokey";
	public static final String GOOGLE_HD_FILESHRREDER_SKU = "hd_google_shredder";
	public static final String GOOGLE_HD_PROKEY_DISCOUNT_SKU = "hd_google_prokey_discount";

	public static final String Amazon_ROOT_FUNCS_SKU = "fe_amazon_root";
	public static final String Amazon_SAFEBOX_SKU = "fe_amazon_safebox";
	public static final String Amazon_MEMORY_MGR_SKU = "fe_amazon_memory_manager";
	public static final String Amazon_RECYLE_BIN_SKU = "fe_amazon_recyle_bin";
	public final static String Amazon_REMOVE_AD_SKU = "fe_amazon_removeads";
	public static final String Amazon_PROKEY_SKU = "fe_amazon_prokey";
	public static final String Amazon_FILESHRREDER_SKU = "fe_amazon_shredder";
	public static final String Amazon_PROKEY_DISCOUNT_SKU = "fe_amazon_prokey_discount";
	public static final String Amazon_UNLIMITEDTAG_SKU = "fe_amazon_unlimited_tag";

	public static final String Amazon_HD_UNLIMITEDTAG_SKU = "hd_amazon_unlimited_tag";
	public static final String Amazon_HD_ROOT_FUNCS_SKU = "hd_amazon_root";
	public static final String Amazon_HD_SAFEBOX_SKU = "hd_amazon_safebox";
	public static final String Amazon_HD_MEMORY_MGR_SKU = "hd_amazon_memory_manager";
	public static final String Amazon_HD_RECYLE_BIN_SKU = "hd_amazon_recycle_bin";
	public final static String Amazon_HD_REMOVE_AD_SKU = "hd_amazon_removeads";
	public static final String Amazon_HD_PROKEY_SKU = "hd_amazon_prokey";
	public static final String Amazon_HD_FILESHRREDER_SKU = "hd_amazon_shredder";
	public static final String Amazon_HD_PROKEY_DISCOUNT_SKU = "hd_amazon_prokey_discount";

	public static final String Amazon_SUB_PROFESSIONAL_PARENT_SKU = "fe_a_advanced_account_sub";
	public static final String Amazon_SUB_PROFESSIONAL_M_SKU = "fe_a_advanced_account";
	public static final String Amazon_SUB_PROFESSIONAL_Y_SKU = "fe_a_advanced_account_y";
	public static final String Amazon_SUB_ULTIMATE_PARENT_SKU = "fe_amazon_ultimate_account_subscription";
	public static final String Amazon_SUB_ULTIMATE_M_SKU = "fe_a_ultimate_account";
	public static final String Amazon_SUB_ULTIMATE_Y_SKU = "fe_a_ultimate_account_y";

	public static final String Amazon_HD_SUB_PROFESSIONAL_PARENT_SKU = "hd_a_advanced_account_sub";
	public static final String Amazon_HD_SUB_PROFESSIONAL_M_SKU = "hd_a_advanced_account";
	public static final String Amazon_HD_SUB_PROFESSIONAL_Y_SKU = "hd_a_advanced_account_y";
	public static final String Amazon_HD_SUB_ULTIMATE_PARENT_SKU = "hd_amazon_ultimate_account_subscription";
	public static final String Amazon_HD_SUB_ULTIMATE_M_SKU = "hd_a_ultimate_account";
	public static final String Amazon_HD_SUB_ULTIMATE_Y_SKU = "hd_a_ultimate_account_y";

	public static final String GOOGLE_SUB_PROFESSIONAL_M_SKU = "google_advanced_account";
	public static final String GOOGLE_SUB_PROFESSIONAL_Y_SKU = "google_advanced_account_y";
	public static final String GOOGLE_SUB_ULTIMATE_M_SKU = "google_ultimate";
	public static final String GOOGLE_SUB_ULTIMATE_Y_SKU = "google_ultimate_y";

	public static final String GOOGLE_HD_SUB_PROFESSIONAL_M_SKU = "hd_google_advanced_account";
	public static final String GOOGLE_HD_SUB_PROFESSIONAL_Y_SKU = "hd_google_advanced_account_y";
	public static final String GOOGLE_HD_SUB_ULTIMATE_M_SKU = "hd_google_ultimate";
	public static final String GOOGLE_HD_SUB_ULTIMATE_Y_SKU = "hd_google_ultimate_y";

	/**
	 * Tier codes stored in userType by setUserRating; only TYPE_FREE_USER triggers the per-feature
	 * checks, and both paid tiers unlock every feature.
	 */
	public static final int TYPE_FREE_USER = 1;
	public static final int TYPE_PROFESSIONAL_USER = 2;
	public static final int TYPE_ULTIMATE_USER = 3;

	/**
	 * Set by parseAuth when the Subscribe type is "Bestow"; resetFunction clears neither this flag
	 * nor bestowSubscriptionEndTime, so they survive a new checkProkey.
	 */
	public static boolean isBestowSubscription = false;
	private static long bestowSubscriptionEndTime = 0;

	/**
	 * Holds 0 until resetFunction or setUserRating runs; 0 equals no TYPE_ constant, so every ==
	 * TYPE_FREE_USER test is false before then.
	 */
	private static int userType;

	/**
	 * Per-feature flags written by openFun from the server's "on" status and read by
	 * checkFunctionAvailable and getBuyNum.
	 */
	private static boolean isSafeEnable = false;
	private static boolean isRootEnable = false;
	private static boolean isMemoryMrgEnable = false;
	private static boolean isRecylebinEnable = false;
	private static boolean isRemoveAdEnable = false;
	private static boolean isFileShrrederEnable = false;
	private static boolean isUnlimitedTag = false;
	private static boolean isProkey = false;

	/**
	 * Extra download threads granted by the server, added on top of the tier base in
	 * getLimitThreadNums; isTagForProkey lifts a free user's tag limit to at least 20.
	 */
	private static int tempDownThreadNums = 0;
	private static boolean isTagForProkey = false;

	/**
	 * Puts every feature flag off, the tier to free and extra threads to 0, so a new check starts
	 * from nothing; userPurchaseInfo and the bestow fields stay as they were.
	 */
	public static void resetFunction() {
		isSafeEnable = false;
		isRootEnable = false;
		isMemoryMrgEnable = false;
		isRecylebinEnable = false;
		isRemoveAdEnable = false;
		isFileShrrederEnable = false;
		isUnlimitedTag = false;
		isTagForProkey = false;
		isProkey = false;
		userType = TYPE_FREE_USER;
		tempDownThreadNums = 0;
	}

	/**
	 * Values written back into settings when setUserRating ends a paid tier; the thread default is
	 * also the free tier's base in getLimitThreadNums.
	 */
	public static final int DOWNLOAD_THREAD_DEFULT_NUMS = 2;
	public static final int DOWNLOAD_TASK_DEFULT_NUMS = 3;

	/**
	 * Parsed from the server's Level text with valueOf after upper-casing, so an unknown or empty
	 * level throws IllegalArgumentException rather than mapping to FREE.
	 */
	public enum FE_USER_LEVEL {
		FREE, PROFESSIONAL, ULTIMATE;
	}

	/**
	 * Function names as the server and the purchase cache send them; comparisons use the
	 * lower-cased constant, e.g. "memorymanager".
	 */
	public enum FE_FUNCTION_NAME {
		ROOT, SAFEBOX, MEMORYMANAGER, RECYLEBIN, DOWNLOADTHREAD, REMOVEAD, 
		FILESHREDER, UNLIMITEDTAG, TAGFORPROKEY, PROKEY;
	}
	
	/**
	 * Rebuilt on each getBuyNum call as a comma-separated list of localized feature names.
	 */
	public static StringBuilder userPurchaseInfo = null;

	/**
	 * Clears all state first, so any flags from an earlier check are gone before the key and auth
	 * file are evaluated again.
	 */
	public static void checkProkey(final Activity act) {
		resetFunction();
		hasGoogleCount(act);
		boolean hasProkey = false;
		if (PluginManager.hasPlugin(1)) {
			hasProkey = hasProkey(act);
		}

		checkAndReportProkey(act, hasProkey);
	}

	/**
	 * Returns the names of accounts of type "com.google", an empty list when there are none, and
	 * null only when AccountManager.get yields null.
	 */
	public static List<String> getgoogleCount(Context context) {
		List<String> mGmailList = new ArrayList<String>();
		AccountManager mAccountManager = AccountManager.get(context);
		if (mAccountManager == null) {
			return null;
		}
		Account[] accounts = mAccountManager.getAccountsByType("com.google");
		if (accounts != null && accounts.length > 0) {
			for (int i = 0; i < accounts.length; i++) {
				mGmailList.add(accounts[i].name);
			}
		}
		return mGmailList;
	}

	/**
	 * True when at least one Google account name was found; a null list counts as none.
	 */
	private static boolean hasGoogleCount(Context context) {
		List<String> mGmailList = getgoogleCount(context);
		if (mGmailList != null && mGmailList.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Starts the verification activity of the separate donate package with request code 320; its
	 * answer comes back through the activity's onActivityResult, not through this call.
	 */
	private static void runProkeyAndValidate(Activity act) {
		Intent intent = new Intent();
		intent.setClassName("com.valvolio.filexpert.donate", "com.valvolio.filexpert.donate.MainActivity");
		act.startActivityForResult(intent, 320);
	}

	/**
	 * Loads the cached purchases before anything else; the auth file is only parsed and the prokey
	 * result only reported when a user is signed in.
	 */
	public static void checkAndReportProkey(Activity act, boolean hasProkey) {
		FeIAPUtil.getPurchasedCacheData(act);

		if (FeLoginProcess.isUserSignIn(act)) {
			int fileVersion = FeIAPUtil.checkAndParseAuthFile(act, false);
			FeIAPUtil.reportPorkey(act, hasProkey, fileVersion);
		}
	}

	/**
	 * Returns the Version number from the response, or -1 when the text is null, is not JSON, or
	 * its account differs from the signed-in username. Example: username "abc" and Account "ABC"
	 * match, since both are lower-cased; "abd" returns -1 with no state changed.
	 */
	public static int parseAuth(Activity context, String respStr, boolean isShowDeviceLagDialog) {

		int verCode = -1;
		if (respStr == null) {
			return verCode;
		}
		JSONObject respJson = null;
		try {
			respJson = new JSONObject(respStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return verCode;
		}

		// Any exception while reading the stored username, e.g. null settings, also returns -1
		// before any flag is touched.
		String account = respJson.optString(FE_JSON_KEY.Account.toString());
		try {
			if (!FeApp.getSettings().getUsername().toLowerCase()
					.equals(account.toLowerCase())) {
				return verCode;
			}
		} catch (Exception e) {
			return verCode;
		}

		// The tier is set before the version and device checks, so an early return below still
		// leaves userType updated; a missing Level gives "", which makes valueOf throw out of this
		// method.
		String level = respJson.optString(FE_JSON_KEY.Level.toString());
		// optInt yields 0 when EndService is absent; only the value 1 demotes a paid tier in
		// setUserRating.
		Integer endService = respJson.optInt(FE_JSON_KEY.EndService.toString());
		setUserRating(level, endService);

		String version = respJson.optString(FE_JSON_KEY.Version.toString());
		// A non-numeric Version throws NumberFormatException, which is not caught here.
		if (!TextUtils.isEmpty(version)) {
			verCode = Integer.parseInt(version);
		}
		// The device limit applies only when the Device array is non-empty and this device's id is
		// non-empty. Example: Device ["a","b"] and id "c" leave overLimit true, so the function
		// list and subscription below are skipped; an empty id skips the check entirely.
		JSONArray deviceArray = respJson.optJSONArray(FE_JSON_KEY.Device
				.toString());
		if (deviceArray != null && deviceArray.length() > 0) {
			boolean overLimit = true;
			String thisId = FeUtil.getSendToServerDeviceId(context);
			if (!TextUtils.isEmpty(thisId)) {
				for (int index = 0; index < deviceArray.length(); index++) {
					String id = deviceArray.optString(index);
					if (!TextUtils.isEmpty(id) && id.equals(thisId)) {
						overLimit = false;
						break;
					}
				}
				if (overLimit) {
					// The dialog is shown only when the caller asks for it; the early return
					// happens either way.
					if (isShowDeviceLagDialog) {
						endSubsFunction();
					}
					return verCode;
				}
			}
		}

		// Each entry goes through openFun on its own; exceptions from unknown names are swallowed
		// so one bad entry does not stop the rest.
		JSONArray funArray = respJson.optJSONArray(FE_JSON_KEY.Fun.toString());
		if (funArray != null && funArray.length() > 0) {
			for (int i = 0; i < funArray.length(); i++) {
				String funName = funArray.optJSONObject(i).optString(
						FE_JSON_KEY.FunName.toString());
				String status = funArray.optJSONObject(i).optString(
						FE_JSON_KEY.Status.toString());
				int threadNum = funArray.optJSONObject(i).optInt(
						FE_JSON_KEY.Num.toString());
				try {
					openFun(funName, status, threadNum);
				} catch (Exception e) {
				}
			}
		}

		JSONObject jsonSubscribe = respJson
				.optJSONObject(FE_JSON_KEY.Subscribe.toString());
		// Only a "Bestow" type sets the fields; any other type leaves an earlier bestow flag and
		// end time as they were.
		if (jsonSubscribe != null) {
			String subStatus = jsonSubscribe.optString(FE_JSON_KEY.SubType
					.toString());
			if (subStatus.equals("Bestow")) {
				isBestowSubscription = true;
				bestowSubscriptionEndTime = jsonSubscribe
						.optLong(FE_JSON_KEY.EndTime.toString());
			}
		}

		return verCode;
	}
	
	/**
	 * Shows the device-limit dialog on the current FileLister page when one exists and is not
	 * finishing; it changes no flags, and dialog errors are ignored.
	 */
	public static void endSubsFunction() {
		if (FileLister.getInstance() != null
				&& !FileLister.getInstance().isFinishing()) {
			try {
				FeDialog.showEndSubs(FileLister.getInstance()
						.getCurrentPageData(), FileLister.getInstance(),
						R.string.tip, R.string.fe_bind_device_tip);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Status must be exactly "on" (case-sensitive) to enable; any other value, including "",
	 * disables. A name outside FE_FUNCTION_NAME makes valueOf throw IllegalArgumentException
	 * before the switch.
	 */
	public static void openFun(String funName, String status, int threadNum)
			throws Exception {

		switch (FE_FUNCTION_NAME.valueOf(funName.toUpperCase())) {
		case ROOT:
			if ("on".equals(status)) {
				isRootEnable = true;
			} else {
				isRootEnable = false;
			}
			break;
		case SAFEBOX:
			if ("on".equals(status)) {
				isSafeEnable = true;
			} else {
				isSafeEnable = false;
			}
			break;
		case MEMORYMANAGER:
			if ("on".equals(status)) {
				isMemoryMrgEnable = true;
			} else {
				isMemoryMrgEnable = false;
			}
			break;
		case RECYLEBIN:
			if ("on".equals(status)) {
				isRecylebinEnable = true;
			} else {
				isRecylebinEnable = false;
			}
			break;
		// Only a positive count replaces the previous value; 0 or a negative number leaves earlier
		// extra threads in place.
		case DOWNLOADTHREAD:
			if (threadNum > 0) {
				tempDownThreadNums = threadNum;
			}
			break;
		case REMOVEAD:
			if ("on".equals(status)) {
				isRemoveAdEnable = true;
			} else {
				isRemoveAdEnable = false;
			}
			break;
		case FILESHREDER:
			if ("on".equals(status)) {
				isFileShrrederEnable = true;
			} else {
				isFileShrrederEnable = false;
			}
			break;
		case UNLIMITEDTAG:
			if ("on".equals(status)) {
				isUnlimitedTag = true;
			} else {
				isUnlimitedTag = false;
			}
			break;
		case TAGFORPROKEY:
			if ("on".equals(status)) {
				isTagForProkey = true;
			} else {
				isTagForProkey = false;
			}
			break;
		case PROKEY:
			if ("on".equals(status)){
				isProkey = true;
			}else{
				isProkey = false;
			}
			break;
		default:
			setUserRating(funName);
		}
	}

	/**
	 * Passes -1 as the end flag, so this overload never demotes and never writes download
	 * defaults.
	 */
	public static void setUserRating(String level) {
		setUserRating(level, -1);
	}

	/**
	 * Example: level "ultimate" with endService 1 first sets ULTIMATE, then demotes to free and
	 * writes 3 tasks and 2 threads into settings; a "free" level with endService 1 leaves settings
	 * untouched.
	 */
	private static void setUserRating(String level, int endService) {
		switch (FE_USER_LEVEL.valueOf(level.toUpperCase())) {
		case PROFESSIONAL:
			userType = TYPE_PROFESSIONAL_USER;
			break;
		case ULTIMATE:
			userType = TYPE_ULTIMATE_USER;
			break;
		default:
			userType = TYPE_FREE_USER;
		}
		if (endService == 1) {
			if (userType != TYPE_FREE_USER) {
				userType = TYPE_FREE_USER;
				FeApp.getSettings().setDownloadTasksNums(
						DOWNLOAD_TASK_DEFULT_NUMS);
				FeApp.getSettings().setDownloadThreadsNums(
						DOWNLOAD_THREAD_DEFULT_NUMS);
			}
		}
	}

	public static int getUserRating() {
		return userType;
	}

	/**
	 * Falls back to a settings object built from the activity when the app-wide one is null.
	 * Amazon keys are marked checked and licensed and return true; Google keys need the Play Store
	 * package, a Google account and plugin version 4 or later, and otherwise return false.
	 */
	public static boolean hasProkey(final Activity act) {
		FileExpertSettings setting = FeApp.getSettings();
		if (setting == null) {
			setting = new FileExpertSettings(act);
		}
		PackageManager mgr = act.getPackageManager();
		boolean result = true;
		if (PluginManager.isPluginUseable(1)) {
			if (PluginManager.isAmazonProkey) {
				setting.setCheckProkeyStatus(true);
				setting.setProkeyLicenseStatus(true);
			} else {
				if (FePackage.isPackageInstalled("com.android.vending", mgr)
						&& hasGoogleCount(act)) {
					// Once a check has been cached, its stored licence status is returned without
					// any network or activity work.
					if (PluginManager.getPluginVersion(act, 1) >= PROKEY_VERSION) {
						if (setting.getCheckProkeyStatus()) {
							return setting.getProkeyLicenseStatus();
						}
						// The first Runnable launches verification only if the device is connected
						// when it runs; the second shows the network error toast.
						boolean isConnected = NetworkUtil
								.showNetworkWarningIfPossibile(
										act,
										act.getString(R.string.verified_plug),
										new Runnable() {
											@Override
											public void run() {
												if (NetworkUtil
														.isConnectedToNetwork(act)) {
													runProkeyAndValidate(act);
												}
											}
										}, new Runnable() {
											@Override
											public void run() {
												FeUtil.showToast(act,
														R.string.download_net_exception_tip);
											}
										});
						// The licence answer arrives later through the activity result, so this
						// call returns false even when verification was started.
						if (isConnected) {
							runProkeyAndValidate(act);
						} else {
							FeUtil
									.showToast(act,
											R.string.download_net_exception_tip);
						}
						result = false;
					} else {
						// The update dialog shows once: marking the check done with an unlicensed
						// status makes later calls skip both dialog and verification.
						if (!setting.getCheckProkeyStatus()) {
							PluginDetector.showPluginNeedUpdateDialog(act, 1);
							setting.setCheckProkeyStatus(true);
							setting.setProkeyLicenseStatus(false);
						}
						result = false;
					}
				} else {
					result = false;
				}
			}
		} else {
			// Same one-time pattern as the update dialog, for a plugin that PluginManager reports
			// as unusable.
			if (!setting.getCheckProkeyStatus()) {
				PluginDetector.showPluginIllegalDialog(act, 1);
				setting.setCheckProkeyStatus(true);
				setting.setProkeyLicenseStatus(false);
			}
			result = false;
		}
		return result;
	}

	/**
	 * Answers in order: a valid prokey plugin; then the cached purchase list; then, for a
	 * signed-in user, the server flags after re-parsing the auth file. A user who is not signed in
	 * and has no matching purchase gets false. hasProkey may show dialogs or start verification as
	 * a side effect.
	 */
	public static boolean checkFunctionAvailable(Activity activity, int feature) {
		if (PluginManager.hasPlugin(1) && hasProkey(activity)) {
			return true;
		} else {
			JSONArray array = FeIAPUtil.getPurchasedata();
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					String localName = null;
					if (array.optJSONObject(i) != null) {
						localName = array.optJSONObject(i).optString(
								FE_JSON_KEY.FunName.toString());
					} else {
						continue;
					}
					if (TextUtils.isEmpty(localName)) {
						continue;
					}

					// Stays "" for a feature id with no case, e.g. -1; since localName is
					// non-empty, that comparison can never match.
					String funName = "";
					if (feature == FEATUTRE_UNLIMITED_TAG) {
						funName = FE_FUNCTION_NAME.UNLIMITEDTAG.toString()
								.toLowerCase();
						if (localName.toLowerCase().equals(funName)) {
							return true;
						}
					}

					// Unlike the other checks this compare is case-sensitive: "prokey" grants
					// everything, "PROKEY" does not.
					if (localName.equals(FE_FUNCTION_NAME.PROKEY.toString()
							.toLowerCase())) {
						return true;
					}

					// For a paid tier the first non-empty cached entry of any name grants the
					// feature.
					if (userType == TYPE_FREE_USER) {
						switch (feature) {
						case FEATUTRE_SAFEBOX:
							funName = FE_FUNCTION_NAME.SAFEBOX.toString()
									.toLowerCase();
							break;
						case FEATUTRE_ROOT_FUNCS:
							funName = FE_FUNCTION_NAME.ROOT.toString()
									.toLowerCase();
							break;
						case FEATUTRE_RECYLE_BIN:
							funName = FE_FUNCTION_NAME.RECYLEBIN.toString()
									.toLowerCase();
							break;
						case FEATUTRE_MEMORY_MGR:
							funName = FE_FUNCTION_NAME.MEMORYMANAGER
									.toString().toLowerCase();
							break;
						case FEATUTRE_REMOVE_AD:
							funName = FE_FUNCTION_NAME.REMOVEAD.toString()
									.toLowerCase();
							break;
						case FEATUTRE_FILESHRREDER:
							funName = FE_FUNCTION_NAME.FILESHREDER.toString()
									.toLowerCase();
							break;
						case FEATUTRE_UNLIMITED_TAG:
							funName = FE_FUNCTION_NAME.UNLIMITEDTAG.toString()
									.toLowerCase();
							break;
						default:
							break;
						}
						if (localName.toLowerCase().equals(funName)) {
							return true;
						}
					} else {
						return true;
					}
				}
			}

			boolean result = false;
			if (FeLoginProcess.isUserSignIn(activity)) {
				boolean autoCheck = true;
				int fversion = FeIAPUtil.checkAndParseAuthFile(activity,
						autoCheck);
				// A version below 1, including the -1 for an unreadable or mismatched response,
				// denies the feature.
				if (fversion < 1) {
					return false;
				}

				// Unlimited tags depend on this flag alone, even for a paid tier or a prokey
				// holder.
				if (feature == FEATUTRE_UNLIMITED_TAG) {
					return isUnlimitedTag;
				}

				if (isProkey) {
					return true;
				}

				// Free users get only the flag of the asked feature; an unknown feature id keeps
				// result false.
				if (userType == TYPE_FREE_USER) {
					switch (feature) {
					case FEATUTRE_SAFEBOX:
						result = isSafeEnable;
						break;
					case FEATUTRE_ROOT_FUNCS:
						result = isRootEnable;
						break;
					case FEATUTRE_RECYLE_BIN:
						result = isRecylebinEnable;
						break;
					case FEATUTRE_MEMORY_MGR:
						result = isMemoryMrgEnable;
						break;
					case FEATUTRE_REMOVE_AD:
						result = isRemoveAdEnable;
						break;
					case FEATUTRE_FILESHRREDER:
						result = isFileShrrederEnable;
						break;
					case FEATUTRE_UNLIMITED_TAG:
						result = isUnlimitedTag;
						break;
					default:
						break;
					}
				} else {
					result = true;
				}
			}
			return result;
		}
	}

	/**
	 * Returns the tag limit, with -1 meaning unlimited. Example: a free user with a prokey gets
	 * 20, and 3 without; an unlimited-tag flag or purchase raises either to -1. Both
	 * checkFunctionAvailable calls can show dialogs or start verification.
	 */
	static public int getLimitTagNums(Activity context) {
		boolean hasProkey = checkFunctionAvailable(context, -1);
		if (isTagForProkey) {
			hasProkey = true;
		}
		int res = 3;
		if (userType == TYPE_PROFESSIONAL_USER) {
			res = -1;
		} else if (userType == TYPE_ULTIMATE_USER) {
			res = -1;
		} else {
			res = 3;
			if (hasProkey) {
				res = 20;
			}
			if (isUnlimitedTag) {
				res = -1;
			}
			if (checkFunctionAvailable(context, FEATUTRE_UNLIMITED_TAG)) {
				res = -1;
			}
		}
		return res;
	}

	/**
	 * Counts the distinct features the user owns, from either the cached purchase names or the
	 * server flags, and rebuilds userPurchaseInfo. Matching is by substring on a comma-joined
	 * string. Example: cache "root" and "removead" plus isSafeEnable give ",root,removead" and a
	 * count of 3. FileLister.getInstance() supplies the labels, so it must exist whenever any
	 * feature counts.
	 */
	static public int getBuyNum() {
		int count = 0;
		userPurchaseInfo = new StringBuilder();

		JSONArray array = FeIAPUtil.getPurchasedata();
		String butString = "";
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				String localName = null;
				if (array.optJSONObject(i) != null) {
					localName = array.optJSONObject(i).optString(
							FE_JSON_KEY.FunName.toString());
				} else {
					continue;
				}
				if (localName.length() > 0) {
					butString = butString + "," + localName.toLowerCase();
				}
			}
		}
		if (butString.contains(FE_FUNCTION_NAME.SAFEBOX.toString()
				.toLowerCase())
				|| isSafeEnable) {
			count++;
			userPurchaseInfo.append(
					FileLister.getInstance().getString(R.string.safe_box))
					.append(",");
		}
		if (butString.contains(FE_FUNCTION_NAME.ROOT.toString().toLowerCase())
				|| isRootEnable) {
			count++;
			userPurchaseInfo
					.append(
							FileLister.getInstance().getString(
									R.string.root_explorer_title)).append(",");
		}
		if (butString.contains(FE_FUNCTION_NAME.RECYLEBIN.toString()
				.toLowerCase())
				|| isRecylebinEnable) {
			count++;
			userPurchaseInfo.append(
					FileLister.getInstance().getString(R.string.recycleBin))
					.append(",");
		}
		if (butString.contains(FE_FUNCTION_NAME.MEMORYMANAGER.toString()
				.toLowerCase())
				|| isMemoryMrgEnable) {
			count++;
			userPurchaseInfo.append(
					FileLister.getInstance().getString(R.string.memorymanager))
					.append(",");
		}
		if (butString.contains(FE_FUNCTION_NAME.REMOVEAD.toString()
				.toLowerCase())
				|| isRemoveAdEnable) {
			count++;
			userPurchaseInfo.append(
					FileLister.getInstance().getString(R.string.remove_ad_title))
					.append(",");
		}
		if (butString.contains(FE_FUNCTION_NAME.FILESHREDER.toString()
				.toLowerCase())
				|| isFileShrrederEnable) {
			count++;
			userPurchaseInfo.append(
					FileLister.getInstance().getString(R.string.file_shredder))
					.append(",");
		}
		if (butString.contains(FE_FUNCTION_NAME.UNLIMITEDTAG.toString()
				.toLowerCase())
				|| isUnlimitedTag) {
			count++;
			userPurchaseInfo.append(
					FileLister.getInstance().getString(R.string.unimit_tag));
		}
		return count;
	}

	/**
	 * Offers the prokey only to free users without one who own 1 to 3 single features; 0 or 4 or
	 * more return false.
	 */
	static public boolean showBuyProkey(Activity context) {
		if (userType == TYPE_FREE_USER){
			boolean hasProkey = checkFunctionAvailable(context, -1);
			if (!hasProkey){
				int count = getBuyNum();
				if (count >= 1 && count <= 3){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True only for a free user holding a prokey while the updater's bestow flag is on and no
	 * bestowed subscription is recorded yet.
	 */
	static public boolean showgiveFreeSubscription(Activity context) {
		if (userType == TYPE_FREE_USER) {
			boolean hasProkey = checkFunctionAvailable(context, -1);
			if (FeUpdater.prokeyBestow && hasProkey && !isBestowSubscription) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True within 7 days either side of the bestow end time; 7*24*3600*1000 is 604,800,000 ms,
	 * which fits in an int. Example: an end time 3 days before FeUpdater.serverTime gives a
	 * difference of -259,200,000, whose absolute value is within range.
	 */
	static public boolean showRenewFreeSubscription() {
		if (isBestowSubscription) {
			long curTime = FeUpdater.serverTime;
			long day = bestowSubscriptionEndTime - curTime;
			if (Math.abs(day) <= 7 * 24 * 3600 * 1000) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tier base of 3, 5 or 2 threads plus the server's extra threads. Example: ultimate with
	 * DOWNLOADTHREAD 2 gives 7.
	 */
	static public int getLimitThreadNums() {
		int userHasNums = 0;
		if (userType == TYPE_PROFESSIONAL_USER) {
			userHasNums = 3;
		} else if (userType == TYPE_ULTIMATE_USER) {
			userHasNums = 5;
		} else {
			userHasNums = DOWNLOAD_THREAD_DEFULT_NUMS;
		}

		return (userHasNums + tempDownThreadNums);
	}

	/**
	 * Task limits depend on the tier alone; a free user gets 2 here, while setUserRating writes
	 * DOWNLOAD_TASK_DEFULT_NUMS (3) into settings on demotion.
	 */
	static public int getLimitDownTaskNums() {
		if (userType == TYPE_PROFESSIONAL_USER) {
			return 3;
		} else if (userType == TYPE_ULTIMATE_USER) {
			return 7;
		} else {
			return 2;
		}
	}

	/**
	 * Returns false without a dialog when neither store can be used; otherwise it shows the
	 * purchase dialog and returns true.
	 */
	public static boolean showGoPurchaseDialog(Activity lister, int feature) {
		if (PurchaseFactroy.canUse(
				"google", lister)
				|| PurchaseFactroy.canUse(
						"amazon", lister)) {
			String market = "";
			boolean isGoogle = false;
			// Google wins when both stores are usable; isGoogle then picks Google SKUs, otherwise
			// Amazon ones.
			if (PurchaseFactroy.canUse(
					"google", lister)) {
				isGoogle = true;
				market = "google";
			} else if (PurchaseFactroy.canUse(
					"amazon", lister)) {
				market = "amazon";
			}
			int message = R.string.fe_shop_normal_tip;
			int btnName = R.string.donate_yes;

			String funName = "";
			String skuId = "";
			switch (feature) {
			case FEATUTRE_SAFEBOX:
				if (isGoogle) {
					skuId = Google_SAFEBOX_SKU;
					if (FeUpdater.isHD()) {
						skuId = Google_HD_SAFEBOX_SKU;
					}
				} else {
					skuId = Amazon_SAFEBOX_SKU;
					if (FeUpdater.isHD()) {
						skuId = Amazon_HD_SAFEBOX_SKU;
					}
				}
				btnName = R.string.fe_purchase_safebox;
				message = R.string.fe_direct_safebox_tip;
				funName = FE_FUNCTION_NAME.SAFEBOX.toString().toLowerCase();
				break;
			case FEATUTRE_ROOT_FUNCS:

				if (isGoogle) {
					skuId = Google_ROOT_FUNCS_SKU;
					if (FeUpdater.isHD()) {
						skuId = Google_HD_ROOT_FUNCS_SKU;
					}
				} else {
					skuId = Amazon_ROOT_FUNCS_SKU;
					if (FeUpdater.isHD()) {
						skuId = Amazon_HD_ROOT_FUNCS_SKU;
					}
				}
				btnName = R.string.fe_purchase_root;
				message = R.string.fe_direct_root_tip;
				funName = FE_FUNCTION_NAME.ROOT.toString().toLowerCase();
				break;
			case FEATUTRE_RECYLE_BIN:
				if (isGoogle) {
					skuId = Google_RECYLE_BIN_SKU;
					if (FeUpdater.isHD()) {
						skuId = Google_HD_RECYLE_BIN_SKU;
					}
				} else {
					skuId = Amazon_RECYLE_BIN_SKU;
					if (FeUpdater.isHD()) {
						skuId = Amazon_HD_RECYLE_BIN_SKU;
					}
				}
				btnName = R.string.fe_purchase_recycle;
				message = R.string.fe_direct_recyle_tip;
				funName = FE_FUNCTION_NAME.RECYLEBIN.toString().toLowerCase();
				break;
			case FEATUTRE_MEMORY_MGR:
				if (isGoogle) {
					skuId = Google_MEMORY_MGR_SKU;
					if (FeUpdater.isHD()) {
						skuId = Google_HD_MEMORY_MGR_SKU;
					}
				} else {
					skuId = Amazon_MEMORY_MGR_SKU;
					if (FeUpdater.isHD()) {
						skuId = Amazon_HD_MEMORY_MGR_SKU;
					}
				}
				btnName = R.string.fe_purchase_memory;
				message = R.string.fe_direct_memory_tip;
				funName = FE_FUNCTION_NAME.MEMORYMANAGER.toString()
						.toLowerCase();
				break;
			case FEATUTRE_REMOVE_AD:
				if (isGoogle) {
					skuId = Google_REMOVE_AD_SKU;
					if (FeUpdater.isHD()) {
						skuId = Google_HD_REMOVE_AD_SKU;
					}
				} else {
					skuId = Amazon_REMOVE_AD_SKU;
					if (FeUpdater.isHD()) {
						skuId = Amazon_HD_REMOVE_AD_SKU;
					}
				}
				btnName = R.string.fe_purchase_removead;
				message = R.string.fe_direct_removead_tip;
				funName = FE_FUNCTION_NAME.REMOVEAD.toString().toLowerCase();
				break;
			case FEATUTRE_FILESHRREDER:
				if (isGoogle) {
					skuId = GOOGLE_FILESHRREDER_SKU;
					if (FeUpdater.isHD()) {
						skuId = GOOGLE_HD_FILESHRREDER_SKU;
					}
				} else {
					skuId = Amazon_FILESHRREDER_SKU;
					if (FeUpdater.isHD()) {
						skuId = Amazon_HD_FILESHRREDER_SKU;
					}
				}
				btnName = R.string.fe_purchase_fileshrreder;
				message = R.string.fe_direct_fileshrreder_tip;
				funName = FE_FUNCTION_NAME.FILESHREDER.toString().toLowerCase();
				break;
			case FEATUTRE_UNLIMITED_TAG:
				if (isGoogle) {
					skuId = GOOGLE_UNLIMITEDTAG_SKU;
					if (FeUpdater.isHD()) {
						skuId = GOOGLE_HD_UNLIMITEDTAG_SKU;
					}
				} else {
					skuId = Amazon_UNLIMITEDTAG_SKU;
					if (FeUpdater.isHD()) {
						skuId = Amazon_HD_UNLIMITEDTAG_SKU;
					}
				}
				btnName = R.string.fe_purchase_unlimited_tag;
				message = R.string.fe_direct_unlimited_tag_tip;
				funName = FE_FUNCTION_NAME.UNLIMITEDTAG.toString()
						.toLowerCase();
				break;
			// An unknown feature keeps the empty SKU and name and the generic message and button,
			// yet the dialog is still shown.
			default:
				break;
			}

			FeDialog.showDirectPurchaseDialog(lister, R.string.tip, message,
					skuId, funName, btnName, market);
			return true;
		}
		return false;
	}
}

/*
 * Gathers license checks for paid features. runIfLicensed runs one of two callbacks depending on
 * LicenseChecker. checkProkeyStatus checks an installed pro key and stores the result in settings,
 * or opens the donate screen after repeated checks. reportServerStatus sends the machine code and
 * account name to the pro status URL while no status is stored, and ServerStatusCallback saves the
 * status from the reply.
 */
package valvolio.inappbuilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.license.prokey.ProkeyChecker;
import obbetra.filexpert.license.prokey.ProkeyReporter;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.MimeUtils;
import obbetra.filexpertcore.utils.http.ApiUrls;
import obbetra.filexpertcore.utils.http.HttpRequester;

/**
 * Licensed function switch 
 * 
 */
public class FeFunctionSwitch {

	/**
	 * Constants whose name() is used as a JSON key, so Account becomes "Account".
	 */
	public enum FE_JSON_KEY {
		Account, RID, ProductID, Type, ConsumeType, St, Code, Data, Status, id, Channel, StartDate, EndDate, Paytype, ServerNO, ServerOther
		, Level, EndService, Version, Fun, FunName, Num, Token, Market, PID, Prokey, Signature, KeyContent, KeySign, Device, Subscribe, EndTime, SubType, FileUrl
	}
	
	public enum FE_USER_LEVEL {
		FREE, PROFESSIONAL, ULTIMATE
	}
	
	
	/**
	 * Pro license checker
	 * 
	 * @param settingsStore
	 * @param licensed
	 * @param unlicensed
	 */
	public static void runIfLicensed(SettingsStore settingsStore, Runnable licensed, Runnable unlicensed) {
		// Either runnable may be null; then nothing runs for that outcome.
		if(LicenseChecker.isLicensed(settingsStore)) {
			if(licensed != null) {
				licensed.run();
			}
		} else {
			if(unlicensed != null)
				unlicensed.run();
		}
	}
	
	
	/**
	 * Check prokey status
	 *
	 * @param settings
	 * @param activity
	 */
	public static void checkProkeyStatus(SettingsStore settings, Activity activity) {
		if(settings == null) {
			// Without a store, one built from the activity is used, and results are written there.
			settings = new SettingsStore(activity);
		}
		
		// The whole check is skipped once CheckProkeyStatus has been stored as true.
		if (!settings.getBoolean("CheckProkeyStatus", false)) {
			PackageManager packageManager = activity.getPackageManager();
			// With no key installed, nothing is recorded, so the check runs again on the next
			// call.
			if (!ProkeyChecker.isProkeyInstalled(activity, 1))
				return;
			if (ProkeyChecker.licensed) {
				settings.putBoolean("CheckProkeyStatus", true);
				settings.putBoolean("ProkeyLicenseStatus", true);
			} else {
				// Without the store app package or any account, it returns without recording, so a
				// later call tries again.
				if (!CommonUtils.isPackageInstalled("com.android.vending", packageManager)) {
					return;
				}
				
				if (!hasAccounts(activity)) {
					return;
				}
				int count = ProkeyChecker.getCheckCount(activity, 1);
				// At four or more checks the donate screen opens and the check stays unrecorded;
				// below that the status is reported and recorded as unlicensed.
				if (count >= 4) {
					launchDonateActivity(activity);
				} else {
					if (!settings.getBoolean("CheckProkeyStatus",  false)) {
						ProkeyReporter.report(activity, 1);
					
						settings.putBoolean("CheckProkeyStatus", true);
						settings.putBoolean("ProkeyLicenseStatus", false);
					}
				}
			}
		}
	}
	
	
	
	
	private static void launchDonateActivity(final Activity activity) {
		Intent intent = new Intent();
		intent.setClassName("com.example.donate", "com.example.donate.MainActivity");
		// Request code 315 lets the activity's result handler recognize this launch.
		activity.startActivityForResult(intent, 315);
	}
	
	
	/**
	 * See whether any account is logged in
	 * 
	 * @param context
	 */
	private static boolean hasAccounts(Context context) {
		List accounts = CommonUtils.getAccounts(context);
		if (accounts == null || accounts.size() <= 0) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Reports the current pro status to the server if it is not known yet
	 * @param settingsStore
	 * @param activity
	 */
	public static void reportServerStatus(SettingsStore settingsStore, Activity activity) {
		// 0 means no status is stored yet. Once the callback stores a nonzero status, no further
		// reports are sent.
		if(settingsStore.getInt("serverProStatus", 0) == 0) {
			JSONObject objVer = new JSONObject();
			try {
				objVer.put("Mcode", MimeUtils.getMachineCode(activity));
				objVer.put(FE_JSON_KEY.Account.name(), settingsStore.getString("feUsername", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			HttpRequester.request(ApiUrls.getProStatusUrl(), 1, objVer, new ServerStatusCallback(settingsStore));
		}
	}
	
	/** Stores the status the server answered, so it is reported only once. */
	static class ServerStatusCallback implements HttpRequester.ResponseHandler {
		private final SettingsStore settingsStore;

		ServerStatusCallback(SettingsStore settingsStore) {
			this.settingsStore = settingsStore;
		}

		@Override
		public void onResponse(boolean success, String body) {
			// A failed request or empty body leaves the setting at 0, so the next call reports
			// again.
			if (!success || body == null) {
				return;
			}
			try {
				JSONObject result = new JSONObject(body);
				// A missing or non-integer Status throws JSONException, which also leaves the
				// stored value unchanged.
				settingsStore.putInt("serverProStatus", result.getInt(FE_JSON_KEY.Status.name()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}

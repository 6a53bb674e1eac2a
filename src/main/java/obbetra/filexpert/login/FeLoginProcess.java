/*
 * Stores and clears the sign-in state kept in FileExpertSettings. loginProcess writes the token
 * and username, and isUserSignIn treats any stored token as signed in. showLogoutDialog asks for
 * confirmation, then logoutProgessTask calls the server's logout address on a BackgroudTask. Only
 * when a JSON reply comes back does doLogout run: it resets the account, quota and download
 * settings and the function switches, then recomputes the user level from locally stored purchase
 * records.
 */
package obbetra.filexpert.login;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.inappbuilling.FeIAPUtil;
import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;
import com.valvolio.quicksend.QuickSend;

import org.holoeverywhere.app.AlertDialog;
import org.json.JSONArray;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.settings.FileGeneralSetting;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

public class FeLoginProcess {

	public static final String TOKEN = "Token";

	/**
	 * Writes nothing and returns false if either argument is null; empty strings are accepted. If
	 * the app-wide settings are not available yet, it falls back to a new settings object built
	 * from the context.
	 */
	public static boolean loginProcess(Context context, String username,
			String token) {
		boolean process = false;
		if (token != null && username != null) {

			FileExpertSettings sets = FeApp.getSettings();
			if (sets == null) {
				sets = new FileExpertSettings(context);
			}
			sets.setFeToken(token);
			sets.setUsername(username);
			process = true;
		}
		return process;
	}

	public static boolean isUserSignIn(Context context) {

		FileExpertSettings sets = FeApp.getSettings();
		if (sets == null) {
			sets = new FileExpertSettings(context);
		}
		// Any non-null token, even an empty one, counts as signed in; doLogout sets it back to
		// null.
		return sets.getFeToken() != null ? true : false;
	}

	public static void logoutProgessTask(final Context context) {
		BackgroudTask bt = new BackgroudTask(new BackgroudCallbacks() {

			@Override
			public void onStart(BackgroudTask pro) {
				pro.setDlgTitle(R.string.tip, context);
				pro.setText(R.string.quick_send_logouting, context);

			}

			@Override
			public void onCancel(BackgroudTask pro) {

			}

			@Override
			public void onEnd(BackgroudTask pro) {

				// The tag set in doWork carries the outcome from the worker to this callback.
				// Settings are cleared only on success, so a failed request leaves the user signed
				// in.
				boolean isOK = (Boolean) pro.getTag();
				if (isOK) {
					doLogout(context);
					FeUtil.showToastSafeWay(R.string.logout_ok);
				} else {
					FeUtil.showToastSafeWay(R.string.logout_fail);
				}

			}

			@Override
			public void doWork(BackgroudTask pro) {
				String serverStr = ServerAddress.getLogOutAddress(context);

				JSONObject json = NetworkUtil.getThenGetResultJson(serverStr,
						QuickSend.getTokenHeader(context), true);

				// A null result means no JSON reply came back and counts as failure; any parsed
				// JSON counts as success, whatever it contains.
				if (json == null) {
					pro.setTag(false);
				} else {
					pro.setTag(true);
				}

			}
		});
		bt.start(context);
	}

	/**
	 * Needs FeApp.getSettings() to be non-null, because unlike the methods above it has no
	 * fallback to a context-built settings object.
	 */
	public static void doLogout(Context context) {
		FeApp.getSettings().setFeToken(null);
		FeApp.getSettings().setLoggedIn(false);
		FeApp.getSettings().setQkTotalSize(0);
        FeApp.getSettings().setQkMaxSize(0);
        FeApp.getSettings().setUsername(null);
        FeFunctionSwitch.resetFunction();
        
        // Download limits go back to 3 tasks and 2 threads.
        FeApp.getSettings().setDownloadTasksNums(3);
        FeApp.getSettings().setDownloadThreadsNums(2);
        
        if(FileGeneralSetting.getInstance() != null){
        	FileGeneralSetting.getInstance().setAccountSummary(context.getString(R.string.fe_set_not_login));
        }
        
        // restore the highest user level from the local purchase data
        String maxRatingLevel = FeFunctionSwitch.FE_USER_LEVEL.FREE.toString();
        // Keeps the highest level found: FREE if no record's function name contains a level name
        // in lower case. Example: a professional record followed by an ultimate one gives
        // ULTIMATE. An ultimate record followed by a professional one also keeps ULTIMATE, because
        // the break ends the scan at the professional record.
        JSONArray jsList = FeIAPUtil.getPurchasedata();
        if(jsList != null && jsList.length() > 0){
            for (int i =0; i < jsList.length();i++) {
            	if(jsList.optJSONObject(i) != null){
            		String fun = jsList.optJSONObject(i).optString(FeIAPUtil.FE_JSON_KEY.FunName.toString());
            		if(!TextUtils.isEmpty(fun)){
            			if(fun.contains(FeFunctionSwitch.FE_USER_LEVEL.PROFESSIONAL.toString().toLowerCase())){
                			if(!TextUtils.isEmpty(maxRatingLevel) && maxRatingLevel.equalsIgnoreCase(FeFunctionSwitch.FE_USER_LEVEL.ULTIMATE.toString().toLowerCase())) break;
                			maxRatingLevel = FeFunctionSwitch.FE_USER_LEVEL.PROFESSIONAL.toString();
                		}else if(fun.contains(FeFunctionSwitch.FE_USER_LEVEL.ULTIMATE.toString().toLowerCase())){
                			maxRatingLevel = FeFunctionSwitch.FE_USER_LEVEL.ULTIMATE.toString();
                		}
            		}
            	}
				
			}
        }
        // The level computed above replaces whatever rating was active before logout.
        FeFunctionSwitch.setUserRating(maxRatingLevel);
	}

	public static void showLogoutDialog(final Context context) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
        mDialog.setMessage(R.string.logout_tip);
        mDialog.setTitle(R.string.tip);
        // The dialog is closed before the background logout starts; the negative button has no
        // listener and only dismisses.
        mDialog.setPositiveButton(R.string.Okay,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FeLoginProcess.logoutProgessTask(context);
                    }
                });
        mDialog.setNegativeButton(context.getString(R.string.cancel), null);
        mDialog.show();
    }
	
}

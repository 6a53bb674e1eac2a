package obbetra.filexpert.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import obbetra.filexpert.R;
import obbetra.filexpertcore.utils.CommonUtils;

/** Opens the screen of an account's files, named by its tab URI, and the about box. */
public class ActivityNavigator {

	/** The screen that lists the files of a provider URI. */
	private static Intent screenFor(FeMainActivityBase activity, String uriString) {
		String authority = Uri.parse(uriString).getAuthority();
		String screen = "obbetra.filexpert.activity.cloud.CloudActivity";
		if (authority != null && authority.contains(".ftp")) {
			screen = "obbetra.filexpert.activity.ftp.FtpShowActivity";
		} else if (authority != null && authority.contains(".smb")) {
			screen = "obbetra.filexpert.activity.smb.SMBShowActivity";
		}
		return new Intent().setClassName(activity, screen);
	}

	/** Opens a newly added account's files. */
	public static void addTab(FeMainActivityBase activity, String tabName, String uriString) {
		Intent intent = screenFor(activity, uriString);
		intent.putExtra("tab_name", tabName);
		intent.putExtra("tab_uri", uriString);
		activity.startActivity(intent);
	}

	/** Opens the files of an account just logged in to. */
	static void openTab(FeMainActivityBase activity, String tabName, String uriString, boolean loggedIn,
			String accountName) {
		if (loggedIn && tabName != null && uriString != null) {
			Intent intent = screenFor(activity, uriString);
			intent.putExtra("tab_name", tabName);
			intent.putExtra("tab_uri", uriString);
			intent.putExtra("account_id", accountName);
			activity.startActivity(intent);
		}
	}

	static void showAbout(FeMainActivityBase activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(activity.getString(R.string.app_name) + " " + CommonUtils.getVersionCode(activity))
				.setPositiveButton(android.R.string.ok, null).show();
	}
}

package obbetra.filexpert.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import obbetra.filexpert.MainClassActivity;

/**
 * Routes a plug-in's hand-over to the main screen: an intent naming a tab (tab_name, tab_uri)
 * opens the screen of that tab's files; one without shows the main screen as it is.
 */
public class IntentRouter {

	/** The screen that lists a provider URI's files, by the provider's authority. */
	static String screenFor(String authority) {
		if (authority.endsWith(".local")) {
			return "obbetra.filexpert.activity.local.LocalFileActivity";
		}
		if (authority.contains(".ftp")) {
			return "obbetra.filexpert.activity.ftp.FtpShowActivity";
		}
		if (authority.contains(".smb")) {
			return "obbetra.filexpert.activity.smb.SMBShowActivity";
		}
		if (authority.contains(".gcloud")) {
			return "obbetra.filexpert.activity.gcloud.GCloudActivity";
		}
		return "obbetra.filexpert.activity.cloud.CloudActivity";
	}

	public static boolean route(Activity activity, Intent intent) {
		String tabName = intent.getStringExtra("tab_name");
		String tabUri = intent.getStringExtra("tab_uri");
		String authority = tabUri == null ? null : Uri.parse(tabUri).getAuthority();
		// only the main screen hands a tab over: the screen it opens gets the same extras
		if (!(activity instanceof MainClassActivity) || tabName == null || authority == null) {
			return false;
		}
		Intent open = new Intent().setClassName(activity, screenFor(authority));
		open.putExtra("tab_name", tabName);
		open.putExtra("tab_uri", tabUri);
		open.putExtra("add_new_fragment", Uri.parse(tabUri));
		activity.startActivity(open);
		return true;
	}
}

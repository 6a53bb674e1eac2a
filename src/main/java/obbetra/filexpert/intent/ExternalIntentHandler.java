package obbetra.filexpert.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import obbetra.filexpert.activity.local.LocalFileActivity;

/** Another app asks to show a folder: it opens as a tab of the local files screen. */
public class ExternalIntentHandler {

	public static boolean handle(Activity activity, Intent intent) {
		Uri data = intent.getData();
		if (!Intent.ACTION_VIEW.equals(intent.getAction()) || data == null || !"file".equals(data.getScheme())) {
			return false;
		}
		Intent open = new Intent(activity, LocalFileActivity.class);
		open.putExtra("add_new_fragment", data);
		activity.startActivity(open);
		return true;
	}
}

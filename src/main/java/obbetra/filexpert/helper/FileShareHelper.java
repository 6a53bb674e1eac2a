package obbetra.filexpert.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import obbetra.filexpertcore.utils.CommonUtils;

/** Shares text and files with other apps. */
public class FileShareHelper {

	/** Offers the text of textId to the apps that take plain text. */
	public static void share(int textId, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(textId));
		activity.startActivity(Intent.createChooser(intent, activity.getString(textId)));
	}

	/** The icon of an installed app, or null. */
	public static Drawable getAppIcon(String packageName) {
		try {
			return CommonUtils.getContext().getPackageManager().getApplicationIcon(packageName);
		} catch (Exception e) {
			return null;
		}
	}
}

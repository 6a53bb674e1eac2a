package obbetra.filexpertcore.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

import obbetra.filexpert.R;

/** The app's common dialogs, and small helpers around paths that the dialogs use. */
public class DialogUtils {
	private static final String FAVORITE_URI = "content://obbetra.filexpertcore.contentprovider.favorite/fav/";

	/** The text with a "/" at its end. */
	public static String appendSeparator(String path) {
		return path == null || path.endsWith("/") ? path : path + "/";
	}

	public static String withTrailingSeparator(String path) {
		return appendSeparator(path);
	}

	/** The prefix of the URIs of the children of a folder URI. */
	public static String getChildUriPrefix(String uri) {
		return appendSeparator(uri);
	}

	public static boolean isImageFile(String name) {
		return MimeUtils.getMimeTypeByName(name).startsWith("image");
	}

	public static boolean isAudioFile(String name) {
		return MimeUtils.getMimeTypeByName(name).startsWith("audio");
	}

	/** A deleted file leaves the favourites. */
	public static void removeRecord(Context context, String path) {
		try {
			context.getContentResolver().delete(Uri.parse(FAVORITE_URI), "_data = ?", new String[] { path });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onFileDeleted(Context context, String path) {
		removeRecord(context, path);
	}

	/** A question with two buttons; the listener hears both. */
	public static AlertDialog showDialog(Activity activity, int title, int message, int negative, int positive,
			DialogInterface.OnClickListener listener, boolean cancelable) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setNegativeButton(negative, listener).setPositiveButton(positive, listener)
				.setCancelable(cancelable).create();
		dialog.show();
		return dialog;
	}

	public static void showMessage(Activity activity, int title, int message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** After an update: tells the version now installed; the callback runs when it is closed. */
	public static void showVersionDialog(Activity activity, DialogInterface.OnClickListener callback) {
		String version;
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			version = String.valueOf(CommonUtils.getVersionCode(activity));
		}
		new AlertDialog.Builder(activity).setTitle(R.string.update_info)
				.setMessage(String.format(Locale.getDefault(), "%s %s", activity.getString(R.string.app_name), version))
				.setPositiveButton(android.R.string.ok, callback).show();
	}

	/**
	 * After a login with accounts waiting for their first backup: offers to open the cloud files
	 * at uri.
	 */
	public static void showGcloudDialog(final Activity activity, List accounts, final String uri, String syncMessage,
			boolean hasPendingSync, final String title, boolean canOpen) {
		if (accounts == null || accounts.isEmpty()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(syncMessage != null ? syncMessage : activity.getString(R.string.my_gcloud_file));
		if (canOpen) {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					intent.setPackage(activity.getPackageName());
					intent.putExtra("tab_name", title);
					intent.putExtra("tab_uri", uri);
					if (intent.resolveActivity(activity.getPackageManager()) != null) {
						activity.startActivity(intent);
					}
				}
			});
		}
		builder.setNegativeButton(android.R.string.cancel, null).show();
	}
}

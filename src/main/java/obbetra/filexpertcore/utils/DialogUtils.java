package obbetra.filexpertcore.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.safebox.SafeboxUpdateActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;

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

	/**
	 * A code from the older safe box is still kept: offers to open that box with its code
	 * (SafeboxUpdateActivity) before a pattern is set.
	 */
	public static void handleOldSafeKey(final Activity activity) {
		showDialog(activity, R.string.safe_box, R.string.safebox_old_key, R.string.cancel, R.string.okey,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							activity.startActivity(new Intent(activity, SafeboxUpdateActivity.class));
							activity.finish();
						}
					}
				}, true);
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

	/** Adds the items (their URIs) to the favourites; the favourites provider reads them from fav_key. */
	public static void addFavorites(Context context, ArrayList<String> uris) {
		ContentValues values = new ContentValues();
		values.put("fav_key", android.text.TextUtils.join(",", uris));
		try {
			context.getContentResolver().insert(Uri.parse(FAVORITE_URI), values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Takes the items (their URIs) out of the favourites, by the paths their providers give. */
	public static void removeFavorites(FeContentProviderClient client, ArrayList<String> uris, int sourceType) {
		for (String uri : uris) {
			Cursor cursor = client.query(Uri.parse(uri), null, "_data", null, null);
			if (cursor == null) {
				continue;
			}
			if (cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndex("_data"));
				client.delete(Uri.parse(FAVORITE_URI), "_data = ?", new String[] { path });
			}
			cursor.close();
		}
	}

	/** The local path of an item's URI, from its provider; the text itself when no provider answers. */
	private static String pathOf(Context context, String uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse(uri), null, "_data", null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex("_data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri;
	}

	/** Takes the tracks (their URIs) off the play list; the files stay. */
	public static void removeFromPlayList(Context context, ArrayList<String> uris) {
		for (String uri : uris) {
			context.getContentResolver().delete(Uri.parse(uri + "?removelist"), null, null);
		}
	}

	/** Takes the items (their label URIs) off their label; the files stay. */
	public static void removeLabel(Context context, ArrayList<String> uris) {
		for (String uri : uris) {
			context.getContentResolver().delete(Uri.parse(uri + "?remove_file"), null, null);
		}
	}

	/** Makes the sound file the phone's ringtone. */
	public static void setAsRingtone(Context context, String uri) {
		try {
			android.media.RingtoneManager.setActualDefaultRingtoneUri(context,
					android.media.RingtoneManager.TYPE_RINGTONE, Uri.fromFile(new java.io.File(pathOf(context, uri))));
			CommonUtils.showToast(context, R.string.success);
		} catch (Exception e) {
			CommonUtils.showToast(context, R.string.operation_fail);
		}
	}

	/** Makes the picture the wallpaper. */
	public static void setAsWallpaper(Context context, String uri) {
		boolean done = false;
		try {
			done = obbetra.filexpert.util2.FileUtils.setWallpaper(new java.io.FileInputStream(pathOf(context, uri)), context);
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		CommonUtils.showToast(context, done ? R.string.success : R.string.operation_fail);
	}
}

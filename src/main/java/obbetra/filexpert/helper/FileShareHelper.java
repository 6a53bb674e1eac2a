package obbetra.filexpert.helper;

import java.io.File;
import java.util.ArrayList;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import valvolio.inappbuilling.FeFunctionSwitch;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.NetworkUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpertcore.settings.SettingsStore;

/**
 * Sending files to other apps, and the icons of files.
 */
public class FileShareHelper {

	private static Uri uriOf(String pathOrUri) {
		return pathOrUri.contains("://") ? Uri.parse(pathOrUri) : Uri.fromFile(new File(pathOrUri));
	}

	/** Sends one file with the app the user picks. */
	public static void share(String path, Activity activity, boolean isTemp) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType(FileUtils.getMimeType(path));
		send.putExtra(Intent.EXTRA_STREAM, uriOf(path));
		activity.startActivity(Intent.createChooser(send, null));
	}

	public static void share(File file, Activity activity, boolean isTemp) {
		share(file.getPath(), activity, isTemp);
	}

	public static void shareFile(String path, Activity activity, boolean isTemp) {
		share(path, activity, isTemp);
	}

	/** Sends several files at once. */
	public static void shareFiles(ArrayList<String> paths, Activity activity, boolean isTemp) {
		if (paths.size() == 1) {
			share(paths.get(0), activity, isTemp);
			return;
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String p : paths) {
			uris.add(uriOf(p));
		}
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
		send.setType("*/*");
		send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		activity.startActivity(Intent.createChooser(send, null));
	}

	/** Sends a text (telling friends of the app). */
	public static void share(int textId, Activity activity) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, activity.getString(textId));
		activity.startActivity(Intent.createChooser(send, null));
	}

	/** The store page of a package. */
	public static void openMarket(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			// no store app
		}
	}

	/** An installed app's icon, or null when it is not installed. */
	public static Drawable getAppIcon(String packageName) {
		try {
			return FeApp.getInstance().getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getWifiIpAddress(Context context) {
		return NetworkUtils.getLocalIpAddress(context);
	}

	/** Shows the file's type icon, or for a local picture, video or package its thumbnail. */
	public static void loadFileIcon(Context context, String mimeType, ImageView view, String pathOrUri,
			boolean large, boolean fromCache, boolean round) {
		view.setImageResource(ThumbnailLoader.getIconResource(mimeType));
		if (pathOrUri == null || pathOrUri.contains("://") && !pathOrUri.startsWith("file://")) return;
		Bitmap b = ThumbnailLoader.loadThumbnail(context, mimeType, FileUtils.getLocalPath(pathOrUri), large);
		if (b != null) view.setImageBitmap(b);
	}

	/**
	 * Turns ads off, which only the pro licence allows; without it the store screen opens.
	 * onRemoved runs once ads are off.
	 */
	public static void removeAd(final Activity activity, final SettingsStore settings, final Runnable onRemoved) {
		FeFunctionSwitch.runIfLicensed(settings, new Runnable() {
			@Override
			public void run() {
				settings.putBoolean("settingRemoveAd", true);
				onRemoved.run();
			}
		}, new Runnable() {
			@Override
			public void run() {
				activity.startActivity(new Intent().setClassName(activity, "obbetra.filexpert.activity.purchase.PurchaseActivity"));
			}
		});
	}
}

package obbetra.filexpert.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

import com.valvolio.java.rijndael.AES;

import obbetra.filexpert.ChannelHelper;

/**
 * Device and report facts shared by the statistics, crash and purchase reports.
 */
public class StreamUtils {
	private static Context appContext;

	/** Keeps the application context for the helpers that run without one. */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/** A stable code for this device: the MD5 of its Android id. */
	public static String getMachineCode(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return HashUtils.md5HexOfUtf8String(androidId == null ? "" : androidId);
	}

	public static String getMcode(Context context) {
		return getMachineCode(context);
	}

	public static String getChannel(Context context) {
		return ChannelHelper.getChannel(context);
	}

	/** The MD5 of the text with the key after it, telling the server the report is whole. */
	public static String sign(String text, String key) {
		return HashUtils.md5HexOfUtf8String(text + key);
	}

	public static String computeCode(String mcode, String key) {
		return sign(mcode, key);
	}

	/** A short fingerprint of a text, such as a stack trace, for grouping reports. */
	public static String computeFlag(String text) {
		return HashUtils.md5HexOfUtf8String(text);
	}

	public static String generateId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String streamToString(InputStream stream) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = stream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			stream.close();
		}
	}

	/** The key the app's own stored secrets (safe box password, security e-mail, caches) are kept under. */
	private static final String STORE_KEY = "obbetra.filexpert.store";

	/** Encrypts a value the app stores; decode gives it back. */
	public static String encode(String text) {
		return AES.encode(STORE_KEY, text);
	}

	/** The value encode stored, or null for anything else. */
	public static String decode(String text) {
		try {
			return AES.decode(STORE_KEY, text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String decodeEmail(String text) {
		return decode(text);
	}

	/** A fresh id for one report. */
	public static String generateFlag() {
		return generateId();
	}

	/** A unique name for a temporary file. */
	public static String newTempName() {
		return "tmp_" + generateId();
	}

	/** Whether the user turned pushed messages off. */
	public static boolean isPushBlocked() {
		return appContext != null
				&& PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("push_blocked", false);
	}

	public static boolean isGooglePlayChannel() {
		String channel = ChannelHelper.getChannel(appContext).toLowerCase(Locale.US);
		return channel.equals("google") || channel.equals("googleplay");
	}

	/** Whether updates may be fetched from the web; a Google Play build updates through the store. */
	public static boolean canOpenUrl() {
		return !isGooglePlayChannel();
	}

	/** The about screen's licence text asset for the current language ("about_en.txt"), or null. */
	public static String readAssetString(Context context) {
		String name = "about_" + Locale.getDefault().getLanguage() + ".txt";
		try {
			context.getAssets().open(name).close();
			return name;
		} catch (IOException e) {
			return null;
		}
	}

	/** The text of an asset, or null. */
	public static String readFileString(String assetName) {
		try {
			return streamToString(appContext.getAssets().open(assetName));
		} catch (IOException e) {
			return null;
		}
	}

	/** Opens the feedback screen. */
	public static void sendFeedback(Activity activity) {
		activity.startActivity(new Intent().setClassName(activity,
				"obbetra.filexpert.view.activity.feedback.FeedbackActivity"));
	}

	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** The channel this build was made for ("test" for a test build). */
	public static String getBuildChannel(Context context) {
		return ChannelHelper.getChannel(context);
	}

	/** A phone number: 6 to 15 digits, optionally after a '+'. */
	public static boolean isValidPhoneNumber(String phone) {
		return phone != null && phone.trim().matches("\\+?[0-9]{6,15}");
	}

	/** A file name for what a URL names: the MD5 of the URL. */
	public static String toFileName(String url) {
		return HashUtils.md5HexOfUtf8String(url);
	}

	/** Takes the launcher shortcut with that title away. */
	public static void removeShortcut(String title, Activity activity) {
		Intent remove = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		remove.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		remove.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));
		activity.sendBroadcast(remove);
	}
}

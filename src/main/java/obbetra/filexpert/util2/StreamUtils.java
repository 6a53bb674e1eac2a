package obbetra.filexpert.util2;

import android.content.Context;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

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
}

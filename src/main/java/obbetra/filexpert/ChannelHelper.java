package obbetra.filexpert;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The distribution channel this build was made for: the manifest's meta-data "CHANNEL", else
 * "official". An HD build (for tablets) has a channel ending in "hd".
 */
public class ChannelHelper {

	public static final String DEFAULT_CHANNEL = "official";
	public static final String META_CHANNEL = "CHANNEL";

	/** The time the app counts as now for subscriptions: the clock, or the server's time once known. */
	public static long currentTimeMillis = System.currentTimeMillis();

	private static String sChannel;

	public static synchronized String getChannel(Context context) {
		if (sChannel == null && context != null) {
			String channel = null;
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				Bundle meta = ai.metaData;
				if (meta != null && meta.get(META_CHANNEL) != null) {
					channel = String.valueOf(meta.get(META_CHANNEL));
				}
			} catch (Exception e) {
				// no such package: the default channel
			}
			sChannel = channel == null || channel.length() == 0 ? DEFAULT_CHANNEL : channel;
		}
		return sChannel == null ? DEFAULT_CHANNEL : sChannel;
	}

	public static boolean isHd() {
		return getChannel(FeApp.getInstance()).toLowerCase().endsWith("hd");
	}

	public static boolean isHdChannel() {
		return isHd();
	}
}

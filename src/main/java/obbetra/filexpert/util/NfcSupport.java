package obbetra.filexpert.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether this device has NFC hardware at all (enabled or not).
 */
public class NfcSupport {

	private NfcSupport() {
	}

	public static boolean isSupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
	}
}

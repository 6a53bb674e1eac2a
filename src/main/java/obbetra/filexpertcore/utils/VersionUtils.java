package obbetra.filexpertcore.utils;

import android.os.Build;

/** Tests of the Android version. */
public class VersionUtils {

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}

package obbetra.filexpert.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * Facts about the device, from the Android build and the storage.
 */
public class SysInfo {

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** The phone-info text: model, Android version, CPU and the primary storage's space. */
	public static String getSysInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("Model: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
		sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT)
				.append(")\n");
		sb.append("CPU: ").append(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "").append('\n');
		try {
			StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			sb.append("Storage: ").append(obbetra.filexpert.util2.FileUtils.formatSize(fs.getAvailableBytes())).append(" / ")
					.append(obbetra.filexpert.util2.FileUtils.formatSize(fs.getTotalBytes()));
		} catch (IllegalArgumentException e) {
			sb.append("Storage: -");
		}
		return sb.toString();
	}
}

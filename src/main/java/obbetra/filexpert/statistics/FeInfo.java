package obbetra.filexpert.statistics;

import android.content.Context;

import obbetra.filexpert.R;
import obbetra.filexpert.util.DES;
import obbetra.filexpert.util.FeUtil;

/**
 * What the statistics, push and feedback requests say about this install: the device's id, the
 * same id DES-encrypted (the "Code" the servers key on), the app's version and its language.
 */
public class FeInfo {
	private static FeInfo instance;

	public String deviceCode;
	public String desCode;
	public String versionCode;
	public String language;

	public FeInfo(Context context) {
		deviceCode = FeUtil.getUniqueDeviceId(context);
		desCode = new DES().encrypt(deviceCode);
		versionCode = FeUtil.getVersionCodeStr(context);
		language = context.getString(R.string.language);
	}

	public static synchronized FeInfo getInstance(Context context) {
		if (instance == null) {
			instance = new FeInfo(context.getApplicationContext());
		}
		return instance;
	}
}

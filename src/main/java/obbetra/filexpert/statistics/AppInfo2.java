package obbetra.filexpert.statistics;

import java.util.Locale;

import android.content.Context;
import android.content.pm.PackageInfo;

import obbetra.filexpert.util2.StreamUtils;

/**
 * What a feedback or ticket says about the app: machine code, app name, version and language.
 */
public class AppInfo2 {

	public String code;
	public String name;
	public String version;
	public String language;

	public AppInfo2(Context context) {
		code = StreamUtils.getMachineCode(context);
		name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			version = "";
		}
		language = Locale.getDefault().getLanguage();
	}
}

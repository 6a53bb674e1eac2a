package obbetra.filexpert.helper;

import android.content.Context;

import java.util.Locale;

/** What a feedback tells of the app: its version and the user's language. */
public class FeedbackInfo {
	public final String language;
	public final String version;

	public FeedbackInfo(Context context) {
		language = Locale.getDefault().getLanguage();
		String name;
		try {
			name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			name = null;
		}
		version = name == null ? "" : name;
	}
}

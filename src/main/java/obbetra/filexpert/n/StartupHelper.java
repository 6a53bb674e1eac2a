package obbetra.filexpert.n;

import android.content.Context;

import obbetra.filexpert.FeApp;

/** App set-up for code the system starts without a screen (receivers). */
public class StartupHelper {

	/** withUi: whether a screen is starting; the receivers' start needs only the app context. */
	public static void init(Context context, boolean withUi) {
		FeApp.init(context);
	}
}

/*
 * Sets up Google Cloud Messaging registration and keeps two process-wide flags: whether GCM is
 * usable, and whether a user name is present to attach to it.
 */
package obbetra.filexpert.util;

import android.content.Context;

import com.valvolio.java.L;
import com.google.android.gcm.GCMRegistrar;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.settings.FileExpertSettings;

public class GcmService {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String idStr[] = { SENDER_ID };
	private static boolean gcmAvailable = false;
	private static boolean gcmAvailableWithFeUserAttached = false;

	/**
	 * A device or manifest check that throws marks GCM unavailable. An empty registration id sends
	 * a register request and leaves gcmAvailable false until setGcmOkay is called. An existing id
	 * marks GCM available at once.
	 */
	public static void initGCMIfNeeded(Context context) {
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
		} catch (Exception e) {
			gcmAvailable = false;
			return;
		}

		final String regId = GCMRegistrar.getRegistrationId(context);

		if (regId.equals("")) {
			try {
				GCMRegistrar.register(context, idStr);
			} catch (Exception e) {
				L.d("GcmService", e.getMessage());
				return;
			}
			attachFeUserWithGcmIfPossibile(context);
		} else {
			gcmAvailable = true;
		}

	}

	public static boolean isGcmAvailable() {
		return gcmAvailable;
	}

	public static void setGcmOkay() {
		gcmAvailable = true;
	}

	public static boolean isGcmAvailableWithFeUserAttached() {
		return gcmAvailableWithFeUserAttached;
	}

	/**
	 * Builds fresh settings when the app has none loaded. The flag becomes true only for a
	 * non-null user name and is never reset here.
	 */
	public static void attachFeUserWithGcmIfPossibile(Context context) {
		FileExpertSettings settings = FeApp.getSettings();
		if (settings == null) {
			settings = new FileExpertSettings(context);
		}
		if (settings != null) {
			String username = settings.getUsername();
			if (username != null) {
				gcmAvailableWithFeUserAttached = true;
			}
		}
	}

}

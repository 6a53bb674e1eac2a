package obbetra.filexpert.contentprovider.navigation;

import obbetra.filexpertcore.settings.SettingsStore;

/**
 * Since when a file counts as new for the navigation lists (photos taken, downloads, apks added
 * recently): the time kept in the setting "navigationTime", else three days back. In ms.
 */
public class NavigationClock {
	private static final long RECENT_SPAN = 3L * 24 * 3600 * 1000;

	public static long getBaseTime() {
		long kept = SettingsStore.getInstance().getLong("navigationTime", 0L);
		return kept > 0 ? kept : System.currentTimeMillis() - RECENT_SPAN;
	}

	public static long getRecentTime() {
		return getBaseTime();
	}

	public static long getRecentThreshold() {
		return getBaseTime();
	}

	public static long getTimeLimit() {
		return getBaseTime();
	}

	public static long getTimestamp() {
		return getBaseTime();
	}
}

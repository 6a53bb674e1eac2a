package obbetra.filexpert.settings;

import org.holoeverywhere.preference.SharedPreferences;

/** Reads a preference that may be missing. */
class PrefReader {

	static String getString(SharedPreferences preferences, String key, String def) {
		return preferences.getString(key, def);
	}
}

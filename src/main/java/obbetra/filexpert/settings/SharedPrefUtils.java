/*
 * Wraps each typed SharedPreferences getter so that any exception it throws yields the caller's
 * default instead of propagating. A missing key also gives the default, through the getter's own
 * default argument.
 */
package obbetra.filexpert.settings;

import java.util.Set;

import org.holoeverywhere.preference.SharedPreferences;

public class SharedPrefUtils {
	public static boolean getBoolean(SharedPreferences settings, String key,
			boolean defaultValue) {
		try {
			// A null settings object also ends up in the catch, because calling a method on it
			// throws.
			return settings.getBoolean(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static float getFloat(SharedPreferences settings, String key,
			float defaultValue) {
		try {
			return settings.getFloat(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int getInt(SharedPreferences settings, String key,
			int defaultValue) {
		try {
			return settings.getInt(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long getLong(SharedPreferences settings, String key,
			long defaultValue) {
		try {
			return settings.getLong(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String getString(SharedPreferences settings, String key,
			String defaultValue) {
		try {
			return settings.getString(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static Set<String> getStringSet(SharedPreferences settings,
			String key, Set<String> defaultValues) {
		try {
			return settings.getStringSet(key, defaultValues);
		} catch (Exception e) {
			return defaultValues;
		}
	}
}

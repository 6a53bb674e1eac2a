package obbetra.filexpertcore.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import obbetra.filexpertcore.utils.CommonUtils;

/**
 * The app's settings, kept in the default shared preferences (the setting screens write there
 * too). Every value is saved at once.
 */
public class SettingsStore {
	private static SettingsStore instance;
	private final Context context;
	private final SharedPreferences preferences;

	public SettingsStore(Context context) {
		this.context = context.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	/** The settings of the running application. */
	public static synchronized SettingsStore getInstance() {
		Context application = CommonUtils.getContext().getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new SettingsStore(application);
		}
		return instance;
	}

	public static SettingsStore getInstance(Context context) {
		CommonUtils.init(context);
		return getInstance();
	}

	public static SettingsStore from(Context context) {
		return getInstance(context);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	/** The value kept under key as text (a flag or number kept there reads as its text). */
	public String getString(String key, String defValue) {
		Object value = preferences.getAll().get(key);
		return value == null ? defValue : String.valueOf(value);
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public boolean get(String key, boolean defValue) {
		return getBoolean(key, defValue);
	}

	public int get(String key, int defValue) {
		return getInt(key, defValue);
	}

	public long get(String key, long defValue) {
		return getLong(key, defValue);
	}

	public String get(String key, String defValue) {
		return getString(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		putBoolean(key, value);
	}

	public void put(String key, int value) {
		putInt(key, value);
	}

	public void put(String key, long value) {
		putLong(key, value);
	}

	public void put(String key, String value) {
		putString(key, value);
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}
}

package org.holoeverywhere.preference;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for HoloEverywhere 1.6's PreferenceManager: the default preferences are the platform's
 * default shared preferences, seen through this library's {@link SharedPreferences}.
 */
public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return wrap(android.preference.PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static SharedPreferences wrap(android.content.SharedPreferences prefs) {
        return prefs instanceof SharedPreferences ? (SharedPreferences) prefs : new Wrapper(prefs);
    }

    private static final class Wrapper implements SharedPreferences {
        private final android.content.SharedPreferences mPrefs;

        Wrapper(android.content.SharedPreferences prefs) {
            mPrefs = prefs;
        }

        @Override public Map<String, ?> getAll() { return mPrefs.getAll(); }
        @Nullable @Override public String getString(String key, @Nullable String defValue) { return mPrefs.getString(key, defValue); }
        @Nullable @Override public Set<String> getStringSet(String key, @Nullable Set<String> defValues) { return mPrefs.getStringSet(key, defValues); }
        @Override public int getInt(String key, int defValue) { return mPrefs.getInt(key, defValue); }
        @Override public long getLong(String key, long defValue) { return mPrefs.getLong(key, defValue); }
        @Override public float getFloat(String key, float defValue) { return mPrefs.getFloat(key, defValue); }
        @Override public boolean getBoolean(String key, boolean defValue) { return mPrefs.getBoolean(key, defValue); }
        @Override public boolean contains(String key) { return mPrefs.contains(key); }
        @Override public Editor edit() { return new EditorWrapper(mPrefs.edit()); }
        @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { mPrefs.registerOnSharedPreferenceChangeListener(l); }
        @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { mPrefs.unregisterOnSharedPreferenceChangeListener(l); }
    }

    private static final class EditorWrapper implements SharedPreferences.Editor {
        private final android.content.SharedPreferences.Editor mEditor;

        EditorWrapper(android.content.SharedPreferences.Editor editor) {
            mEditor = editor;
        }

        @Override public SharedPreferences.Editor putString(String key, @Nullable String value) { mEditor.putString(key, value); return this; }
        @Override public SharedPreferences.Editor putStringSet(String key, @Nullable Set<String> values) { mEditor.putStringSet(key, values); return this; }
        @Override public SharedPreferences.Editor putInt(String key, int value) { mEditor.putInt(key, value); return this; }
        @Override public SharedPreferences.Editor putLong(String key, long value) { mEditor.putLong(key, value); return this; }
        @Override public SharedPreferences.Editor putFloat(String key, float value) { mEditor.putFloat(key, value); return this; }
        @Override public SharedPreferences.Editor putBoolean(String key, boolean value) { mEditor.putBoolean(key, value); return this; }
        @Override public SharedPreferences.Editor remove(String key) { mEditor.remove(key); return this; }
        @Override public SharedPreferences.Editor clear() { mEditor.clear(); return this; }
        @Override public boolean commit() { return mEditor.commit(); }
        @Override public void apply() { mEditor.apply(); }
    }
}

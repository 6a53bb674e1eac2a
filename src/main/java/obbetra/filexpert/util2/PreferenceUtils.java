/*
 * Reads and writes values in the app's default SharedPreferences file. Methods ending in 3, and
 * also getLong2, take the Context to use; the other methods ending in 2 use the application
 * context captured when the class loads. For a context of this app, both reach the same file.
 * Writes use apply, so the in-memory value changes at once and the disk write happens in the
 * background; removePreference uses commit instead. The overloads at the end give the same calls
 * plain names.
 */
package obbetra.filexpert.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import obbetra.filexpert.FeApplication;

/**
 * Preference 存取操作
 */
public class PreferenceUtils {
	/**
	 * Captured when the class loads, so FeApplication.getInstance() must already return the
	 * application before any method without a Context is first called.
	 */
	private final static Context appContext = FeApplication.getInstance();
	
	/**
	 * <p>Description:设置int值</p>
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putInt3(Context context, String key, int value) {
		SharedPreferences spperences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = spperences.edit();
		editor.putInt(key, value);
		// apply returns before the value reaches disk, but a read through any getter here already
		// sees the new value.
		editor.apply();
	}
	
	/**
	 * <p>Description:设置int值</p>
	 * 
	 * @param key
	 * @param value
	 */
	public static void putInt2(String key, int value) {
		// Same as putInt3, but on the application context, so it can be called where no Context is
		// at hand.
		SharedPreferences spperences = PreferenceManager.getDefaultSharedPreferences(appContext);
		Editor editor = spperences.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	
	/**
	 * <p>Description:设置long值</p>
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putLong3(Context context, String key, long value) {
		SharedPreferences spperences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = spperences.edit();
		editor.putLong(key, value);
		editor.apply();
	}
	
	
	/**
	 * <p>Description:设置long值</p>
	 * 
	 * @param key
	 * @param value
	 */
	public static void putLong2(String key, long value) {
		SharedPreferences spperences = PreferenceManager.getDefaultSharedPreferences(appContext);
		Editor editor = spperences.edit();
		editor.putLong(key, value);
		editor.apply();
	}
	
	
	/**
	 * <p>Description: 设置String 值</p>
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putString3(Context context, String key, String value) {
		SharedPreferences spperences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = spperences.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	/**
	 * <p>Description: 设置String 值</p>
	 * 
	 * @param key
	 * @param value
	 */
	public static void putString2(String key, String value) {
		SharedPreferences spperences = PreferenceManager.getDefaultSharedPreferences(appContext);
		Editor editor = spperences.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	
	/**
	 * 写入布尔值
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putBoolean3(Context context, String key, boolean value) {
		SharedPreferences spperences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = spperences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	
	/**
	 * 写入布尔值
	 * 
	 * @param key
	 * @param value
	 */
	public static void putBoolean2(String key, boolean value) {
		SharedPreferences spperences = PreferenceManager.getDefaultSharedPreferences(appContext);
		Editor editor = spperences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	
	/**
	 * <p>Description: 写入Set值</p>
	 * 
	 * @param key
	 * @param values
	 */
	public static void putStringSet2(String key, Set values) {
		SharedPreferences spperences = PreferenceManager.getDefaultSharedPreferences(appContext);
		Editor editor = spperences.edit();
		// The raw Set goes straight to putStringSet, so it must hold only String elements.
		editor.putStringSet(key, values);
		editor.apply();
	}
	
	/**
	 * 获取布尔值
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static boolean getBoolean3(Context context, String key, boolean defValue) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns defValue when the key is absent; reading a key that was stored with another type
		// throws ClassCastException.
		return sPreferences.getBoolean(key, defValue);
	}
	
	/**
	 * 获取布尔值
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static boolean getBoolean2(String key, boolean defValue) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Uses the application context; otherwise it matches getBoolean3, including defValue for
		// an absent key.
		return sPreferences.getBoolean(key, defValue);
	}
	

	/**
	 * 获取int值
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getInt3(Context context, String key, int defValue) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sPreferences.getInt(key, defValue);
	}
	
	/**
	 * <p>Description:获取int值</p>
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getInt2( String key, int defValue) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		return sPreferences.getInt(key, defValue);
	}
	

	/**
	 * <p>Description: 获取long值</p>
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static long getLong2(Context context, String key, long defValue) {
		// Takes the Context to read from; this class has no long getter without a Context.
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sPreferences.getLong(key, defValue);
	}
	

	/**
	 * 获取String 值
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static String getString3(Context context, String key, String defValue) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sPreferences.getString(key, defValue);
	}
	
	/**
	 * 获取String 值
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static String getString2(String key, String defValue) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Passing null as defValue makes an absent key show up as null.
		return sPreferences.getString(key, defValue);
	}
	
	
	/**
	 * <p>Description: 读取Set值，不存在时若multi为true则返回空集合，否则返回null</p>
	 * 
	 * @param key
	 * @param multi
	 * @return
	 */
	public static Set getStringSet2(String key, boolean multi) {
		Set values = null;
		SharedPreferences spperences = PreferenceManager.getDefaultSharedPreferences(appContext);
		Set<String> tempSet =  spperences.getStringSet(key, null);
		if (tempSet == null) {
		  if (multi) {
			 // A new empty set, so callers may add to it freely.
			 values = new HashSet();
		  }
		} else {
		  // The set comes back just as getStringSet returned it. SharedPreferences requires that
		  // such a set not be modified, so callers should copy it before changing it.
		  values = tempSet;	
		}
		return values;
	}
	


	/**
	 * <p>Description:删除指定key的值</p>
	 * 
	 * @param context
	 * @param key
	 */
	public static void removePreference(Context context, String key) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		// commit writes synchronously, and its boolean result is discarded here, unlike the apply
		// used by the put methods.
		editor.remove(key).commit();
	}

	// The same calls under their plain names, with or without a context.
	public static int getInt(Context context, String key, int defValue) { return getInt3(context, key, defValue); }
	/**
	 * The overloads without a Context forward to the methods ending in 2, and so use the
	 * application context.
	 */
	public static int getInt(String key, int defValue) { return getInt2(key, defValue); }
	public static void putInt(Context context, String key, int value) { putInt3(context, key, value); }
	public static void putInt(String key, int value) { putInt2(key, value); }
	public static boolean getBoolean(Context context, String key, boolean defValue) { return getBoolean3(context, key, defValue); }
	public static boolean getBoolean(String key, boolean defValue) { return getBoolean2(key, defValue); }
	public static void putBoolean(Context context, String key, boolean value) { putBoolean3(context, key, value); }
	public static void putBoolean(String key, boolean value) { putBoolean2(key, value); }
	public static String getString(Context context, String key, String defValue) { return getString3(context, key, defValue); }
	public static String getString(String key, String defValue) { return getString2(key, defValue); }
	public static void putString(Context context, String key, String value) { putString3(context, key, value); }
	public static void putString(String key, String value) { putString2(key, value); }
	public static long getLong(Context context, String key, long defValue) { return getLong2(context, key, defValue); }
	/**
	 * Stores through the application context, like putStringSet2, with the same rule that all
	 * elements must be Strings.
	 */
	public static void putStringSet(String key, Set values) { putStringSet2(key, values); }
}

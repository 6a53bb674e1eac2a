/*
 * Keeps the app's recorded version code and version string in a private SharedPreferences file,
 * opened from either an Activity or a Service. Both setters commit at once; the getters return -1
 * and null when nothing has been stored.
 */
package obbetra.filexpert;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * This class records the version code of the applicaton
 */
public class Me_Settings {
	
	public static final String SETTINGS_NAME = "FileSettings";
	public static final String SETTINGS_VERSION = "FileSettingsVersion";
	public static final String ME_VERSION = "FileLastVersion";

	SharedPreferences mSettings ;
	/**
	 * One editor is shared by every call, so commit also writes any edits still pending on it.
	 */
	Editor mEditor ;
	public Me_Settings(Activity act) {
		mSettings = act.getSharedPreferences(SETTINGS_NAME, Activity.MODE_PRIVATE);
		mEditor = mSettings.edit();
	}
	public Me_Settings(Service service) {
		mSettings = service.getSharedPreferences(SETTINGS_NAME, Activity.MODE_PRIVATE);
		mEditor = mSettings.edit();
	}
	public void commit(){
		mEditor.commit();
	}
	
	public void setVersionCode(int code){
		mEditor.putInt(SETTINGS_VERSION, code).commit();
	}

	public int getVersionCode(){
		return mSettings.getInt(SETTINGS_VERSION,-1);
	}
	
	public String getPreviousVersion(){
		return mSettings.getString(ME_VERSION, null);
	}

	public void setVersion(String version){
		mEditor.putString(ME_VERSION, version);
		commit();
	}
}

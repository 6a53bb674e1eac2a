/*
 * Preference screen with two checkboxes for automatic backup of new apps and of old apps. onCreate
 * loads the auto_backup_setting XML, creates the AppSettings2 store, and calls bindViews before
 * bindListeners, which registers this activity on the fields bindViews fills. Each change is
 * written to the store by hand.
 */
package obbetra.filexpert.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.preference.CheckBoxPreference;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.Preference.OnPreferenceChangeListener;
import org.holoeverywhere.preference.PreferenceActivity;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.R;

public class AutoBackSettings extends PreferenceActivity implements
		OnPreferenceChangeListener {

	/**
	 * Static, so each onCreate replaces it with a store for the newest screen.
	 */
	public static AppSettings2 settingsStore;
	private static AutoBackSettings instance;

	private CheckBoxPreference newAppPref;
	private CheckBoxPreference oldAppPref;

	private ActionBar actionBar;

	@SuppressLint("NewApi")
	@TargetApi(11)
	private void bindViews() {
		newAppPref = (CheckBoxPreference) findPreference("AutoAppBackupNewApp");
		oldAppPref = (CheckBoxPreference) findPreference("AutoAppBackupOldApp");
		actionBar = getSupportActionBar();
		// The action bar may be absent, so the title and up button are set only when one is
		// returned.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.auto_backup);
		}
	}

	private void bindListeners() {
		newAppPref.setOnPreferenceChangeListener(this);
		oldAppPref.setOnPreferenceChangeListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ChannelHelper.getChannel(this).equals("wangxun")
				&& "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.setup_layout);
		addPreferencesFromResource(R.xml.auto_backup_setting);
		settingsStore = new AppSettings2(this);
		instance = this;

		bindViews();
		bindListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The up button in the action bar closes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals("AutoAppBackupNewApp")) {
			newAppPref.setChecked((Boolean) newValue);
			settingsStore.setAutoBackupNewApp((Boolean) newValue);
		} else if (key.equals("AutoAppBackupOldApp")) {
			oldAppPref.setChecked((Boolean) newValue);
			settingsStore.setAutoBackupOldApp((Boolean) newValue);
		}
		// Returning false keeps the framework from applying newValue itself, so both branches set
		// the checkbox and the store directly; other keys are ignored.
		return false;
	}
}

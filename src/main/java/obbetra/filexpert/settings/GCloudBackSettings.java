/*
 * Preference screen with a single checkbox that turns automatic cloud backup on or off, saved
 * through AppSettings2. onCreate inflates the XML, then initViews finds the checkbox and clears it
 * when CloudAvailability reports the service unsupported or unavailable, and bindListeners
 * attaches the change handler.
 */
package obbetra.filexpert.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.preference.CheckBoxPreference;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.Preference.OnPreferenceChangeListener;
import org.holoeverywhere.preference.PreferenceActivity;

import obbetra.filexpert.R;
import obbetra.filexpert.util.CloudAvailability;

public class GCloudBackSettings extends PreferenceActivity implements
		OnPreferenceChangeListener {

	private CheckBoxPreference backupPreference;
	public static AppSettings2 settings;
	private ActionBar actionBar;

	@SuppressLint("NewApi")
	@TargetApi(11)
	private void initViews() {
		backupPreference = (CheckBoxPreference) findPreference("GCloudBackUpData");
		// Only the displayed box is cleared here; nothing is written through settings at this
		// point.
		if (!CloudAvailability.isSupported() || !CloudAvailability.isAvailable()) {
			backupPreference.setChecked(false);
		}
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.auto_backup);
		}
	}

	private void bindListeners() {
		backupPreference.setOnPreferenceChangeListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.setup_layout);
		// The preference XML has to be added before initViews, or the checkbox lookup finds
		// nothing.
		addPreferencesFromResource(R.xml.gcloud_backup_setting);
		settings = new AppSettings2(this);
		initViews();
		bindListeners();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returning false keeps the framework from applying the value, so the box is set by hand and
	 * the flag is saved with setGCloudBackup.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();

		if (key.equals("GCloudBackUpData")) {
			backupPreference.setChecked((Boolean) newValue);
			settings.setGCloudBackup((Boolean) newValue);
		}
		return false;
	}
}

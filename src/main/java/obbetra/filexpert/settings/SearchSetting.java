/*
 * Preference screen for search options: whether hidden files are searched and which of three
 * retrieval modes is used, both saved through AppSettings2. onCreate inflates the XML, finds the
 * two preferences, then initPreferences shows the stored values and attaches this activity as
 * listener. The checkbox saves its value directly. The retrieval entry opens a single-choice
 * dialog, and RetrievalModeListener handles the choice.
 */
package obbetra.filexpert.settings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.CheckBoxPreference;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.Preference.OnPreferenceChangeListener;
import org.holoeverywhere.preference.Preference.OnPreferenceClickListener;
import org.holoeverywhere.preference.PreferenceActivity;
import org.holoeverywhere.preference.PreferenceManagerHelper;
import org.holoeverywhere.preference.SharedPreferences;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.R;

public class SearchSetting extends PreferenceActivity implements
		OnPreferenceChangeListener, OnPreferenceClickListener {

	private CheckBoxPreference hiddenFilesPreference;
	private Preference retrievalPreference;
	private ActionBar actionBar;
	/**
	 * Static and shared by all instances; replaced in each onCreate.
	 */
	public static AppSettings2 settings;
	/**
	 * Editor on the default shared preferences, created in onCreate and visible to the package.
	 */
	SharedPreferences.Editor editor;

	private void findPreferences() {

		hiddenFilesPreference = (CheckBoxPreference) findPreference("search_hidden_files");
		retrievalPreference = (Preference) findPreference("retrievalSetting");

	}

	private void initPreferences() {
		hiddenFilesPreference.setOnPreferenceChangeListener(this);
		hiddenFilesPreference.setChecked(settings.isSearchHiddenFiles());

		retrievalPreference.setOnPreferenceClickListener(this);
		retrievalPreference.setTitle(R.string.retrieval_mode);
		// Retrieval modes are numbered 1 to 3; any other stored value leaves the summary
		// unchanged.
		switch (settings.getRetrievalMode()) {
		case 1:
			retrievalPreference.setSummary(R.string.retrieval_speed);
			break;
		case 2:
			retrievalPreference.setSummary(R.string.retrieval_general);
			break;
		case 3:
			retrievalPreference.setSummary(R.string.retrieval_preload);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if ((ChannelHelper.getChannel(this).equals("wangxun"))
				&& "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.setup_layout);
		// The XML must be added before findPreferences, and settings must exist before
		// initPreferences reads from it.
		addPreferencesFromResource(R.xml.search_setting);
		settings = new AppSettings2(this);
		editor = PreferenceManagerHelper.getDefaultSharedPreferences(this)
				.edit();

		findPreferences();
		initPreferences();
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.search_setting);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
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
	 * Returning false stops the framework from applying the value, so the box is checked by hand
	 * and saved through setSearchHiddenFiles.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals("search_hidden_files")) {
			hiddenFilesPreference.setChecked((Boolean) newValue);
			settings.setSearchHiddenFiles((Boolean) newValue);
		}
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		// The listener is built on every click, but the dialog opens only for the retrieval key;
		// other keys just report the click as handled.
		RetrievalModeListener listener = new RetrievalModeListener(this, key);
		if (key.equals("retrievalSetting")) {
			// Stored modes start at 1 while dialog rows start at 0, so mode 2 preselects row 1.
			int curSel = settings.getRetrievalMode() - 1;
			new AlertDialog.Builder(this)
					.setTitle(R.string.retrieval_mode)
					.setSingleChoiceItems(R.array.retrieval_items, curSel,
							listener).show();

		}
		return true;
	}
}

/*
 * Preference screen for downloader settings: a Wi-Fi limit checkbox, a thread count and a task
 * count. onCreate loads the download_setting XML and creates the store, then binds the fields
 * before initPreferenceStates seeds the checkbox and all three summaries from the store. The
 * thread count is typed into a numeric dialog handled by ThreadsListener, and the task count is
 * picked from a list handled by DownloadNumsListener. updateSummary is package-visible, so classes
 * in this package can refresh a summary.
 */
package obbetra.filexpert.settings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.CheckBoxPreference;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.Preference.OnPreferenceChangeListener;
import org.holoeverywhere.preference.Preference.OnPreferenceClickListener;
import org.holoeverywhere.preference.PreferenceActivity;
import org.holoeverywhere.preference.PreferenceManagerHelper;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.EditText;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.R;

public class DownloadSettings extends PreferenceActivity implements
		OnPreferenceChangeListener, OnPreferenceClickListener {

	public static AppSettings2 settingsStore;
	
	private CheckBoxPreference wifiLimitPref;
	private Preference threadsPref;
	private Preference tasksPref;

	private ActionBar actionBar;
	
	private SharedPreferences preferences;
	
	SharedPreferences.Editor editor;
	
	/**
	 * Package-visible static reference set in each onCreate, so it points at the most recently
	 * created screen.
	 */
	static DownloadSettings instance;
	
	/**
	 * The field is prefilled with the stored thread count and fully selected, so typing replaces
	 * it. The dialog itself saves nothing and leaves that to ThreadsListener when OK is pressed.
	 */
	private void showThreadsDialog(String key) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.dialog_extra_edittext, null);
		EditText editText = (EditText) v.findViewById(R.id.extra_edittext);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		String title = getString(R.string.download_threads_number);
		editText.setText(settingsStore.getThreadsNumber() + "");
		editText.selectAll();
		AlertDialog dlg = (new AlertDialog.Builder(this))
				.setTitle(title)
				.setView(v)
				.setPositiveButton(R.string.Okay,
						new ThreadsListener(this, editText,
								key))
				.setNegativeButton(R.string.cancel, null).create();
		dlg.getWindow().setSoftInputMode(36);
		dlg.setOnDismissListener(new DialogDismissListener(this));
		dlg.show();
	}
	
	/**
	 * The Wi-Fi key ignores value and always shows the fixed limit info text. The two count keys
	 * show value as given; for example, FeDownloadThreadsNums with "3" sets the thread summary to
	 * 3. Unknown keys change nothing.
	 */
	final void updateSummary(String key, String value) {
		if (key.equals("FeDownloadWIFILimit"))
			wifiLimitPref.setSummary(R.string.fedownload_limit_info);
		else if (key.equals("FeDownloadTasksNums"))
			tasksPref.setSummary(value);
		else if (key.equals("FeDownloadThreadsNums"))
			threadsPref.setSummary(value);
	}
	
	private void bindViews() {
		wifiLimitPref = (CheckBoxPreference) findPreference("FeDownloadWIFILimit");
		threadsPref = findPreference("FeDownloadThreadsNums");
		tasksPref = findPreference("FeDownloadTasksNums");
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.download_setting);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
	}
	
	private void initPreferenceStates() {
		wifiLimitPref.setChecked(settingsStore.isWifiLimited());
		wifiLimitPref.setOnPreferenceChangeListener(this);
		threadsPref.setOnPreferenceClickListener(this);
		tasksPref.setOnPreferenceClickListener(this);
		updateSummary("FeDownloadWIFILimit", "");
		updateSummary("FeDownloadThreadsNums", settingsStore.getThreadsNumber() + "");
		updateSummary("FeDownloadTasksNums", settingsStore.getTasksNumber() + "");
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ChannelHelper.getChannel(this).equals("wangxun")
				&& "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.setup_layout);
		addPreferencesFromResource(R.xml.download_setting);
		settingsStore = new AppSettings2(this);
		preferences = PreferenceManagerHelper
				.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		instance = this;

		bindViews();
		initPreferenceStates();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {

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
		if (key.equals("FeDownloadWIFILimit")) {
			wifiLimitPref.setChecked((Boolean) newValue);
			settingsStore.setWifiLimited((Boolean) newValue);
			updateSummary("FeDownloadWIFILimit", "");
		}
		// Returning false stops the framework from applying newValue itself, so the checkbox,
		// store and summary are set above.
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		// The task list preselects position getTasksNumber() - 1, so a stored count of 3 marks the
		// item at index 2.
		if (key.equals("FeDownloadThreadsNums")) {
			showThreadsDialog(key);
		}
		else if (key.equals("FeDownloadTasksNums")) {					
			(new AlertDialog.Builder(this))
					.setTitle(R.string.download_tasks_numbers)
					.setSingleChoiceItems(R.array.download_nums,
							settingsStore.getTasksNumber() - 1,
							new DownloadNumsListener(this, key)).create()
					.show();
		}
		
		// Every click counts as handled, including keys that match neither branch.
		return true;
	}
}

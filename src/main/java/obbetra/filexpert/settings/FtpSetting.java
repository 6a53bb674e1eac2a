/*
 * Shows FTP sharing options (a wakelock checkbox, user name, password, port and text encoding) as
 * a preference screen whose values live in AppSettings2. onCreate inflates the preference XML,
 * creates the settings object and an editor, then runs initViews to look up the five preferences
 * and initPreferences to copy stored values into the checkbox and summaries and register this
 * activity as listener. That order is needed: lookups require the inflated XML, and listeners
 * require the lookups. The wakelock checkbox is saved directly on change. Text entries open an
 * edit dialog handled by EditDialogListener, and encoding opens a single-choice list handled by
 * EncodingChoiceListener2.
 */
package obbetra.filexpert.settings;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import com.valvolio.java.Logger;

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
import obbetra.filexpert.pagertab.pagedata.shares.WebSharePageData;

public class FtpSetting extends PreferenceActivity implements
		OnPreferenceChangeListener, OnPreferenceClickListener {

	private CheckBoxPreference wakelockPreference;
	private Preference userNamePreference, userPasswordPreference,
			portPreference, encodingPreference;
	/**
	 * Static, so all instances of the screen share one settings object; each onCreate replaces it
	 * with a new one bound to that activity.
	 */
	public static AppSettings2 settings;
	private SharedPreferences preferences;
	/**
	 * Editor on the default shared preferences, created once in onCreate and visible to the
	 * package.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Holds the most recently created screen; assigned in onCreate.
	 */
	private static FtpSetting instance;
	private ActionBar actionBar;

	/**
	 * findPreference only finds these keys after addPreferencesFromResource has run, so this must
	 * follow it in onCreate.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		wakelockPreference = (CheckBoxPreference) findPreference("FileExpertFtpWakelockCk");
		userNamePreference = (Preference) findPreference("FileExpertFtpUserName");
		userPasswordPreference = (Preference) findPreference("FileExpertFtpUserPassword");
		portPreference = (Preference) findPreference("FileExpertFtpPort");
		encodingPreference = (Preference) findPreference("FileExpertFtpEncoding");

		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.ftp_setting);
		}
	}

	/**
	 * Puts a stored value into the summary of the preference matching key. A null or empty value
	 * leaves the current summary as it is. Any key other than the four text entries, such as the
	 * wakelock key, falls through without effect.
	 */
	final void updateSummary(String key, String value) {
		Logger.log("--sg", key + "...");
		if (value == null || value.equals(""))
			return;
		if (key.equals("FileExpertFtpUserName")) {
			userNamePreference.setSummary(value);
		} else if (key.equals("FileExpertFtpUserPassword")) {
			userPasswordPreference.setSummary(value);
		} else if (key.equals("FileExpertFtpPort")) {
			portPreference.setSummary(value);
		} else if (key.equals("FileExpertFtpEncoding")) {
			encodingPreference.setSummary(value);			
		}
	}

	/**
	 * Copies stored values into the UI, then registers this activity: the wakelock checkbox
	 * through change events and the four text entries through clicks. Appending "" turns numeric
	 * values such as the port into text for the summary.
	 */
	private void initPreferences() {
		wakelockPreference.setChecked(settings.isFtpWakelock());
		updateSummary("FileExpertFtpUserName", settings.getFtpUserName() + "");
		updateSummary("FileExpertFtpUserPassword", settings.getFtpPassword() + "");
		updateSummary("FileExpertFtpPort", settings.getFtpPort() + "");
		updateSummary("FileExpertFtpEncoding", settings.getFtpEncoding() + "");
		wakelockPreference.setOnPreferenceChangeListener(this);
		userNamePreference.setOnPreferenceClickListener(this);
		userPasswordPreference.setOnPreferenceClickListener(this);
		portPreference.setOnPreferenceClickListener(this);
		encodingPreference.setOnPreferenceClickListener(this);
	}

	/**
	 * Builds an input dialog prefilled with the current user name, password or port. For any other
	 * key the title stays empty and the field blank. OK hands the field and the key to
	 * EditDialogListener, and Cancel closes without saving.
	 */
	@SuppressLint("NewApi")
	public void showEditDialog(String key) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_extra_edittext,
				null);
		EditText edittext = (EditText) view.findViewById(R.id.extra_edittext);
		String title = "";
		if (key.equals("FileExpertFtpUserName")) {
			title = getString(R.string.ftp_user);
			edittext.setText(settings.getFtpUserName() + "");
		} else if (key.equals("FileExpertFtpUserPassword")) {
			title = getString(R.string.ftp_pass);
			edittext.setText(settings.getFtpPassword() + "");
		} else if (key.equals("FileExpertFtpPort")) {
			// Port is numeric, so the input is limited to numbers before the current port is
			// filled in.
			edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
			title = getString(R.string.ftp_port);
			edittext.setText(settings.getFtpPort() + "");
		}
		new AlertDialog.Builder(this).setTitle(title)
				.setView(view)
				.setPositiveButton(R.string.Okay, new EditDialogListener(this, edittext, key))
				.setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if ((ChannelHelper.getChannel(this).equals("wangxun"))
				&& "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The content view and preference XML must be in place before initViews looks preferences
		// up, and settings must exist before initPreferences reads from it.
		setContentView(R.layout.setup_layout);
		addPreferencesFromResource(R.xml.ftp_share_setting);
		settings = new AppSettings2(this);
		preferences = PreferenceManagerHelper.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		instance = this;
		initViews();
		initPreferences();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The share page is reset only if one exists when this screen is destroyed.
		WebSharePageData webSharePageData = WebSharePageData.getInstance();
		if (webSharePageData != null)
			webSharePageData.settingTextColorUserDefault();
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
	 * Only the wakelock checkbox is handled. Returning false tells the framework not to apply the
	 * new value itself, so the box is checked by hand and the value is saved through settings.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals("FileExpertFtpWakelockCk")) {
			wakelockPreference.setChecked((Boolean) newValue);
			settings.setFtpWakelock((Boolean) newValue);
		}
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		
		
		String key = preference.getKey();
		
		// Encoding is chosen from a fixed list rather than typed, so it gets its own dialog
		// instead of showEditDialog.
		if(key.equals("FileExpertFtpEncoding")){
			EncodingChoiceListener2 listener = new EncodingChoiceListener2(this, key);
			String[] encodings = getResources().getStringArray(R.array.ftp_encodings);
			// When nothing is stored, the stored encoding falls back to the first array entry.
			String curMode = PrefReader.getString(preferences, key, encodings[0]);
			// Preselects the row whose entry equals the stored value. With no match it stays at
			// row 0, and if an entry repeats, the last match wins. For example, a stored value
			// equal to the third entry gives curSel 2.
			int curSel = 0;
			for (int i = 0; i < encodings.length; i++) {
				if (encodings[i].equals(curMode))
					curSel = i;
			}
			new AlertDialog.Builder(this)
				.setTitle(R.string.ftp_encoding)
				.setSingleChoiceItems(R.array.ftp_encodings, curSel, listener).show();
			return true;
		}
		
		// Every other clicked key (user name, password, port) goes to the text edit dialog.
		showEditDialog(key);
		return true;
	}
}

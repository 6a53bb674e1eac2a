/*
 * Preference screen for the web share server, offering a wake lock checkbox and an editable port.
 * onCreate loads the layout and preference XML, creates the settings object, and then wires both
 * preferences to their stored values. The checkbox is written straight to the settings in
 * onPreferenceChange, while tapping the port opens a numeric dialog that validates the value,
 * falls back to 8080 when it is rejected, saves it and refreshes the summary. The activity and its
 * settings are published through static fields so other code can reach them.
 */
package obbetra.filexpert.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.CheckBoxPreference;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceActivity;
import org.holoeverywhere.widget.EditText;

import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.shares.WebSharePageData;
import obbetra.filexpert.util.FeDialog;

public class HttpSetting extends PreferenceActivity implements
Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	/**
	 * Set in onCreate to the most recently created instance and never cleared here.
	 */
	private static HttpSetting INSTANCE;
	private CheckBoxPreference check_webWakeLock;
	private Preference webPortString;
	/**
	 * Replaced on each onCreate; other classes read it through getSettingUtil.
	 */
	public static FileExpertSettings feSetting;

	private ActionBar mActionBar;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// On leaving, the web share page, if one exists, resets its text colour.
		WebSharePageData webSharePageData = WebSharePageData.getInstance();
		if (webSharePageData != null)
			webSharePageData.settingTextColorUserDefault();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops the fullscreen flag so the status bar shows on this screen.
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.setup_layout);
		// The preferences must be loaded before initView, or its findPreference calls would find
		// nothing.
		addPreferencesFromResource(R.xml.web_share_settings);
		feSetting = new FileExpertSettings(this);
		INSTANCE = HttpSetting.this;
		initView();
		initViewData();
	}

	@SuppressLint("NewApi") @TargetApi(11)
	private void initView() {
		check_webWakeLock = (CheckBoxPreference) findPreference("FileExpertHttpWakelock");
		webPortString = findPreference("FileExpertHttpPort");

		mActionBar = getSupportActionBar();
		if (null != mActionBar) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setTitle(R.string.http_setting);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("FileExpertHttpPort")) {
			showEditDialog(key);
		}

		// Returns true for every preference, marking the click handled even when no dialog opens.
		return true;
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

	private void initViewData() {
		check_webWakeLock.setOnPreferenceChangeListener(this);
		// The checkbox shows the value held by the settings object rather than the preference's
		// own stored state.
		check_webWakeLock.setChecked(feSetting.getHttpWakelock());

		initListPreferenceView("FileExpertHttpPort", feSetting.getHttpPort()
				+ "");
		webPortString.setOnPreferenceClickListener(this);
	}

	/**
	 * 初始化 Preference 的 summary 视图
	 * 
	 * @param key
	 * @param str
	 */
	private void initListPreferenceView(String key, String str) {
		// Null or empty text leaves the summary untouched; only the port key has a summary to set
		// here.
		if (null == str)
			return;
		if (str.equals(""))
			return;
		if (key.equals("FileExpertHttpPort")) {
			webPortString.setSummary(str);
			return;
		}
	}

	public static FileExpertSettings getSettingUtil() {
		return feSetting;
	}

	public static HttpSetting getInstance() {
		return INSTANCE;
	}

	/*
	 * 展示Dialog来修改变量
	 */
	public void showEditDialog(String mkey) {

		final String key = mkey;
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_extra_edittext, null);
		final EditText edit = (EditText) view.findViewById(R.id.extra_edittext);
		String title = "";
		if (key.equals("FileExpertHttpPort")) {
			title = getString(R.string.http_port);
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			edit.setText(feSetting.getHttpPort() + "");
		}

		new AlertDialog.Builder(this).setTitle(title).setView(view)
		.setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newStr = edit.getText().toString();

				if (key.equals("FileExpertHttpPort")) {
					int defaultValue = 8080;
					try {
						// Rejected values become 8080: 80 is below 1024 and triggers the root
						// warning, 70000 triggers the illegal port warning, and text such as abc
						// throws and is handled in the catch.
						defaultValue = Integer.parseInt(newStr);

						/** 如果port小于1024，会出问题 */
						if (defaultValue < 1024) {
							FeDialog.showTipDialog(HttpSetting.this,
									R.string.warning, R.string.port_root_warning);
							defaultValue = 8080;
						}
						/** 如果port大于65535，会出问题 */
						if (defaultValue < 0 || defaultValue > 65535) {
							FeDialog.showTipDialog(HttpSetting.this,
									R.string.warning, R.string.illegal_port);
							defaultValue = 8080;
						}

						// The field is rewritten only when the value to be saved differs from what
						// was typed.
						if (!edit.getText().toString().equals(
								defaultValue + ""))
							edit.setText(defaultValue + "");

						// Saves first, then shows the saved port as the summary.
						feSetting.setHttpPort(defaultValue);
						initListPreferenceView(key, defaultValue + "");
					} catch (Exception e) {
						FeDialog.showTipDialog(HttpSetting.this,
								R.string.warning, R.string.input_correct_value);

						if (!edit.getText().toString().equals("8080"))
							edit.setText("8080");

						feSetting.setHttpPort(8080);
						initListPreferenceView(key, "8080");
					}
				}
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		String key = preference.getKey();

		if (key.equals("FileExpertHttpWakelock")) {
			check_webWakeLock.setChecked((Boolean) newValue);
			feSetting.setHttpWakelock((Boolean) newValue);
		}

		// Returning false tells the framework not to persist the change itself; the checkbox and
		// the settings were already updated above.
		return false;
	}
}

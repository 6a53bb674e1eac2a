/*
 * Preference screen where the user turns the tab bar and three separate tabs on or off. onCreate
 * loads the XML preferences, creates the settings store, binds the four checkboxes, seeds them
 * from stored values and registers the activity as their change listener. onPreferenceChange then
 * stores each change itself and refuses the framework's own update. A tab checkbox cannot be
 * cleared while the other two tabs are reported off by FeApp.getSettings().
 */
package obbetra.filexpert.settings;

import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.CheckBoxPreference;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.Preference.OnPreferenceChangeListener;
import org.holoeverywhere.preference.PreferenceActivity;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class TabSetting extends PreferenceActivity implements
		OnPreferenceChangeListener {

	private CheckBoxPreference showTabsPref;

	private CheckBoxPreference docTabPref;

	private CheckBoxPreference fileDocTabPref;

	private CheckBoxPreference toolTabPref;

	/**
	 * Public and static, and replaced with a new AppSettings2 on every onCreate, so it is only set
	 * once this screen has been created.
	 */
	public static AppSettings2 settingsStore;

	private ActionBar actionBar;

	/**
	 * Holds the most recently created activity. getInstance returns null until onCreate has run
	 * and is used as the dialog context in onPreferenceChange.
	 */
	private static TabSetting instance;

	public static TabSetting getInstance() {
		return instance;
	}

	/**
	 * The keys must match those in R.xml.tab_setting. findPreference can only find them after
	 * addPreferencesFromResource, which is why onCreate calls this method afterwards.
	 */
	private void bindViews() {
		showTabsPref = (CheckBoxPreference) findPreference("FileExpertShowTabs");
		docTabPref = (CheckBoxPreference) findPreference("FileExpertTabForDoc");
		fileDocTabPref = (CheckBoxPreference) findPreference("FileExpertTabForFileDoc");
		toolTabPref = (CheckBoxPreference) findPreference("FileExpertTabForTool");

		// Turning on the home-as-up button is what makes android.R.id.home reach
		// onOptionsItemSelected.
		actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.tab_manager_setting);
		}

	}

	/**
	 * Needs settingsStore to be set first. The checkboxes are seeded before the listener is
	 * attached, so onPreferenceChange never sees this initial state.
	 */
	private void initPreferenceValues() {
		showTabsPref.setChecked(settingsStore.isShowTabs());
		docTabPref.setChecked(settingsStore.isDocTabEnabled());
		fileDocTabPref.setChecked(settingsStore.isFileDocTabEnabled());
		toolTabPref.setChecked(settingsStore.isToolTabEnabled());

		showTabsPref.setOnPreferenceChangeListener(this);
		docTabPref.setOnPreferenceChangeListener(this);
		fileDocTabPref.setOnPreferenceChangeListener(this);
		toolTabPref.setOnPreferenceChangeListener(this);
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        if (ChannelHelper.getChannel(this).equals("samplechannel") && "amazon".equals("officialsamplechannel"))
        {
        	this.setRequestedOrientation(0);
        }

		// The preference XML is added after the layout, and the store and instance are set before
		// binding, because the views are looked up from the XML and then seeded from the store.
		setContentView(R.layout.setup_layout);
		addPreferencesFromResource(R.xml.tab_setting);
		settingsStore = new AppSettings2(this);
		instance = this;
		bindViews();
		initPreferenceValues();
	};

	/**
	 * The up button just closes the screen. Every other item is passed to the superclass, and its
	 * result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			r = super.onOptionsItemSelected(item);
		}
		return r;
	}

	/**
	 * Each branch calls setChecked and a setter itself because the method returns false, and a
	 * false return tells the preference framework not to apply newValue on its own.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals("FileExpertShowTabs")) {
			showTabsPref.setChecked(((Boolean) newValue));
			settingsStore.setShowTabs((Boolean)newValue);
			// This flips FileLister's current display flag instead of reading newValue, then shows
			// or hides the tabs to match.
			FileLister.getInstance().m_TabDisplay = !FileLister.getInstance().m_TabDisplay;
			FileLister.getInstance().showTabs(FileLister.getInstance().m_TabDisplay);
		} else if (key.equals("FileExpertTabForDoc")) {
			boolean fileDocT = FeApp.getSettings().isFileDocTabEnabled();
			boolean t = FeApp.getSettings().isToolTabEnabled();
			if (fileDocT == false && t == false) {
				docTabPref.setChecked(true);
				FeApp.getSettings().setDocTabEnabled(true);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TabSetting.getInstance());
				builder.setTitle(R.string.init_tabs)
						.setMessage(R.string.tabs_little)
						.setNegativeButton(R.string.cancel, null).show();
				
			} else {
				// At least one other tab is on, so the requested value is applied and stored.
				docTabPref.setChecked((Boolean) newValue);
				settingsStore.setDocTabEnabled((Boolean)newValue);
			}
		} else if (key.equals("FileExpertTabForFileDoc")) {
			boolean appT = FeApp.getSettings().isDocTabEnabled();
			boolean t = FeApp.getSettings().isToolTabEnabled();
			if (appT == false && t == false) {
				fileDocTabPref.setChecked(true);
				FeApp.getSettings().setFileDocTabEnabled(true);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TabSetting.getInstance());
				builder.setTitle(R.string.init_tabs)
						.setMessage(R.string.tabs_little)
						.setNegativeButton(R.string.cancel, null).show();
			} else {
				fileDocTabPref.setChecked((Boolean) newValue);
				settingsStore.setFileDocTabEnabled((Boolean)newValue);
			}
		} else if (key.equals("FileExpertTabForTool")) {
			boolean fileDocT = FeApp.getSettings().isFileDocTabEnabled();
			boolean appT = FeApp.getSettings().isDocTabEnabled();
			if (fileDocT == false && appT == false) {
				toolTabPref.setChecked(true);
				FeApp.getSettings().setToolTabEnabled(true);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TabSetting.getInstance());
				builder.setTitle(R.string.init_tabs)
						.setMessage(R.string.tabs_little)
						.setNegativeButton(R.string.cancel, null).show();
			} else {
				toolTabPref.setChecked((Boolean) newValue);
				settingsStore.setToolTabEnabled((Boolean)newValue);
			}
		}
		// Always false, so the checked state comes only from the setChecked calls above.
		return false;
	}

}

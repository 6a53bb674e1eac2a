/*
 * Preference screen for app-manager options. onCreate loads the preference XML and creates the
 * AppSettings2 store, then calls bindPreferences before initPreferenceStates, because the latter
 * uses the fields the former fills. Checkbox changes reach onPreferenceChange, which writes the
 * new state to the store by hand and returns false, so the framework never applies or saves the
 * value itself. The silent install and uninstall toggles also depend on FeFunctionSwitch and the
 * CloudAvailability flag, and they fall back to the purchase or donate dialog from showRootTip.
 * Clicks open an install-location list, a directory picker or the AutoBackSettings screen.
 */
package obbetra.filexpert.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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

import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.inappbuilling.PurchaseFactroy;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dialog.FileDialog;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.CloudAvailability;
import obbetra.filexpert.pagertab.pagedata.PageData;

public class AppSettings extends PreferenceActivity implements
		OnPreferenceChangeListener, OnPreferenceClickListener {

	/**
	 * Static, so each onCreate replaces it and it refers to the store of the most recently created
	 * screen.
	 */
	public static AppSettings2 settingsStore;
	private static AppSettings instance;

	private CheckBoxPreference showAllAppPref;
	private CheckBoxPreference silentInstallPref;
	private CheckBoxPreference silentUninstallPref;
	private CheckBoxPreference cloudBackupPref;
	private Preference apkLocationPref;
	private Preference backUpDirPref;
	private Preference autoBackupPref;

	private ActionBar actionBar;

	private SharedPreferences preferences;

	SharedPreferences.Editor editor;

	/**
	 * Must run after addPreferencesFromResource, because findPreference only finds keys declared
	 * in the loaded XML.
	 */
	private void bindPreferences() {
		showAllAppPref = (CheckBoxPreference) findPreference("FileExpertShowAllApp");
		silentInstallPref = (CheckBoxPreference) findPreference("FileExpertSlientInstallApkNew");
		silentUninstallPref = (CheckBoxPreference) findPreference("FileExpertSlientUninstallApkNew");
		cloudBackupPref = (CheckBoxPreference) findPreference("GCloudBackUpData");
		apkLocationPref = findPreference("FileExpertApkInstallLocation");
		backUpDirPref = findPreference("BackUpAppDir");
		autoBackupPref = findPreference("AutoBackUp");

		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.app_manager_settings);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

	}

	/**
	 * When hasUnlock is true, the positive button shows the pro-key purchase text and a neutral
	 * button labelled textId starts a purchase for productId, itemName and the store. When it is
	 * false, only the donate positive button and cancel appear. The positive listener always gets
	 * the root-functions feature and the given page.
	 */
	private void showDonateDialog(PageData fragment, int titleId, int msgId,
			boolean hasUnlock, String productId, String itemName,
			String storoe, int textId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(titleId);
		dialog.setMessage(msgId);
		int peositive = R.string.donate_yes;
		if (hasUnlock) {
			peositive = R.string.fe_purchase_prokey;
			dialog.setNeutralButton(textId, new PurchaseNeutralListener(this,
					productId, itemName, storoe));
		}
		dialog.setPositiveButton(peositive, new PurchasePositiveListener(this,
				hasUnlock, FeFunctionSwitch.FEATUTRE_ROOT_FUNCS, fragment));
		dialog.setNegativeButton(R.string.cancel, null);

		dialog.create().show();
	}

	private void initPreferenceStates() {
		showAllAppPref.setChecked(settingsStore.isShowAllApp());
		silentInstallPref.setChecked(settingsStore.isSilentInstall());
		silentUninstallPref.setChecked(settingsStore.isSilentUninstall());

		cloudBackupPref.setOnPreferenceChangeListener(this);
		showAllAppPref.setOnPreferenceChangeListener(this);
		silentInstallPref.setOnPreferenceChangeListener(this);
		silentUninstallPref.setOnPreferenceChangeListener(this);

		apkLocationPref.setOnPreferenceClickListener(this);
		backUpDirPref.setOnPreferenceClickListener(this);
		autoBackupPref.setOnPreferenceClickListener(this);
	}

	/**
	 * Uses Google billing when it can, otherwise Amazon, and Amazon is not checked at all when
	 * Google is usable. With a store, the message and button switch to the billing texts and the
	 * keyword gets its HD-channel variant. For example, Amazon on the HD channel gives keyword
	 * hd_amazon_root and payment type amazon. With neither store, keyword and payment type stay
	 * empty and the normal tip is shown.
	 */
	private void showRootTip() {
		boolean hasGoogleService = PurchaseFactroy.canUse("google", this);
		boolean hasAmazonService = !hasGoogleService
				&& PurchaseFactroy.canUse("amazon", this);
		boolean rc = hasGoogleService || hasAmazonService;

		boolean isGoogle = rc && hasGoogleService;
		String keyword = "";
		int messageRes = R.string.fe_shop_normal_tip;// normal tip
		int denateButtonRes = R.string.donate_yes;

		if (rc) {
			if (isGoogle) {
				keyword = "google_rootexplore";
				if (ChannelHelper.isHdChannel()) {
					keyword = "hd_google_rootexplore";
				}
			} else {
				keyword = "fe_amazon_root";
				if (ChannelHelper.isHdChannel()) {
					keyword = "hd_amazon_root";
				}
			}
			messageRes = R.string.fe_direct_root_tip;// billing tip
			denateButtonRes = R.string.fe_purchase_root;
		}

		String paymentType = rc ? (isGoogle ? "google" : "amazon") : "";

		showDonateDialog(FileLister.getInstance().getCurrentPage(),
				R.string.tip, messageRes, rc, keyword, FeFunctionSwitch.FE_FUNCTION_NAME.ROOT
						.toString().toLowerCase(), paymentType,
				denateButtonRes);

	}

	/**
	 * For BackUpAppDir it starts FileDialog in directory-select mode at the stored backup
	 * directory. Any other key gets an empty-titled text dialog whose OK button passes the
	 * EditText and key to ExtraTextListener. This method saves nothing itself.
	 */
	public void showPathOrTextDialog(String key) {
		if (key.equals("BackUpAppDir")) {
			Intent intent = new Intent(this, FileDialog.class);
			intent.putExtra("START_PATH", settingsStore.getBackUpDir());
			intent.putExtra("CAN_SELECT_DIR", true);
			intent.putExtra("IS_FILE_OPEN", false);
			intent.putExtra("selectFilePathMode", "selectAppBackupDir");
			startActivity(intent);
		} else {
			View v = LayoutInflater.from(this).inflate(
					R.layout.dialog_extra_edittext, null);
			EditText editText = (EditText) v.findViewById(R.id.extra_edittext);
			(new AlertDialog.Builder(this))
					.setTitle("")
					.setView(v)
					.setPositiveButton(R.string.Okay,
							new ExtraTextListener(this, editText, key))
					.setNegativeButton(R.string.cancel, null).show();
		}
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
		addPreferencesFromResource(R.xml.app_setting);
		settingsStore = new AppSettings2(this);
		preferences = PreferenceManagerHelper
				.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		instance = this;

		bindPreferences();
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

	/**
	 * Returning false at the end tells the framework not to apply newValue, so each branch sets
	 * the checkbox and the store itself; unknown keys do nothing.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();

		if (key.equals("FileExpertShowAllApp")) {
			showAllAppPref.setChecked((Boolean) newValue);
			settingsStore.setShowAllApp((Boolean) newValue);
		} else if (key.equals("FileExpertSlientInstallApkNew")) {
			// isChecked still shows the state before this change, so false means the user is
			// turning silent install on. It is checked and saved only when
			// checkFunctionAvailable(this, 1) passes and CloudAvailability is set. With the flag
			// unset, a root-permission toast appears and the box stays off; when the function
			// check fails, the root tip is shown.
			if (!silentInstallPref.isChecked()) {
				if (FeFunctionSwitch.checkFunctionAvailable(this, 1)) {
					if (!CloudAvailability.isAvailable()) {
						AppUtils.showToast(R.string.need_root_permission);
					} else {
						silentInstallPref.setChecked(true);
						settingsStore.setSilentMode(true);
						CloudAvailability.setAvailable(true);
					}
				} else {
					showRootTip();
				}
			} else {
				if (FeFunctionSwitch.checkFunctionAvailable(this, 1)) {
					silentInstallPref.setChecked(false);
					settingsStore.setSilentMode(false);
					CloudAvailability.setAvailable(true);
				} else {
					silentInstallPref.setChecked(false);
					settingsStore.setSilentMode(false);
					CloudAvailability.setAvailable(false);
					showRootTip();
				}
			}
		} else if (key.equals("FileExpertSlientUninstallApkNew")) {
			// Same flow as silent install, calling the same setSilentMode on the store as the
			// install toggle.
			if (!silentUninstallPref.isChecked()) {
				if (FeFunctionSwitch.checkFunctionAvailable(this, 1)) {
					if (!CloudAvailability.isAvailable()) {
						AppUtils.showToast(R.string.need_root_permission);
					} else {
						silentUninstallPref.setChecked(true);
						settingsStore.setSilentMode(true);
						CloudAvailability.setAvailable(true);
					}
				} else {
					showRootTip();
				}
			} else {
				if (FeFunctionSwitch.checkFunctionAvailable(this, 1)) {
					silentUninstallPref.setChecked(false);
					settingsStore.setSilentMode(false);
					CloudAvailability.setAvailable(true);
				} else {
					silentUninstallPref.setChecked(false);
					settingsStore.setSilentMode(false);
					CloudAvailability.setAvailable(false);
					showRootTip();
				}
			}
		} else if (key.equals("GCloudBackUpData")) {
			// The cloud backup value is applied only while CloudAvailability is set; otherwise a
			// toast appears and the box keeps its old state.
			if (!CloudAvailability.isAvailable()) {
				AppUtils.showToast(R.string.need_root_permission);
			} else {
				cloudBackupPref.setChecked((Boolean) newValue);
				settingsStore.setCloudBackup((Boolean) newValue);
			}
		}
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		String key = preference.getKey();
		if (key.equals("FileExpertApkInstallLocation")) {
			// The location list opens only while silent install is checked; otherwise the click
			// does nothing yet still counts as handled.
			if (silentInstallPref.isChecked()) {
				ApkLocationListener locationListener = new ApkLocationListener(
						this, key);
				String[] values = getResources().getStringArray(
						R.array.apk_location);
				String encoding = preferences.getString(key, values[0]);
				int index = 0;
				// Finds the stored value's position in the apk_location array, defaulting to
				// values[0]. With no match the index stays 0, and with duplicate matches the last
				// one wins; for example, a stored value equal to values[2] preselects item 2.
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(encoding)) {
						index = i;
					}
				}
				new AlertDialog.Builder(this)
						.setTitle(R.string.apk_location)
						.setSingleChoiceItems(R.array.apk_location, index,
								locationListener).show();
			}
		} else if (key.equals("BackUpAppDir")) {
			showPathOrTextDialog(key);

		} else if (key.equals("AutoBackUp")) {
			Intent intent = new Intent(this, AutoBackSettings.class);
			startActivity(intent);
		}
		return true;
	}
}

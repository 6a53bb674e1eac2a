/*
 * Runs the app's general settings screen. Preferences are inflated from an XML resource and looked
 * up by key. This activity registers as their change or click listener and fills their checked
 * state and summaries from an AppSettings2 object kept in a static field. Checkbox changes are
 * applied by hand and saved through that object. Clicks open single-choice or edit dialogs, other
 * settings activities, or login. Root access and ad removal are gated by a function switch, and
 * when a feature is not available the user gets a purchase dialog for whichever store is usable.
 */
package obbetra.filexpert.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.inappbuilling.FeIAPUtil;
import com.valvolio.inappbuilling.PurchaseFactroy;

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
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.login.FeLoginActiviy;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.CloudAvailability;
import obbetra.filexpert.util.DeviceInfo;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.NetworkUtils;

/**
 * One activity serves as the change listener for the checkboxes and the click listener for every
 * other entry, and routes each callback by the preference key.
 */
public class FileGeneralSetting extends PreferenceActivity implements
		OnPreferenceChangeListener, OnPreferenceClickListener {

	/**
	 * Set in onCreate to the latest created instance, so getInstance returns null until the first
	 * onCreate has run.
	 */
	private static FileGeneralSetting mFileGeneralSetting;
	/**
	 * Static and replaced on every onCreate; the listener code in this file reads and writes
	 * settings through it.
	 */
	public static AppSettings2 values;
	private SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	Preference deleteSetting;
	private Preference refreshSetting;
	private Preference themeSetting;
	private Preference accountSetting;
	private Preference smbBufSizeSetting;
	private ActionBar actionbar;
	private CheckBoxPreference checkUpdateOnStartup;
	private CheckBoxPreference thumbnails;
	private CheckBoxPreference notifyIcon;
	private CheckBoxPreference enableRootNew;
	private CheckBoxPreference showHiddenDirs;
	private CheckBoxPreference removeAd;
	private Preference phoneInfo;
	private Preference appManagerSettings;
	private Preference followOfficial;
	private Preference socialShareSetting;
	private Preference helpTip;
	private Preference rateApp;
	private Preference aboutInfo;
	private Preference tabsManagerSetting;
	private Preference downloadSetting;
	private Preference fileSearchSetting;
	private Preference myFeSetting;
	private Preference viewModeSetting;
	private Preference simpleListSetting;
	private Preference uncompressEncodeSetting;
	private Preference ftpPassiveModeSetting;
	private Preference languageSetting;

	/**
	 * Returns the static reference set in onCreate, which may be null or an earlier instance of
	 * this activity.
	 */
	public static FileGeneralSetting getInstance() {
		return mFileGeneralSetting;
	}

	// typeType: 1 = root, 2 = recycle bin, 4 = remove ads
	private void promptPurchase(int typeType) {
		// The empty strings and default resources remain when no store is usable or when typeType
		// is not 1, 2 or 4; the dialog is then shown without a store button.
		String destinationName = "";
		String purchaseActoin = "";
		String paidType = "";
		int titleRes = R.string.fe_shop_normal_tip;
		int buttonStr = R.string.donate_yes;
		boolean thisStore = false;
		boolean isGoogleStore = false;

		// Google is checked first, so when both stores are usable the Google product ids are used.
		if (PurchaseFactroy.canUse("google", FileGeneralSetting.this)) {
			destinationName = "google";
			thisStore = true;
			isGoogleStore = true;
		} else if (PurchaseFactroy.canUse("amazon",
				FileGeneralSetting.this)) {
			destinationName = "amazon";
			thisStore = true;
			isGoogleStore = false;
		}

		// Each case picks a product id by store and HD channel, then sets the button label, the
		// message and the lowercase function name that is passed on as paidType.
		if (thisStore) {
			switch (typeType) {
			case 1:
				if (isGoogleStore) {
					purchaseActoin = "google_rootexplore";
					// On the HD channel the id gets an hd_ prefix, for example google_rootexplore
					// becomes hd_google_rootexplore.
					if (ChannelHelper.isHd()) {
						purchaseActoin = "hd_google_rootexplore";
					}
				} else {
					purchaseActoin = "fe_amazon_root";
					if (ChannelHelper.isHd()) {
						purchaseActoin = "hd_amazon_root";
					}
				}
				buttonStr = R.string.fe_purchase_root;
				titleRes = R.string.fe_direct_root_tip;
				paidType = FeFunctionSwitch.FE_FUNCTION_NAME.ROOT.toString().toLowerCase();
				break;
			case 2:
				if (isGoogleStore) {
					purchaseActoin = "google_recylebin";
					if (ChannelHelper.isHd()) {
						purchaseActoin = "hd_google_recylebin";
					}
				} else {
					purchaseActoin = "fe_amazon_recyle_bin";
					if (ChannelHelper.isHd()) {
						purchaseActoin = "hd_amazon_recycle_bin";
					}
				}
				buttonStr = R.string.fe_purchase_recycle;
				titleRes = R.string.fe_direct_recyle_tip;
				paidType = FeFunctionSwitch.FE_FUNCTION_NAME.RECYLEBIN.toString().toLowerCase();
				break;
			case 4:
				if (isGoogleStore) {
					purchaseActoin = "google_removeads";
					if (ChannelHelper.isHd()) {
						purchaseActoin = "hd_google_removeads";
					}
				} else {
					purchaseActoin = "fe_amazon_removeads";
					if (ChannelHelper.isHd()) {
						purchaseActoin = "hd_amazon_removeads";
					}
				}
				buttonStr = R.string.fe_purchase_removead;
				titleRes = R.string.fe_direct_removead_tip;
				paidType = FeFunctionSwitch.FE_FUNCTION_NAME.REMOVEAD.toString().toLowerCase();
				break;
			}
		}
		// The arguments are positional: titleRes becomes the dialog message, and buttonStr arrives
		// as the last parameter, where it labels the neutral purchase button.
		showPurchaseDialog(FileLister.getInstance().getCurrentPage(), R.string.tip, titleRes,
				thisStore, purchaseActoin, paidType, destinationName, typeType,
				buttonStr);
	}

	/**
	 * Maps a stored value, passed as a string, to the summary text of the matching preference.
	 * Numeric keys go through Integer.parseInt, so non-numeric input throws NumberFormatException,
	 * and a key that matches no branch changes nothing.
	 */
	final void updateSummary(String key, String value) {
		if (key.equals("FeViewMode") && viewModeSetting != null) {
			int viewMode = Integer.parseInt(value);
			if (viewMode == 1) {
				viewModeSetting.setSummary(R.string.view_list_mode);
			} else {
				viewModeSetting.setSummary(R.string.view_grid_mode);
			}
		} else if (key.equals("delete_setting")) {
			int deleteOption = Integer.parseInt(value);
			// Expects the one-based option; values outside 1 to 4 leave the existing summary
			// unchanged.
			switch (deleteOption) {
			case 1:
				deleteSetting.setSummary(R.string.delete_info);
				break;
			case 2:
				deleteSetting.setSummary(R.string.delete_recycle);
				break;
			case 3:
				deleteSetting.setSummary(R.string.delete_delete);
				break;
			case 4:
				deleteSetting.setSummary(R.string.delete_shredder);
				break;
			}
		} else if (key.equals("FileExpertSimpleListShow")) {
			int listShowType = Integer.parseInt(value);
			if (listShowType == 1) {
				simpleListSetting.setSummary(R.string.simple_list_defult);
			} else {
				simpleListSetting.setSummary(R.string.simple_list_easy);
			}
		} else if (key.equals("UncompressEncode")) {
			// String concatenation turns a null value into the text "null" instead of throwing.
			uncompressEncodeSetting.setSummary("" + value);
		} else if (key.equals("FileExpertSmbStreamBufSize")) {
			smbBufSizeSetting.setSummary(value);
		} else if (key.equals("FtpClientPassiveModeShow")) {
			int conType = Integer.parseInt(value);
			if (conType == 0) {
				ftpPassiveModeSetting
						.setSummary(R.string.settings_ftp_passive);
			} else {
				ftpPassiveModeSetting
						.setSummary(R.string.settings_ftp_initiative);
			}
		} else if (key.equals("LanguageSetting")) {
			int languauge = Integer.parseInt(value);
			// Language 1 means the system language; any other value indexes the language_type
			// array one-based, so "3" shows entry 2.
			if (languauge == 1) {
				languageSetting.setSummary(R.string.system_language);
			} else {
				languageSetting
						.setSummary(getResources().getStringArray(
								R.array.language_type)[languauge - 1]);
			}
			languageSetting.setTitle(R.string.language_setting);
		} else if (key.equals("ThemeSetting")) {
			// Theme 1 is dark, 2 is light, and every other number falls through to mixed.
			if (Integer.parseInt(value) == 1) {
				themeSetting.setSummary(R.string.dark_theme_setting);
			} else if (Integer.parseInt(value) == 2) {
				themeSetting.setSummary(R.string.light_theme_setting);
			} else {
				themeSetting.setSummary(R.string.mixed_theme_setting);
			}
		} else if (key.equals("feAccountSetting")) {
			accountSetting.setSummary(value);
		} else if (key.equals("pullToRefresh")) {
			// Only mode 1 is automatic refresh; any other number shows the new-index summary.
			if (Integer.parseInt(value) == 1) {
				refreshSetting.setSummary(R.string.refresh_auto);
			} else {
				refreshSetting.setSummary(R.string.refresh_new_index);
			}
		}
	}

	/**
	 * Builds the purchase prompt. When storeFlag is set it adds a neutral button that starts the
	 * store purchase and switches the positive button label to the pro-key text. The positive
	 * listener is always added and is told whether a store was found.
	 */
	private void showPurchaseDialog(PageData filePage, int title, int message,
			boolean storeFlag, final String purchaseActoin,
			final String paidType, final String destinationName,
			final int typeType, int titleRes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);

		int confirmBtn = R.string.donate_yes;
		if (storeFlag) {
			confirmBtn = R.string.fe_purchase_prokey;
			builder.setNeutralButton(titleRes, new PurchaseNeutralListener(
					FileGeneralSetting.this, purchaseActoin, paidType,
					destinationName));
		}

		builder.setPositiveButton(confirmBtn, new PurchasePositiveListener(
				FileGeneralSetting.this, storeFlag, typeType, filePage));
		// A null listener only dismisses the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Must run after addPreferencesFromResource; findPreference returns null for any key that the
	 * loaded XML does not contain.
	 */
	private void initPreferences() {
		checkUpdateOnStartup = (CheckBoxPreference) findPreference("FileExpertCheckUpdateOnStartup");
		thumbnails = (CheckBoxPreference) findPreference("FileExpertThumbnails");
		notifyIcon = (CheckBoxPreference) findPreference("FileExpertNotifyIcon");
		enableRootNew = (CheckBoxPreference) findPreference("FileExpertEnableRootNew");
		showHiddenDirs = (CheckBoxPreference) findPreference("FileExpertShowHiddenDirs");

		tabsManagerSetting = (Preference) findPreference("tabsManagerSettings");
		removeAd = (CheckBoxPreference) findPreference("FileExpertRemoveAd");

		viewModeSetting = (Preference) findPreference("FeViewMode");
		simpleListSetting = (Preference) findPreference("FileExpertSimpleListShow");
		uncompressEncodeSetting = (Preference) findPreference("UncompressEncode");
		ftpPassiveModeSetting = (Preference) findPreference("FtpClientPassiveModeShow");
		themeSetting = (Preference) findPreference("ThemeSetting");
		smbBufSizeSetting = (Preference) findPreference("FileExpertSmbStreamBufSize");

		phoneInfo = (Preference) findPreference("PhoneInfo");
		appManagerSettings = (Preference) findPreference("app_manager_settings");
		followOfficial = (Preference) findPreference("FollowFilexpertOfficial");
		socialShareSetting = (Preference) findPreference("SocialShareSettings");
		helpTip = (Preference) findPreference("help_tip");
		aboutInfo = (Preference) findPreference("About_info");
		rateApp = (Preference) findPreference("RateFilexpert");
		languageSetting = (Preference) findPreference("LanguageSetting");
		downloadSetting = (Preference) findPreference("DownloadSetting");
		fileSearchSetting = (Preference) findPreference("fileSearchSetting");
		deleteSetting = (Preference) findPreference("delete_setting");
		myFeSetting = (Preference) findPreference("myfeSetting");
		refreshSetting = (Preference) findPreference("pullToRefresh");
		accountSetting = (Preference) findPreference("feAccountSetting");

		// Turning on the up affordance is what makes android.R.id.home reach
		// onOptionsItemSelected.
		actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setTitle(R.string.settings);
		}
	}

	/**
	 * Only the SMB buffer key configures the field and title; for any other key the dialog shows
	 * an empty title and an unconfigured text field.
	 */
	private void showEditDialog(String key) {
		Context ctx = FileGeneralSetting.this;
		View textUI = LayoutInflater.from(ctx).inflate(
				R.layout.dialog_extra_edittext, null);
		EditText editText = (EditText) textUI
				.findViewById(R.id.extra_edittext);

		String title = "";

		if (key.equals("FileExpertSmbStreamBufSize")) {
			editText.setSingleLine(true);
			// Numeric keyboard, one line, at most 20 characters, pre-filled with the current
			// buffer size string.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			title = getString(R.string.smb_buf);
			editText.setText(values.getSmbBufSize());
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });

		}

		// The OK listener gets the same EditText and key, so it reads what the user typed when the
		// button is pressed.
		new AlertDialog.Builder(FileGeneralSetting.this).setTitle(title)
				.setView(textUI).setPositiveButton(R.string.Okay, new ExtraTextListener2(FileGeneralSetting.this, editText, key))
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * Registers this activity on each preference, then copies the stored values into checkbox
	 * states and summaries. It needs values to be set first.
	 */
	private void bindListeners() {

		// Only this preference and viewModeSetting are null-checked; every other field is
		// dereferenced directly, so its key must exist in the XML.
		if (checkUpdateOnStartup != null) {
			checkUpdateOnStartup.setOnPreferenceChangeListener(this);
		}

		thumbnails.setOnPreferenceChangeListener(this);
		notifyIcon.setOnPreferenceChangeListener(this);
		enableRootNew.setOnPreferenceChangeListener(this);
		showHiddenDirs.setOnPreferenceChangeListener(this);
		tabsManagerSetting.setOnPreferenceClickListener(this);
		removeAd.setOnPreferenceChangeListener(this);
		if (viewModeSetting != null)
			viewModeSetting.setOnPreferenceClickListener(this);
		simpleListSetting.setOnPreferenceClickListener(this);
		fileSearchSetting.setOnPreferenceClickListener(this);
		uncompressEncodeSetting.setOnPreferenceClickListener(this);
		smbBufSizeSetting.setOnPreferenceClickListener(this);
		ftpPassiveModeSetting.setOnPreferenceClickListener(this);
		phoneInfo.setOnPreferenceClickListener(this);
		appManagerSettings.setOnPreferenceClickListener(this);
		followOfficial.setOnPreferenceClickListener(this);
		socialShareSetting.setOnPreferenceClickListener(this);
		helpTip.setOnPreferenceClickListener(this);
		aboutInfo.setOnPreferenceClickListener(this);
		rateApp.setOnPreferenceClickListener(this);
		languageSetting.setOnPreferenceClickListener(this);
		downloadSetting.setOnPreferenceClickListener(this);
		themeSetting.setOnPreferenceClickListener(this);
		myFeSetting.setOnPreferenceClickListener(this);
		accountSetting.setOnPreferenceClickListener(this);
		deleteSetting.setOnPreferenceClickListener(this);
		refreshSetting.setOnPreferenceClickListener(this);

		if (checkUpdateOnStartup != null) {
			checkUpdateOnStartup.setChecked(values.isCheckUpdateOnStartup());
		}
		thumbnails.setChecked(values.isThumbnailsEnabled());
		if (values.isNotifyIconEnabled()) {
			notifyIcon.setChecked(true);
		} else {
			notifyIcon.setChecked(false);
		}

		if (values.isRootEnabled()) {
			enableRootNew.setChecked(true);
		} else {
			enableRootNew.setChecked(false);
		}

		if (values.isShowHiddenDirs()) {
			showHiddenDirs.setChecked(true);
		} else {
			showHiddenDirs.setChecked(false);
		}

		removeAd.setChecked(values.isRemoveAd());

		// View mode is stored one-based, so 1 shows the list-mode summary.
		updateSummary("FeViewMode", values.getViewMode() + "");
		// the stored delete option is zero-based, the summary cases start at 1
		updateSummary("delete_setting", values.getDeleteOption() + 1 + "");

		updateSummary("FileExpertSimpleListShow", values.getSimpleListShow() + "");
		updateSummary("UncompressEncode", values.getUncompressEncode());
		updateSummary("FileExpertSmbStreamBufSize", values.getSmbBufSize());
		// The FTP mode is stored zero-based: 0 shows passive, and anything else shows active.
		updateSummary("FtpClientPassiveModeShow", values.getFtpConnectionMode() + "");

		updateSummary("LanguageSetting", values.getLanguage() + "");

		updateSummary("ListItemSizeShow", values.getListItemSize() + "");
		updateSummary("GridItemSizeShow", values.getGridItemSize() + "");
		updateSummary("ThemeSetting", values.getThemeMode() + "");

		updateSummary("pullToRefresh", values.getPullToRefreshMode() + "");

		// The logged-in summary is set only when the user is signed in and an account is stored;
		// otherwise the XML summary stays.
		if (FeLoginProcess.isUserSignIn(this) && values.getAccount() != null) {
			updateSummary("feAccountSetting",
					getString(R.string.fe_set_already_login));
		}

	}

	/**
	 * Updates the account summary from outside through getInstance. It skips the update when the
	 * preference is absent and swallows any exception.
	 */
	public void setAccountSummary(String name) {
		try {
			if (accountSetting != null)
				accountSetting.setSummary(name);
		} catch (Exception e) {
		}
	}

	/**
	 * Handles returns only when data is non-null and the result is RESULT_OK. Request code 1 is
	 * the login launch from the account preference; 322 also marks the user as logged in and then
	 * fetches the auth file from the server.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {

			if (resultCode == RESULT_OK
					&& (requestCode == 322 || requestCode == 1)) {
				setAccountSummary(getString(R.string.fe_set_already_login));
				if (requestCode == 322) {
					FeIAPUtil.getAuthFileByServer(this);
				}
			}
		}

	}

	/**
	 * The order matters. The content and XML must be loaded before initPreferences looks up keys,
	 * and values must be set before bindListeners reads it.
	 */
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears full-screen mode so the settings screen shows with the status bar.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ChannelHelper.getChannel(this).equals("partnerchannel")){
			if("amazon".equals("officialpartnerchannel")){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
				
		}
		
		setContentView(R.layout.setup_layout);
		addPreferencesFromResource(R.xml.general_setting);

		values = new AppSettings2(this);
		prefs = PreferenceManagerHelper.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		// Published only after values and prefs are set, so a caller reaching the activity through
		// getInstance finds them ready.
		mFileGeneralSetting = this;

		initPreferences();
		bindListeners();

	}

	/**
	 * The home item closes the screen; every other item is passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returning false at the end tells the framework not to store the new value. Each branch sets
	 * the checkbox and the AppSettings2 value itself, which lets the gated entries refuse a
	 * change.
	 */
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {

		String key = pref.getKey();

		if (key.equals("FileExpertCheckUpdateOnStartup")
				&& checkUpdateOnStartup != null) {
			// Every key handled here belongs to a checkbox, so newValue is a Boolean.
			checkUpdateOnStartup.setChecked((Boolean) newValue);
			values.setCheckUpdateOnStartup((Boolean) newValue);

		} else if (key.equals("FileExpertThumbnails")) {
			thumbnails.setChecked((Boolean) newValue);
			values.setThumbnailsEnabled((Boolean) newValue);
		} else if (key.equals("FileExpertNotifyIcon")) {
			notifyIcon.setChecked((Boolean) newValue);
			values.setNotifyIconEnabled((Boolean) newValue);
		} else if (key.equals("FileExpertEnableRootNew")) {
			// Because the change has not been applied yet, isChecked gives the old state; true
			// means the user is turning root off.
			if (enableRootNew.isChecked()) {

				// Code 1 is the same root code that promptPurchase takes. Root is switched off in
				// both branches, and only the cloud availability flag and the purchase prompt
				// differ.
				if (!FeFunctionSwitch.checkFunctionAvailable(FileGeneralSetting.this, 1)) {
					enableRootNew.setChecked(false);
					values.setRootEnabled(false);
					CloudAvailability.setAvailable(false);
					promptPurchase(1);

				} else {
					enableRootNew.setChecked(false);
					values.setRootEnabled(false);
					CloudAvailability.setAvailable(true);
				}
			} else {
				if (FeFunctionSwitch.checkFunctionAvailable(FileGeneralSetting.this, 1)) {
					// Root is enabled only if the feature is available and CloudAvailability
					// reports true; otherwise the user is told that root permission is needed.
					if (CloudAvailability.isAvailable()) {
						enableRootNew.setChecked(true);
						values.setRootEnabled(true);
						CloudAvailability.setAvailable(true);
					} else {
						AppUtils.showMessage(R.string.need_root_permission);
					}
				} else {
					// The feature is not available, so the checkbox stays unchecked and the
					// purchase dialog for root opens.
					promptPurchase(1);
				}
			}

		} else if (key.equals("FileExpertShowHiddenDirs")) {
			showHiddenDirs.setChecked((Boolean) newValue);
			values.setShowHiddenDirs((Boolean) newValue);
		} else if (key.equals("FileExpertRemoveAd")) {
			// As with root, a checked box means the user is turning ad removal off; code 4 matches
			// the remove-ads case in promptPurchase.
			if (removeAd.isChecked()) {
				if (!FeFunctionSwitch.checkFunctionAvailable(FileGeneralSetting.this, 4)) {
					removeAd.setChecked(false);
					values.setRemoveAd(false);
					promptPurchase(4);
				} else {
					removeAd.setChecked(false);
					values.setRemoveAd(false);
				}
			} else {
				// Ad removal turns on only if code 4 reports available; otherwise the box stays
				// unchecked and the purchase dialog for removing ads opens.
				if (FeFunctionSwitch.checkFunctionAvailable(FileGeneralSetting.this, 4)) {
					removeAd.setChecked(true);
					values.setRemoveAd(true);
				} else {
					promptPurchase(4);
				}
			}

		}
		return false;
	}

	/**
	 * Opens the dialog or activity for the clicked key. It always returns true, so the framework
	 * treats every click as handled.
	 */
	@Override
	public boolean onPreferenceClick(final Preference pref) {
		Context mContext = FileGeneralSetting.this;
		String key = pref.getKey();

		// One listener, keyed by the preference, serves the view mode, simple list, language,
		// retrieval, theme, delete and pull-to-refresh dialogs.
		PrefChoiceListener prefChoiceListener = new PrefChoiceListener(
				FileGeneralSetting.this, key);

		if (key.equals("PhoneInfo")) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.phoneInfo_title)
					.setMessage(DeviceInfo.getPhoneInfo())
					.setPositiveButton(R.string.go2web, new GoToWebListener(FileGeneralSetting.this))
					.setNegativeButton(R.string.Okay, null).show();

		} else if (key.equals("FeViewMode")) {
			// Stored modes are one-based and dialog indices are zero-based, so mode 2 preselects
			// item 1.
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.show_mode_dialog_title)
					.setSingleChoiceItems(R.array.list_mode,
							values.getViewMode() - 1, prefChoiceListener)
					.show();
		} else if (key.equals("FileExpertSimpleListShow")) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.simple_list_dialog_title)
					.setSingleChoiceItems(R.array.simple_list,
							values.getSimpleListShow() - 1, prefChoiceListener)
					.show();
		} else if (key.equals("UncompressEncode")) {
			EncodingChoiceListener encodingChoiceListener = new EncodingChoiceListener(
					FileGeneralSetting.this, key);
			String[] mEncodeStrings = getResources().getStringArray(
					R.array.ftp_encodings);
			// Falls back to index 0 when no encoding is stored or when the stored name is not in
			// ftp_encodings.
			int mEncodeTyep = 0;

			String currentEncode = prefs.getString(key,
					mEncodeStrings[0]);
			// The loop does not stop at a match, so a name that appears twice selects its last
			// position.
			for (int j = 0; j < mEncodeStrings.length; j++) {
				if (mEncodeStrings[j].equals(currentEncode)) {
					mEncodeTyep = j;
				}
			}
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.settings_zip_view_encode_title)
					.setSingleChoiceItems(R.array.ftp_encodings,
							mEncodeTyep, encodingChoiceListener).show();
		} else if (key.equals("app_manager_settings")) {
			Intent appSettn = new Intent(FileGeneralSetting.this,
					AppSettings.class);
			startActivity(appSettn);
		} else if (key.equals("SocialShareSettings")) {
			Intent socialSettn = new Intent(FileGeneralSetting.this,
					SocialShareSettings.class);
			startActivity(socialSettn);
		} else if (key.equals("RateFilexpert")) {
			Context ctx = FileGeneralSetting.this;
			FeDialog.showRateDialogDetil(FileGeneralSetting.this);
		} else if (key.equals("FileExpertSmbStreamBufSize")) {
			showEditDialog(key);
		} else if (key.equals("FtpClientPassiveModeShow")) {
			FtpModeChoiceListener mFtpModeChoiceListener = new FtpModeChoiceListener(
					FileGeneralSetting.this, key);
			// Passed without an offset because the FTP mode is already stored zero-based.
			int conType = FileGeneralSetting.values.getFtpConnectionMode();
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.settings_ftp_con_mode)
					.setSingleChoiceItems(R.array.ftp_con_mode, conType,
							mFtpModeChoiceListener).show();
		} else if (key.equals("FollowFilexpertOfficial")) {
			FeDialog.ask4FollowFilexpert((Context) FileGeneralSetting.this);
		} else if (key.equals("help_tip")) {
			// Sets the help-tip flag and closes settings; nothing else happens here.
			FileGeneralSetting.values.setShowHelpTip(true);
			FileGeneralSetting.this.finish();
		} else if (key.equals("About_info")) {
			Intent aboutActivity = new Intent(FileGeneralSetting.this,
					AboutActivity.class);
			startActivity(aboutActivity);
		} else if (key.equals("tabsManagerSettings")) {
			Intent tabsManagerIntent = new Intent(FileGeneralSetting.this,
					TabSetting.class);
			startActivity(tabsManagerIntent);
		} else if (key.equals("LanguageSetting")) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.language_setting)
					.setSingleChoiceItems(R.array.language_type,
							values.getLanguage() - 1, prefChoiceListener)
					.show();
		} else if (key.equals("DownloadSetting")) {
			Intent downloadIntent = new Intent(FileGeneralSetting.this,
					DownloadSettings.class);
			startActivity(downloadIntent);
		} else if (key.equals("retrievalSetting")) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.retrieval_mode)
					.setSingleChoiceItems(R.array.retrieval_items,
							values.getRetrievalMode() - 1, prefChoiceListener)
					.show();
		} else if (key.equals("ThemeSetting")) {
			new AlertDialog.Builder(mContext).setTitle(R.string.theme_setting)
					.setSingleChoiceItems(R.array.theme_mode,
							values.getThemeMode() - 1, prefChoiceListener)
					.show();
		} else if (key.equals("delete_setting")) {
			// The delete option is stored zero-based, so it serves as the checked index directly.
			new AlertDialog.Builder(mContext).setTitle(R.string.delete_setting)
					.setSingleChoiceItems(R.array.delete_items,
							values.getDeleteOption(), prefChoiceListener).show();
		} else if (key.equals("fileSearchSetting")) {
			Intent searchSettingIntent = new Intent(FileGeneralSetting.this,
					SearchSetting.class);
			startActivity(searchSettingIntent);
		} else if (key.equals("myfeSetting")) {
			Intent myIntent = new Intent(FileGeneralSetting.this,
					MyFeSetting.class);
			startActivity(myIntent);
		} else if (key.equals("feAccountSetting")) {
			// The network is checked first. With a connection, a signed-in user gets the logout
			// dialog and anyone else is sent to login.
			if (!NetworkUtils.isNetworkAvailable(FileGeneralSetting.this)) {
				NetworkUtils.showNotice(FileGeneralSetting.this,
						getString(R.string.network_no_connection), null, null);
			} else {
				if (FeLoginProcess.isUserSignIn(this)) {
					FeLoginProcess.showLogoutDialog(FileGeneralSetting.this);
				}else{
					Intent loginBuyintent = new Intent(FileGeneralSetting.this,
							FeLoginActiviy.class);
					// Request code 1 is the one onActivityResult treats as a successful login.
					startActivityForResult(loginBuyintent, 1);
				}
			}
		} else if (key.equals("pullToRefresh")) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.pull_to_refresh_setting)
					.setSingleChoiceItems(R.array.pull_to_refresh,
							values.getPullToRefreshMode() - 1, prefChoiceListener)
					.show();
		}

		return true;
	}

}

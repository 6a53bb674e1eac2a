/*
 * Builds the general settings screen from an XML preference resource, binds each row by key, and
 * routes every click through one listener. Toggle rows flip a slip switch and save the new state
 * through a shared FileExpertSettings. List rows open a single-choice or edit dialog whose
 * callback both saves the choice and rewrites the row's title or summary via
 * initListPreferenceView. The settings helper and the activity itself are kept in static fields so
 * other classes can reach them.
 */
package obbetra.filexpert;

import obbetra.filexpert.util.RootShell;

import obbetra.filexpert.util.SysInfo;

import obbetra.filexpert.util.FeUtil;

import obbetra.filexpert.settings.FileExpertSettings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import obbetra.filexpert.plugin.PluginDetector;
import obbetra.filexpert.plugin.PluginManager;
import obbetra.filexpert.socialshare.SocialShareUtil;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.MessageBox;
import obbetra.filexpert.util.MyPreferences;
import obbetra.filexpert.util.MySlipSwitch;
import obbetra.filexpert.util.SingleSelectionDialog;

public class FileGeneralSetting extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	/**
	 * Keys for rows that open an info box, another activity or a dialog rather than flipping a
	 * switch; they must match the keys in the general_settings XML or findPreference returns null.
	 */
	String INFO_KAY = "PhoneInfo";
	String APP_SETTINGS_KEY = "app_manager_settings";
	String FOLLOW_OFFICIAL = "FollowFilexpertOfficial";
	String SOCIAL_SHARE_KEY = "SocialShareSettings";
	String ABOUT_INFO_KAY = "About_info";

	private MyPreferences check_update;
	private MyPreferences check_thumbnails;
	private MyPreferences check_notify_icon;
	private MyPreferences check_enable_root;
	private MyPreferences check_showHiddenDirs;
	private MyPreferences check_showTabs;

	private MySlipSwitch slipSwich_update;
	private MySlipSwitch slipSwich_thumbnails;
	private MySlipSwitch slipSwich_notify_icon;
	private MySlipSwitch slipSwich_enable_root;
	private MySlipSwitch slipSwich_showHiddenDirs;
	private MySlipSwitch slipSwich_showTabs;

	private Preference list_main_view;
	private Preference list_simple_list;
	private Preference list_enable_search;
	private Preference list_uncompressEncode;
	private Preference smbStreamBufSize;
	private Preference ftpPassiveMode;
	private Preference phoneInfo;
	private Preference app_manager;
	private Preference follow_official;
	private Preference social_share;
	private Preference aboutInfo;

 
	private Button back;
	private TextView tv_title;

	private SharedPreferences sprs;
	private SharedPreferences.Editor editor;

	/**
	 * Static so getSettingUtil can hand it out; it stays null until onCreate has run, and each new
	 * instance of this activity replaces it.
	 */
	public static FileExpertSettings feSetting;

	/**
	 * Set in onCreate to the latest created instance; the phone-info click path reads its strings
	 * through it.
	 */
	private static FileGeneralSetting INSTANCE;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A custom title must be requested before any content is added, so this call comes ahead
		// of super.onCreate and setContentView, and the head layout is installed only if the
		// request succeeded.
		boolean isCustom = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		if (isCustom) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.head_layout);
		}

		setContentView(R.layout.setup_layout);
		addPreferencesFromResource(R.xml.general_settings);
		feSetting = new FileExpertSettings(FileGeneralSetting.this);
		sprs = PreferenceManager.getDefaultSharedPreferences(FileGeneralSetting.this);
		editor = sprs.edit();
		INSTANCE = this;

		// initView must run before initViewData, because initViewData calls methods on the fields
		// that initView assigns and would throw NullPointerException otherwise.
		initView();
		initViewData();
	}

	 /**
	  * Runs on focus changes, after the views have been measured. w is the room left of screen
	  * centre after the back button and a 20 px margin. For example, a 720 px screen with a 100 px
	  * button gives w = 360 - 100 - 20 = 240. A 500 px title (half is 250) then exceeds w and gets
	  * 110 px of left padding to clear the button.
	  */
	 @Override
		public void onWindowFocusChanged(boolean hasFocus) {
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			int w = d.getWidth() / 2 - back.getWidth() - 20;
			if (tv_title.getWidth() / 2 > w) {
				tv_title.setPadding(back.getWidth() + 10, 0, 0, 0);
				tv_title.requestFocus();

			}

		}
	 
	public static FileExpertSettings getSettingUtil() {
		return feSetting;
	}

	public static FileGeneralSetting getInstance() {
		return INSTANCE;
	}

	/**
	 * Casts the six toggle rows to MyPreferences, so the XML must declare those keys with that
	 * type or a ClassCastException follows. Each row's slip switch is cached here, but the click
	 * handler reads it again before use.
	 */
	private void initView() {
		check_update = (MyPreferences) findPreference("FileExpertCheckUpdateOnStartup");
		check_thumbnails = (MyPreferences) findPreference("FileExpertThumbnails");
		check_notify_icon = (MyPreferences) findPreference("FileExpertNotifyIcon");
		check_enable_root = (MyPreferences) findPreference("FileExpertEnableRootNew");
		check_showHiddenDirs = (MyPreferences) findPreference("FileExpertShowHiddenDirs");
		check_showTabs = (MyPreferences) findPreference("FileExpertShowTabs");
		list_main_view = findPreference("FeViewMode");
		list_simple_list = findPreference("FileExpertSimpleListShow");
		list_enable_search = findPreference("FileExpertEnableSearchAllShow");
		list_uncompressEncode = findPreference("UncompressEncode");
		smbStreamBufSize = findPreference("FileExpertSmbStreamBufSize");
		ftpPassiveMode = findPreference("FtpClientPassiveModeShow");
		phoneInfo = findPreference(INFO_KAY);
		app_manager = findPreference(APP_SETTINGS_KEY);
		follow_official = findPreference(FOLLOW_OFFICIAL);
		social_share = findPreference(SOCIAL_SHARE_KEY);
		aboutInfo=findPreference(ABOUT_INFO_KAY);

		slipSwich_update = check_update.getMySlipSwitch();
		slipSwich_thumbnails = check_thumbnails.getMySlipSwitch();
		slipSwich_notify_icon = check_notify_icon.getMySlipSwitch();
		slipSwich_enable_root = check_enable_root.getMySlipSwitch();
		slipSwich_showHiddenDirs = check_showHiddenDirs.getMySlipSwitch();
		slipSwich_showTabs = check_showTabs.getMySlipSwitch();
		
		// The back button and title live in the content view set in onCreate; onWindowFocusChanged
		// uses both widths.
		back = (Button)findViewById(R.id.img_back_setting);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		
		
		tv_title=(TextView)findViewById(R.id.setting_title);
	}

	/**
	 * Loads each switch from the default shared preferences under its own key, then registers this
	 * activity as the click listener for every row. Integer settings are appended to an empty
	 * string because initListPreferenceView takes a string for every key.
	 */
	private void initViewData() {

		check_update.setButtonState("FileExpertCheckUpdateOnStartup", sprs,
				editor);
		check_thumbnails.setButtonState("FileExpertThumbnails", sprs, editor);
		check_notify_icon.setButtonState("FileExpertNotifyIcon", sprs, editor);
		check_enable_root
				.setButtonState("FileExpertEnableRootNew", sprs, editor);
		check_showHiddenDirs.setButtonState("FileExpertShowHiddenDirs", sprs,
				editor);
		check_showTabs.setButtonState("FileExpertShowTabs", sprs, editor);
		check_update.setOnPreferenceClickListener(this);
		check_thumbnails.setOnPreferenceClickListener(this);
		check_notify_icon.setOnPreferenceClickListener(this);
		check_enable_root.setOnPreferenceClickListener(this);
		check_showHiddenDirs.setOnPreferenceClickListener(this);
		check_showTabs.setOnPreferenceClickListener(this);

		initListPreferenceView("FeViewMode", feSetting.getFeViewMode() + "");
		initListPreferenceView("FileExpertSimpleListShow",
				feSetting.getSimpleListShow() + "");
		initListPreferenceView("FileExpertEnableSearchAllShow",
				feSetting.getSearchAllEnabledShow() + "");
		initListPreferenceView("UncompressEncode",
				feSetting.getUncompressEncode());
		initListPreferenceView("FileExpertSmbStreamBufSize",
				feSetting.getSmbStreamBufSize());
		initListPreferenceView("FtpClientPassiveModeShow",
				feSetting.getFtpPassiveModeInt() + "");

		list_main_view.setOnPreferenceClickListener(this);
		list_simple_list.setOnPreferenceClickListener(this);
		list_enable_search.setOnPreferenceClickListener(this);
		list_uncompressEncode.setOnPreferenceClickListener(this);
		smbStreamBufSize.setOnPreferenceClickListener(this);
		ftpPassiveMode.setOnPreferenceClickListener(this);
		phoneInfo.setOnPreferenceClickListener(this);
		app_manager.setOnPreferenceClickListener(this);
		follow_official.setOnPreferenceClickListener(this);
		social_share.setOnPreferenceClickListener(this);
		aboutInfo.setOnPreferenceClickListener(this);
	}

	/**
	 * Rewrites one row's label to show a value. For the three 1-based integer keys, 1 selects the
	 * first title and any other number the second. The encoding and the SMB buffer size are shown
	 * as the summary. For the FTP mode, 0 appends the passive label to the title and any other
	 * value the active one. Numeric keys go through Integer.parseInt, so a non-numeric value
	 * throws NumberFormatException; an unknown key changes nothing.
	 */
	private void initListPreferenceView(String key, String value) {
		FeUtil.FeLog("--sg", key + "..." + value);
		if (key.equals("FeViewMode")) {
			if (Integer.parseInt(value) == 1) {
				list_main_view.setTitle(R.string.show_mode_title1);
			} else {
				list_main_view.setTitle(R.string.show_mode_title2);
			}
		} else if (key.equals("FileExpertSimpleListShow")) {
			if (Integer.parseInt(value) == 1) {
				list_simple_list.setTitle(R.string.simple_list_title1);
			} else {
				list_simple_list.setTitle(R.string.simple_list_title2);
			}
		} else if (key.equals("FileExpertEnableSearchAllShow")) {
			if (Integer.parseInt(value) == 1) {
				list_enable_search.setTitle(R.string.enable_search_all_title1);
			} else {
				list_enable_search.setTitle(R.string.enable_search_all_title2);
			}
		} else if (key.equals("UncompressEncode")) {
			list_uncompressEncode.setSummary(value + "");
		} else if (key.equals("FileExpertSmbStreamBufSize")) {
			smbStreamBufSize.setSummary(value);
		} else if (key.equals("FtpClientPassiveModeShow")) {
			if (Integer.parseInt(value) == 0) {
				ftpPassiveMode.setTitle(getString(R.string.settings_ftp_con_mode)
						+ "\t\t（"+ getResources().getString(R.string.settings_ftp_passive_show)+"）");
			} else {
				ftpPassiveMode.setTitle(getString(R.string.settings_ftp_con_mode)
						+ "\t\t（"+ getResources().getString(R.string.settings_ftp_initiative_show)+"）");
			}
		}
	}

	/**
	 * Dispatches on the row key and returns true for every key, so the click counts as handled
	 * even when no branch matches.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();

		if (key.equals("FileExpertCheckUpdateOnStartup")) {
			// Each toggle reads the switch, inverts it, then saves whatever the switch now
			// reports, so the stored and shown values match.
			slipSwich_update = check_update.getMySlipSwitch();
			slipSwich_update.updateSwitchState(slipSwich_update.getSwitchState() ? false
					: true);
			feSetting.setCheckupdateState(slipSwich_update.getSwitchState());
		} else if (key.equals("FileExpertThumbnails")) {
			slipSwich_thumbnails = check_thumbnails.getMySlipSwitch();
			slipSwich_thumbnails
					.updateSwitchState(slipSwich_thumbnails.getSwitchState() ? false
							: true);
			feSetting.setThumbnailsState(slipSwich_thumbnails.getSwitchState());
		} else if (key.equals("FileExpertNotifyIcon")) {
			slipSwich_notify_icon = check_notify_icon.getMySlipSwitch();
			slipSwich_notify_icon
					.updateSwitchState(slipSwich_notify_icon.getSwitchState() ? false
							: true);
			feSetting.setShowNotifyIconState(slipSwich_notify_icon
					.getSwitchState());
		} else if (key.equals("FileExpertEnableRootNew")) {
			slipSwich_enable_root = check_enable_root.getMySlipSwitch();
			// The stored preference, not the switch, decides the direction. If root was on, every
			// path below turns it off in the switch, the settings and RootShell, and it also shows
			// a dialog when the plugin is absent or unusable.
			boolean shouldCheckState = sprs.getBoolean(key, false);
			// plugin type 1 is the root plugin
			if (shouldCheckState) {
				if (!PluginManager.hasPlugin(1)) {
					slipSwich_enable_root.updateSwitchState(false);
					feSetting.enableRootAccess(false);
					RootShell.enableRoot(false);
					PluginDetector.showNeedPluginDialog(FileGeneralSetting.this,
							1);
				} else {
					if (!PluginManager
							.isPluginUseable(1)) {
						slipSwich_enable_root.updateSwitchState(false);
						feSetting.enableRootAccess(false);
						RootShell.enableRoot(false);
						PluginDetector.showPluginIllegalDialog(
								FileGeneralSetting.this, 1);
					} else {
						slipSwich_enable_root.updateSwitchState(false);
						feSetting.enableRootAccess(false);
						RootShell.enableRoot(false);
					}

				}
			} else {
				// Turning root on needs the plugin both installed and usable; otherwise only a
				// dialog appears and the switch keeps its state.
				if (!PluginManager.hasPlugin(1)) {
					PluginDetector.showNeedPluginDialog(FileGeneralSetting.this,
							1);
				} else {
					if (!PluginManager
							.isPluginUseable(1)) {
						PluginDetector.showPluginIllegalDialog(
								FileGeneralSetting.this, 1);
					} else {
						slipSwich_enable_root.updateSwitchState(true);
						feSetting.enableRootAccess(true);
						RootShell.enableRoot(true);
					}
				}
			}
		} else if (key.equals("FileExpertShowHiddenDirs")) {
			slipSwich_showHiddenDirs = check_showHiddenDirs.getMySlipSwitch();
			slipSwich_showHiddenDirs
					.updateSwitchState(slipSwich_showHiddenDirs.getSwitchState() ? false
							: true);
			feSetting.setShowHiddenDirs(slipSwich_showHiddenDirs
					.getSwitchState());
		} else if (key.equals(INFO_KAY)) {
			// Shows system information text, with an extra button that opens a web page through an
			// ACTION_VIEW intent.
			MessageBox.showTextViewInfo(FileGeneralSetting.this,
					getInstance().getString(R.string.info), getInstance()
							.getResources().getString(R.string.go2web),
					getInstance().getString(R.string.Okay), SysInfo.getSysInfo(),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://www.vendor.example/"));
							startActivity(i);
						}
					}, null);
		} else if (key.equals("FileExpertShowTabs")) {
			slipSwich_showTabs = check_showTabs.getMySlipSwitch();
			slipSwich_showTabs
					.updateSwitchState(slipSwich_showTabs.getSwitchState() ? false
							: true);
			feSetting.setShowTabsState(slipSwich_showTabs.getSwitchState());
			// The FileLister flag is flipped on its own rather than copied from the switch, and
			// the tabs are redrawn with the result; this needs a live FileLister instance.
			FileLister.getInstance().m_TabDisplay = FileLister.getInstance().m_TabDisplay ? false
					: true;
			FileLister.getInstance().showTabs(
					FileLister.getInstance().m_TabDisplay);

		} else if (key.equals("FeViewMode")) {
			// Stored modes are 1-based while dialog indexes are 0-based, hence the minus one. A
			// stored 2 checks item 1, and picking item 0 later saves 1.
			showSingleDialog(
					key,
					getResources().getString(R.string.show_mode_dialog_title),
					getResources().getStringArray(R.array.list_mode),
					feSetting.getFeViewMode() - 1);
		} else if (key.equals("FileExpertSimpleListShow")) {
			showSingleDialog(key, getResources()
					.getString(R.string.simple_list_dialog_title),
					getResources().getStringArray(R.array.simple_list),
					feSetting.getSimpleListShow() - 1);
		} else if (key.equals("FileExpertEnableSearchAllShow")) {
			showSingleDialog(key, getResources()
					.getString(
							R.string.enable_search_all_dialog_title),
					getResources().getStringArray(R.array.search_all_setting),
					feSetting.getSearchAllEnabledShow() - 1);
		} else if (key.equals("UncompressEncode")) {
			// The list opens with the saved encoding checked, or item 0 if it is not listed. The
			// chosen encoding name itself is stored as a string, directly through the editor.
			SingleSelectionDialog dialog = new SingleSelectionDialog.Builder(
					FileGeneralSetting.this)
					.setTitle(
							getResources().getString(
									R.string.settings_zip_view_encode_title))
					.setSingleChoiceItems(
							getResources().getStringArray(
									R.array.ftp_encodings), Math.max(0, Arrays.asList(
									getResources().getStringArray(R.array.ftp_encodings))
									.indexOf(feSetting.getUncompressEncode())),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									initListPreferenceView(
											key,
											getResources().getStringArray(
													R.array.ftp_encodings)[which]);
									editor.putString(
											key,
											getResources().getStringArray(
													R.array.ftp_encodings)[which]);
									editor.commit();
									dialog.dismiss();
								}
							}).create();
			dialog.show();
		} else if (key.equals(APP_SETTINGS_KEY)) {
			Intent i = new Intent(FileGeneralSetting.this, AppSettings.class);
			startActivity(i);
		} else if (key.equals(SOCIAL_SHARE_KEY)) {
			Intent i = new Intent(FileGeneralSetting.this, SocialShreSettings.class);
			startActivity(i);
		} else if (key.equals("FileExpertSmbStreamBufSize")) {
			showEditDialog(key);
		} else if (key.equals("FtpClientPassiveModeShow")) {
			// Opens with the first mode checked. The picked index goes straight to
			// setFtpPassiveModeInt, and the label is rebuilt from the value read back: 0 shows the
			// passive text, any other value the active one.
			SingleSelectionDialog.Builder builder = new SingleSelectionDialog.Builder(
					FileGeneralSetting.this);
			builder.setTitle(getString(R.string.settings_ftp_con_mode));
			builder.setSingleChoiceItems(
					getResources().getStringArray(R.array.ftp_con_mode), 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							feSetting.setFtpPassiveModeInt(which);
							initListPreferenceView(
									key,
									feSetting.getFtpPassiveModeInt() + "");
						}
					});
			SingleSelectionDialog selectDialog = builder.create();
			selectDialog.show();
		} else if (key.equals(FOLLOW_OFFICIAL)) {
			FeDialog.ask4FollowFilexpert(FileGeneralSetting.this);
		}else if(key.equals(ABOUT_INFO_KAY)){
			showAboutInfo();
		}

		return true;
	}
	 
	/**
	 * Three-button about box. The left button opens the web site and the middle one shows the
	 * change log, each dismissing the dialog first. The right button is given no listener of its
	 * own.
	 */
	public void showAboutInfo(){ 
		 
		final MessageBox.DefineDialog dialog = MessageBox.showSimpleInfo(this);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.about_title));
		dialog.setContent(FileGeneralSetting.this, getString(R.string.about_info),false);
		dialog.setLeftButtonLst(getString(R.string.go2web), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/"));
				startActivity(i);
			}
		});
		dialog.setMiddleLst(getString(R.string.change_log), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				FeDialog.showChangeLog(FileGeneralSetting.this, null);
			}
		});
		dialog.setRightButtonLst(getString(R.string.Okay),null);
		dialog.show();
	}

	/**
	 * Single-choice picker for 1-based integer settings. On selection it updates the row label,
	 * writes which + 1 under the key with putInt, commits synchronously with commit, then
	 * dismisses the dialog.
	 */
	public void showSingleDialog(final String key, String title,
			String[] items, int checkedItem) {
		SingleSelectionDialog dialog = new SingleSelectionDialog.Builder(
				FileGeneralSetting.this).setTitle(title)
				.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initListPreferenceView(key, (which + 1) + "");
						editor.putInt(key, which + 1);
						editor.commit();
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Only the SMB buffer key is set up: single-line numeric input capped at 20 characters,
	 * prefilled with the current value. For any other key the title stays empty and OK just closes
	 * the dialog.
	 */
	public void showEditDialog(String mkey) {
		final String key = mkey;
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogLayout = inflater.inflate(R.layout.dialog_extra_edittext,null);
		final EditText edit = (EditText) dialogLayout.findViewById(R.id.extra_edittext);
		String title = "";
		if (key.equals("FileExpertSmbStreamBufSize")) {
			edit.setSingleLine(true);
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			title = getString(R.string.smb_buf);
			edit.setText(feSetting.getSmbStreamBufSize());
			InputFilter[] filters = { new InputFilter.LengthFilter(20) };
			edit.setFilters(filters);
		}

		final MessageBox.DefineDialog dialog = MessageBox.showEditInfo(this, title,dialogLayout);
		dialog.setRightButtonLst(getString(R.string.cancel), null);
		dialog.setLeftButtonLst(getString(R.string.Okay),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text is saved as typed, with no range check, and the summary shows
						// that same string.
						String newStr = edit.getText().toString();
						if (key.equals("FileExpertSmbStreamBufSize")) {
							feSetting.setSmbStreamBufSize(newStr);
							initListPreferenceView(key, newStr);
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}

}

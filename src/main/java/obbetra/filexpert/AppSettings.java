/*
 * Preference screen for app-management options. It loads the preferences from XML, binds each
 * MyPreferences slip switch to its SharedPreferences key and sends every click through
 * onPreferenceClick. A click on a switch flips it and pushes the new state into
 * FileExpertSettings. The silent install and uninstall switches first check that plugin 1 exists
 * and is usable, and otherwise show a dialog and leave the state alone. The install location and
 * backup directory entries open dialogs that write strings straight through the shared editor, and
 * the auto-backup entry starts AutoBackSettings.
 */
package obbetra.filexpert;

import obbetra.filexpert.settings.FileExpertSettings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obbetra.filexpert.plugin.PluginDetector;
import obbetra.filexpert.plugin.PluginManager;
import obbetra.filexpert.util.MessageBox;
import obbetra.filexpert.util.MyPreferences;
import obbetra.filexpert.util.MySlipSwitch;
import obbetra.filexpert.util.SingleSelectionDialog;

public class AppSettings extends PreferenceActivity implements 
					OnPreferenceClickListener{
	/**
	 * Replaced on every onCreate and shared through getSettingUtil, so readers see the settings
	 * object of the most recently created screen.
	 */
	public static FileExpertSettings feSetting;
	/**
	 * Set in onCreate; null until the first screen is created.
	 */
	private static AppSettings INSTANCE;
	
	
	private MyPreferences check_showAllApp;
	private MyPreferences check_slientInstallApk;
	private MyPreferences check_slientUninstallApk;
	private Preference list_installLocation;
	private Preference list_backUpAppDir;
	private Preference autoBackup;
	
	private static final String AUTO_BACKUP_KEY = "AutoBackUp";
	
	private MySlipSwitch slipSwich_showAllApp;
	private MySlipSwitch slipSwich_slientInstallApk;
	private MySlipSwitch slipSwich_slientUninstallApk;

	private SharedPreferences sprs;
	private Editor editor;
	private Button back;
	private TextView tv_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before any content is set; the result decides below
		// whether head_layout is installed as the title.
		boolean isCustom = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		
		if(isCustom){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.head_layout);
		}
		setContentView(R.layout.setup_layout);
		// initView looks up preferences from this XML, so it must be loaded first; the casts
		// assume the keys map to MyPreferences entries.
		addPreferencesFromResource(R.xml.app_settings);
		feSetting = new FileExpertSettings(this);
		sprs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sprs.edit();
		
		INSTANCE = this;
		// initViewData uses the preferences found by initView and the sprs and editor set above,
		// so this order is required.
		initView();
		initViewData();
	}
	
	/**
	 * Runs on every focus change, gained or lost, and depends on FileLister.getInstance() being
	 * non-null. If half the title width exceeds the room between the screen centre and the back
	 * button plus 20 px, the title is padded left by the back width plus 10. Example: screen 480
	 * gives 240; back 60 gives 80; diff 160; a 400-wide title gives 200 > 160, so the padding is
	 * 70.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		/**
		 * 解决标题偏左问题
		 */
		WindowManager windowManager = FileLister.getInstance().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int half_ll = display.getWidth() / 2;
		int half_back_btn = back.getWidth() + 20;
		int diff_half = half_ll - half_back_btn;
		
		int half_tv_title = tv_title.getWidth() / 2;
		if(half_tv_title > diff_half){
			tv_title.setPadding(back.getWidth() + 10, 0, 0, 0);
			tv_title.requestFocus();
		}
	}

	public static FileExpertSettings getSettingUtil() {
		return feSetting;
	}
	
	public static AppSettings getInstance(){
		return INSTANCE;
	}

	private void initView() {
		check_showAllApp = (MyPreferences) findPreference("FileExpertShowAllApp");
		check_slientInstallApk = (MyPreferences) findPreference("FileExpertSlientInstallApkNew");
		check_slientUninstallApk = (MyPreferences) findPreference("FileExpertSlientUninstallApkNew");
		
		list_installLocation = (Preference) findPreference("FileExpertApkInstallLocation");
		list_backUpAppDir = (Preference) findPreference("BackUpAppDir");
		autoBackup = (Preference) findPreference(AUTO_BACKUP_KEY);
		
		back = (Button) findViewById(R.id.img_back_setting);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title = (TextView) findViewById(R.id.setting_title);
		tv_title.setText(R.string.app_manager_settings);
	}

	private void initViewData() {
		check_showAllApp.setButtonState("FileExpertShowAllApp", sprs, editor);
		check_slientInstallApk.setButtonState("FileExpertSlientInstallApkNew", sprs, editor);
		check_slientUninstallApk.setButtonState("FileExpertSlientUninstallApkNew", sprs, editor);

		check_showAllApp.setOnPreferenceClickListener(this);
		check_slientInstallApk.setOnPreferenceClickListener(this);
		check_slientUninstallApk.setOnPreferenceClickListener(this);
		list_installLocation.setOnPreferenceClickListener(this);
		list_backUpAppDir.setOnPreferenceClickListener(this);
		autoBackup.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("FileExpertShowAllApp")) {
			slipSwich_showAllApp = check_showAllApp.getMySlipSwitch();
			// Flips the switch, then reads the new state back for feSetting.
			slipSwich_showAllApp.updateSwitchState(slipSwich_showAllApp.getSwitchState() ? false : true);
			feSetting.setShowAllApp(slipSwich_showAllApp.getSwitchState());
		}
		else if (key.equals("FileExpertSlientInstallApkNew")) {
			slipSwich_slientInstallApk = check_slientInstallApk.getMySlipSwitch();
			// Holds the state before the toggle.
			boolean selected = sprs.getBoolean(key, false);
			// Both branches run the same check, so plugin 1 is required whether the switch is
			// turned on or off; returning true early leaves the switch and feSetting unchanged.
			if(selected){
				if(!PluginManager.hasPlugin(1)){
					PluginDetector.showNeedPluginDialog(this, 1);
					return true;
				}else if(!PluginManager.isPluginUseable(1)){
					PluginDetector.showPluginIllegalDialog(this, 1);
					return true;
				}
			}else{
				if(!PluginManager.hasPlugin(1)){
					PluginDetector.showNeedPluginDialog(this, 1);
					return true;
				}else if(!PluginManager.isPluginUseable(1)){
					PluginDetector.showPluginIllegalDialog(this, 1);
					return true;
				}
			}
			slipSwich_slientInstallApk.updateSwitchState(!selected);
			// feSetting receives whatever sprs holds for the key after the switch update.
			feSetting.setSlientInstallApk(sprs.getBoolean(key, false));
		} else if (key.equals("FileExpertSlientUninstallApkNew")) {
			slipSwich_slientUninstallApk = check_slientUninstallApk
					.getMySlipSwitch();
			boolean selected = sprs.getBoolean(key, false);
			if(selected){
				if(!PluginManager.hasPlugin(1)){
					PluginDetector.showNeedPluginDialog(this, 1);
					return true;
				}else if(!PluginManager.isPluginUseable(1)){
					PluginDetector.showPluginIllegalDialog(this, 1);
					return true;
				}
				
			}else{
				if(!PluginManager.hasPlugin(1)){
					PluginDetector.showNeedPluginDialog(this, 1);
					return true;
				}else if(!PluginManager.isPluginUseable(1)){
					PluginDetector.showPluginIllegalDialog(this, 1);
					return true;
				}
			}
			// Same toggle-and-store order as silent install, after the same plugin check.
			slipSwich_slientUninstallApk.updateSwitchState(!selected);
			feSetting
					.setSlientUninstallApk(sprs.getBoolean(key, false));
		} else if(key.equals("FileExpertApkInstallLocation")){
			// The location dialog opens only while the silent install switch is on; otherwise the
			// click does nothing. The preselected item is always 0, whatever is stored.
			if(check_slientInstallApk.getMySlipSwitch().getSwitchState()){
				showSingleDialog(key, getResources().getString(R.string.apk_location), getResources().getStringArray(R.array.apk_location), 0);
			}
			
		} else if(key.equals("BackUpAppDir")){
			showEditDialog(key);
		} else if(key.equals(AUTO_BACKUP_KEY)){
			Intent i = new Intent(this, AutoBackSettings.class);
			startActivity(i);
		}
		
		return true;
	}
	
	/**
	 * 显示编辑对话框
	 * 
	 * @param mkey
	 */
	public void showEditDialog(String mkey) {
		// Only BackUpAppDir fills the title and text; any other key gives an empty title and an
		// empty field.
		final String key = mkey; // 配置项的key
		String title = ""; // 对话框的标题
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.dialog_extra_edittext, null);
		final EditText edit = (EditText) view.findViewById(R.id.extra_edittext);

		if (key.equals("BackUpAppDir")) { // 备份文件目录
			title = getString(R.string.settings_backup_app_dir);
			edit.setText(feSetting.getBackUpAppDir());
		}

		final MessageBox.DefineDialog dialog = MessageBox.showEditInfo(this, title, view);
		dialog.setRightButtonLst(getString(R.string.cancel), null);
		dialog.setLeftButtonLst(getString(R.string.Okay),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String newStr = edit.getText().toString(); // 编辑框的内容
						// Stores the raw text, even an empty one, and commits it synchronously;
						// feSetting is not told here.
						editor.putString(key, newStr);
						editor.commit();
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	
	/**
	 * Only FileExpertApkInstallLocation stores the chosen item's text, not its index; for any
	 * other key a pick just closes the dialog.
	 */
	public void showSingleDialog(final String key, String title, final String[] items, int checkedItem) {
		SingleSelectionDialog dialog = new SingleSelectionDialog.Builder(this).setTitle(title)
		.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				if(key.equals("FileExpertApkInstallLocation")) {
					editor.putString(key, items[which]);
					editor.commit();
				}
				dialog.dismiss();
			}

		})
		.create();
		dialog.show();
	}
}

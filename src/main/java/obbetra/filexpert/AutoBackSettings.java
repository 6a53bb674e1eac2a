/*
 * Sub-screen with two slip switches for automatic app backup, one for newly installed apps and one
 * for uninstalled apps. onCreate loads auto_backup_settings, binds each switch to its
 * SharedPreferences key, and sets up the custom title and back button as AppSettings does. A click
 * flips the clicked switch and copies its new state into FileExpertSettings.
 */
package obbetra.filexpert;

import obbetra.filexpert.settings.FileExpertSettings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import obbetra.filexpert.util.MyPreferences;
import obbetra.filexpert.util.MySlipSwitch;

public class AutoBackSettings extends PreferenceActivity implements OnPreferenceClickListener {

	/**
	 * Replaced on each onCreate, so getSettingUtil returns the object of the most recently created
	 * screen.
	 */
	public static FileExpertSettings feSetting; // 设置工具类

	private MyPreferences check_autoBackupNewApp; // 检查有新应用的自动备份
	private MyPreferences check_autoBackupOldApp_icon; // 检查有卸载应用的自动备份

	private MySlipSwitch slipSwich_autoBackupNewApp; // 滑动按钮——有新应用的自动备份
	private MySlipSwitch slipSwich_autoBackupOldApp; // 滑动按钮——有卸载应用的自动备份

	private SharedPreferences sprs;
	private Editor editor;
	private Button back;
	private TextView tv_title;
	
	
	/**
	 * Null until onCreate has run once.
	 */
	private static AutoBackSettings INSTANCE; // 单例对象

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be requested before content is set; when it is refused, head_layout is not
		// installed.
		boolean isCustom = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		
		if(isCustom){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.head_layout);
		}
		
		setContentView(R.layout.setup_layout);
		addPreferencesFromResource(R.xml.auto_backup_settings);
		feSetting = new FileExpertSettings(this);
		sprs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sprs.edit();
		
		INSTANCE = this;
		initView(); // 初始化布局
		// initViewData reads the preferences found by initView and the sprs and editor set above,
		// so this order matters.
		initViewData(); // 初始化视图内容
	}
	
	/**
	 * Depends on FileLister.getInstance() being non-null. If half the title width exceeds half the
	 * screen minus the back button width plus 20, the title is padded left by the back width plus
	 * 10 so it clears the button.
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

	public static AutoBackSettings getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		check_autoBackupNewApp = (MyPreferences) findPreference("AutoAppBackupNewApp");
		check_autoBackupOldApp_icon = (MyPreferences) findPreference("AutoAppBackupOldApp");
		back = (Button) findViewById(R.id.img_back_setting);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title = (TextView) findViewById(R.id.setting_title);
		tv_title.setText(R.string.auto_backup);
	}

	/**
	 * 初始化视图数据
	 */
	private void initViewData() {
		// Shows each switch with its stored value; sprs and editor must already be set.
		check_autoBackupNewApp.setButtonState("AutoAppBackupNewApp", sprs,
				editor);
		check_autoBackupOldApp_icon.setButtonState("AutoAppBackupOldApp", sprs,
				editor);
		check_autoBackupNewApp.setOnPreferenceClickListener(this);
		check_autoBackupOldApp_icon.setOnPreferenceClickListener(this);
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("AutoAppBackupNewApp")) {
			slipSwich_autoBackupNewApp = check_autoBackupNewApp.getMySlipSwitch();
			// The state is flipped first, so feSetting gets the value now shown.
			slipSwich_autoBackupNewApp.updateSwitchState(!slipSwich_autoBackupNewApp.getSwitchState());
			feSetting.setAutoAppBackup(slipSwich_autoBackupNewApp.getSwitchState());
		} else if (key.equals("AutoAppBackupOldApp")) {
			slipSwich_autoBackupOldApp = check_autoBackupOldApp_icon.getMySlipSwitch();
			slipSwich_autoBackupOldApp.updateSwitchState(!slipSwich_autoBackupOldApp.getSwitchState());
			feSetting.setAutoAppBackup_uninstall(slipSwich_autoBackupOldApp.getSwitchState());
		}
		// Every click counts as handled, including keys that match neither switch.
		return true;
	}

}

/*
 * Lets the user clear stored social-share logins from a preference screen with a custom title bar.
 * onCreate loads the layout and preferences and stores the settings helper and the activity in
 * static fields. It then wires a back button and one click handler shared by all five preferences.
 * Each click clears the matching auth token, calls SocialShareUtil.cleanServer for that service
 * and shows a success toast through FileLister's instance.
 */
package obbetra.filexpert;

import obbetra.filexpert.util.FeUtil;

import obbetra.filexpert.settings.FileExpertSettings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import obbetra.filexpert.socialshare.SocialShareUtil;

/**
 * @note <code>SocialShreSettings</code>主要处理清除社交分享登录信息
 * @see FileExpertSettings
 * */
public class SocialShreSettings extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {
	/**
	 * @see FileExpertSettings 工具类
	 */
	public static FileExpertSettings feSetting;
	/**
	 * Set to the most recently created activity in onCreate and returned by getInstance.
	 */
	private static SocialShreSettings INSTANCE;
	private Button back;
	private Preference sweibo;
	private Preference twitter;
	private Preference facebook;
	private Preference tweibo;
	private Preference renren;
	
	private TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean isCustom = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 要放在super.onCreate之前调用
		super.onCreate(savedInstanceState);
		if (isCustom) {
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.head_layout); // 要放在setContentView之前调用
		}

		setContentView(R.layout.setup_layout);
		addPreferencesFromResource(R.xml.social_share_settings);
		// Replaced on every onCreate; getSettingUtil returns whichever instance was stored last.
		feSetting = new FileExpertSettings(this);

		INSTANCE = this;
		initView();
		initViewData();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Relies on FileLister.getInstance() and on the views found in onCreate being non-null.
		WindowManager m = FileLister.getInstance().getWindowManager(); // 为获取屏幕宽、高
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// With a 480-pixel screen and a 60-pixel back button, w is 240-60-20 = 160; a title wider
		// than 320 then gets a left padding of 70 so it starts past the button instead of
		// overlapping it.
		int w = d.getWidth()/2 - back.getWidth()-20; //标题居中，返回按钮靠左
		if (tv_title.getWidth()/2 > w) {
			tv_title.setPadding(back.getWidth()+10, 0, 0, 0);
			tv_title.requestFocus();
		}
	}

	/**
	 * @note 读取设置信息
	 * */
	public static FileExpertSettings getSettingUtil() {
		return feSetting;
	}

	public static SocialShreSettings getInstance() {
		return INSTANCE;
	}

	/**
	 * @note 初始化控件
	 * */
	private void initView() {
		// Keys must match the social_share_settings XML and the names tested in onPreferenceClick.
		twitter = (Preference) findPreference("Twitter");

		facebook = (Preference) findPreference("Facebook");

		sweibo = (Preference) findPreference("Sweibo");
		
		tweibo = (Preference) findPreference("Tweibo");
		
		renren = (Preference) findPreference("Renren");
		
		back = (Button) findViewById(R.id.img_back_setting);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.setting_title);
		tv_title.setText(R.string.clear_login);

	}

	/**
	 * @note 设置控件事件
	 * */
	private void initViewData() {

		twitter.setOnPreferenceClickListener(this);
		facebook.setOnPreferenceClickListener(this);
		sweibo.setOnPreferenceClickListener(this);
		tweibo.setOnPreferenceClickListener(this);
		renren.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		// Preference keys and token names differ for two services: Sweibo clears the Weibo token
		// and Tweibo the Tencent one.
		if (key.equals("Twitter")) {
			feSetting.setAuthToken("Twitter", null);
			SocialShareUtil.cleanServer(R.string.twitter);
			FeUtil.showToast(FileLister.getInstance(), R.string.clear_success);
		} else if (key.equals("Facebook")) {
			feSetting.setAuthToken("Facebook", null);
			SocialShareUtil.cleanServer(R.string.facebook);
			FeUtil.showToast(FileLister.getInstance(), R.string.clear_success);
		} else if (key.equals("Sweibo")) {
			feSetting.setAuthToken("Weibo", null);
			SocialShareUtil.cleanServer(R.string.sweibo);
			FeUtil.showToast(FileLister.getInstance(), R.string.clear_success);
		} else if (key.equals("Tweibo")) {
			feSetting.setAuthToken("Tencent", null);
			SocialShareUtil.cleanServer(R.string.tweibo);
			FeUtil.showToast(FileLister.getInstance(), R.string.clear_success);
		} else if (key.equals("Renren")) {
			feSetting.setAuthToken("Renren", null);
			SocialShareUtil.cleanServer(R.string.renren);
			FeUtil.showToast(FileLister.getInstance(), R.string.clear_success);
		}
		// Returns true even for an unmatched key, so the click counts as handled with no action
		// taken.
		return true;
	}
}

/*
 * Lists five social accounts and lets the user clear a bound one. Preference keys are not always
 * the names used for stored accounts: Sweibo is looked up as WeiboV2 and Tweibo as Tencent, while
 * Twitter, Facebook and Renren use their own key. An account counts as bound when getBoundAccount
 * returns non-null. Bound entries get an already-bound summary at start, and a click opens either
 * a confirm-to-clear dialog or a notice that no account exists.
 */
package obbetra.filexpert.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.Preference.OnPreferenceClickListener;
import org.holoeverywhere.preference.PreferenceActivity;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.R;

public class SocialShareSettings extends PreferenceActivity implements
		OnPreferenceClickListener {

	/**
	 * Package-visible preference handles, filled by findPreferences once the XML is loaded.
	 */
	Preference twitterPreference, facebookPreference, sweiboPreference,
			tweiboPreference, renrenPreference;
	/**
	 * Static and shared by all instances; replaced in each onCreate.
	 */
	public static AppSettings2 settings;
	/**
	 * Holds the most recently created screen; assigned in onCreate.
	 */
	private static SocialShareSettings instance;
	private ActionBar actionBar;

	@SuppressLint("NewApi")
	@TargetApi(11)
	private void findPreferences() {
		twitterPreference = findPreference("Twitter");
		facebookPreference = findPreference("Facebook");
		sweiboPreference = findPreference("Sweibo");
		tweiboPreference = findPreference("Tweibo");
		renrenPreference = findPreference("Renren");

		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.set_share_account);
		}
	}

	/**
	 * Listeners are attached first, then the summary is changed only for bound accounts; unbound
	 * entries keep the summary they already have.
	 */
	private void initPreferences() {
		twitterPreference.setOnPreferenceClickListener(this);
		facebookPreference.setOnPreferenceClickListener(this);
		sweiboPreference.setOnPreferenceClickListener(this);
		tweiboPreference.setOnPreferenceClickListener(this);
		renrenPreference.setOnPreferenceClickListener(this);

		if (settings.getBoundAccount("Twitter") != null) {
			twitterPreference.setSummary(R.string.already_bound);
		}

		if (settings.getBoundAccount("Facebook") != null) {
			facebookPreference.setSummary(R.string.already_bound);
		}

		if (settings.getBoundAccount("WeiboV2") != null) {
			sweiboPreference.setSummary(R.string.already_bound);
		}

		if (settings.getBoundAccount("Tencent") != null) {
			tweiboPreference.setSummary(R.string.already_bound);
		}

		if (settings.getBoundAccount("Renren") != null) {
			renrenPreference.setSummary(R.string.already_bound);
		}
	}

	/**
	 * isExist chooses between two dialogs. For a bound account, OK hands uid to
	 * ClearAccountListener and the neutral button just closes. Otherwise a single OK dismisses the
	 * notice. Callers pass the preference key as uid, for example Sweibo rather than WeiboV2.
	 */
	public void showBindDialog(boolean isExist, String uid) {
		if (isExist) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.clear_account)
					.setPositiveButton(R.string.Okay,
							new ClearAccountListener(this, uid))
					.setNeutralButton(R.string.cancel, null).create();
			dialog.show();

		} else {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tip).setMessage(R.string.acount_not)
					.setPositiveButton(R.string.Okay, null).create();
			dialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if ((ChannelHelper.getChannel(this).equals("wangxun"))
				&& "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The XML must be added before findPreferences, and settings created before
		// initPreferences queries bound accounts.
		setContentView(R.layout.setup_layout);
		addPreferencesFromResource(R.xml.social_share_settings);
		settings = new AppSettings2(this);
		instance = this;
		findPreferences();
		initPreferences();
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
	 * Each branch looks up the stored account name for its key and opens the matching dialog. An
	 * unknown key does nothing but still returns true, marking the click as consumed.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();

		if (key.equals("Twitter")) {
			if ((settings.getBoundAccount("Twitter") == null)) {
				showBindDialog(false, key);
			} else {
				showBindDialog(true, key);
			}
		} else if (key.equals("Facebook")) {
			if (settings.getBoundAccount("Facebook") == null) {
				showBindDialog(false, key);
			} else {
				showBindDialog(true, key);
			}
		} else if (key.equals("Sweibo")) {
			if (settings.getBoundAccount("WeiboV2") == null) {
				showBindDialog(false, key);
			} else {
				showBindDialog(true, key);
			}

		} else if (key.equals("Tweibo")) {
			if (settings.getBoundAccount("Tencent") == null) {
				showBindDialog(false, key);
			} else {
				showBindDialog(true, key);
			}

		} else if (key.equals("Renren")) {
			if (settings.getBoundAccount("Renren") == null) {
				showBindDialog(false, key);
			} else {
				showBindDialog(true, key);
			}

		}
		return true;
	}
}

/*
 * Screen that starts and stops the built-in FTP server and shows its state. onCreate binds the
 * views, shows the current network, draws the server state and shows an intro dialog on first
 * open. The button starts or stops the server through ActivityHelper, but only while Wi-Fi is
 * connected or a hotspot is on. Before a start it copies user name, password, port, encoding and
 * the anonymous flag from settings into static fields, and refreshServerView displays them. The
 * static instance lets other code reach refreshStatus, and showLoginDialog is static so any
 * activity can open it.
 */
package obbetra.filexpert.activity.ftpserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import obbetra.filexpert.R;
import obbetra.filexpert.helper.ActivityHelper;
import obbetra.filexpert.helper.FileShareHelper;
import obbetra.filexpert.setting.FtpSettingActivity;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.StorageUtils;
import obbetra.filexpertcore.utils.statistics.EventStatistics;

public class FtpServerActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
	/**
	 * Set in onCreate, so getInstance returns the most recently created activity, or null before
	 * any onCreate.
	 */
	static FtpServerActivity instance;
	private boolean wifiConnected;
	private boolean hotspotEnabled;

	/**
	 * Static, so these survive activity recreation; until a start from this class, the defaults
	 * shown here are displayed (port 2211).
	 */
	private static String ftpUserName = "";
	private static String ftpPassword = "";
	private static String ftpEncoding = "UTF-8";
	private static boolean anonymousLogin = false;
	private static int ftpPort = 2211;

	private TextView curNetView;
	private TextView tipView;
	private TextView ipView;
	private TextView userNameView;
	private TextView passwordView;
	private Button controlButton;
	private LinearLayout userLayout;
	private ImageView leftImage;
	private ImageView rightImage;
	private ImageView middleImage;
	private ImageView middleAnimImage;
	private AnimationDrawable middleAnimation;
	private SettingsStore prefs;

	public static FtpServerActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftp_server_layout);
		instance = this;
		prefs = SettingsStore.getInstance();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.ftp_share);
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		toolbar.setOnClickListener(new ToolbarClickListener(this));
		toolbar.inflateMenu(R.menu.menu_ftp_share);
		toolbar.setOnMenuItemClickListener(this);

		curNetView = (TextView) findViewById(R.id.tv_cur_net);
		tipView = (TextView) findViewById(R.id.tv_tip);
		ipView = (TextView) findViewById(R.id.tv_ip);
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		passwordView = (TextView) findViewById(R.id.tv_psd);
		controlButton = (Button) findViewById(R.id.btn_control);
		userLayout = (LinearLayout) findViewById(R.id.layout_user);
		leftImage = (ImageView) findViewById(R.id.img_show_left);
		rightImage = (ImageView) findViewById(R.id.img_show_right);
		middleImage = (ImageView) findViewById(R.id.img_show_middle);
		middleAnimImage = (ImageView) findViewById(R.id.img_show_middle_anim);
		// The image's drawable must be an AnimationDrawable, or this cast throws.
		middleAnimation = (AnimationDrawable) middleAnimImage.getDrawable();

		controlButton.setOnClickListener(this);
		updateNetworkInfo();
		refreshServerView();

		// Reads with default true and writes false before showing the dialog, so the dialog
		// appears only on the first open.
		if (SettingsStore.getInstance().get("isFirstOpenFtpServer", true)) {
			SettingsStore.getInstance().put("isFirstOpenFtpServer", false);
			showFirstOpenDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppsFlyerLib.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppsFlyerLib.onActivityPause(this);
	}

	private void showFirstOpenDialog() {
		FeDialog.Builder builder = new FeDialog.Builder(this);
		builder.setTitle(R.string.tip_ftp_server_account);
		View contentView = LayoutInflater.from(this).inflate(R.layout.ftp_first_layout, null);
		builder.setView(contentView);

		builder.setPositiveButton(R.string.ftp_first_tip_msg_yes, new FirstOpenYesListener(this));
		builder.setNegativeButton(R.string.ftp_first_tip_msg_no, null);
		builder.setListener(new FirstOpenDismissListener(this));
		builder.create().show();
	}

	public static void showLoginDialog(Activity activity, Runnable serverRunnable, boolean cancelable) {
		SettingsStore settingsStore = SettingsStore.getInstance();
		FeDialog.Builder builder = new FeDialog.Builder(activity);
		builder.setTitle(R.string.tip_ftp_server_account);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.ftp_login_layout, null);
		final EditText userName = (EditText) contentView.findViewById(R.id.edt_uname);
		final EditText password = (EditText) contentView.findViewById(R.id.edt_psd);
		// Fields are prefilled from the saved values, or left blank when none are stored.
		String tempUName = settingsStore.get("ftp_user_name", "");
		String tempPsd = settingsStore.get("ftp_possword", "");
		userName.setText(tempUName);
		password.setText(tempPsd);
		builder.setView(contentView);

		builder.setPositiveButton(R.string.okey, new LoginOkListener(userName, password, activity, tempUName, tempPsd, settingsStore));
		builder.setListener(new LoginDismissListener(cancelable, settingsStore));
		builder.setListener(new LoginCallbackListener(serverRunnable));
		FeDialog dialog = builder.create();
		// Opens the soft keyboard with the dialog and pans the window so the focused field stays
		// visible.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dialog.show();
	}

	public void refreshStatus() {
		updateNetworkInfo();
		refreshServerView();
	}

	/**
	 * Changes the views only when the animation's state differs from the request, so repeated
	 * calls do nothing.
	 */
	private void setAnimating(boolean animating) {
		if (!animating) {
			if (middleAnimation.isRunning()) {
				middleAnimation.stop();
				middleAnimImage.setVisibility(View.GONE);
				middleImage.setVisibility(View.VISIBLE);
			}
		} else {
			if (!middleAnimation.isRunning()) {
				// Stopping first makes start begin again from the first frame.
				middleAnimation.stop();
				middleAnimation.start();
				middleAnimImage.setVisibility(View.VISIBLE);
				middleImage.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Checks the live network state, while checkNetworkReady below reads the flags cached by
		// the last refreshNetworkState call.
		if (CommonUtils.isWifiApEnabled(this) || CommonUtils.isWifiConnected(this)) {
			if (ActivityHelper.isServerRunning()) {
				ActivityHelper.stopServer(this);
			} else {
				if (!checkNetworkReady()) {
					return;
				}

				EventStatistics.logEvent(1201);
				ftpUserName = prefs.get("ftp_user_name", "");
				ftpPassword = prefs.get("ftp_possword", "");
				ftpPort = prefs.get("ftp_port", 2211);
				ftpEncoding = prefs.get("ftp_encoding", "UTF-8");
				// Anonymous login defaults to true when the setting was never stored.
				anonymousLogin = prefs.get("ftpAnonymous", true);
				final String externalSd = StorageUtils.getExternalSdPath();
				// Serves the external SD path when StorageUtils reports one, and otherwise the
				// primary external storage directory.
				ActivityHelper.startServer(this, externalSd == null ? Environment.getExternalStorageDirectory().getPath() : externalSd, false);
			}
			// Redraws after either a start or a stop so the button, tip and address match the
			// server state.
			refreshServerView();
		} else {
			CommonUtils.showNoNetworkDialog(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.action_ftp_setting) {
			startActivity(new Intent(this, FtpSettingActivity.class));
		}

		return false;
	}

	/**
	 * Shows the network text from CommonUtils, then replaces it with a hotspot label when a
	 * hotspot is on; returns whichever text was set last.
	 */
	private String updateNetworkInfo() {
		String result = CommonUtils.getNetworkStatusText(this, true);
		curNetView.setText(Html.fromHtml(result));
		refreshNetworkState();

		if (hotspotEnabled) {
			result = getString(R.string.cur_net) + "<font color='" + "#009688" + "'>" + getString(R.string.wifi_hostport) + "</font>";
			curNetView.setText(Html.fromHtml(result));
		}

		return result;
	}

	private void refreshNetworkState() {
		wifiConnected = CommonUtils.isWifiConnected(this);
		hotspotEnabled = CommonUtils.isWifiApEnabled(this);
	}

	private void refreshServerView() {
		if (ActivityHelper.isServerRunning()) {
			ipView.setVisibility(View.VISIBLE);
			tipView.setText(R.string.close_ftp_tip);
			ipView.setText("ftp://" + getServerAddress() + " : " + ftpPort);

			if (!anonymousLogin) {
				userLayout.setVisibility(View.VISIBLE);
				userNameView.setText(ftpUserName);
				passwordView.setText(ftpPassword);
			} else {
				// INVISIBLE rather than GONE keeps the credential block's space in the layout.
				userLayout.setVisibility(View.INVISIBLE);
			}

			controlButton.setText(R.string.close_server);
			setAnimating(true);
		} else {
			ipView.setVisibility(View.INVISIBLE);
			userLayout.setVisibility(View.INVISIBLE);
			tipView.setText(R.string.open_ftp_tip);
			controlButton.setText(R.string.open_server);
			setAnimating(false);
		}
	}

	private boolean checkNetworkReady() {
		if (!wifiConnected && !hotspotEnabled) {
			CommonUtils.showNoNetworkDialog(this);
			return false;
		}

		return true;
	}

	private String getServerAddress() {
		// Wi-Fi takes precedence over the hotspot; with neither, the address is an empty string.
		refreshNetworkState();

		if (wifiConnected) {
			return FileShareHelper.getWifiIpAddress(this);
		} else if (hotspotEnabled) {
			return CommonUtils.getWifiApAddress();
		} else {
			return "";
		}
	}
}

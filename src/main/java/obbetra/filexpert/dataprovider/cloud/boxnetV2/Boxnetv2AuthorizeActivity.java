/*
 * Starts Box authorization for a server entry. launchAuthorize stores the server id in the static
 * lastServerUuid. If settings hold a saved token for that id, it loads the token and refresh token
 * into Boxnetv2Util and opens the root as a FILE data provider in the calling lister. Otherwise it
 * clears the stored auth values and launches this activity for result with request code 299. The
 * activity shows the authorization URL in a JavaScript-enabled WebView whose clients receive this
 * activity.
 */
package obbetra.filexpert.dataprovider.cloud.boxnetV2;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.ProviderType;
import obbetra.filexpert.R;
import obbetra.filexpert.statistics.StatisticsLogger;

public class Boxnetv2AuthorizeActivity extends Activity {
	private WebView webView;
	private ActionBar actionBar;

	public static String lastServerUuid;

	public static void launchAuthorize(android.app.Activity activity, String serverUuid) {
		lastServerUuid = serverUuid;
		// The cast requires the caller to be a FileLister; any other activity type throws
		// ClassCastException.
		FileLister lister = (FileLister) activity;
		Log.i("boxauth------", "lastServerUuid = " + lastServerUuid);
		if (FeApp.getSettings().getBoxToken(serverUuid) != null) {
			Boxnetv2Util.token = FeApp.getSettings().getBoxToken(serverUuid);
			Boxnetv2Util.refresh_token = FeApp.getSettings().getBoxRefreshToken(serverUuid);
			Log.i("boxauth------", "Boxnetv2Util.token loaded");
			Log.i("boxauth------", "Boxnetv2Util.refresh_token loaded");

			// The saved-token branch only reaches the data provider; it does not pass through this
			// activity.
			StatisticsLogger.logEvent(4);

			Intent intent = new Intent();
			ProviderType type = ProviderType.FILE;
			intent.putExtra("mode", 21);
			intent.putExtra("path", "root");
			lister.showDataProvider(lister.createDataProvider(type, intent));
		} else {
			// Clearing all three values first means the new authorization starts with no leftover
			// code or tokens from an earlier server.
			Boxnetv2Util.authCode = null;
			Boxnetv2Util.token = null;
			Boxnetv2Util.refresh_token = null;
			Intent intent = new Intent();
			intent.setClass(activity, Boxnetv2AuthorizeActivity.class);
			intent.putExtra("SERVER_UUID", serverUuid);
			activity.startActivityForResult(intent, 299);
		}

	}

	public void loadAuthorizePage(String serverUir) {
		// Both clients are given this activity, so they can act on it while the login page loads.
		webView.setWebChromeClient(new AuthorizeChromeClient(this));
		webView.setWebViewClient(new AuthorizeWebViewClient(this));

		// 链接登录页面
		webView.loadUrl(Boxnetv2Util.getAuthorizeUrl());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 默认显示返回按钮
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ChannelHelper.getChannel(this).equals("channelx")
				&& "amazon".equals("officialchannelx")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// 设置界面布局
		setContentView(R.layout.login_webview);
		webView = (WebView) findViewById(R.id.show_webview);

		// Settings are applied before loadAuthorizePage runs, so the first page load already has
		// JavaScript and zoom controls.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// 获取传递的服务器id
		lastServerUuid = getIntent().getExtras().getString("SERVER_UUID");
		// 加载登录页面
		loadAuthorizePage(lastServerUuid);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Home (the up arrow enabled in onCreate) closes the activity; any other item goes to the
		// superclass, and its result is returned.
		boolean bool = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			bool = super.onOptionsItemSelected(item);
			break;
		}
		return bool;
	}
}

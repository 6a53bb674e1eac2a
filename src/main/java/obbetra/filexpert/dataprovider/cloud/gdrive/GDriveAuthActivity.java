/*
 * Opens Google Drive for a server entry. If the settings hold a credential for that uuid, start
 * reuses it and opens a new file tab at the drive's root. Otherwise it clears the shared
 * GDriveUtil login state and launches this activity for a result, which shows the OAuth 2.0
 * authorization page in a WebView whose client objects receive this activity. The static
 * serverUuid is shared between start and onCreate, and both set it.
 */
package obbetra.filexpert.dataprovider.cloud.gdrive;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.statistics.StatisticsHelper;

/**
 * 
 * 加载 web 页面.
 *
 */
public class GDriveAuthActivity extends Activity {
	private WebView webView;
	private ActionBar actionBar;
	public static String serverUuid;

	public static void start(android.app.Activity from, String uuid) {
		serverUuid = uuid;
		// The caller must be a FileLister: the cast runs before either branch, so any other
		// activity fails with ClassCastException even on the login path.
		FileLister fileLister = (FileLister) from;
		if (FeApp.getSettings().getGDriveCredential(uuid) != null) {
			// The stored token and account are copied into GDriveUtil's statics before the tab
			// opens, so the new tab works with this server's login.
			GDriveUtil.token = FeApp.getSettings().getGDriveCredential(uuid);
			GDriveUtil.account = FeApp.getSettings().getGDriveAccount(uuid);
			StatisticsHelper.recordMenuClick(38);

			Intent intent = new Intent();
			intent.putExtra("mode", Mode.GDRIVE_MODE);
			intent.putExtra("path", "root");
			fileLister.setCurrentTabById(fileLister.addNewTab(FileLister.TabType.FILE, intent));
		} else {
			// All three statics are cleared so a code, token or account name from an earlier login
			// is not mixed into the new one.
			GDriveUtil.authcode = null;
			GDriveUtil.token = null;
			GDriveUtil.account = null;
			Intent intent = new Intent();
			intent.setClass(from, GDriveAuthActivity.class);
			intent.putExtra("SERVER_UUID", uuid);
			// 307 is the request code the caller gets back in onActivityResult when this activity
			// ends.
			from.startActivityForResult(intent, 307);
		}
	}

	/**
	 * Load the authorization page of the oauth2.0.
	 */
	public void loadAuthPage(String uuid) {
		webView.setWebChromeClient(new GDriveWebChromeClient(this));
		webView.setWebViewClient(new GDriveWebViewClient(this));
		// Both clients are attached before loading, so they see the first page; the URL is
		// requested with response type "code".
		webView.loadUrl(GDriveUtil.getOAuth20Url("code", (String) null));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ChannelHelper.getChannel(this).equals("wangxun")
				&& "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.login_webview);

		webView = (WebView) findViewById(R.id.show_webview);
		// Enable the JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// getExtras() must not be null here; start always puts SERVER_UUID into the intent.
		serverUuid = getIntent().getExtras().getString("SERVER_UUID");
		loadAuthPage(serverUuid);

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
}

/*
 * Shows a sign-in web page in a WebView, taking its address from the url extra of the launching
 * intent. Page events go to a KDriveWebViewClient that receives this activity. The up arrow
 * finishes the activity, and the back key steps back through the page history before leaving.
 */
package obbetra.filexpert.dataprovider.cloud.kdrive;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.sybedor.openapi.SybedorAPI;
import com.sybedor.openapi.model.SybedorUser;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.R;

public class KDriveAuthActivity extends Activity {
	private WebView wv;
	private ActionBar actionBar;

	public static String serverUuid = "";

	public static SybedorAPI sybedorApi = null;
	public static SybedorUser sybedorUser = null;
	public boolean authorized = false;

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

		wv = (WebView) findViewById(R.id.show_webview);
		// The client is attached before any page loads, even when there is no url extra and the
		// view stays blank.
		wv.setWebViewClient(new KDriveWebViewClient(this));

		final Intent intent = getIntent();

		if (!intent.equals(null)) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				// JavaScript and zoom are switched on, and focus requested, only when there is an
				// address to load.
				if (extras.containsKey("url")) {
					final String url = extras.getString("url");

					final WebSettings webSettings = wv.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setSupportZoom(true);
					wv.requestFocus();

					wv.loadUrl(url);
				}
			}
		}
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
	 * 根据当前网页后退.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first moves back through the WebView's own history; with none left it falls through
		// to the default handling, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.wv.canGoBack()) {
			this.wv.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}

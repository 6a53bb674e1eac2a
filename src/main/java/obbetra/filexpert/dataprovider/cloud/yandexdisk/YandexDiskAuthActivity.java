/*
 * Runs the Yandex Disk sign-in in a WebView and stores what it yields under the static serverUuid.
 * saveToken cuts the access token out of a redirect URL and saves it in the settings. saveUserName
 * reads the login name from the cookies for the starting url and saves it both in YandexDiskUtil
 * and in the settings. onCreate removes all cookies before loading that url, so the login cookie
 * read later comes from this sign-in.
 */
package obbetra.filexpert.dataprovider.cloud.yandexdisk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;

public class YandexDiskAuthActivity extends Activity {
	private WebView wv;
	private ActionBar actionBar;

	/**
	 * Starting address from the url extra; saveUserName looks up cookies for it, so it must be set
	 * by onCreate before that call.
	 */
	private String url = "";
	public static String serverUuid = "";

	final boolean saveToken(String url) {

		// A denied redirect saves nothing and returns false.
		if (url.contains("access_denied")) {

			return false;

		} else {

			String token = "";

			int startPos = url.indexOf("access_token");
			int endPos = url.indexOf("&token_type");

			// Example: for a URL ending in #access_token=abc&token_type=bearer, startPos + 13
			// skips "access_token=" and the value ends at "&token_type", giving "abc". If either
			// marker is missing, token keeps its initial value and that is what gets saved.
			if (startPos > 0 && endPos > 0) {
				token = url.substring(startPos + 13, endPos);
			}

			Log.d("YandexDiskAuthActivity", "token received");

			if (token != null) {

				FeApp.getSettings().setYandexToken(serverUuid, token);

				return true;
			} else {
				return false;
			}

		}

	}

	public void saveUserName() {
		
		if (url != null) {

			CookieManager cookieManager = CookieManager.getInstance();

			String cookies = cookieManager.getCookie(url);

			if (cookies != null && cookies.contains("yandex_login")) {
				// The contains check makes startPos at least 0. The value starts 13 characters in,
				// past "yandex_login=": with cookies "a=1; yandex_login=bob; b=2" it runs to the
				// next ";" and gives "bob", and a last cookie with no ";" after it runs to the end
				// of the string.
				int startPos = cookies.indexOf("yandex_login");
				int endPos = cookies.indexOf(";", startPos);
				if (startPos >= 0 && endPos > 0) {
					YandexDiskUtil.userName = cookies.substring(
							startPos + 13, endPos);
				} else {
					YandexDiskUtil.userName = cookies.substring(
							startPos + 13, cookies.length());
				}
				FeApp.getSettings().setYandexUserName(serverUuid,
						YandexDiskUtil.userName);
				Log.d("YandexDiskAuthActivity", "YandexdiskUtil.userName"
						+ YandexDiskUtil.userName);
			}

		} 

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

		wv = (WebView) findViewById(R.id.show_webview);

		wv.setWebViewClient(new YandexWebViewClient(this));
		wv.setWebChromeClient(new YandexWebChromeClient(this));

		final Intent intent = getIntent();
		if (!intent.equals(null)) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.containsKey("url")) {
					url = extras.getString("url");

					final WebSettings webSettings = wv.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setSupportZoom(true);

					// The sync manager is created before the cookie manager is used, and every
					// cookie is cleared so the sign-in page starts without an earlier session.
					CookieSyncManager.createInstance(getApplicationContext());
					CookieManager.getInstance().removeAllCookie();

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

}

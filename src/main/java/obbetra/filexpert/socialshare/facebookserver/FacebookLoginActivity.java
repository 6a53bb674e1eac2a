/*
 * Shows a WebView that opens Facebook's mobile OAuth dialog, asking for an access token to be
 * returned directly in the redirect (response_type=token). Page-loading events go to
 * FacebookWebViewClient and browser-chrome events to FacebookChromeClient, both built with this
 * activity.
 */
package obbetra.filexpert.socialshare.facebookserver;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.ChannelHelper;

public class FacebookLoginActivity extends Activity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears any fullscreen flag so the login page shows with the status bar visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (ChannelHelper.getChannel(FacebookLoginActivity.this).equals("wangxun") && "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		webView = new WebView(this);
		setContentView(webView);

		// Scripts are enabled for the hosted login pages, and zoom controls let the user enlarge
		// the mobile form.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Both clients are installed before loadUrl so they receive events from the first page
		// load onward.
		webView.setWebChromeClient(new FacebookChromeClient(this, this));
		webView.setWebViewClient(new FacebookWebViewClient(this));
		webView.loadUrl("https://m.facebook.com/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=http://www.redirect.example&scope=user_status,publish_stream&response_type=token");

	}

}

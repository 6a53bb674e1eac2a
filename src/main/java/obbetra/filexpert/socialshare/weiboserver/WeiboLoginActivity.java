/*
 * Shows a WebView that opens Weibo's OAuth authorize page. Page-loading events go to
 * WeiboWebViewClient and browser-chrome events to WeiboChromeClient, both built with this
 * activity.
 */
package obbetra.filexpert.socialshare.weiboserver;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.ChannelHelper;

public class WeiboLoginActivity extends Activity{
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (ChannelHelper.getChannel(WeiboLoginActivity.this).equals("wangxun") && "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// The WebView is created in code and becomes the whole content view, so no layout resource
		// is needed.
		webView = new WebView(this);
		setContentView(webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Both clients are set before the URL loads so the first page's events are not missed.
		webView.setWebChromeClient(new WeiboChromeClient(this, this));
		webView.setWebViewClient(new WeiboWebViewClient(this));
		// Uses the authorization-code flow (response_type=code), so the redirect carries a code
		// rather than the token that the Facebook login requests.
		webView.loadUrl("https://api.weibo.com/oauth2/authorize?client_id=YOUR_WEIBO_APP_KEY&response_type=code&redirect_uri=http://www.redirect.example");
		
	}
	
}

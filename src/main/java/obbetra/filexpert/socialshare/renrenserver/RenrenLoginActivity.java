/*
 * Shows Renren's OAuth authorization page in a WebView, asking for an access token directly
 * (response_type=token) with the status_update scope and the mobile layout. Renren-specific chrome
 * and view clients, each given this activity, handle the page.
 */
package obbetra.filexpert.socialshare.renrenserver;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import org.holoeverywhere.app.Activity;

public class RenrenLoginActivity extends Activity {
	private WebView webView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		webView = new WebView(this);
		setContentView(webView);

		webView.getSettings().setJavaScriptEnabled(true);
		// Zoom controls are enabled on top of JavaScript so the login page can be resized.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl("https://graph.renren.com/oauth/authorize?client_id=YOUR_RENREN_CLIENT_ID&response_type=token&redirect_uri=http://graph.renren.com/oauth/login_success.html&scope=status_update&display=mobile");
		webView.setWebChromeClient(new RenrenChromeClient(this, this));
		webView.setWebViewClient(new RenrenWebViewClient(this));
	}

}

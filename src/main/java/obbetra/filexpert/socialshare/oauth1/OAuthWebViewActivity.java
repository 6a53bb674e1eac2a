/*
 * Full-screen WebView that opens the URL passed in the intent extras, with JavaScript on and
 * OAuth-specific chrome and view clients attached. The integer "mode" extra is kept in a public
 * field, and the back key closes the activity.
 */
package obbetra.filexpert.socialshare.oauth1;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.socialshare.SocialShareCallback;

public class OAuthWebViewActivity extends Activity {
	private WebView webView;

	public int mode;

	SocialShareCallback callback = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ChannelHelper.getChannel(this).equals("samplechannel")
				&& "amazon".equals("officialsamplechannel")) {
			this.setRequestedOrientation(0);
		}
		webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// getExtras can be null, so the starting intent must carry both "url" and "mode".
		Bundle bundle = this.getIntent().getExtras();
		mode = bundle.getInt("mode");
		webView.loadUrl(bundle.getString("url"));
		webView.setWebChromeClient(new OAuthChromeClient(this, this));
		webView.setWebViewClient(new OAuthViewClient(this));
	}

	boolean handled = false;

	/**
	 * Back runs the normal back handling and then finish, and returns true so the key counts as
	 * consumed. Every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}

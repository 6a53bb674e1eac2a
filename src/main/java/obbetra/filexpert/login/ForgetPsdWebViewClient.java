package obbetra.filexpert.login;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obbetra.filexpert.util.ServerAddress;

/**
 * Keeps the reset-password pages inside the screen's WebView; the account server's success page
 * closes the screen.
 */
class ForgetPsdWebViewClient extends WebViewClient {
	private final Activity mActivity;

	ForgetPsdWebViewClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(ServerAddress.getSuccessAddress(mActivity))) {
			mActivity.finish();
			return true;
		}
		view.loadUrl(url);
		return true;
	}
}

package obbetra.filexpert.socialshare.weiboserver;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the authorize page for the redirect that carries the authorization code, and closes
 * the page there: the Weibo server is a stand-in that takes no token.
 */
public class WeiboWebViewClient extends WebViewClient {
	private final Activity mActivity;

	public WeiboWebViewClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
		if (url.contains("code=")) {
			view.stopLoading();
			mActivity.finish();
		}
	}
}

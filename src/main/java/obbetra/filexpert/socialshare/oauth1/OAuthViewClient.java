package obbetra.filexpert.socialshare.oauth1;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the sign-in page for the redirect that carries the OAuth 1 verifier: the token and
 * verifier go back to the caller as the activity's result, with its mode.
 */
public class OAuthViewClient extends WebViewClient {
	private final OAuthWebViewActivity mActivity;

	public OAuthViewClient(OAuthWebViewActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
		if (!url.contains("oauth_verifier=") || mActivity.handled) {
			return;
		}
		mActivity.handled = true;
		view.stopLoading();
		Uri uri = Uri.parse(url);
		mActivity.setResult(android.app.Activity.RESULT_OK, new Intent()
				.putExtra("mode", mActivity.mode)
				.putExtra("oauth_token", uri.getQueryParameter("oauth_token"))
				.putExtra("oauth_verifier", uri.getQueryParameter("oauth_verifier")));
		mActivity.finish();
	}
}

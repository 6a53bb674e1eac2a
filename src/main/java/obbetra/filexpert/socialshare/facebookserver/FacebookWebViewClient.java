package obbetra.filexpert.socialshare.facebookserver;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obbetra.filexpert.socialshare.SocialShareUtil;

/**
 * Watches the sign-in page for the redirect that carries the access token in its fragment: the
 * token goes to the Facebook server, which then posts the waiting comment (and stores the token).
 */
public class FacebookWebViewClient extends WebViewClient {
	private final Activity mActivity;

	public FacebookWebViewClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
		if (!url.contains("access_token=")) {
			return;
		}
		view.stopLoading();
		String token = Uri.parse(url.replace('#', '?')).getQueryParameter("access_token");
		final FacebookServer server = (FacebookServer) SocialShareUtil.getServer(SocialShareUtil.FACEBOOK);
		if (token != null && server != null) {
			server.setAccessToken(token);
			new Thread() {
				@Override
				public void run() {
					server.writeComment();
				}
			}.start();
		}
		mActivity.finish();
	}
}

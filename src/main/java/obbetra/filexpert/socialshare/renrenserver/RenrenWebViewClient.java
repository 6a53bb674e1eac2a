package obbetra.filexpert.socialshare.renrenserver;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obbetra.filexpert.socialshare.SocialShareUtil;

/**
 * Watches the sign-in page for the redirect to login_success.html: the access token in its
 * fragment goes to the Renren server, which then posts the waiting comment.
 */
public class RenrenWebViewClient extends WebViewClient {
	private final Activity mActivity;

	public RenrenWebViewClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (!url.contains("login_success.html")) {
			return;
		}
		String token = Uri.parse(url.replace('#', '?')).getQueryParameter("access_token");
		final RenrenServer server = (RenrenServer) SocialShareUtil.getServer(SocialShareUtil.RENREN);
		if (token != null && server != null) {
			server.setToken(token);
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

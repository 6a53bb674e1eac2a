package obbetra.filexpert.socialshare.oauth1;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the loading progress of the OAuth sign-in page in the activity's title. */
public class OAuthChromeClient extends WebChromeClient {
	private final Activity mActivity;

	public OAuthChromeClient(Context context, Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		mActivity.setTitle(newProgress == 100 ? "OK" : "Loading..." + newProgress + "%");
		mActivity.setProgress(newProgress * 100);
	}
}

package obbetra.filexpert.socialshare.weiboserver;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the loading progress of the Weibo authorize page in the activity's title. */
public class WeiboChromeClient extends WebChromeClient {
	private final Activity mActivity;

	public WeiboChromeClient(Context context, Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		mActivity.setTitle(newProgress == 100 ? "OK" : "Loading..." + newProgress + "%");
		mActivity.setProgress(newProgress * 100);
	}
}

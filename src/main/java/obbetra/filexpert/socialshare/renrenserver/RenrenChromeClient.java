package obbetra.filexpert.socialshare.renrenserver;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the loading progress of the Renren sign-in page in the activity's title. */
public class RenrenChromeClient extends WebChromeClient {
	private final Activity mActivity;

	public RenrenChromeClient(Context context, Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		mActivity.setTitle(newProgress == 100 ? "OK" : "Loading..." + newProgress + "%");
		mActivity.setProgress(newProgress * 100);
	}
}

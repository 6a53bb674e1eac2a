package obbetra.filexpert.dataprovider.cloud.kdrive;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the KDrive authorization pages inside the web view. The callback URL
 * "sybedor://login..." carries the verifier and the token as "="-separated parts; they are
 * broadcast to this app's ACESS_TOKEN receiver and the page closes.
 */
public class KDriveWebViewClient extends WebViewClient {
	private final Activity activity;

	public KDriveWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("sybedor://login")) {
			String[] info = url.split("=");
			if (info.length < 3) {
				activity.finish();
				return true;
			}
			Intent broadIntent = new Intent();
			broadIntent.setAction("obbetra.filexpert.action.ACESS_TOKEN");
			broadIntent.setPackage(activity.getPackageName());
			broadIntent.putExtra("oauthToken", info[2]);
			broadIntent.putExtra("veryfier", info[1].split("&")[0]);
			activity.sendBroadcast(broadIntent);
			activity.finish();
		} else {
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.finish();
	}
}

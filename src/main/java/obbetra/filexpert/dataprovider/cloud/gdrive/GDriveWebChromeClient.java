package obbetra.filexpert.dataprovider.cloud.gdrive;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the loading progress of the Google Drive sign-in page in the activity's title. */
public class GDriveWebChromeClient extends WebChromeClient {
	private final Activity mActivity;

	public GDriveWebChromeClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		mActivity.setTitle(newProgress == 100 ? "OK" : "Loading..." + newProgress + "%");
		// Activity progress runs from 0 to 10000.
		mActivity.setProgress(newProgress * 100);
	}
}

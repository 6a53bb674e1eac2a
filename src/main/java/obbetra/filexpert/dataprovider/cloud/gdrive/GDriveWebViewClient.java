package obbetra.filexpert.dataprovider.cloud.gdrive;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reads the outcome of the Google Drive sign-in page from its window title: "Success Code=..."
 * hands the code to GDriveUtil.authcode and ends the activity with RESULT_OK, "Denied" ends it
 * with RESULT_CANCELED.
 */
public class GDriveWebViewClient extends WebViewClient {
	private final Activity mActivity;

	public GDriveWebViewClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		String winTitle = view.getTitle();
		if (winTitle == null) {
			return;
		}
		if (winTitle.contains("Success")) {
			GDriveUtil.authcode = winTitle.substring("Success Code=".length());
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
		} else if (winTitle.contains("Denied")) {
			GDriveUtil.authcode = null;
			mActivity.setResult(Activity.RESULT_CANCELED);
			mActivity.finish();
		}
	}
}

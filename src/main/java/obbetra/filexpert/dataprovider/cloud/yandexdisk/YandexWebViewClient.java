package obbetra.filexpert.dataprovider.cloud.yandexdisk;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the Yandex sign-in page for its redirect: one carrying "access_token" or
 * "access_denied" ends the sign-in, keeping the token and login when granted (RESULT_OK).
 */
class YandexWebViewClient extends WebViewClient {
	private final YandexDiskAuthActivity mActivity;

	YandexWebViewClient(YandexDiskAuthActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
		if (url.contains("access_token") || url.contains("access_denied")) {
			view.stopLoading();
			boolean granted = mActivity.saveToken(url);
			if (granted) {
				mActivity.saveUserName();
			}
			mActivity.setResult(granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
			mActivity.finish();
		}
	}
}

package obbetra.filexpert.dataprovider.cloud.yandexdisk;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the loading progress of the Yandex sign-in page in the activity's title. */
class YandexWebChromeClient extends WebChromeClient {
	private final Activity mActivity;

	YandexWebChromeClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		mActivity.setTitle(newProgress == 100 ? "OK" : "Loading..." + newProgress + "%");
		mActivity.setProgress(newProgress * 100);
	}
}

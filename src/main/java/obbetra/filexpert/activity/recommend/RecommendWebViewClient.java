package obbetra.filexpert.activity.recommend;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The recommendation page: the wait dialog shows while a page loads; links to apps and stores go
 * through the fragment, which downloads or opens them.
 */
class RecommendWebViewClient extends WebViewClient {
	private final RecommendFragment fragment;

	RecommendWebViewClient(RecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("market://") || url.endsWith(".apk")) {
			fragment.handleUrl(view.getContext(), view, url, false);
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (fragment.isAdded() && !fragment.loaded) {
			fragment.progressDialog.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		fragment.loaded = true;
		if (fragment.progressDialog.isShowing()) {
			fragment.progressDialog.dismiss();
		}
	}
}

package obbetra.filexpert.activity.recommend;

import android.webkit.DownloadListener;

/** A download the recommendation page starts goes to the app's downloader. */
class RecommendDownloadListener implements DownloadListener {
	private final RecommendFragment fragment;

	RecommendDownloadListener(RecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		fragment.handleUrl(fragment.getActivity(), fragment.getWebView(), url, false);
	}
}

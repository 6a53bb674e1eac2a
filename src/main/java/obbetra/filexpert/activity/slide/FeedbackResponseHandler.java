package obbetra.filexpert.activity.slide;

import obbetra.filexpert.R;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.http.HttpRequester;

/** The feedback server's answer: the wait ends; a sent feedback closes the screen. */
class FeedbackResponseHandler implements HttpRequester.ResponseHandler {
	private final FeedbackActivity activity;

	FeedbackResponseHandler(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(final boolean success, String body) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				if (success) {
					CommonUtils.showToast(activity, R.string.feedback_alert);
					activity.finish();
				} else {
					CommonUtils.showToast(activity, R.string.network_no_connection);
				}
			}
		});
	}
}

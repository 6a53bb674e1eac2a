package obbetra.filexpert.activity.slide;

import android.view.View;

/** The back arrow of the feedback screen. */
class FeedbackNavigationClickListener implements View.OnClickListener {
	private final FeedbackActivity activity;

	FeedbackNavigationClickListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

package obbetra.filexpert.activity.slide;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import obbetra.filexpert.R;

/** The send button of the feedback toolbar. */
class FeedbackMenuClickListener implements Toolbar.OnMenuItemClickListener {
	private final FeedbackActivity activity;

	FeedbackMenuClickListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.action_send_feedback) {
			activity.submitFeedback();
			return true;
		}
		return false;
	}
}

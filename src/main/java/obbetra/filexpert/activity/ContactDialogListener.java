package obbetra.filexpert.activity;

import android.content.DialogInterface;
import android.content.Intent;

import obbetra.filexpert.activity.slide.FeedbackActivity;

/** "Contact now" in the pro key dialog opens the feedback screen. */
class ContactDialogListener implements DialogInterface.OnClickListener {
	private final FeMainActivityBase activity;

	ContactDialogListener(FeMainActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.startActivity(new Intent(activity, FeedbackActivity.class));
		}
	}
}

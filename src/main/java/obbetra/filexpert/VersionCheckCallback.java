package obbetra.filexpert;

import android.content.DialogInterface;

/** Closing the version dialog fills the tab shown. */
class VersionCheckCallback implements DialogInterface.OnClickListener {
	private final MainClassActivity activity;

	VersionCheckCallback(MainClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onInitComplete();
	}
}

package obbetra.filexpert.sync;

import android.view.View;

/** Starts the first sync of the folders chosen and ends the wizard. */
public class FinishNextClickListener implements View.OnClickListener {
	private final SelectFinishActivity activity;

	public FinishNextClickListener(SelectFinishActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startSyncProgress();
		activity.finish();
	}
}

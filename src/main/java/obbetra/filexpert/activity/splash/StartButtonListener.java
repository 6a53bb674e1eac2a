package obbetra.filexpert.activity.splash;

import android.view.View;

/** The start button on the last intro page closes the guide. */
class StartButtonListener implements View.OnClickListener {
	private final RollTableActivity activity;

	StartButtonListener(RollTableActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

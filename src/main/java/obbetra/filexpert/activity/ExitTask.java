package obbetra.filexpert.activity;

import java.util.TimerTask;

/** Ends the wait for the second back press that exits. */
class ExitTask extends TimerTask {
	private final FeMainActivityBase activity;

	ExitTask(FeMainActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.exitPending = false;
	}
}

package obbetra.filexpert.activity;

import java.util.Timer;
import java.util.TimerTask;

/** Ends the wait for the second back press that exits. */
class ExitTask extends TimerTask {
	private final FeMainActivityBase activity;
	private final Timer timer;

	ExitTask(FeMainActivityBase activity, Timer timer) {
		this.activity = activity;
		this.timer = timer;
	}

	@Override
	public void run() {
		activity.exitPending = false;
		timer.cancel();
	}
}

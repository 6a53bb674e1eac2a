package obbetra.filexpert.activity.safebox;

import android.app.Activity;

/** Run on its own thread after a refused drawing: a moment later the login screen asks again. */
public class RetryPatternTask implements Runnable {
	private static final long DELAY_MILLIS = 1000;
	private final SafeboxLoginActivity activity;

	public RetryPatternTask(SafeboxLoginActivity activity) {
		this.activity = activity;
	}

	/** Waits a moment on the calling thread, then runs the action on the activity's UI thread. */
	static void runLater(Activity activity, Runnable action) {
		try {
			Thread.sleep(DELAY_MILLIS);
		} catch (InterruptedException e) {
			return;
		}
		if (activity != null) {
			activity.runOnUiThread(action);
		}
	}

	@Override
	public void run() {
		runLater(activity, new Runnable() {
			@Override
			public void run() {
				activity.titleView.setText(activity.titleResId);
				activity.patternView.clearPattern();
				activity.patternView.enableInput();
			}
		});
	}
}

package obbetra.filexpert.activity.safebox;

/** Run on its own thread after a refused drawing: a moment later the setup screen's grid is cleared for the next try. */
public class ResetPatternTask implements Runnable {
	private final SafeboxLockSetupActivity activity;

	public ResetPatternTask(SafeboxLockSetupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RetryPatternTask.runLater(activity, new Runnable() {
			@Override
			public void run() {
				activity.patternView.clearPattern();
				activity.patternView.enableInput();
			}
		});
	}
}

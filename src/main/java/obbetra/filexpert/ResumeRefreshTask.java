package obbetra.filexpert;

/** The deferred refresh of the cloud tab when the main screen comes back. */
class ResumeRefreshTask implements Runnable {
	private final MainClassActivity activity;

	ResumeRefreshTask(MainClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			activity.onInitComplete();
		}
	}
}

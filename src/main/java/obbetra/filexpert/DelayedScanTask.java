package obbetra.filexpert;

/** Two seconds after the category tab first shows, its counts are filled from the scan. */
class DelayedScanTask implements Runnable {
	private final MainClassActivity activity;

	DelayedScanTask(MainClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			activity.initFooter();
		}
	}
}

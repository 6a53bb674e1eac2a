package obbetra.filexpert;

import obbetra.filexpertcore.utils.CommonUtils;

/** The main screen's start-up work that can wait: defaults and the cached screen width. */
class StartupTask implements Runnable {
	private final MainClassActivity activity;

	StartupTask(MainClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CommonUtils.initDefaults();
		activity.initPhoneWidth();
	}
}

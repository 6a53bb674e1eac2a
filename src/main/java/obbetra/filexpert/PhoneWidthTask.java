package obbetra.filexpert;

import obbetra.filexpertcore.utils.CommonUtils;

/** Keeps the cached screen width in step with the display now (it changes with the display). */
class PhoneWidthTask implements Runnable {
	private final MainClassActivity activity;

	PhoneWidthTask(MainClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int width = CommonUtils.getScreenWidth(activity);
		if (width != activity.preferences.get("PhoneWidth", 0)) {
			activity.preferences.put("PhoneWidth", width);
		}
	}
}

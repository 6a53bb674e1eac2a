package obbetra.filexpert.activity;

import obbetra.filexpert.activity.diskanalysis.CircleProgressBarView;

/** Turns a storage ring of the disk analysis up to the percent used. */
class CircleAnimTask implements Runnable {
	private final AnalysisDiskActivity activity;
	private final long percent;
	private final CircleProgressBarView view;

	CircleAnimTask(AnalysisDiskActivity activity, long percent, CircleProgressBarView view) {
		this.activity = activity;
		this.percent = percent;
		this.view = view;
	}

	@Override
	public void run() {
		for (long value = 0; value <= percent; value++) {
			view.setProgress(value);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}

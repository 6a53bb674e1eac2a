package obbetra.filexpert.activity;

import obbetra.filexpert.activity.diskanalysis.RectProgressView;

/**
 * Grows a category bar of the disk analysis to its share of the space used, step bytes at a
 * time.
 */
class ProgressAnimTask implements Runnable {
	private final AnalysisDiskActivity activity;
	private final long size;
	private final RectProgressView view;
	private final int step;

	ProgressAnimTask(AnalysisDiskActivity activity, long size, RectProgressView view, int step) {
		this.activity = activity;
		this.size = size;
		this.view = view;
		this.step = step;
	}

	private void show(long value) {
		final int progress = activity.totalUsed > 0
				? (int) (Math.max(0, value) / (float) activity.totalUsed * activity.maxRate) : 0;
		view.post(new Runnable() {
			@Override
			public void run() {
				view.setProgress(progress);
			}
		});
	}

	@Override
	public void run() {
		if (step > 0) {
			for (long value = 0; value < size; value += step) {
				show(value);
				try {
					Thread.sleep(16);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		show(size);
	}
}

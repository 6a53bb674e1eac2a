package obbetra.filexpert.activity.safebox;

/** Run on its own thread after a wrong code: a moment later the code entry's digits are cleared. */
public class ResetInputTask implements Runnable {
	private final SafeboxUptateFragment fragment;

	public ResetInputTask(SafeboxUptateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		RetryPatternTask.runLater(fragment.getActivity(), new Runnable() {
			@Override
			public void run() {
				fragment.resetInput();
			}
		});
	}
}

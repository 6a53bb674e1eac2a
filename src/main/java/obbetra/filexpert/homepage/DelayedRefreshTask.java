package obbetra.filexpert.homepage;

/** A second later, the home tab shows the entries its refresh read. */
class DelayedRefreshTask implements Runnable {
	private final MainFragment fragment;

	DelayedRefreshTask(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.homeView != null && fragment.isAdded()) {
			fragment.homeView.update();
		}
	}
}

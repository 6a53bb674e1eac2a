package obbetra.filexpert.homepage;

/** A second after the home tab was made anew, its entries are shown. */
class DelayedInitTask implements Runnable {
	private final MainFragment fragment;

	DelayedInitTask(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.homeView != null && fragment.isAdded()) {
			fragment.homeView.load();
			fragment.homeView.update();
		}
	}
}

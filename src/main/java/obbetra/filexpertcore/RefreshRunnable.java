package obbetra.filexpertcore;

/** Ends a pull-to-refresh that no load has ended yet. */
class RefreshRunnable implements Runnable {
	private final ContentListFragmentBase fragment;

	RefreshRunnable(ContentListFragmentBase fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.getSwipeContainer() != null) {
			fragment.getSwipeContainer().setRefreshing(false);
			fragment.getEmptySwipeContainer().setRefreshing(false);
		}
	}
}

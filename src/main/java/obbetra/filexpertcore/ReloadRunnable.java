package obbetra.filexpertcore;

/** After a reload, scrolls the list back to where it stood and marks the refresh done. */
class ReloadRunnable implements Runnable {
	private final ContentListFragmentBase fragment;

	ReloadRunnable(ContentListFragmentBase fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.getRecyclerView() != null) {
			fragment.getRecyclerView().scrollToPosition(fragment.getDataManager().getPosition());
		}
		fragment.setRefreshState(-1);
	}
}

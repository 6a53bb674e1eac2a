package obbetra.filexpertcore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** Keeps the scroll position of a content list, to come back to it. */
class ScrollListener extends RecyclerView.OnScrollListener {
	private final ContentListFragmentBase fragment;

	ScrollListener(ContentListFragmentBase fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		if (newState == RecyclerView.SCROLL_STATE_IDLE
				&& recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			fragment.getDataManager().setPosition(position);
			fragment.getPathTracker().setPosition(position);
		}
	}
}

package obbetra.filexpert.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of the search history: how many past searches it lists. */
public class SearchHistoryView {
	private final FeMainActivityBase activity;
	private final ContentListFragmentBase fragment;

	public SearchHistoryView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	public View buildView() {
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER_VERTICAL);
		int count = fragment.getAdapterBase() == null ? 0 : fragment.getAdapterBase().getItemCount();
		view.setText(activity.getString(R.string.search_history_count) + " " + count);
		return view;
	}
}

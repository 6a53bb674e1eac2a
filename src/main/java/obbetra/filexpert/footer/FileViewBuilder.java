package obbetra.filexpert.footer;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of the play list: how many tracks it holds. */
public class FileViewBuilder extends FooterViewBuilder {
	private final FeMainActivityBase activity;
	private final ContentListFragmentBase fragment;

	public FileViewBuilder(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public View buildFooterView() {
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER_VERTICAL);
		int count = fragment.getAdapterBase() == null ? 0 : fragment.getAdapterBase().getItemCount();
		view.setText(activity.getString(R.string.music) + " (" + count + ")");
		return view;
	}
}

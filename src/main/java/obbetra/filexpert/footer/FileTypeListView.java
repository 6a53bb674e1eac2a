package obbetra.filexpert.footer;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of a list of one file type: how many files it holds. */
public class FileTypeListView extends FooterViewBuilder {
	private final FeMainActivityBase activity;
	private final ContentListFragmentBase fragment;

	public FileTypeListView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public View buildFooterView() {
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setSingleLine();
		int count = fragment.getAdapterBase() == null ? 0 : fragment.getAdapterBase().getItemCount();
		view.setText(String.valueOf(count));
		return view;
	}
}

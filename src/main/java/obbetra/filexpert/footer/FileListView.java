package obbetra.filexpert.footer;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of a file list: the folder shown and how many entries it holds. */
public class FileListView extends FooterViewBuilder {
	private final FeMainActivityBase activity;
	private final ContentListFragmentBase fragment;

	public FileListView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public View buildFooterView() {
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setSingleLine();
		int count = fragment.getAdapterBase() == null ? 0 : fragment.getAdapterBase().getItemCount();
		String path = fragment.getDataManager() == null ? "" : fragment.getDataManager().getCurrentPath();
		view.setText(path + " (" + count + ")");
		return view;
	}
}

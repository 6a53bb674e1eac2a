package obbetra.filexpert.footer;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.adapter.FeListAdapter;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of a file list: while rows are selected, their details; else the folder shown and how many entries it holds. */
public class FileListView extends FooterViewBuilder {
	private final FeMainActivityBase activity;
	private final ContentListFragmentBase fragment;

	public FileListView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public View buildFooterView() {
		if (fragment.getAdapterBase() instanceof FeListAdapter && fragment.getFileAdapter().isSelectMode()) {
			// the selection's details (a cloud file's delete and download are there)
			LinearLayout row = new LinearLayout(activity);
			addButton(row, R.id.footer_detail, activity.getString(R.string.detail), new DefaultListView(activity, fragment));
			return row;
		}
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setSingleLine();
		int count = fragment.getAdapterBase() == null ? 0 : fragment.getAdapterBase().getItemCount();
		String path = fragment.getDataManager() == null ? "" : fragment.getDataManager().getCurrentPath();
		view.setText(path + " (" + count + ")");
		return view;
	}
}

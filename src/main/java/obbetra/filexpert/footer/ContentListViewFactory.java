package obbetra.filexpert.footer;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.adapter.FeListAdapter;
import obbetra.filexpertcore.ContentListFragmentBase;

/**
 * The footer of a list of a network or cloud provider: while rows are selected, the selection's details and copy or
 * cut into the paste list (a local screen pastes them); else where the list stands.
 */
public class ContentListViewFactory extends FooterViewBuilder {
	private final FeMainActivityBase activity;
	private final ContentListFragmentBase fragment;

	public ContentListViewFactory(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public View buildFooterView() {
		if (fragment != null && fragment.getAdapterBase() instanceof FeListAdapter
				&& fragment.getFileAdapter().isSelectMode()) {
			return new DefaultListView(activity, fragment).buildFooterView();
		}
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setSingleLine();
		if (fragment != null && fragment.getDataManager() != null) {
			view.setText(fragment.getDataManager().getUri().toString());
		}
		return view;
	}

	public View getView() {
		return buildFooterView();
	}
}

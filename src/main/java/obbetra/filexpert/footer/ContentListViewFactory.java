package obbetra.filexpert.footer;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of a list of a network or cloud provider: where the list stands. */
public class ContentListViewFactory extends FooterViewBuilder {
	private final FeMainActivityBase activity;
	private final ContentListFragmentBase fragment;

	public ContentListViewFactory(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public View buildFooterView() {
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

package obbetra.filexpert.footer;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The compact footer of a list: where the list stands. */
public class DefaultListView extends FooterViewBuilder {
	private final FeMainActivityBase activity;
	private final ContentListFragmentBase fragment;

	public DefaultListView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public View buildFooterView() {
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setSingleLine();
		if (fragment != null && fragment.getDataManager() != null) {
			view.setText(fragment.getDataManager().getCurrentPath());
		}
		return view;
	}
}

package obbetra.filexpert.bottombar;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.footer.FooterViewBuilder;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The default footer of a list screen: the name of the list shown. */
public class ListFooterBuilder extends FooterViewBuilder {
	private final FeMainActivityBase activity;

	public ListFooterBuilder(FeMainActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public View buildFooterView() {
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setSingleLine();
		ContentListFragmentBase fragment = activity.getCurrentFragment();
		if (fragment != null) {
			view.setText(fragment.getTabName());
		}
		return view;
	}
}

package obbetra.filexpert.footer;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;

/** The footer while files wait to be pasted: how many there are. */
public class ToolbarFooterView extends FooterViewBuilder {
	private final FeMainActivityBase activity;

	public ToolbarFooterView(FeMainActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public View buildFooterView() {
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER);
		view.setText(activity.getString(R.string.paste) + " (" + activity.getPasteList().size() + ")");
		return view;
	}
}

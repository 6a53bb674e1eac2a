package obbetra.filexpertcore.header;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpertcore.ContentListFragmentBase;

/** The bar a list shows instead of its path while items are selected: the count and a text. */
public class PathHeader {
	private final Activity activity;
	private final ContentListFragmentBase fragment;
	private LinearLayout view;
	private TextView textView;
	private TextView countView;

	public PathHeader(Activity activity, ContentListFragmentBase fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	public View createView() {
		view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setGravity(Gravity.CENTER_VERTICAL);
		countView = new TextView(activity);
		textView = new TextView(activity);
		textView.setPadding(16, 0, 0, 0);
		view.addView(countView);
		view.addView(textView);
		return view;
	}

	public void setText(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

	public void setCount(int count) {
		if (countView != null) {
			countView.setText(String.valueOf(count));
		}
	}

	public void setEnabled(boolean enabled) {
		if (view != null) {
			view.setEnabled(enabled);
		}
	}
}

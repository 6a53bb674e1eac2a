package obbetra.filexpert.footer;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** Makes the footer a list screen shows under its list. */
public abstract class FooterViewBuilder {
	public abstract View buildFooterView();

	public View createView() {
		return buildFooterView();
	}

	/** Adds a button of the footer's row, sharing the row's width with the others. */
	protected static Button addButton(LinearLayout row, int id, String text, View.OnClickListener listener) {
		Button button = new Button(row.getContext());
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(listener);
		row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return button;
	}
}

package obbetra.filexpert.footer;

import android.view.View;

/** Makes the footer a list screen shows under its list. */
public abstract class FooterViewBuilder {
	public abstract View buildFooterView();

	public View createView() {
		return buildFooterView();
	}
}

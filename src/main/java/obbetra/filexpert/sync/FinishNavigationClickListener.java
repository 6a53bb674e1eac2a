package obbetra.filexpert.sync;

import android.view.View;

/** The toolbar's back arrow: leaves the wizard. */
public class FinishNavigationClickListener implements View.OnClickListener {
	private final SelectFinishActivity activity;

	public FinishNavigationClickListener(SelectFinishActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

package obbetra.filexpert.activity;

import android.app.Activity;
import android.view.View;

/** A screen's toolbar back arrow closes the screen (details, image preview, store, feedback, sync wizard). */
public class BackClickListener implements View.OnClickListener {
	private final Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

package obbetra.filexpert.sync;

import android.view.View;

/** The toolbar's back arrow: leaves the wizard step. */
public class FolderNavigationClickListener implements View.OnClickListener {
	private final SelectFolderActivity activity;

	public FolderNavigationClickListener(SelectFolderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

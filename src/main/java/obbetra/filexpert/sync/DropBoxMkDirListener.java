package obbetra.filexpert.sync;

import android.content.DialogInterface;

/** The wait dialog of a remote folder being made: once it closes, the list shows the new folder. */
public class DropBoxMkDirListener implements DialogInterface.OnCancelListener {
	private final DropBoxFolderActivity activity;

	public DropBoxMkDirListener(DropBoxFolderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.loadFolder(activity.getNavigator().getCurrentUri(), null, "parent", null, activity.sortOrder);
	}
}

package obbetra.filexpert.sync;

import android.content.DialogInterface;
import android.net.Uri;

/** Deletes the history of this sync direction, then shows the emptied list. */
public class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {
	private final SyncHistoryActivity activity;

	public ClearHistoryConfirmListener(SyncHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse(activity.getSyncUri());
		activity.getContentResolver().delete(uri, "historyFlag",
				new String[] { String.valueOf(activity.syncMode) });
		activity.loadFolder(uri, null, null, null, null);
		dialog.dismiss();
	}
}

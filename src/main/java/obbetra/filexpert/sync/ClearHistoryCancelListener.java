package obbetra.filexpert.sync;

import android.content.DialogInterface;

public class ClearHistoryCancelListener implements DialogInterface.OnClickListener {

	public ClearHistoryCancelListener(SyncHistoryActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

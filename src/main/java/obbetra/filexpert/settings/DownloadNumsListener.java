package obbetra.filexpert.settings;

import android.content.DialogInterface;

/**
 * A choice in DownloadSettings' task-count list: row i stands for i + 1 tasks at once.
 */
class DownloadNumsListener implements DialogInterface.OnClickListener {
	private final DownloadSettings mActivity;
	private final String mKey;

	DownloadNumsListener(DownloadSettings activity, String key) {
		mActivity = activity;
		mKey = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new AppSettings2(mActivity).putInt(mKey, which + 1);
		mActivity.updateSummary(mKey, String.valueOf(which + 1));
		dialog.dismiss();
	}
}

package obbetra.filexpert.settings;

import android.content.DialogInterface;

/**
 * A choice of FTP connection mode, stored zero-based: 0 passive, 1 active.
 */
class FtpModeChoiceListener implements DialogInterface.OnClickListener {
	private final FileGeneralSetting mActivity;
	private final String mKey;

	FtpModeChoiceListener(FileGeneralSetting activity, String key) {
		mActivity = activity;
		mKey = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FileGeneralSetting.values.putInt(mKey, which);
		mActivity.updateSummary(mKey, String.valueOf(which));
		dialog.dismiss();
	}
}

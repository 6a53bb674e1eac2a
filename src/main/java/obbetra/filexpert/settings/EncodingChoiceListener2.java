package obbetra.filexpert.settings;

import android.content.DialogInterface;

import obbetra.filexpert.R;

/**
 * A choice in FtpSetting's list of encodings: the encoding's name is stored under the key.
 */
class EncodingChoiceListener2 implements DialogInterface.OnClickListener {
	private final FtpSetting mActivity;
	private final String mKey;

	EncodingChoiceListener2(FtpSetting activity, String key) {
		mActivity = activity;
		mKey = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String encode = mActivity.getResources().getStringArray(R.array.ftp_encodings)[which];
		FtpSetting.settings.putString(mKey, encode);
		mActivity.updateSummary(mKey, encode);
		dialog.dismiss();
	}
}

package obbetra.filexpert.settings;

import android.content.DialogInterface;

import obbetra.filexpert.R;

/**
 * A choice in FileGeneralSetting's list of encodings: the encoding's name is stored under the key.
 */
class EncodingChoiceListener implements DialogInterface.OnClickListener {
	private final FileGeneralSetting mActivity;
	private final String mKey;

	EncodingChoiceListener(FileGeneralSetting activity, String key) {
		mActivity = activity;
		mKey = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String encode = mActivity.getResources().getStringArray(R.array.ftp_encodings)[which];
		FileGeneralSetting.values.putString(mKey, encode);
		mActivity.updateSummary(mKey, encode);
		dialog.dismiss();
	}
}

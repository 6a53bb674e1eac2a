package obbetra.filexpert.settings;

import android.content.DialogInterface;

import obbetra.filexpert.R;

/**
 * A choice of where APKs are installed: the chosen row's text is stored under the key and shown as
 * its summary.
 */
class ApkLocationListener implements DialogInterface.OnClickListener {
	private final AppSettings mActivity;
	private final String mKey;

	ApkLocationListener(AppSettings activity, String key) {
		mActivity = activity;
		mKey = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String value = mActivity.getResources().getStringArray(R.array.apk_location)[which];
		new AppSettings2(mActivity).putString(mKey, value);
		if (mActivity.findPreference(mKey) != null)
			mActivity.findPreference(mKey).setSummary(value);
		dialog.dismiss();
	}
}

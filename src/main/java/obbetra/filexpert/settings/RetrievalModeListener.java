package obbetra.filexpert.settings;

import android.content.DialogInterface;

/**
 * A choice in SearchSetting's retrieval-mode list, stored one-based.
 */
class RetrievalModeListener implements DialogInterface.OnClickListener {
	private final SearchSetting mActivity;
	private final String mKey;

	RetrievalModeListener(SearchSetting activity, String key) {
		mActivity = activity;
		mKey = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new AppSettings2(mActivity).putInt(mKey, which + 1);
		dialog.dismiss();
	}
}

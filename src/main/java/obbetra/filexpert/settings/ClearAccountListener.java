package obbetra.filexpert.settings;

import android.content.DialogInterface;

import obbetra.filexpert.R;

/**
 * Forgets the social account bound under a row of SocialShareSettings. The rows "Sweibo" and
 * "Tweibo" keep their accounts as "WeiboV2" and "Tencent".
 */
class ClearAccountListener implements DialogInterface.OnClickListener {
	private final SocialShareSettings mActivity;
	private final String mKey;

	ClearAccountListener(SocialShareSettings activity, String key) {
		mActivity = activity;
		mKey = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String network = mKey.equals("Sweibo") ? "WeiboV2" : mKey.equals("Tweibo") ? "Tencent" : mKey;
		SocialShareSettings.settings.setBoundAccount(network, null);
		if (mActivity.findPreference(mKey) != null)
			mActivity.findPreference(mKey).setSummary(R.string.acount_not);
	}
}

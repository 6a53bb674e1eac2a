package obbetra.filexpert.settings;

import android.content.DialogInterface;

/**
 * A choice in one of FileGeneralSetting's single-choice lists. The chosen row is stored one-based,
 * except the delete option, which is stored zero-based; the theme is stored under "ThemeMode" and
 * the delete option under "DeleteOption", where AppSettings2 reads them.
 */
class PrefChoiceListener implements DialogInterface.OnClickListener {
	private final FileGeneralSetting mActivity;
	private final String mKey;

	PrefChoiceListener(FileGeneralSetting activity, String key) {
		mActivity = activity;
		mKey = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppSettings2 values = FileGeneralSetting.values;
		if (mKey.equals("delete_setting")) {
			values.putInt("DeleteOption", which);
		} else if (mKey.equals("ThemeSetting")) {
			values.putInt("ThemeMode", which + 1);
		} else {
			values.putInt(mKey, which + 1);
		}
		mActivity.updateSummary(mKey, String.valueOf(which + 1));
		dialog.dismiss();
	}
}

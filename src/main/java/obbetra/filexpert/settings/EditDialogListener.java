package obbetra.filexpert.settings;

import android.content.DialogInterface;
import android.text.TextUtils;

import org.holoeverywhere.widget.EditText;

/**
 * OK in FtpSetting's edit dialog: the text typed is stored under the key (the port as a number);
 * empty text, or a port that is no number, leaves the setting as it was.
 */
class EditDialogListener implements DialogInterface.OnClickListener {
	private final FtpSetting mActivity;
	private final EditText mEditText;
	private final String mKey;

	EditDialogListener(FtpSetting activity, EditText editText, String key) {
		mActivity = activity;
		mEditText = editText;
		mKey = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String value = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(value)) {
			return;
		}
		if (mKey.equals("FileExpertFtpPort")) {
			try {
				FtpSetting.settings.setFtpPort(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				return;
			}
		} else {
			FtpSetting.settings.putString(mKey, value);
		}
		mActivity.updateSummary(mKey, value);
	}
}

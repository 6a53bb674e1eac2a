package obbetra.filexpert.settings;

import android.content.DialogInterface;
import android.text.TextUtils;

import org.holoeverywhere.widget.EditText;

/**
 * OK in FileGeneralSetting's edit dialog: the text typed is stored under the key; empty text
 * leaves the setting as it was.
 */
class ExtraTextListener2 implements DialogInterface.OnClickListener {
	private final FileGeneralSetting mActivity;
	private final EditText mEditText;
	private final String mKey;

	ExtraTextListener2(FileGeneralSetting activity, EditText editText, String key) {
		mActivity = activity;
		mEditText = editText;
		mKey = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String value = mEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(value)) {
			FileGeneralSetting.values.putString(mKey, value);
			mActivity.updateSummary(mKey, value);
		}
	}
}

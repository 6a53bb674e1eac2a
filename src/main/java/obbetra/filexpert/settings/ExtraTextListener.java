package obbetra.filexpert.settings;

import android.content.DialogInterface;
import android.text.TextUtils;

import org.holoeverywhere.widget.EditText;

/**
 * OK in AppSettings' free-text dialog: the text is stored under the key and shown as its summary.
 */
class ExtraTextListener implements DialogInterface.OnClickListener {
	private final AppSettings mActivity;
	private final EditText mEditText;
	private final String mKey;

	ExtraTextListener(AppSettings activity, EditText editText, String key) {
		mActivity = activity;
		mEditText = editText;
		mKey = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String value = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(value))
			return;
		new AppSettings2(mActivity).putString(mKey, value);
		if (mActivity.findPreference(mKey) != null)
			mActivity.findPreference(mKey).setSummary(value);
	}
}

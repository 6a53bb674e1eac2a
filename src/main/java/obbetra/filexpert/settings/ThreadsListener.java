package obbetra.filexpert.settings;

import android.content.DialogInterface;

import org.holoeverywhere.widget.EditText;

/**
 * OK in DownloadSettings' thread-count dialog: a number above zero is stored and shown.
 */
class ThreadsListener implements DialogInterface.OnClickListener {
	private final DownloadSettings mActivity;
	private final EditText mEditText;
	private final String mKey;

	ThreadsListener(DownloadSettings activity, EditText editText, String key) {
		mActivity = activity;
		mEditText = editText;
		mKey = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int threads;
		try {
			threads = Integer.parseInt(mEditText.getText().toString().trim());
		} catch (NumberFormatException e) {
			return;
		}
		if (threads <= 0)
			return;
		new AppSettings2(mActivity).putInt(mKey, threads);
		mActivity.updateSummary(mKey, String.valueOf(threads));
	}
}

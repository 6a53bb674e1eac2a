package obbetra.filexpert.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the keyboard the thread-count dialog opened, however the dialog closes.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
	private final Activity mActivity;

	DialogDismissListener(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && mActivity.getWindow() != null)
			imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
	}
}

package obbetra.filexpertcore.feprogress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A wait dialog; the listener hears when the user cancels it. */
public class FeProgressDialog {
	private final ProgressDialog dialog;
	private DialogInterface.OnCancelListener listener;

	public FeProgressDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setMessage(context.getString(obbetra.filexpert.R.string.loading));
	}

	public void setListener(DialogInterface.OnCancelListener listener) {
		this.listener = listener;
		dialog.setOnCancelListener(listener);
	}

	public DialogInterface.OnCancelListener getCallback() {
		return listener;
	}

	public void show() {
		dialog.show();
	}

	public void showProgress() {
		show();
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

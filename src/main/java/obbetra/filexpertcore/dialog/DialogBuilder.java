package obbetra.filexpertcore.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/** Makes the wait dialog a page shows while it loads. */
public class DialogBuilder {
	private final Context context;

	public DialogBuilder(Context context) {
		this.context = context;
	}

	public Dialog create() {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setMessage(context.getString(obbetra.filexpert.R.string.loading));
		return dialog;
	}
}

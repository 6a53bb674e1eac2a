package obbetra.filexpert.dialog.FunctionDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import obbetra.filexpert.R;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.utils.CommonUtils;

/** Asks for a new name for the item of a provider URI and renames it through its provider. */
public class RenameDialog {

	public interface OnRenamedListener {
		void onRenamed(String newName);
	}

	private final Activity activity;
	private final String uri;
	private final FeContentProviderClient client;
	private OnRenamedListener listener;

	public RenameDialog(Activity activity, String uri, FeContentProviderClient client) {
		this.activity = activity;
		this.uri = uri;
		this.client = client;
	}

	public void setOnRenamedListener(OnRenamedListener listener) {
		this.listener = listener;
	}

	public void show() {
		final EditText nameEdit = new EditText(activity);
		nameEdit.setText(Uri.parse(uri).getLastPathSegment());
		nameEdit.selectAll();
		new AlertDialog.Builder(activity).setTitle(R.string.rename).setView(nameEdit)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameEdit.getText().toString().trim();
						if (TextUtils.isEmpty(name) || name.contains("/")) {
							CommonUtils.showToast(activity, R.string.operation_fail);
							return;
						}
						int result = client.rename(Uri.parse(uri), name);
						if (result == 1) {
							if (listener != null) {
								listener.onRenamed(name);
							}
						} else {
							CommonUtils.showToast(activity, result == 2 ? R.string.already_exist : R.string.operation_fail);
						}
					}
				}).show();
	}
}

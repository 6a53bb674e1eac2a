package obbetra.filexpert.activity.safebox;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import obbetra.filexpert.R;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;

/** The change-address dialog's OK: the typed address becomes the one reset codes are mailed to. */
public class ChangeEmailClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final EditText emailField;

	public ChangeEmailClickListener(Activity activity, EditText emailField) {
		this.activity = activity;
		this.emailField = emailField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SafeBoxDatabase.getInstance().saveEmailPath(emailField.getText().toString().trim());
		Toast.makeText(activity, R.string.change_psd_email, Toast.LENGTH_SHORT).show();
	}
}

package obbetra.filexpert.activity.safebox;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

import obbetra.filexpert.util2.EmailValidator;
import obbetra.filexpertcore.dialog.FeDialog;

/** The change-address dialog's OK button is on only while the typed address is valid. */
public class EmailTextWatcher implements TextWatcher {
	private final FeDialog dialog;

	public EmailTextWatcher(Activity activity, FeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		dialog.setButtonEnabled(DialogInterface.BUTTON_POSITIVE, EmailValidator.isValid(s.toString().trim()));
	}
}

package obbetra.filexpert.textedit;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the title with a leading '*' at the first edit.
 */
class NoteTextWatcher implements TextWatcher {
	private TextEdit textEdit;

	NoteTextWatcher(TextEdit textEdit) {
		this.textEdit = textEdit;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!TextEdit.isModified()) {
			textEdit.setActionBarTitle("*" + TextEdit.getActionBarTitle());
		}
	}
}

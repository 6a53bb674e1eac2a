package obbetra.filexpert.textedit;

import android.content.DialogInterface;

/**
 * "No" of the leave dialog: closes the editor without saving.
 */
class DiscardOnExitClickListener implements DialogInterface.OnClickListener {
	private TextEdit textEdit;

	DiscardOnExitClickListener(TextEdit textEdit) {
		this.textEdit = textEdit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		textEdit.finish();
	}
}

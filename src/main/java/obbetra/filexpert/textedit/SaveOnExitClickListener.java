package obbetra.filexpert.textedit;

import android.content.DialogInterface;

/**
 * "Yes" of the leave dialog: saves the file, then closes the editor.
 */
class SaveOnExitClickListener implements DialogInterface.OnClickListener {
	private TextEdit textEdit;

	SaveOnExitClickListener(TextEdit textEdit) {
		this.textEdit = textEdit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		textEdit.saveFile(textEdit.filePath);
		textEdit.finish();
	}
}

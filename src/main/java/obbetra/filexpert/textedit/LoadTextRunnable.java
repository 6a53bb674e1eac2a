package obbetra.filexpert.textedit;

import java.io.File;

/**
 * Puts a loaded text into a new, editable editor and names the file in the title.
 */
class LoadTextRunnable implements Runnable {
	private TextEdit textEdit;
	private CharSequence fileName;
	private String text;

	LoadTextRunnable(TextEdit textEdit, CharSequence fileName, String text) {
		this.textEdit = textEdit;
		this.fileName = fileName;
		this.text = text;
	}

	@Override
	public void run() {
		textEdit.setupEditor("");
		TextEdit.noteEditor.setText(text);
		// Set after the text, so the load itself does not mark the file modified.
		textEdit.setActionBarTitle(new File(fileName.toString()).getName());
	}
}

package obbetra.filexpert.textedit;

import android.content.Intent;

/**
 * Reads the file the editor was started on, off the UI thread.
 */
class OpenFile extends Thread {
	private TextEdit textEdit;
	private Intent intent;

	OpenFile(TextEdit textEdit, Intent intent) {
		this.textEdit = textEdit;
		this.intent = intent;
	}

	@Override
	public void run() {
		textEdit.handleIntent(intent);
	}
}

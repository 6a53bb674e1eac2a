package obbetra.filexpert.textedit;

import android.content.DialogInterface;

import obbetra.filexpert.R;

/**
 * Keeps the picked encoding and reads the open file again with it.
 */
class EncodingClickListener implements DialogInterface.OnClickListener {
	private TextEdit textEdit;

	EncodingClickListener(TextEdit textEdit) {
		this.textEdit = textEdit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String encoding = textEdit.getResources().getStringArray(R.array.txt_viewer_encodings)[which];
		textEdit.settings.setTextEncoding(which, encoding);
		dialog.dismiss();
		textEdit.loadFile(textEdit.filePath, encoding);
	}
}

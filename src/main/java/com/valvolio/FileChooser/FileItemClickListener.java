package com.valvolio.FileChooser;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * A tapped folder opens in the chooser; the folder shown is the chosen one.
 */
public class FileItemClickListener implements AdapterView.OnItemClickListener {
	private FileChooserDialog chooser;

	public FileItemClickListener(FileChooserDialog chooser) {
		this.chooser = chooser;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = (File) parent.getItemAtPosition(position);
		if (file.isDirectory()) {
			chooser.loadDirectory(file.getPath());
		}
	}
}

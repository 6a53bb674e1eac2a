package com.valvolio.FileChooser;

import android.content.Context;

import java.io.File;
import java.util.Comparator;

/**
 * Folders before files, each by name ignoring case.
 */
public class FileSorter implements Comparator<File> {

	public FileSorter(Context context) {
	}

	@Override
	public int compare(File a, File b) {
		if (a.isDirectory() != b.isDirectory()) {
			return a.isDirectory() ? -1 : 1;
		}
		return a.getName().compareToIgnoreCase(b.getName());
	}
}

package com.valvolio.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** Writes a download into a file. */
public class PdfFileWriter extends FileOutputStream {
	public PdfFileWriter(File file) throws FileNotFoundException {
		super(file);
	}
}

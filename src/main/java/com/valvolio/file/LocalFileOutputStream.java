package com.valvolio.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * An output stream onto a file on this device.
 */
public class LocalFileOutputStream extends FileOutputStream {
	public LocalFileOutputStream(File file) throws FileNotFoundException {
		super(file);
	}
}

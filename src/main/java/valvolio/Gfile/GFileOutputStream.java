package valvolio.Gfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** Writes a file of the device's storage, named by its path. */
public class GFileOutputStream extends FileOutputStream {

	public GFileOutputStream(String path) throws FileNotFoundException {
		super(path);
	}

	public GFileOutputStream(File file) throws FileNotFoundException {
		super(file);
	}
}

package valvolio.Gfile;

import java.io.File;

/** A file of the device's storage, named by its path. */
public class GFile extends File {

	public GFile(String path) {
		super(path);
	}

	public static GFile fromPath(String path) {
		return new GFile(path);
	}
}

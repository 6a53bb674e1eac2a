package com.valvolio.io;

import java.io.File;

/** Files named by path. */
public class FileUtils {
	public static File getFile(String path) {
		return new File(path);
	}
}

package com.evtara.core;

import java.io.File;
import java.util.UUID;
import java.util.regex.Pattern;

public class FileNameUtils {
	/** A new id for a download task, unique on this device. */
	public static String generateId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The last segment of a path. */
	public static String getFileName(final String path) {
		return new File(path).getName();
	}

	public static String getExtension(final String fileName) {
		// Without a dot, lastIndexOf gives -1, so the whole name is returned in lower case. For
		// example, "a.TXT" gives "txt" and "README" gives "readme".
		return fileName.substring(fileName.lastIndexOf('.') + 1,
				fileName.length()).toLowerCase();
	}

	private static String appendIndex(String fileName, int index) {
		return fileName.concat("_").concat(String.valueOf(index));
	}

	public static String removeExtension(final String fullName) {
		// Throws StringIndexOutOfBoundsException when the name contains no dot.
		return fullName.substring(0, fullName.lastIndexOf('.'));
	}

	public static String getUniqueFileName(final String fullName) {
		File file = new File(fullName);
		if (file.exists()) {
			String fileName = file.getName();
			String baseName = getBaseName(fileName);
			String ext = fileName.indexOf('.') < 0 ? "" : "." + getExtension(fileName);
			String name = baseName;
			int index = 0;
			String path = file.getParent();
			// Append an increasing "_n" suffix until the name is free
			while (true) {
				// The index starts at 1 each call. For "a.pdf" the candidates are "a_1.pdf", then
				// "a_2.pdf", and so on; for "a" they are "a_1", "a_2".
				name = appendIndex(baseName, ++index);
				String newPath = path + File.separator + name + ext;
				if (!new File(newPath).exists() || !file.exists())
					break;
			}
			return path + File.separator + name + ext;
		}
		return fullName;
	}

	public static boolean isNumeric(String str) {
		// At least one digit is needed, so "" is not numeric.
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(str).matches();
	}

	private static String getBaseName(String fileName) {
		String baseName = fileName.indexOf('.') < 0 ? fileName : removeExtension(fileName);
		if (hasIndexSuffix(baseName))
			return stripIndexSuffix(baseName);
		else
			return baseName;
	}

	private static String stripIndexSuffix(String baseName) {
		return baseName.substring(0, baseName.lastIndexOf("_"));
	}

	private static boolean hasIndexSuffix(String fileName) {
		// The test runs on the name without its extension, so "log_3.txt" is tested as "log_3".
		return fileName.lastIndexOf("_") > 0
				&& isNumeric(fileName.substring(fileName.lastIndexOf("_") + 1));
	}
}

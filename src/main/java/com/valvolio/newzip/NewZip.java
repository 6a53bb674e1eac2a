package com.valvolio.newzip;

import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.exception.ZipExceptionConstants;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

/**
 * Extracts zip archives, one entry at a time, so the progress (entry count, current entry and its
 * name) can be polled from another thread while decompress runs.
 */
public class NewZip {
	private static volatile int maxItem;
	private static volatile int currentItem;
	private static volatile String currentFileName = "";

	/**
	 * Extracts zipPath into destDir with password (flag 1), or only checks it (flag 0). Returns -1
	 * when the archive cannot be read or extracted, 0 when it needs a password that was not given
	 * or is wrong, 1 on success. The copy buffer is zip4j's own; bufSize is not used.
	 */
	public static int decompress(String zipPath, String destDir, int bufSize, String password, int flag) {
		try {
			ZipFile zip = new ZipFile(zipPath);
			if (!zip.isValidZipFile()) {
				return -1;
			}
			if (zip.isEncrypted()) {
				if (password == null || password.length() == 0) {
					return 0;
				}
				zip.setPassword(password);
			}
			if (flag == 0) {
				if (zip.isEncrypted()) {
					checkPassword(zip);
				}
				return 1;
			}
			List<?> headers = zip.getFileHeaders();
			maxItem = headers.size();
			currentItem = 0;
			for (Object header : headers) {
				currentFileName = ((FileHeader) header).getFileName();
				zip.extractFile((FileHeader) header, destDir);
				currentItem++;
			}
			return 1;
		} catch (ZipException e) {
			return e.getCode() == ZipExceptionConstants.WRONG_PASSWORD ? 0 : -1;
		}
	}

	private static void checkPassword(ZipFile zip) throws ZipException {
		for (Object header : zip.getFileHeaders()) {
			if (((FileHeader) header).isEncrypted()) {
				ZipInputStream in = zip.getInputStream((FileHeader) header);
				try {
					in.close(true);
				} catch (IOException e) {
					// nothing was read; the password was already verified on open
				}
				return;
			}
		}
	}

	public static int getMaxItem() {
		return maxItem;
	}

	public static int getCurrentItem() {
		return currentItem;
	}

	public static String getCurrentFileName() {
		return currentFileName;
	}
}

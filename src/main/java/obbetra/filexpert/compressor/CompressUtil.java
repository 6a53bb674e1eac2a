package obbetra.filexpert.compressor;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.exception.ZipExceptionConstants;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import obbetra.filexpert.util2.FileUtils;

/**
 * Zips and unzips for the compressor dialogs, with zip4j: deflate, and standard zip encryption
 * when a password is given.
 */
public class CompressUtil {
	private static Context context;
	private static ZipDecompressor zipDecompressor;
	private static String fileNameCharset = "UTF-8";

	public static void setContext(Context c) {
		context = c;
	}

	public static void setZipDecompressor(ZipDecompressor decompressor) {
		zipDecompressor = decompressor;
	}

	/** The charset of the entry names of the archives unzipped next. */
	public static void setFileNameCharset(String charset) {
		fileNameCharset = charset;
	}

	public static boolean zip(String path, String zipPath, String password) {
		ArrayList<File> files = new ArrayList<File>();
		files.add(new File(path));
		return zip(files, zipPath, password);
	}

	/** Puts the files and folders, each under its own name, into a new archive at zipPath. */
	public static boolean zip(ArrayList<File> files, String zipPath, String password) {
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		if (password != null && password.length() > 0) {
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			parameters.setPassword(password);
		}
		try {
			ZipFile zipFile = new ZipFile(zipPath);
			for (File file : files) {
				if (file.isDirectory()) {
					zipFile.addFolder(file, parameters);
				} else {
					zipFile.addFile(file, parameters);
				}
			}
			return true;
		} catch (ZipException e) {
			e.printStackTrace();
			new File(zipPath).delete();
			return false;
		}
	}

	/**
	 * Extracts every entry under destDir. A file that is no zip archive throws with code
	 * {@link ZipExceptionConstants#notZipFile}, a wrong password with
	 * {@link ZipExceptionConstants#WRONG_PASSWORD}.
	 */
	public static void unzip(String zipPath, String destDir, String password) throws ZipException {
		ZipFile zipFile = new ZipFile(zipPath);
		zipFile.setFileNameCharset(fileNameCharset);
		if (!zipFile.isValidZipFile()) {
			throw new ZipException("not a zip file: " + zipPath, ZipExceptionConstants.notZipFile);
		}
		if (zipFile.isEncrypted()) {
			zipFile.setPassword(password == null ? "" : password);
		}
		zipFile.extractAll(destDir);
	}

	/** Whether the archive's entries are encrypted, so a password must be asked for. */
	public static boolean isUnzipPassword(File file) {
		try {
			ZipFile zipFile = new ZipFile(file);
			return zipFile.isValidZipFile() && zipFile.isEncrypted();
		} catch (ZipException e) {
			return false;
		}
	}

	/** Whether the folder (or its nearest existing parent) has room for all the files. */
	public static boolean destPathFreeSizeFlag(List<File> files, String destPath) {
		long needed = 0;
		for (File file : files) {
			needed += sizeOf(file);
		}
		File dest = new File(destPath);
		while (dest != null && !dest.exists()) {
			dest = dest.getParentFile();
		}
		return dest != null && dest.getUsableSpace() >= needed;
	}

	private static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/** Removes what a failed extraction left at the path. */
	public static void deleteErrorFile(String path) {
		FileUtils.delete(path);
	}
}

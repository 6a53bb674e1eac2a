/*
 * Computes MD5 digests as lowercase hex strings for files, streams, strings and byte arrays. The
 * file and path variants resolve a FeLogicFile, skip directories and hash its input stream. Stream
 * hashing and hex encoding both poll an optional AtomicBoolean and return an empty string once it
 * is set. Failures give empty strings, except in md5String(String), which returns null.
 */
package obbetra.filexpert.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;

public class SecurityUtil {
	private static final char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
			'f' };
	/**
	 * Sets the buffer size for md5String(InputStream); each call reads into its own array.
	 */
	private static final byte[] BUFFER = new byte[32 * 1024];

	public static String md5String(String path, AtomicBoolean cancel) {
		String result = "";
		// Null or empty paths, and paths the factory cannot resolve, give an empty string.
		if (path == null || path.length() == 0) {
			return result;
		}
		FeLogicFile target = FeLogicFileFactory.getFeLogicFile(path);
		// type 1 is a directory, which has no content to hash
		if (target != null && target.getType() != 1) {
			result = md5String(target.getInputStream(), cancel);
		}
		return result;
	}

	public static String md5String(FeLogicFile target, AtomicBoolean cancel) {
		return target != null && target.getType() != 1 ? md5String(target.getInputStream(), cancel) : "";
	}

	public static String md5String(InputStream in, AtomicBoolean cancel) {
		String result = "";
		if (in == null) {
			return result;
		}
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[BUFFER.length];
			int read;
			while (-1 != (read = in.read(buffer))) {
				// Cancellation is checked after each read, before the chunk is digested. Returning
				// here still runs the finally block.
				if (cancel != null && cancel.get()) {
					return result;
				}
				md.update(buffer, 0, read);
			}
		} catch (NoSuchAlgorithmException | IOException e) {
			return result;
		} finally {
			// The stream goes to VfsFileOperator.closeIO on every exit, including cancellation and
			// errors.
			VfsFileOperator.closeIO(in);
		}
		result = toHexString(md.digest(), cancel);
		return result;
	}

	public static String toHexString(byte b[], AtomicBoolean cancel) {
		String result = "";
		if (b != null) {
			StringBuffer sb = new StringBuffer(b.length * 2);
			for (int i = 0; i < b.length; i++) {
				if (cancel != null && cancel.get()) {
					return result;
				}
				// Masking before the shift stops a signed byte from giving a negative index. Byte
				// 0xA5 (-91) gives 0xA0 >>> 4 = 10, which is 'a', then 0x05 gives '5', producing
				// "a5". A 16-byte digest becomes 32 characters.
				sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
				sb.append(hexChar[b[i] & 0x0f]);
			}
			result = sb.toString();
		}
		return result;
	}

	private static String toHexString(byte b[]) {
		String result = "";
		if (b != null) {
			StringBuilder sb = new StringBuilder(b.length * 2);
			for (int i = 0; i < b.length; i++) {
				sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
				sb.append(hexChar[b[i] & 0x0f]);
			}
			result = sb.toString();
		}
		return result;
	}

	public static String computeMd5(final String s) {
		// Uses the platform default charset, so for non-ASCII text the hash can differ from
		// md5String(String), which encodes UTF-8.
		return s == null ? "" : computeMd5(s.getBytes());
	}

	public static String computeMd5(final byte[] b) {
		String result = "";
		if (b == null) {
			return result;
		}
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (final NoSuchAlgorithmException e) {
			return result;
		}
		md.update(b);
		result = toHexString(md.digest());
		return result;
	}

	/**
	 * A null input, or any failure, prints a stack trace and returns null rather than an empty
	 * string.
	 */
	public static String md5String(String content) {
		String md5 = null;
		try {
			byte[] byteArray = content.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = md.digest(byteArray);
			md5 = toHexString(md5Bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}
}

/*
 * Computes MD5 digests as lowercase hex, from files named by path or FeLogicFile, from streams, or
 * from strings and byte arrays. The path and file forms resolve to a stream and hand it to the
 * stream form, which always passes it to closeIO. A cancel flag can stop both hashing and hex
 * conversion, and every failure yields an empty string.
 */
package obbetra.filexpert.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.VfsFileOperator;

/**
 * 
 * @说明: 安全相关
 *
 */
public class SecurityUtil {

	private static final char[] hexChar = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Sets the size of the read buffer that each md5String call allocates.
	 */
	private static final byte[] BUFFER = new byte[32 * 1024];

	/**
	 * 
	 * @param path 文件路径
	 * @param cancel 取消标记
	 * @return md5
	 */
	public static String md5String(String path, AtomicBoolean cancel) {
		String s = "";

		if (path == null || path.length() == 0) {
			return s;
		}

		FeLogicFile logicFile = FeLogicFileFactory.getFeLogicFile(path);

		// type 1 is a folder
		if (logicFile == null || logicFile.getType() == 1) {
			return s;
		}

		return md5String(logicFile.getInputStream(), cancel);
	}
	
	/**
	 * 
	 * @param logicFile 文件逻辑对象
	 * @param cancel 取消标记
	 * @return md5
	 */
	public static String md5String(FeLogicFile logicFile, AtomicBoolean cancel) {
		if (logicFile == null || logicFile.getType() == 1) {
			return "";
		}

		return md5String(logicFile.getInputStream(), cancel);
	}

	/**
	 * 
	 * @param in 输入流
	 * @param cancel 取消标记
	 * @return md5
	 */
	public static String md5String(InputStream in, AtomicBoolean cancel) {
		// The flag is checked after each read, before that chunk is hashed, so cancelling returns
		// an empty string within one buffer of work. The stream is still closed in finally on that
		// path.
		String s = "";

		if (in == null) {
			return s;
		}

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			int read = 0;
			byte[] buffer = new byte[BUFFER.length];

			while (-1 != (read = in.read(buffer))) {

				if (cancel != null && cancel.get()) {
					return s;
				}

				md5.update(buffer, 0, read);
			}

			s = toHexString(md5.digest(), cancel);
		} catch (NoSuchAlgorithmException ex) {
			return s;
		} catch (IOException ex) {
			return s;
		} finally {
			VfsFileOperator.closeIO(in);
		}

		return s;
	}

	/**
	 * 
	 *@param b byte array
	 *@return String; 1 byte ---> 2 hex chars
	 * 
	 */
	public static String toHexString(byte[] b, AtomicBoolean cancel) {
		if (b == null)
			return "";
		StringBuffer sb = new StringBuffer(b.length * 2);

		for (int i = 0; i < b.length; i++) {

			if (cancel != null && cancel.get()) {
				return "";
			}

			// Masking before the shift undoes sign extension: byte -1 is 0xff, giving index 15
			// twice and "ff", while 0x3c gives "3c". A 16-byte digest therefore becomes 32 chars.
			sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
			sb.append(hexChar[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	private static String toHexString(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(b.length * 2);

		for (int i = 0; i < b.length; i++) {
			sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
			sb.append(hexChar[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	public static String computeMd5(String s) {
		// The string's bytes come from the platform default charset, so non-ASCII input hashes the
		// same only on devices that share that charset.
		return s == null ? "" : computeMd5(s.getBytes());
	}

	public static String computeMd5(byte[] b) {
		String s = "";
		if (b == null) {
			return s;
		}

		MessageDigest md;

		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {

			return s;
		}

		md.update(b);
		s = toHexString(md.digest());

		return s;
	}
}

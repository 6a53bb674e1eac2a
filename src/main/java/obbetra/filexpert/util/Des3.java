package obbetra.filexpert.util;

/**
 * The 3DES (CBC) coding of the strings the app exchanges with its own servers (purchase answers,
 * function names, statistics records). Its key is not part of this source, so this form codes
 * nothing: every call answers null, which its callers treat as "no content".
 */
public class Des3 {

	private Des3() {
	}

	public static String des3DecodeCBC(String data) {
		return null;
	}

	public static String des3EncodeCBC(String data) {
		return null;
	}
}

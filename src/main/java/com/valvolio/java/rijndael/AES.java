package com.valvolio.java.rijndael;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES (Rijndael, 128-bit) under a key derived from a pass phrase. encode/decode give Base64 text
 * (passwords kept in settings); encode4Filename/decode4Filename give lower-case hex, which every
 * file system takes as a name (the safe box stores files under encrypted names). The cipher is
 * deterministic, so one name always maps to the same stored name.
 */
public class AES {

	private static Cipher cipher(String seed, int mode) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
		return c;
	}

	public static String encode(String seed, String clear) {
		if (clear == null) return null;
		try {
			byte[] out = cipher(seed, Cipher.ENCRYPT_MODE).doFinal(clear.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** @return the clear text; throws when the text (null included) was not encoded under this seed */
	public static String decode(String seed, String encoded) {
		try {
			byte[] out = cipher(seed, Cipher.DECRYPT_MODE).doFinal(Base64.decode(encoded, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String encode4Filename(String seed, String name) {
		if (name == null) return null;
		try {
			byte[] out = cipher(seed, Cipher.ENCRYPT_MODE).doFinal(name.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return name;
		}
	}

	/** @return the clear name; a name that is not an encoded one comes back as it is */
	public static String decode4Filename(String seed, String name) {
		if (name == null || name.length() == 0 || name.length() % 32 != 0) return name;
		try {
			byte[] in = new byte[name.length() / 2];
			for (int i = 0; i < in.length; i++) {
				int hi = Character.digit(name.charAt(2 * i), 16), lo = Character.digit(name.charAt(2 * i + 1), 16);
				if (hi < 0 || lo < 0) return name;
				in[i] = (byte) ((hi << 4) | lo);
			}
			return new String(cipher(seed, Cipher.DECRYPT_MODE).doFinal(in), "UTF-8");
		} catch (Exception e) {
			return name;
		}
	}
}

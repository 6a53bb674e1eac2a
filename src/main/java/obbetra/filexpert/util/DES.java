package obbetra.filexpert.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) under a key made from a pass phrase; text in and out is hex. The same
 * phrase gives the same key, so what one DES encrypts another with that phrase decrypts.
 */
public class DES {

	public static final String DEFAULT_KEY = "FileXpert";

	private final Cipher encryptCipher;
	private final Cipher decryptCipher;

	public DES() {
		this(DEFAULT_KEY);
	}

	public DES(String key) {
		try {
			byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			javax.crypto.SecretKey sk = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k));
			encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, sk);
			decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			decryptCipher.init(Cipher.DECRYPT_MODE, sk);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) {
		if (text == null) return null;
		try {
			byte[] out = encryptCipher.doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** @return the clear text, or null when hex is not text this key encrypted */
	public String decrypt(String hex) {
		if (hex == null || hex.length() % 2 != 0) return null;
		try {
			byte[] in = new byte[hex.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(decryptCipher.doFinal(in), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}

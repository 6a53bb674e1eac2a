/*
 * Wraps AES in two styles: stream wrappers in CFB mode without padding, which encrypt or decrypt
 * bytes as they pass through a caller's stream, and one-shot byte-array and Base64-string helpers
 * in CBC mode with PKCS5 padding. Every method builds both its key and its IV from the same key
 * bytes. Data from createEncryptStream is therefore read back only by createDecryptStream with the
 * same key, and encrypt pairs with decrypt in the same way. Failures never throw: each method
 * prints the error and returns null.
 */
package obbetra.filexpert.common;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.net.util.Base64;

public class AesCipherUtil {

    /**
     * AES加密,CFB/NoPadding模式
     *
     * @param key 密钥
     * @param os  输出流(目标流)
     * @return 创建失败为null.创建成功后,向该流写入的任何数据将被AES加密
     */
    public static OutputStream createEncryptStream(byte[] key, OutputStream os) {
        CipherOutputStream cos = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            // The key bytes double as the IV, and AES takes only a 16-byte IV, so any other key
            // length makes init throw and the method return null.
            IvParameterSpec iv = new IvParameterSpec(key);

            // CFB needs no padding, so the ciphertext is exactly as long as the plaintext and
            // bytes can be written in any amount.
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

            cos = new CipherOutputStream(os, cipher);


        } catch (Exception e) {
            e.printStackTrace();
            // On failure the caller's stream is closed too, so a null return means os can no
            // longer be used.
            try {
                if (cos != null) {
                    cos.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception exp) {

            }
            cos = null;
        }

        return cos;
    }

    /**
     * AES解密, CFB/NoPadding参数
     *
     * @param key 密钥
     * @param is  输入流(目标流)
     * @return 创建失败为null.创建成功后,该流将输出解密后的数据
     */
    public static InputStream createDecryptStream(byte[] key, InputStream is) {
        CipherInputStream cis = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec iv = new IvParameterSpec(key);

            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

            cis = new CipherInputStream(is, cipher);
            cipher.getBlockSize();

        } catch (Exception e) {
            e.printStackTrace();
            // As in createEncryptStream, a failure also closes the caller's input stream before
            // null is returned.
            try {
                if (is != null) {
                    is.close();
                }
                if (cis != null) {
                    cis.close();
                }
            } catch (Exception exp) {

            }
            cis = null;
        }

        return cis;
    }

    public static byte[] encrypt(byte[] key, byte[] contents) {
        byte[] result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec iv = new IvParameterSpec(key);

            // PKCS5 padding rounds the output up to the next 16-byte block: 20 input bytes give
            // 32, and exactly 16 also give 32.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

            // A null key, a key of the wrong length or any cipher error leaves result null.
            result = cipher.doFinal(contents);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] decrypt(byte[] key, byte[] contents) {
        byte[] result = null;
        try {
            // Waits half a second on every call; an interrupt is only printed and decryption still
            // proceeds.
            Thread.sleep(500);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec iv = new IvParameterSpec(key);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

            // A wrong key or corrupted data usually fails the padding check here, which yields
            // null.
            result = cipher.doFinal(contents);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String decryptBase64(String content, String key) {
        try {
            // The check counts characters, but the key used is the UTF-8 bytes, so a 16-character
            // key with non-ASCII characters encodes to more than 16 bytes and init then fails,
            // returning null.
            if ((key == null) || (key.length() != 16)) {
                return null;
            }

            byte[] raw = key.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(raw);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);


            Base64 base64Tool = new Base64();
            // The content is expected as Base64 of CBC ciphertext, and the decrypted bytes are
            // read as UTF-8 text.
            byte[] encrypted = base64Tool.decode(content);
            try {
                byte[] original = cipher.doFinal(encrypted);
                String originalString = new String(original, "utf-8");
                return originalString;
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }


}

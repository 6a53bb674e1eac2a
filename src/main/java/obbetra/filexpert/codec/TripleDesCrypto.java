/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding. encrypt turns the
 * text into UTF-8 bytes, encrypts them and renders the result through StringEncoder; decrypt
 * decodes with StringDecoder, decrypts and reads the bytes as UTF-8. Both directions build the key
 * and IV the same way. Any exception is printed and the method returns an empty string.
 */
package obbetra.filexpert.codec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesCrypto
{
  public static String encrypt(final String str)
  {
    String result = "";
    try
    {
      result = new StringEncoder().encodeBytes(encryptBytes(
          new StringDecoder().decodeString(""), new byte[] {}, str.getBytes("UTF-8")));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }

  private static byte[] encryptBytes(final byte[] keyBytes, final byte[] keyIV,
      final byte[] dataBytes)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
      NoSuchPaddingException
  {
    SecretKey key = null;
    // DESedeKeySpec needs at least 24 key bytes and throws InvalidKeyException otherwise; CBC also
    // needs an 8-byte IV.
    DESedeKeySpec dks = new DESedeKeySpec(keyBytes);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
    key = keyFactory.generateSecret(dks);

    Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
    IvParameterSpec params = new IvParameterSpec(keyIV);
    // Mode 1 is Cipher.ENCRYPT_MODE.
    cipher.init(1, key, params);
    return cipher.doFinal(dataBytes);
  }

  public static String decrypt(final String str)
  {
    String result = "";
    try
    {
      result = new String(decryptBytes(
          new StringDecoder().decodeString(""), new byte[] {}, new StringDecoder()
              .decodeString(str)), "UTF-8");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }

  private static byte[] decryptBytes(final byte[] keyBytes, final byte[] keyIV,
      final byte[] dataBytes)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
      NoSuchPaddingException
  {
    SecretKey key = null;
    DESedeKeySpec dks = new DESedeKeySpec(keyBytes);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
    key = keyFactory.generateSecret(dks);

    Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
    IvParameterSpec params = new IvParameterSpec(keyIV);
    // Mode 2 is Cipher.DECRYPT_MODE; a wrong key or altered input usually surfaces here as
    // BadPaddingException.
    cipher.init(2, key, params);
    return cipher.doFinal(dataBytes);
  }
}

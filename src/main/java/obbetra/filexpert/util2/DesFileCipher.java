/*
 * Encrypts and decrypts files with DES in CBC mode with PKCS5 padding. It can copy a whole file,
 * or hand back a stream that the caller reads from or writes to. Each method builds its own key
 * from the master key string and its own cipher with the same fixed IV, so data written by one
 * method reads back through another only when the same master key is given. No state is shared
 * between calls. Failures are printed and reported as a null stream or a false result rather than
 * thrown.
 */
package obbetra.filexpert.util2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesFileCipher {

    /**
     * Opens an encrypted file for reading and returns a stream that decrypts it,
     * or null if the stream could not be set up.
     * */
    public static InputStream openDecryptStream(String masterKey, String filePath) {
        InputStream os = null;
        CipherInputStream cin = null;

        // DESKeySpec takes the first 8 bytes of the master key, encoded in the platform default
        // charset. A shorter key throws, which lands in the catch and yields null.
        try {
            /** 创建一个安全随机数源 */
            SecureRandom sr = new SecureRandom();
            /** 用主密钥的字节创建DESKeySpec */
            DESKeySpec desKs = new DESKeySpec(masterKey.getBytes());
            /** 现在我们创建一个SecretKeyFactory */
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            /** 现在根据DESKeySpec我们产生一个SecretKey对象 */
            SecretKey sk = skf.generateSecret(desKs);

            // The IV is a fixed 8-byte literal, matching the DES block size that CBC needs. The
            // same value is used in all three methods, and encrypted files decrypt only because it
            // matches.
            String vi = "qwertyui";
            IvParameterSpec iv = new IvParameterSpec(vi.getBytes());
            /** 现在创建一个Cipher对象 */
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 给Cipher提供参数的初始化 /** 用密匙和一组算法参数初始化该cipher对象 */
            cipher.init(Cipher.DECRYPT_MODE, sk, iv, sr);
            os = new FileInputStream(filePath);
            // The caller owns the returned stream and must close it. The file is read and
            // decrypted only as the caller reads.
            cin = new CipherInputStream(os, cipher);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (os != null) {
                    os.close();
                }
                if (cin != null) {
                    cin.close();
                }
            } catch (Exception e2) {
            }
            // Forces a null result even if the wrapper was built before the failure, so callers
            // only need a null check.
            cin = null;
        }
        return cin;
    }

    /** @brief 加密&解密文件
	 *		   用户取消时抛出 TimeoutException，出错时删除目标文件
	 *		   异常（包括取消）都被捕获，方法返回 false
	 * */
    public static boolean processFile(String masterKey, String srcFile, String dstFile, int enc_dec,
            AtomicBoolean abort) {
        InputStream is = null;
        OutputStream os = null;
        CipherInputStream cin = null;

        // enc_dec goes straight to Cipher.init, so it must be Cipher.ENCRYPT_MODE or
        // Cipher.DECRYPT_MODE. Any other value fails in init before dstFile is opened, giving
        // false with no file to delete.
        try {
            /** 创建一个安全随机数源 */
            SecureRandom sr = new SecureRandom();
            /** 用主密钥的字节创建DESKeySpec */
            DESKeySpec desKs = new DESKeySpec(masterKey.getBytes());
            /** 现在我们创建一个SecretKeyFactory */
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            /** 现在根据DESKeySpec我们产生一个SecretKey对象 */
            SecretKey sk = skf.generateSecret(desKs);

            String vi = "qwertyui";
            IvParameterSpec iv = new IvParameterSpec(vi.getBytes());
            /** 现在创建一个Cipher对象 */
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 给Cipher提供参数的初始化 /** 用密匙和一组算法参数初始化该cipher对象 */
            cipher.init(enc_dec, sk, iv, sr);

            is = new FileInputStream(srcFile);
            os = new FileOutputStream(dstFile);
            cin = new CipherInputStream(is, cipher);

            // Each read fills at most 204800 bytes (1024 * 200).
            byte[] buffer = new byte[1024 * 200];
            int len;
            // CipherInputStream returns -1 at end of input, which ends the loop. In encrypt mode
            // the final reads also carry the padding block.
            while ((len = cin.read(buffer)) > 0) {
                os.write(buffer, 0, len);
                // Abort is checked only after a chunk is written, so a cancel can put up to one
                // more buffer on disk before the catch removes the destination.
                if (abort.get()) {
                    throw new TimeoutException("User cancel !");
                }
            }
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();

            // The destination is deleted on any failure, cancellation included, and this happens
            // before the finally block closes the streams.
            File localFile = new File(dstFile);
            if (localFile.exists()) {
                localFile.delete();
            }

            return false;

        } finally {
            // Runs after both return paths. Close errors are swallowed so they cannot change the
            // returned result.
            try {
                if (is != null) {
                    is.close();
                }
                if (cin != null) {
                    cin.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Opens a file for writing and returns a stream that encrypts what is written to it.
     * */
    public static OutputStream openEncryptStream(String masterKey, String filePath) {
        OutputStream os = null;
        CipherOutputStream cout = null;
        try {
            /** 创建一个安全随机数源 */
            SecureRandom sr = new SecureRandom();
            /** 用主密钥的字节创建DESKeySpec */
            DESKeySpec desKs = new DESKeySpec(masterKey.getBytes());
            /** 现在我们创建一个SecretKeyFactory */
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            /** 现在根据DESKeySpec我们产生一个SecretKey对象 */
            SecretKey sk = skf.generateSecret(desKs);

            String vi = "qwertyui";
            IvParameterSpec iv = new IvParameterSpec(vi.getBytes());
            /** 现在创建一个Cipher对象 */
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 给Cipher提供参数的初始化 /** 用密匙和一组算法参数初始化该cipher对象 */
            cipher.init(Cipher.ENCRYPT_MODE, sk, iv, sr);
            os = new FileOutputStream(filePath);
            cout = new CipherOutputStream(os, cipher);
            // os is swapped for the cipher wrapper so the caller gets the encrypting stream.
            // Closing it writes the final padded block, so the file is incomplete until close.
            os = cout;

        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (cout != null) {
                    cout.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e2) {
            }
        }
        // On success this is the CipherOutputStream. After a failure it holds whatever os held at
        // that point.
        return os;
    }
}

/*
 * Computes MD5 and SHA-1 digests of streams, strings and byte arrays and renders them as lowercase
 * hexadecimal text. The two stream methods read until end of input, check a cancel flag before
 * each read, and close the stream they are given in a finally block. The other methods hash their
 * input in one step. The methods differ in how they report failure: some return null and some
 * return an empty string.
 */
package obbetra.filexpert.util2;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

public class HashUtils {

    /**
     * Lowercase hex digits indexed by a 4-bit value from 0 to 15, shared by toHex and
     * md5HexOfBytes.
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Returns 32 lowercase hex characters, an empty string if break_ is set before a read, or null
     * if reading or creating the digest throws; a null break_ means the hash cannot be cancelled.
     */
    public static String md5OfStream(InputStream inputStream, AtomicBoolean break_) {
        InputStream mStream = inputStream;
        String sResult = null;
        try {
            byte[] buffer = new byte[8192];
            int read = 0;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while (read != -1) {
                if (break_ != null && break_.get()) {
                    // Returning here still runs the finally block, so a cancelled hash also closes
                    // the caller's stream.
                    return "";
                }
                // read returns -1 at end of input, which ends the loop after this pass; a
                // zero-byte read adds nothing to the digest.
                read = mStream.read(buffer);
                if (read > 0) {
                    digest.update(buffer, 0, read);
                }
            }
            sResult = toHexLower(digest.digest());
        } catch (Exception e) {
            sResult = null;
        } finally {
            try {
                if (mStream != null) {
                    mStream.close();
                }
            } catch (Exception e) {
            }
        }
        return sResult;
    }

    public static String md5OfString(String content){
        String sResult = "";
        if(content == null) {
            return sResult;
        }
        // getBytes() uses the platform default charset, so for non-ASCII text this can differ from
        // md5HexOfUtf8String, which encodes as UTF-8.
        return md5OfBytes(content.getBytes());
    }

    /**
     * A null array or a runtime without MD5 both give an empty string rather than null.
     */
    public static String md5OfBytes(byte[] bytes){
        String sResult = "";
        if(bytes == null) {
            return sResult;
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return sResult;
        }
        digest.update(bytes);
        sResult = toHex(digest.digest());
        return sResult;
    }

    /**
     * Works like md5OfStream but uses SHA-1 and a 1024-byte buffer, giving 40 hex characters.
     */
    public static String sha1OfStream(InputStream inputStream, AtomicBoolean break_) {
        InputStream mStream = inputStream;
        String sResult = null;
        try {
            byte[] buffer = new byte[1024];
            int read = 0;
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            while (read != -1) {
                if (break_ != null && break_.get()) {
                    return "";
                }
                read = mStream.read(buffer);
                if (read > 0) {
                    digest.update(buffer, 0, read);
                }
            }
            sResult = toHexLower(digest.digest());
        } catch (Exception e) {
            sResult = null;
        } finally {
            try {
                if (mStream != null) {
                    mStream.close();
                }
            } catch (Exception e) {
            }
        }
        return sResult;
    }

    /**
     * 字符串 md5 32位（16进制）小写
     * @param inputString 输入字符串
     * @return md5值
     */
    public static String md5HexOfUtf8String(String inputString) {
        // A null input or an encoding failure throws inside the try and leaves the result null.
        String sResult = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] in = digest.digest(inputString.getBytes("UTF-8"));
            sResult = toHex(in);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sResult;
    }

    /**
     * 字节数组 转 md5 32位（16进制）小写
     * @param bytes 输入字节数组
     * @return md5值
     */
    public static String md5HexOfBytes(byte[] bytes){
        String sResult = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte[] in = digest.digest();

            // An MD5 digest is 16 bytes, so the loop writes exactly 32 characters, the high nibble
            // of each byte first.
            char[] str = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = in[i];
                // >>> binds tighter than &, and the mask drops the sign bits the byte gained when
                // it was widened to int, e.g. (byte)0xA5 writes a then 5.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }

            sResult = new String(str);
        }
        catch (Exception e){

        }

        return sResult;
    }


    /**
     * 字符串加盐后 md5 32位（16进制）小写
     * @param inputString 输入字符串
     * @return md5值
     */
    public static String md5WithSalt(String inputString) {
        String sResult = null;
        // A fixed suffix is appended before encoding, so the result equals md5HexOfUtf8String of
        // the input plus that suffix, not of the input alone.
        inputString = inputString + "SALT_PLACEHOLDER";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] in = digest.digest(inputString.getBytes("UTF-8"));
            sResult = toHex(in);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sResult;
    }


    private static String toHex(byte[] bytes) {
        // A null array gives an empty string; otherwise each byte becomes two characters, high
        // nibble first, so the output is twice the input length.
        if ( bytes == null ) return "";
        StringBuilder buffer = new StringBuilder(bytes.length * 2);
        for (byte d : bytes) {
            buffer.append(HEX_DIGITS[(d & 0xF0) >>> 4]);
            buffer.append(HEX_DIGITS[d & 0xF]);
        }
        return buffer.toString();
    }

    private static String toHexLower(byte[] bytes) {
        String result = "";
        String temp = "";
        for (int n : bytes) {
            // adding 0x100 keeps a leading zero, which substring(1) then strips the extra digit from
            temp = Integer.toString((n & 0xff) + 0x100, 16).substring(1);
            result += temp;
        }
        // string to lowercase
        return result.toLowerCase();
    }
}

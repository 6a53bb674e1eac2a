/*
 * Turns a byte array into lowercase hex of its MessageDigest result, for the pay code's order
 * numbers, nonces and signatures, and appends text entries to a file under external storage.
 */
package obbetra.filexpert.pay;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;

public class DigestUtil {
	public static String md5Hex(byte[] data) {
		String resultString = null;
		char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f'};
		// Any exception here is swallowed, so the method then returns null instead of a hex
		// string.
		try {
			MessageDigest digest = MessageDigest.getInstance("");
			digest.update(data);
			byte[] digestData = digest.digest();
			// Each digest byte becomes two hex characters, high nibble first, so byte 0x3A writes
			// "3a"; the & 0xf keeps the index in 0..15 even though the byte is sign-extended
			// before the shift.
			char[] resultCharArray = new char[digestData.length * 2];
			int idx = 0;
	        for (int i = 0; i < digestData.length; i++) {
	            byte ids = digestData[i];
	            resultCharArray[idx++] = hexDigits[(ids >>> 4) & 0xf];
	            resultCharArray[idx++] = hexDigits[ids & 0xf];
	         }
	         resultString = new String(resultCharArray);
		} catch (Exception e) {
		}
		return resultString;
	}
	
	public static void writeLog(String log)
    {
        try
        {
            String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(SDCARD, "");
            if (!file.exists())
            {
                file.createNewFile();
            }

            // The stream is opened in append mode, so each call adds after earlier entries, and
            // two blank lines follow each entry.
            PrintStream ps = new PrintStream(new FileOutputStream(file, true));
            ps.println(log);
            ps.println();
            ps.println();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

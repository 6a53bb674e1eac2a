/*
 * Reports NFC support: true only on SDK 9 or later with a default NfcAdapter, and any Throwable
 * yields false.
 */
package obbetra.filexpert.util;

import android.content.Context;
import android.nfc.NfcAdapter;

public class PhoneDevices {
	public static boolean isSupportNFC(Context context) {
		boolean result = false;
		try {
			if (SysInfo.getSDKVersion() >= 9) {
				if (NfcAdapter.getDefaultAdapter(context) != null) {
					result = true;
				}
			}
		} catch (final Throwable e) {
		}
		return result;
	}
}

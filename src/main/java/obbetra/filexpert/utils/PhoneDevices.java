/*
 * Reports whether the device has an NFC adapter, returning false below API level 9, when no
 * default adapter exists, or when the lookup throws.
 */
package obbetra.filexpert.utils;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Build;

public class PhoneDevices {
	
	/**
	 * Is phone support NFC, needs Android 2.3 (SDK_INT >= 9)
	 */
	public static boolean isSupportNFC(Context context) {

		try {
			if (Build.VERSION.SDK_INT < 9){
				return false;
			}

			NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
			if (nfcAdapter == null) {
				return false;
			} else {
				return true;
			}

		} catch (Throwable th) {
			return false;
		}
	}
}

/* Stand-in for the mobisocial NFC library (mobisocial.nfc): no NFC device here; isNativeNfcAvailable() is false and no Bluetooth handover ever connects. */
package mobisocial.nfc.addon;

import android.bluetooth.BluetoothSocket;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import mobisocial.nfc.Nfc;

public class BluetoothConnector {
	public interface OnConnectedListener {
		void onConnectionEstablished(BluetoothSocket socket);
	}

	/** Would publish a handover offer; with no NFC device nobody ever answers it. */
	public static void prepare(Nfc nfc, OnConnectedListener listener, NdefRecord[] records) {
	}

	/** Would connect to the offer read from a tag; with no Bluetooth device it never connects. */
	public static void join(Nfc nfc, OnConnectedListener listener, NdefMessage message) {
	}
}

/* Stand-in for JSR-82 (javax.bluetooth / javax.obex / javax.microedition.io): no stack runs on Android here, the feature is off (LocalDevice.getLocalDeviceSafeWay() throws BluetoothStateException). */
package javax.bluetooth;

import java.io.IOException;

public class BluetoothStateException extends IOException {
	public BluetoothStateException(String msg) {
		super(msg);
	}
}

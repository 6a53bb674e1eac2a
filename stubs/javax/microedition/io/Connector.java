/* Stand-in for JSR-82 (javax.bluetooth / javax.obex / javax.microedition.io): no stack runs on Android here, the feature is off (LocalDevice.getLocalDeviceSafeWay() throws BluetoothStateException). */
package javax.microedition.io;

import java.io.IOException;

public class Connector {
	private Connector() {
	}

	public static Connection open(String name) throws IOException {
		throw new IOException("Bluetooth is off: " + name);
	}
}

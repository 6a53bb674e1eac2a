/* Stand-in for JSR-82 (javax.bluetooth / javax.obex / javax.microedition.io): no stack runs on Android here, the feature is off (LocalDevice.getLocalDeviceSafeWay() throws BluetoothStateException). */
package javax.bluetooth;

import java.io.IOException;

public class RemoteDevice {
	private final String address;

	protected RemoteDevice(String address) {
		this.address = address;
	}

	public String getBluetoothAddress() {
		return address;
	}

	public String getFriendlyName(boolean alwaysAsk) throws IOException {
		return address;
	}
}

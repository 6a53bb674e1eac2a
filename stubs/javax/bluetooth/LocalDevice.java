/* Stand-in for JSR-82 (javax.bluetooth / javax.obex / javax.microedition.io): no stack runs on Android here, the feature is off (LocalDevice.getLocalDeviceSafeWay() throws BluetoothStateException). */
package javax.bluetooth;

public class LocalDevice {
	private LocalDevice() {
	}

	public static LocalDevice getLocalDeviceSafeWay() throws BluetoothStateException {
		throw new BluetoothStateException("Bluetooth is off");
	}

	public boolean setDiscoverable(int mode) throws BluetoothStateException {
		throw new BluetoothStateException("Bluetooth is off");
	}

	public DiscoveryAgent getDiscoveryAgent() {
		return new DiscoveryAgent();
	}
}

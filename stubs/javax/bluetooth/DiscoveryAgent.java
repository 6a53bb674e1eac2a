/* Stand-in for JSR-82 (javax.bluetooth / javax.obex / javax.microedition.io): no stack runs on Android here, the feature is off (LocalDevice.getLocalDeviceSafeWay() throws BluetoothStateException). */
package javax.bluetooth;

public class DiscoveryAgent {
	public static final int GIAC = 0x9E8B33;

	DiscoveryAgent() {
	}

	public int searchServices(int[] attrSet, UUID[] uuidSet, RemoteDevice btDev, DiscoveryListener discListener)
			throws BluetoothStateException {
		throw new BluetoothStateException("Bluetooth is off");
	}

	public boolean startInquiry(int accessCode, DiscoveryListener listener) throws BluetoothStateException {
		throw new BluetoothStateException("Bluetooth is off");
	}
}

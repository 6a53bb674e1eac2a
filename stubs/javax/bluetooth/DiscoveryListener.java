/* Stand-in for JSR-82 (javax.bluetooth / javax.obex / javax.microedition.io): no stack runs on Android here, the feature is off (LocalDevice.getLocalDeviceSafeWay() throws BluetoothStateException). */
package javax.bluetooth;

public interface DiscoveryListener {
	void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod);

	void inquiryCompleted(int discType);

	void serviceSearchCompleted(int transID, int respCode);

	void servicesDiscovered(int transID, ServiceRecord[] servRecord);
}

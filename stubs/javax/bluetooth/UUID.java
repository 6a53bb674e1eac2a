/* Stand-in for JSR-82 (javax.bluetooth / javax.obex / javax.microedition.io): no stack runs on Android here, the feature is off (LocalDevice.getLocalDeviceSafeWay() throws BluetoothStateException). */
package javax.bluetooth;

public class UUID {
	private final long value;

	public UUID(long uuidValue) {
		this.value = uuidValue;
	}

	@Override
	public String toString() {
		return Long.toHexString(value);
	}
}

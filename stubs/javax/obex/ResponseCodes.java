/* Stand-in for JSR-82 (javax.bluetooth / javax.obex / javax.microedition.io): no stack runs on Android here, the feature is off (LocalDevice.getLocalDeviceSafeWay() throws BluetoothStateException). */
package javax.obex;

public class ResponseCodes {
	public static final int OBEX_HTTP_OK = 0xA0;

	private ResponseCodes() {
	}
}

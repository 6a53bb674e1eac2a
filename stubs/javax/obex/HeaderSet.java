/* Stand-in for JSR-82 (javax.bluetooth / javax.obex / javax.microedition.io): no stack runs on Android here, the feature is off (LocalDevice.getLocalDeviceSafeWay() throws BluetoothStateException). */
package javax.obex;

import java.io.IOException;

public interface HeaderSet {
	int NAME = 0x01;
	int TYPE = 0x42;
	int LENGTH = 0xC3;

	void setHeader(int headerID, Object headerValue);

	int getResponseCode() throws IOException;
}

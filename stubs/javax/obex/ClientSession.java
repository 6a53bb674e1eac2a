/* Stand-in for JSR-82 (javax.bluetooth / javax.obex / javax.microedition.io): no stack runs on Android here, the feature is off (LocalDevice.getLocalDeviceSafeWay() throws BluetoothStateException). */
package javax.obex;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface ClientSession extends Connection {
	HeaderSet createHeaderSet();

	HeaderSet connect(HeaderSet headers) throws IOException;

	HeaderSet disconnect(HeaderSet headers) throws IOException;

	Operation get(HeaderSet headers) throws IOException;

	Operation put(HeaderSet headers) throws IOException;

	HeaderSet setPath(HeaderSet headers, boolean backup, boolean create) throws IOException;

	HeaderSet delete(HeaderSet headers) throws IOException;
}

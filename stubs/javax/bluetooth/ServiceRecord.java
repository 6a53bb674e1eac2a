/* Stand-in for JSR-82 (javax.bluetooth / javax.obex / javax.microedition.io): no stack runs on Android here, the feature is off (LocalDevice.getLocalDeviceSafeWay() throws BluetoothStateException). */
package javax.bluetooth;

public interface ServiceRecord {
	int NOAUTHENTICATE_NOENCRYPT = 0;

	String getConnectionURL(int requiredSecurity, boolean mustBeMaster);
}

package obbetra.filexpert.bluetooth.ObexFTP;

import android.content.Context;

import java.io.IOException;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Offers the OBEX File Transfer service over Bluetooth: makes this device discoverable and opens
 * the service's connection notifier, serving the folder rootPath.
 */
public class ObexFtpServer {
	private static Connection sNotifier;
	private static String sRootPath;

	public static synchronized void start(Context context, String rootPath) throws IOException {
		stop();
		LocalDevice.getLocalDeviceSafeWay().setDiscoverable(DiscoveryAgent.GIAC);
		sRootPath = rootPath;
		sNotifier = Connector.open("btgoep://localhost:" + FeObexFTPServer.ObexFTPUuid + ";name=OBEX File Transfer");
	}

	public static synchronized void stop() {
		if (sNotifier != null) {
			try {
				sNotifier.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sNotifier = null;
		}
	}

	/** The folder served while the server runs. */
	public static String getRootPath() {
		return sRootPath;
	}
}

/*
 * Abstract strategy an FTP session uses to set up data connections, obtain the transfer socket and
 * report traffic.
 */
package obbetra.filexpert.ftpserver;

import java.net.InetAddress;
import java.net.Socket;

public abstract class DataSocketFactory {
	abstract public boolean onPort(InetAddress dest, int port);

	abstract public int onPasv();

	abstract public Socket onTransfer();

	abstract public InetAddress getPasvIp();

	abstract public void reportTraffic(long traffic);
}

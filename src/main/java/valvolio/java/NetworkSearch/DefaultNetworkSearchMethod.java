package valvolio.java.NetworkSearch;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Default Search Method,Just check a host is network alive,And check a port is connectable.
 */

public class DefaultNetworkSearchMethod implements NetworkSearchMethod {
	public DefaultNetworkSearchMethod() {
		super();
	}

	/**
	 * Returns true only if a TCP connection to the host and port opens. An unresolvable host or
	 * any I/O error gives false.
	 */
	@Override
	public boolean searchMethod(String hostAddress, int port) {
		boolean network_alive = false;
		try {
			// Creates a new Socket.
			Socket socket = new Socket(hostAddress, port);
			socket.close();
			network_alive = true;

		} catch (UnknownHostException e) {
			// Can't resolve the host and/or a port.
		} catch (IOException e) {
			// An I/O error occurs when creating the socket.
		}
		return network_alive;
	}
}

/*
 * Tries to open a TCP socket to the given host and port and closes it at once. Returns true only
 * if the connection succeeded, and false on a lookup or I/O failure.
 */
package com.valvolio.java.NetworkSearch;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class DefaultNetworkSearchMethod implements NetworkSearchMethod {

	@Override
	public boolean searchMethod(String IpAddress, int Port) {
		
		boolean result = false;
		try {
			// Opening the socket is the whole probe; the socket is closed straight away, so none
			// is left open after a success.
			Socket socket = new Socket(IpAddress, Port);
			socket.close();
			result = true;
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		}
		
		return result;
	}

}

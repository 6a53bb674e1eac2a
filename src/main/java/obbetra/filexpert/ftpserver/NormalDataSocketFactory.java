package obbetra.filexpert.ftpserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Data connections made directly: PORT connects to the client, PASV listens on a free port.
 */
public class NormalDataSocketFactory extends DataSocketFactory {
	private ServerSocket pasvSocket;
	private InetAddress remoteAddr;
	private int remotePort;
	private long traffic;

	private void clear() {
		if (pasvSocket != null) {
			try {
				pasvSocket.close();
			} catch (IOException e) {
			}
		}
		pasvSocket = null;
		remoteAddr = null;
		remotePort = 0;
	}

	@Override
	public boolean onPort(InetAddress dest, int port) {
		clear();
		remoteAddr = dest;
		remotePort = port;
		return true;
	}

	@Override
	public int onPasv() {
		clear();
		try {
			pasvSocket = new ServerSocket();
			pasvSocket.bind(new InetSocketAddress(0));
			pasvSocket.setSoTimeout(FtpConfig.getTimeout());
			return pasvSocket.getLocalPort();
		} catch (IOException e) {
			clear();
			return 0;
		}
	}

	/** Returns null when neither PORT nor PASV came first or the connection fails. */
	@Override
	public Socket onTransfer() {
		Socket socket = null;
		try {
			if (pasvSocket != null) {
				socket = pasvSocket.accept();
			} else if (remoteAddr != null) {
				socket = new Socket(remoteAddr, remotePort);
			}
		} catch (IOException e) {
			socket = null;
		}
		clear();
		return socket;
	}

	/** The address a PASV reply names is the control connection's own; see SessionThread. */
	@Override
	public InetAddress getPasvIp() {
		return pasvSocket == null ? null : pasvSocket.getInetAddress();
	}

	@Override
	public void reportTraffic(long traffic) {
		this.traffic += traffic;
	}
}

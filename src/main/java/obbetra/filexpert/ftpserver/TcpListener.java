/*
 * Accepts FTP control connections on a given server socket in its own thread, starting one session
 * thread per client and registering it with the service. The loop ends only when accepting or
 * session setup throws, which quit causes by closing the listening socket.
 */
package obbetra.filexpert.ftpserver;

import java.net.ServerSocket;
import java.net.Socket;

import obbetra.filexpert.settings.FileExpertSettings;

public class TcpListener extends Thread {

	ServerSocket listenSocket;
	FTPServerService ftpServerService;
	FileExpertSettings mSettings;

	public TcpListener(ServerSocket listenSocket,
			FTPServerService ftpServerService) {
		this.listenSocket = listenSocket;
		this.ftpServerService = ftpServerService;
		// The settings are bound to the service context once, and the encoding is read again for
		// each new connection.
		mSettings = new FileExpertSettings(ftpServerService);
	}

	public void quit() {
		try {
			listenSocket.close();
		} catch (Exception e) {
		}
	}

	public void run() {
		try {
			while (true) {
				Socket clientSocket = listenSocket.accept();
				SessionThread newSession = new SessionThread(clientSocket,
						new NormalDataSocketFactory(),
						SessionThread.Source.LOCAL, mSettings.getFtpEncoding());

				newSession.setEncoding(mSettings.getFtpEncoding());
				newSession.start();
				ftpServerService.registerSessionThread(newSession);

			}
		} catch (Exception e) {
		}
	}
}

package obbetra.filexpert.bluetooth.ObexFTP;

/**
 * Starts the OBEX FTP server once FeObexFTPServerService is running (startService only queues
 * it); when the server cannot start, the service stops.
 */
public class ObexServerThread extends Thread {
	private final String mRootPath;

	public ObexServerThread(String rootPath) {
		mRootPath = rootPath;
	}

	@Override
	public void run() {
		try {
			for (int i = 0; i < 50 && FeObexFTPServerService.getInstance() == null; i++) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			return;
		}
		FeObexFTPServerService service = FeObexFTPServerService.getInstance();
		if (service != null && !service.startFtpServer(mRootPath)) {
			FeObexFTPServerService.stop();
		}
	}
}

package obbetra.filexpert.ftpserver;

/**
 * Fixed values of the FTP server.
 */
public class FtpConfig {
	/** Same default as the FileExpertFtpPort setting. */
	public static int getDefaultPort() {
		return 2211;
	}

	/** Control connection read timeout, in milliseconds. */
	public static int getTimeout() {
		return 10 * 60 * 1000;
	}
}

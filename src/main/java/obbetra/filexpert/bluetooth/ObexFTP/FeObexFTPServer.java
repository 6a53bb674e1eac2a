package obbetra.filexpert.bluetooth.ObexFTP;

import javax.bluetooth.UUID;

/**
 * The OBEX File Transfer service this app offers and looks for on other devices.
 */
public class FeObexFTPServer {
	/** The OBEX File Transfer service class (0x1106). */
	public static final UUID ObexFTPUuid = new UUID(0x1106);

	private FeObexFTPServer() {
	}
}

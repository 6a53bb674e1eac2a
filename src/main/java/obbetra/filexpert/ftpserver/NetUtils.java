package obbetra.filexpert.ftpserver;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtils {
	/** WifiInfo gives the address as a little-endian int: 0x0100A8C0 is 192.168.0.1. */
	public static InetAddress intToInetAddress(int address) {
		byte[] bytes = { (byte) address, (byte) (address >> 8), (byte) (address >> 16),
				(byte) (address >> 24) };
		try {
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}

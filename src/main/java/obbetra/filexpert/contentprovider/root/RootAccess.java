package obbetra.filexpert.contentprovider.root;

import java.io.IOException;

/** Root access to the system partition: whether it is mounted writable, and remounting it. */
public class RootAccess {
	/** True while /system is mounted read-write by the app. */
	public static boolean mounted;

	/** Remounts /system from one mode to the other ("rw", "ro") through su; true when it ran. */
	public static boolean remount(String from, String to) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "su", "-c", "mount -o remount," + to + " /system" });
			return process.waitFor() == 0;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}

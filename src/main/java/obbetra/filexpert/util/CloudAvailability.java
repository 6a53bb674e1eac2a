package obbetra.filexpert.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import obbetra.filexpert.FeApp;

/**
 * Root for the features that need it (root file access, memory tuning, app data backup): whether
 * it is there, turning it on for the app, and running commands with it.
 */
public class CloudAvailability {

	/** Whether root commands can run here. */
	public static boolean isAvailable() {
		return RootShell.canExecRoot();
	}

	/** Whether the features that need root are possible on this device. */
	public static boolean isSupported() {
		return RootShell.canExecRoot();
	}

	/** Turns the app's use of root on (only where root runs) or off. */
	public static void setAvailable(boolean on) {
		FeApp.getSettings().enableRootAccess(on && RootShell.canExecRoot());
	}

	/** chmod as root; mode as ls shows it ("rw-rw-rw-") or as chmod takes it ("666"). */
	public static boolean setFileMode(File file, String mode) {
		return RootShell.setPermission(file, toOctal(mode));
	}

	/** "rwxr-x---" gives "750"; anything else comes back as it is. */
	static String toOctal(String mode) {
		if (mode == null || !mode.matches("[r-][w-][xsStT-][r-][w-][xsStT-][r-][w-][xtT-]")) return mode;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 9; i += 3) {
			int d = (mode.charAt(i) == 'r' ? 4 : 0) + (mode.charAt(i + 1) == 'w' ? 2 : 0)
					+ ("xst".indexOf(mode.charAt(i + 2)) >= 0 ? 1 : 0);
			sb.append(d);
		}
		return sb.toString();
	}

	public static boolean execAsRoot(String command) {
		return RootShell.exec(command);
	}

	/** What the command printed, run as root. @throws IOException when it could not run */
	public static String execForOutput(String command) throws IOException {
		List<String> out = RootShell.run(command);
		if (out == null) throw new IOException("root command failed: " + command);
		StringBuilder sb = new StringBuilder();
		for (String line : out) {
			sb.append(line).append('\n');
		}
		return sb.toString();
	}
}

package obbetra.filexpert.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FeApp;

/**
 * Runs commands as root through "su -c", with the su binary of a rooted Android device (the
 * places root tools install it). Root counts as there only when that su runs and answers as uid 0;
 * the user's "enable root" setting must be on too for isRootEnabled. Without su every command
 * fails and callers take their non-root paths.
 */
public class RootShell {

	static final String[] SU_PATHS = { "/system/xbin/su", "/system/bin/su", "/sbin/su", "/su/bin/su",
			"/system/sbin/su", "/vendor/bin/su" };

	private static Boolean sCanExecRoot;

	/** The device's su, or null when it has none. */
	public static String findSuPath() {
		for (String p : SU_PATHS) {
			if (new File(p).canExecute()) return p;
		}
		return null;
	}

	/** Output lines of the command run as root, or null when it could not run or failed. */
	public static List<String> run(String command) {
		String su = findSuPath();
		if (su == null) return null;
		Process p = null;
		try {
			p = new ProcessBuilder(su, "-c", command).redirectErrorStream(true).start();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
			List<String> lines = new ArrayList<String>();
			String line;
			while ((line = r.readLine()) != null) {
				lines.add(line);
			}
			return p.waitFor() == 0 ? lines : null;
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} finally {
			if (p != null) p.destroy();
		}
	}

	static String quote(String path) {
		return "'" + path.replace("'", "'\\''") + "'";
	}

	/** Whether su runs here and makes us uid 0 (asked once). */
	public static synchronized boolean canExecRoot() {
		if (sCanExecRoot == null) {
			List<String> out = run("id");
			sCanExecRoot = out != null && !out.isEmpty() && out.get(0).contains("uid=0");
		}
		return sCanExecRoot;
	}

	public static boolean isRootEnabled() {
		return FeApp.getSettings().isRootEnabled() && canExecRoot();
	}

	/** Turns the root setting on or off; on is kept only where root can run. */
	public static boolean enableRoot(boolean enable) {
		boolean on = enable && canExecRoot();
		FeApp.getSettings().enableRootAccess(on);
		return on;
	}

	public static boolean exec(String command) {
		return run(command) != null;
	}

	public static boolean createNewFile(File file) {
		return exec("touch " + quote(file.getPath()));
	}

	public static boolean mkdir(File dir) {
		return exec("mkdir -p " + quote(dir.getPath()));
	}

	public static boolean delFile(File file) {
		return exec("rm -r " + quote(file.getPath()));
	}

	public static boolean renameFile(File from, File to) {
		return exec("mv " + quote(from.getPath()) + " " + quote(to.getPath()));
	}

	public static boolean isDirectory(File file) {
		return exec("test -d " + quote(file.getPath()));
	}

	public static boolean isFile(File file) {
		return exec("test -f " + quote(file.getPath()));
	}

	/** The names in a folder only root may read, or null. */
	public static String[] list(File dir) {
		List<String> out = run("ls -a " + quote(dir.getPath()));
		if (out == null) return null;
		List<String> names = new ArrayList<String>();
		for (String n : out) {
			if (n.length() > 0 && !n.equals(".") && !n.equals("..")) names.add(n);
		}
		return names.toArray(new String[names.size()]);
	}

	public static File[] listFiles(File dir) {
		String[] names = list(dir);
		if (names == null) return null;
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(dir, names[i]);
		}
		return files;
	}

	/** The nine permission letters ("rwxr-x---"), or null. */
	public static String getPermission(File file) {
		List<String> out = run("ls -ld " + quote(file.getPath()));
		if (out == null || out.isEmpty() || out.get(0).length() < 10) return null;
		return out.get(0).substring(1, 10);
	}

	/** mode as chmod takes it ("755"). */
	public static boolean setPermission(File file, String mode) {
		return exec("chmod " + mode + " " + quote(file.getPath()));
	}
}

package obbetra.filexpert.util2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import obbetra.filexpert.util.RootShell;

/**
 * File access where the app's own rights may not reach (system folders): plain file calls where
 * they work, root commands where they do not. Without root the root paths fail.
 */
public class PermissionUtils2 {

	private static String quote(String path) {
		return "'" + path.replace("'", "'\\''") + "'";
	}

	public static boolean isRootAvailable() {
		return RootShell.canExecRoot();
	}

	public static boolean isAvailable() {
		return isRootAvailable();
	}

	public static boolean hasPermission() {
		return isRootAvailable();
	}

	public static boolean exists(String path) {
		return new File(path).exists() || (isRootAvailable() && RootShell.exec("test -e " + quote(path)));
	}

	public static boolean fileExists(String path) {
		return exists(path);
	}

	public static boolean canWrite(String path) {
		File f = new File(path);
		return f.exists() ? f.canWrite() : f.getParentFile() != null && f.getParentFile().canWrite();
	}

	/** Whether the path is there, looked up as root where the app may not see it (the check after a copy or delete). */
	public static boolean isProtected(String path) {
		return exists(path);
	}

	/** A path the app may not write itself, so that writing it takes root. */
	public static boolean needsPermission(String path) {
		return !canWrite(path);
	}

	/** The nine permission letters of the file ("rw-r--r--"), or null. */
	public static String getPermissionString(String path) {
		return RootShell.getPermission(new File(path));
	}

	public static boolean chmod(String path, String mode) {
		return RootShell.setPermission(new File(path), mode);
	}

	/** Copies a file, as root when the target needs it. */
	public static boolean copyFile(String src, String dst) {
		if (canWrite(dst)) {
			try {
				java.io.FileInputStream in = new java.io.FileInputStream(src);
				try {
					FileOutputStream out = new FileOutputStream(dst);
					try {
						FileUtils.copyStream(in, out, 0, null);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				return true;
			} catch (IOException e) {
				// falls through to root
			}
		}
		return isRootAvailable() && RootShell.exec("cp " + quote(src) + " " + quote(dst));
	}

	/** Copies as root keeping the target's owner and mode. */
	public static boolean copyWithPermission(String src, String dst) {
		return isRootAvailable() && RootShell.exec("cat " + quote(src) + " > " + quote(dst));
	}

	/** Writes text into the file, as root when the app may not write it. */
	public static boolean writeWithPermission(String path, String content) {
		if (canWrite(path)) {
			try {
				FileOutputStream out = new FileOutputStream(path);
				try {
					out.write(content.getBytes("UTF-8"));
				} finally {
					out.close();
				}
				return true;
			} catch (IOException e) {
				// falls through to root
			}
		}
		return isRootAvailable()
				&& RootShell.exec("printf '%s' " + quote(content) + " > " + quote(path));
	}

	public static boolean move(String src, String dst) {
		if (new File(src).renameTo(new File(dst))) return true;
		return isRootAvailable() && RootShell.exec("mv " + quote(src) + " " + quote(dst));
	}
}

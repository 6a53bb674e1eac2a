package obbetra.filexpert.common;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.util.StoragePaths;

/**
 * Mounts and root: the mount table, the storages' mount roots, and remounting /system.
 */
public class RootUtils {

	/** The mount root of one storage ("/storage/emulated" for the built-in one, whose user 0 is "/0"). */
	public final String path;

	public RootUtils(String path) {
		this.path = path;
	}

	public static boolean isRooted() {
		return RootShell.canExecRoot();
	}

	/** The mount table (/proc/mounts), or "" when it cannot be read. */
	public static String getMounts() {
		InputStream in = null;
		try {
			in = new FileInputStream("/proc/mounts");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// read already
				}
			}
		}
	}

	public static List<RootUtils> getStorageList() {
		List<RootUtils> list = new ArrayList<RootUtils>();
		for (String p : StoragePaths.getStorages()) {
			list.add(new RootUtils(p.endsWith("/0") ? p.substring(0, p.length() - 2) : p));
		}
		return list;
	}

	/** Remounts /system from one mode to the other ("ro", "rw") as root; false without root. */
	public static boolean remount(String from, String to) {
		return RootShell.canExecRoot() && RootShell.exec("mount -o remount," + to + " /system");
	}
}

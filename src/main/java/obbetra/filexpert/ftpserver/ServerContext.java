package obbetra.filexpert.ftpserver;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * What FTPServerService configured for the sessions: the shared folder, or the storages shown
 * side by side under "/" (name to the folder holding it), and the user name.
 */
public class ServerContext {
	private static Context context;
	private static File chrootDir;
	private static Map<String, String> roots;
	private static String username;
	private static boolean anonymous;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		ServerContext.context = context;
	}

	public static File getChrootDir() {
		return chrootDir;
	}

	public static void setChrootDir(File chrootDir) {
		ServerContext.chrootDir = chrootDir;
	}

	public static Map<String, String> getRoots() {
		return roots;
	}

	public static void setRoots(Map<String, String> roots) {
		ServerContext.roots = roots;
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		ServerContext.username = username;
	}

	/** Whether "anonymous" may log in with any password. */
	public static boolean isAnonymous() {
		return anonymous;
	}

	public static void setAnonymous(boolean anonymous) {
		ServerContext.anonymous = anonymous;
	}
}

package obbetra.filexpert.utils;

import java.io.IOException;
import java.lang.reflect.Method;

public class FileUtils {
	
	public static final int S_IRWXU = 00700; // owner has read/write/execute
												// permission.
	public static final int S_IRUSR = 00400; // owner has read permission. Same
												// as S_IREAD.
	public static final int S_IWUSR = 00200; // owner has write permission. Same
												// as S_IWRITE.
	public static final int S_IXUSR = 00100; // owner has execute permission.
												// Same as S_IEXEC.
	public static final int S_IRWXG = 00070; // group has read/write/execute
												// permission.
	public static final int S_IRGRP = 00040; // group has read permission.
	public static final int S_IWGRP = 00020; // group has write permission.
	public static final int S_IXGRP = 00010; // group has execute permission.
	public static final int S_IRWXO = 00007; // others have read/write/execute
												// permission.
	public static final int S_IROTH = 00004; // others have read permission.
	public static final int S_IWOTH = 00002; // others have write permission.
	public static final int S_IXOTH = 00001; // others have execute permission.

	/**
	 * Cached after the first successful lookup. If the method is never found, every call searches
	 * again.
	 */
	private static Method getPermissions = null;

	private static Method getPermissionsMethod() throws IOException {
		if (getPermissions == null) {
			try {
				// android.os.FileUtils is hidden from the public SDK, so it is reached through
				// reflection.
				Class<?> hideClass = Class.forName("android.os.FileUtils");
				Method[] methods = hideClass.getDeclaredMethods();

				for (Method method : methods) {
					if (method.getName().equals("getPermissions")) {
						getPermissions = method;
						return getPermissions;
					}
				}
			} catch (Exception e) {
				throw new IOException();
			}
			return null;
		} else {
			return getPermissions;
		}
	}

	private static boolean hasPermission(String file, int perm)
			throws IOException {
		try {
			Method method = getPermissionsMethod();
			if (method != null) {
				int[] perms = new int[1];
				// The hidden method writes the file's mode bits into perms[0].
				method.invoke(null, file, perms);
				// All the requested bits must be set. For example, a mode of 0755 masked with
				// S_IROTH|S_IXOTH (5) gives 5, which is true.
				return ((perms[0] & perm) == perm);
			}
		} catch (Exception e) {
			throw new IOException("Can not reflect");
		}

		// Also thrown when the method was not found, so no result always means an IOException.
		throw new IOException("Can not reflect");
	}

	public static boolean canRead(String file) throws IOException {
		return hasPermission(file, S_IROTH);
	}

	public static boolean canExecute(String file) throws IOException {
		return hasPermission(file, S_IXOTH);
	}

	public static boolean canReadAndExecute(String file) throws IOException {
		return hasPermission(file, S_IROTH | S_IXOTH);
	}
}

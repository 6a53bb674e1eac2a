/*
 * Checks Unix-style permission bits of a path by reflecting on the platform's hidden
 * android.os.FileUtils getPermissions method, and filters logic-file lists down to entries that
 * exist. The reflected Method is looked up once and cached in a static field, which canRead,
 * canExecute and canReadAndExecute all reach through hasPermission. Every reflection failure
 * surfaces as an IOException.
 */
package obbetra.filexpert.util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.dataprovider.FeLogicFile;

public class FileUtils {
	// owner
	public static final int S_IRWXU = 00700;
	public static final int S_IRUSR = 00400;
	public static final int S_IWUSR = 00200;
	public static final int S_IXUSR = 00100;

	// group
	public static final int S_IRWXG = 00070;
	public static final int S_IRGRP = 00040;
	public static final int S_IWGRP = 00020;
	public static final int S_IXGRP = 00010;

	// others
	public static final int S_IRWXO = 00007;
	public static final int S_IROTH = 00004;
	public static final int S_IWOTH = 00002;
	public static final int S_IXOTH = 00001;
	/**
	 * Stays null when no method named getPermissions is found, so the lookup runs again on the
	 * next call.
	 */
	private static Method getPermissions = null;

	private static Method getPermissionsMethod() throws IOException {
		if (getPermissions != null) {
			return getPermissions;
		} else {
			try {
				Class<?> hideClass = Class.forName("android.os.FileUtils");
				Method[] methods = hideClass.getDeclaredMethods();
				for (Method method : methods) {
					if (method.getName().equals("getPermissions")) {
						getPermissions = method;
						break;
					}
				}
				return getPermissions;
			} catch (Exception e) {
				throw new IOException();
			}
		}
	}

	private static boolean hasPermission(String file, int perm)
			throws IOException {
		try {
			Method method = getPermissionsMethod();
			if (method != null) {
				int[] perms = new int[1];
				method.invoke(null, new Object[] { file, perms });
				// Reads the mode bits from perms[0] after the call and returns true only when
				// every requested bit is set. For example, mode 0755 with mask 0005 gives 5, so
				// true, while mode 0750 gives 0, so false. The public checks test the "others"
				// bits, not the owner's.
				return !((perms[0] & perm) != perm);
			} else {
				throw new IOException("Can not reflect");
			}
		} catch (Exception e) {
			throw new IOException("Can not reflect");
		}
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
	/**
	 * Builds a new list of the entries whose exists() is true, in input order.
	 */
	public static List<FeLogicFile> getValidData(final List<FeLogicFile> files2) {
		 List<FeLogicFile> leftSets = new ArrayList<FeLogicFile>();
         for(FeLogicFile file: files2){
        	 if(file.exists() ) 	 
        		   leftSets.add(file);
        	 }
         return leftSets;
	}

	
}

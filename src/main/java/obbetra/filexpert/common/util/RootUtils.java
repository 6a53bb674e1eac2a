package obbetra.filexpert.common.util;

import obbetra.filexpert.util.RootShell;

/**
 * Whether root commands can run here.
 */
public class RootUtils {

	public static boolean isRootAvailable() {
		return RootShell.canExecRoot();
	}
}

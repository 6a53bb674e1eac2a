package obbetra.filexpertcore.utils;

import java.util.Locale;

/** Tells a file's kind by its name. */
public class FileTypeUtils {

	/** Whether the name ends in one of the endings (".png", ...), in any case. */
	public static boolean hasExtension(String name, String[] endings) {
		String lower = name.toLowerCase(Locale.US);
		for (String ending : endings) {
			if (lower.endsWith(ending.toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}
}

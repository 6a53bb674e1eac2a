package obbetra.filexpert.util2;

import java.util.regex.Pattern;

/**
 * Whether text is an e-mail address (name@domain.tld).
 */
public class EmailValidator {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isValid(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	/** Whether a base name ends in a copy number after '_' ("photos_3"). */
	public static boolean hasIndexSuffix(String name) {
		if (name == null) return false;
		int i = name.lastIndexOf('_');
		return i > 0 && name.substring(i + 1).matches("[0-9]+");
	}
}

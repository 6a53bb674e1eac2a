package obbetra.filexpert.util;

import java.util.List;

/**
 * The texts of a list as the array that a dialog's setItems takes, in the same order.
 */
public class ArrayListToArray {

	public static CharSequence[] toArray(List<CharSequence> items) {
		return items.toArray(new CharSequence[items.size()]);
	}
}

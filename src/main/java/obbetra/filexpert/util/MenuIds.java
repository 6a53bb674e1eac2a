/*
 * Builds item labels from string resource ids.
 */
package obbetra.filexpert.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MenuIds {
	
	public static CharSequence[] toList(Context context, int[] ids) {
		List<String> list = new ArrayList<String>();
		// A null array returns null, while an array with no usable ids gives an empty array.
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				// Ids of zero or below are skipped, so {validId, 0} yields one label.
				if (ids[i] <= 0) {
					continue;
				}
				String s = context.getString(ids[i]);
				if (s != null) {
					list.add(s);
				}
			}
		} else {
			return null;
		}
		CharSequence[] items = new CharSequence[list.size()];
		list.toArray(items);
		return items;
	}

}

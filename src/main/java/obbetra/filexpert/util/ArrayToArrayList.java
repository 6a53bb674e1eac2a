package obbetra.filexpert.util;

import java.util.ArrayList;

/**
 * The menu ids of an int array as a list, in the order MenuIds.toList shows their texts (ids of 0
 * or less are skipped there too), so that a picked index maps to its id.
 */
public class ArrayToArrayList {

	public static ArrayList<Integer> toList(int[] ids) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (ids != null) {
			for (int id : ids) {
				if (id > 0) {
					list.add(id);
				}
			}
		}
		return list;
	}
}

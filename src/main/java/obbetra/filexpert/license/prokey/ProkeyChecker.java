package obbetra.filexpert.license.prokey;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Looks for the separate pro-key app and its licence. No key app or licence server is connected,
 * so the key app counts as not installed and never as licensed; the checks made are counted.
 */
public class ProkeyChecker {
	public static boolean licensed = false;

	/** Whether the key app of the given product is installed; none is here. */
	public static boolean isProkeyInstalled(Context context, int product) {
		return false;
	}

	/** Counts one more check of the given product and returns the count so far. */
	public static int getCheckCount(Context context, int product) {
		SharedPreferences prefs = context.getSharedPreferences("prokey_check", Context.MODE_PRIVATE);
		int count = prefs.getInt("count" + product, 0) + 1;
		prefs.edit().putInt("count" + product, count).apply();
		return count;
	}
}

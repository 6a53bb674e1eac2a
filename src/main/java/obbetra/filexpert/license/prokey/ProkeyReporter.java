package obbetra.filexpert.license.prokey;

import android.content.Context;

/** Reports an unlicensed pro-key check to the licence server; none is connected, so nothing is sent. */
public class ProkeyReporter {

	public static void report(Context context, int product) {
	}
}

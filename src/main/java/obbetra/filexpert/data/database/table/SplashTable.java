package obbetra.filexpert.data.database.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The start pictures of the splash screen. */
public class SplashTable extends DataTableBase {

	public SplashTable(Context context, boolean open) {
		super(context, "splash", new String[] { "url TEXT", "_data TEXT" });
	}
}

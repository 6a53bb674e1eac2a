package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The files moved into the safe box. */
public class SafeBoxDataTable extends DataTableBase {

	public SafeBoxDataTable(Context context) {
		super(context, "safebox", FILE_COLUMNS);
	}
}

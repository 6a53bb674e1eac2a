package obbetra.filexpertcore.db.table.impl;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The usage events recorded, until they are reported. */
public class StatisticsTable extends DataTableBase {

	public StatisticsTable(Context context, boolean open) {
		super(context, "statistics", new String[] { "event TEXT", "value TEXT", "time INTEGER" });
	}
}

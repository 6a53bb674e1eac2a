package obbetra.filexpert.data.database.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** Settings kept in a table. */
public class SettingTable extends DataTableBase {

	public SettingTable(Context context, boolean open) {
		super(context, "setting", new String[] { "key TEXT", "value TEXT" });
	}
}

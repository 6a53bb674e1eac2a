package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The rows LocalContentProvider lists: the files of the folders opened. */
public class AccountTable extends DataTableBase {

	public AccountTable(Context context) {
		super(context, "local_file", FILE_COLUMNS);
	}
}

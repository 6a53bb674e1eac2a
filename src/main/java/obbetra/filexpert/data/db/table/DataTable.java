package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The rows RootContentProvider lists: the files of the folders opened as root. */
public class DataTable extends DataTableBase {

	public DataTable(Context context) {
		super(context, "root_file", FILE_COLUMNS);
	}
}

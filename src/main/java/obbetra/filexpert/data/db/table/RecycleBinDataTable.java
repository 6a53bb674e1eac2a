package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The files moved to the recycle bin, with where they came from. */
public class RecycleBinDataTable extends DataTableBase {

	public RecycleBinDataTable(Context context) {
		super(context, "recycle_bin", ApkDataTable.concat(FILE_COLUMNS, new String[] { "source_path TEXT" }));
	}
}

package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The apps installed on the device. */
public class AppTable extends DataTableBase {

	public AppTable(Context context) {
		super(context, "app", ApkDataTable.concat(FILE_COLUMNS, new String[] { "packagename TEXT", "version_name TEXT", "version_code INTEGER", "is_system_app INTEGER", "source_path TEXT" }));
	}
}

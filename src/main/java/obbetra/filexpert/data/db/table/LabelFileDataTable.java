package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The files that carry a label, one row a file and label. */
public class LabelFileDataTable extends DataTableBase {

	public LabelFileDataTable(Context context) {
		super(context, "label_file", ApkDataTable.concat(FILE_COLUMNS, new String[] { "labelId INTEGER" }));
	}
}

package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The files of the file analysis, with the sizes of the folders. */
public class FileAnalysisDataTable extends DataTableBase {

	public FileAnalysisDataTable(Context context, boolean open) {
		super(context, "file_analysis", FILE_COLUMNS);
	}
}

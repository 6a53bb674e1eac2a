package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The downloads, finished or not. */
public class DownloadTaskTable extends DataTableBase {

	public DownloadTaskTable(Context context) {
		super(context, "download_task", new String[] { "_data TEXT", "url TEXT", "title TEXT", "_size INTEGER", "date_modified INTEGER",
				"taskId TEXT", "isFinished INTEGER" });
	}
}

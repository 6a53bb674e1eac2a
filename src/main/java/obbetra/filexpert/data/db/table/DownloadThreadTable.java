package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The parts of the downloads, one row a download thread. */
public class DownloadThreadTable extends DataTableBase {

	public DownloadThreadTable(Context context) {
		super(context, "download_thread", new String[] { "taskId TEXT", "threadId INTEGER", "startPos INTEGER",
				"endPos INTEGER", "completeSize INTEGER" });
	}
}

package obbetra.filexpert.data.database.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The words searched for. */
public class SearchHistoryTable extends DataTableBase {

	public SearchHistoryTable(Context context) {
		super(context, "search_history", new String[] { "title TEXT", "date_modified INTEGER" });
	}
}

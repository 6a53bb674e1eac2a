package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** One row a navigation entry: its kind and the count of what it holds (-1 when not counted). */
public class NavigationDataTable extends DataTableBase {

	public NavigationDataTable(Context context) {
		super(context, "navigation", new String[] { "contentid INTEGER", "contenttype INTEGER", "_count INTEGER" });
	}
}

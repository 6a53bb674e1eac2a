package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The entries the user put on the home tab, in the order added. */
public class MainCustomerDataTable extends DataTableBase {

	public MainCustomerDataTable(Context context) {
		super(context, "main_customer", new String[] { "contentid INTEGER", "contenttype INTEGER", "package TEXT",
				"title TEXT" });
	}
}

package obbetra.filexpert.data.db.table;

import android.content.ContentValues;
import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The labels files can carry: a type (its name) and a colour. */
public class LabelDataTable extends DataTableBase {

	public LabelDataTable(Context context) {
		super(context, "label", new String[] { "labelType TEXT", "labelColor INTEGER", "date_modified INTEGER",
				"_count INTEGER" });
	}

	/** One of the labels the app starts with. */
	public void addDefaultLabel(ContentValues values) {
		insert(values);
	}

	/** A label the user made; true when it was stored. */
	public boolean addLabel(String labelType, ContentValues values) {
		return insert(values) != -1;
	}
}

package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The files and folders the user marked as favourites. */
public class FavoriteDataTable extends DataTableBase {

	public FavoriteDataTable(Context context) {
		super(context, "favorite", ApkDataTable.concat(FILE_COLUMNS, new String[] { "fav_key TEXT" }));
	}
}

package obbetra.filexpert.data.database.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The FTP and SMB server accounts. */
public class AccountTable extends DataTableBase {

	public AccountTable(Context context) {
		super(context, "account", new String[] { "title TEXT", "accountId INTEGER" });
	}
}

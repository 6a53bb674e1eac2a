package obbetra.filexpert.db.table.impl;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The folders set to synchronise, with their settings. */
public class SyncSettingTable extends DataTableBase {

	public SyncSettingTable(Context context) {
		super(context, "sync_setting", new String[] { "title TEXT" });
	}
}

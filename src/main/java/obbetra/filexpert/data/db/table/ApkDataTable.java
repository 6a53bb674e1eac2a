package obbetra.filexpert.data.db.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The apk files found on the storage, with what they install. */
public class ApkDataTable extends DataTableBase {
	private static final String[] APK_COLUMNS = { "displayname TEXT", "version_code INTEGER", "version_name TEXT",
			"packagename TEXT", "is_install INTEGER", "installed_version_code INTEGER" };

	public ApkDataTable(Context context) {
		super(context, "apk_file", concat(FILE_COLUMNS, APK_COLUMNS));
	}

	public static String[] concat(String[] first, String[] second) {
		String[] all = new String[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}
}

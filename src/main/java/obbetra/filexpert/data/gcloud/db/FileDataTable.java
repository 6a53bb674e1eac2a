package obbetra.filexpert.data.gcloud.db;

import android.content.Context;
import android.database.Cursor;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The files seen in the cloud accounts, one row a file or folder, by account and path (_data). */
public class FileDataTable extends DataTableBase {

    public FileDataTable(Context context) {
        super(context, "gcloud_file", new String[]{"_data TEXT", "_size INTEGER", "date_modified INTEGER",
                "mime_type TEXT", "title TEXT", "is_file INTEGER", "parent INTEGER", "suffix TEXT", "_count INTEGER",
                "accountId INTEGER", "fileId TEXT", "url TEXT", "thumbUrl TEXT", "folder TEXT", "package TEXT"});
    }

    /** Opens the database before the first row is added. */
    public void open() {
        getDatabase();
    }

    /** The account's rows of the file at path. */
    public Cursor queryFile(int accountId, String path) {
        return query(null, "accountId = ? and _data = ?", new String[]{String.valueOf(accountId), path}, null);
    }

    /** The account's rows of the files named name. */
    public Cursor queryByName(int accountId, String name) {
        return query(null, "accountId = ? and title = ?", new String[]{String.valueOf(accountId), name}, null);
    }
}

package obbetra.filexpert.data.gcloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** The files seen in the cloud drive accounts, one row a file or folder. */
public class FileDataTable {
    private final GCloudDbHelper helper;
    private SQLiteDatabase db;

    public FileDataTable(Context context) {
        helper = new GCloudDbHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    /** Adds a row; returns its id, or -1. open() must have run. */
    public long insert(ContentValues values) {
        return db.insert(GCloudDbHelper.FILE_TABLE, null, values);
    }
}

package obbetra.filexpert.data.gcloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The cloud drive's local database: its accounts and the files seen in each. */
class GCloudDbHelper extends SQLiteOpenHelper {
    static final String ACCOUNT_TABLE = "account";
    static final String FILE_TABLE = "file";

    GCloudDbHelper(Context context) {
        super(context.getApplicationContext(), "gcloud.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + ACCOUNT_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT UNIQUE, token TEXT)");
        db.execSQL("CREATE TABLE " + FILE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, accountId INTEGER, fileId TEXT,"
                + " parent TEXT, title TEXT, _data TEXT, suffix TEXT, mime_type TEXT, is_file INTEGER,"
                + " date_modified INTEGER, _size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

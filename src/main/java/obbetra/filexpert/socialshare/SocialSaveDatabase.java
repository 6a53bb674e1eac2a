package obbetra.filexpert.socialshare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The links of files already shared, so a file's share is reported once. */
public class SocialSaveDatabase extends SQLiteOpenHelper {

	public SocialSaveDatabase(Context context) {
		super(context, "social_save.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE shared (name TEXT, link TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** True when this file and link were shared before; otherwise records them and gives false. */
	public boolean insertInfo(String name, String link) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("shared", null, "name = ? AND link = ?", new String[] {name, link}, null, null, null);
		boolean found = cursor.moveToFirst();
		cursor.close();
		if (!found) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("link", link);
			db.insert("shared", null, values);
		}
		db.close();
		return found;
	}
}

/*
 * Persists, per group name, how often it was opened and when, in the SQLite table musicsortdata.
 * The constructor opens a writable database. Each public method reopens it if an earlier call
 * closed it, and closes it again when done.
 */
package obbetra.filexpert.dataprovider.clss.music;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.dataprovider.base.DAOBase;

public class DaoMusicSortData extends DAOBase {

	public String tabName = "musicsortdata";
	public SQLiteDatabase db = null;

	public DaoMusicSortData(Context ctx) {
		super(ctx);
		db = myHelper.getWritableDatabase();
	}

	/**
	 * Reads by column position: the second column is the key, the third the open count, the fourth
	 * the time in milliseconds and the fifth the type. A later row with the same key replaces an
	 * earlier one in the map.
	 */
	public Map<String,MusicSortDataBin> getAllVO() {
		Map<String,MusicSortDataBin> out = new HashMap<String,MusicSortDataBin>();
		if (!db.isOpen()) {
			db = myHelper.getReadableDatabase();
		}
		Cursor cursor = db.query(tabName, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String bucket_name = cursor.getString(1);
			int counts = cursor.getInt(2);
			Date lastTime = new Date(cursor.getLong(3));
			int type = cursor.getInt(4);
			out.put(bucket_name, new MusicSortDataBin( counts,
					lastTime, type));
		}
		cursor.close();
		db.close();
		return out;
	}

	/**
	 * Relies on the caller having opened db; it inserts without checking and closes the database
	 * afterwards.
	 */
	private void add(String bucket_name, int count, Date time, int type) {
		
		ContentValues values = new ContentValues();
		values.put("key", bucket_name);
		values.put("counts", count);
		values.put("data", time.getTime());
		values.put("type", type);
		db.insert(tabName, null, values);
		db.close();
	}

	/**
	 * An existing row gets its stored count plus one and the new time, and count and type are not
	 * read; they are written only when a new row is inserted. Example: a stored count of 4 becomes
	 * 5.
	 */
	public void updateOrAddCount(String bucketName, Date time, int count,
			int type) {

		if (!db.isOpen()) {
			db = myHelper.getWritableDatabase();
		}
		String[] whereArgs = new String[] { String.valueOf(bucketName) };
		Cursor cursor = db.query(tabName, null, "key=?",
				whereArgs, null, null, null);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			int counts = cursor.getInt(2) + 1;
			ContentValues values = new ContentValues();
			values.put("counts", counts);
			values.put("data", time.getTime());

			String where = "key=?";
			db.update(tabName, values, where, whereArgs);
			cursor.close();
			db.close();
		} else {
			cursor.close();
			add(bucketName, count, time, type);
		}
	}

}

/*
 * Keeps per-bucket visit data for video folders in one SQLite table, where each row ties a bucket
 * name to a visit count and a last-visit time in milliseconds. The constructor opens a writable
 * database from the inherited helper, and every method reads or writes through that one handle.
 * getAllVO loads all rows for sorting, and updateOrAddCount records a visit by bumping an existing
 * row or inserting a new one.
 */
package obbetra.filexpert.dataprovider.clss.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.dataprovider.base.DAOBase;

public class DaoVideoSortData extends DAOBase {
	public DaoVideoSortData(Context context) {
		super(context);
		// The field initializer that sets db to null runs before this constructor body, so this
		// assignment is the value that stays.
		db = myHelper.getWritableDatabase();
	}
	
	public String tabName = "videosortdata";
	public SQLiteDatabase db = null;
	
	public Map<String, VideoSortDataBin> getAllVO() {
		Map<String, VideoSortDataBin> out = new HashMap<String, VideoSortDataBin>();
		
		Cursor cursor = db.query(tabName, null, null, null, null, null, null);
		while(cursor.moveToNext()){
			// Columns are read by position: index 1 is the bucket name, 2 the count and 3 the time
			// in milliseconds. Duplicate bucket names keep only the last row read.
			String bucket_name = cursor.getString(1);
			int counts = cursor.getInt(2);
			Date lastTime = new Date(cursor.getLong(3));
			out.put(bucket_name, new VideoSortDataBin(counts, lastTime));
		}
		cursor.close();
		
		return out;
	}

	public VideoSortDataBin getImageSortData(String name) {
		VideoSortDataBin out = null;
		
		String  defaultWhere = "bucket_name=?";
		Cursor c = db.query(tabName, null, defaultWhere, new String[] { name }, null, null, null);

		// Returns null when no row has this bucket name.
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				String bucket_name = c.getString(1);
				int counts = c.getInt(2);
				Date lastTime = new Date(c.getLong(3));
				out = new VideoSortDataBin(counts, lastTime);
			}
		}
		c.close();
		
		return out;
	}

	private void add(String bucket_name, int counts, Date lastTime) {
		ContentValues cv = new ContentValues();
		cv.put("bucket_name", bucket_name);
		cv.put("counts", counts);
		cv.put("data", lastTime.getTime());
		db.insert(tabName, null, cv);
	}

	public void updateOrAddCount(String bucketName, Date lastTime, int counts) {
		String  defaultWhere = "bucket_name=?";
		Cursor c = db.query(tabName, null, defaultWhere, new String[] { bucketName }, null, null, null);

		if (c.getCount() > 0 && c.moveToFirst()) {
			// The counts argument is ignored for an existing row: a stored 4 becomes 5 whatever
			// was passed in.
			counts = c.getInt(2) + 1;

			ContentValues cv = new ContentValues();
			cv.put("counts", counts);
			cv.put("data", lastTime.getTime());
			String whereClause = "bucket_name=?";
			db.update(tabName, cv, whereClause, new String[] { bucketName });
		} else {
			// A new row stores the caller's counts as given, so onItemClick's value of 1 starts a
			// bucket at one visit.
			add(bucketName, counts, lastTime);
		}
		c.close();
	}
}

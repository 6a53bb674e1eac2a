/*
 * Stores recycle-bin entries in the recycle_bin SQLite table, one row per item keyed by uuid. Each
 * row holds the original path, name, type, deletion time in milliseconds and the item's path
 * inside the bin. The constructor opens a writable database once and every method uses that
 * handle.
 */
package obbetra.filexpert.dataprovider.recyclebin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import obbetra.filexpert.dataprovider.base.DAOBase;

public class DaoRecycleBin extends DAOBase {
	public String tabName = "recycle_bin";
	public SQLiteDatabase db = null;

	public DaoRecycleBin(Context context) {
		super(context);
		// 创建数据库
		db = myHelper.getWritableDatabase();
	}

	public ArrayList<VORecycleBin> getAllRecycleBinVO() {
		ArrayList<VORecycleBin> out = new ArrayList<VORecycleBin>();

		// Reads every row and column with no filter or ordering, so entries come back in the
		// database's own order.
		Cursor cursor = db.query(tabName, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			// Columns are read by position 1 to 6, so the table must place uuid through
			// recycleBinPath in exactly that order; column 0 is not read.
			String uuid = cursor.getString(1);
			String filePath = cursor.getString(2);
			String fileName = cursor.getString(3);
			int fileType = cursor.getInt(4);
			// Turns the millisecond value written by add back into a Date.
			Date deleteTime = new Date(cursor.getLong(5));
			String recycleBinPath = cursor.getString(6);
			out.add(new VORecycleBin(uuid, filePath, fileName, fileType,
					deleteTime, recycleBinPath));
		}
		cursor.close();

		return out;
	}

	public void add(String uuid, String filePath, String fileName, int fileType,
			Date deleteTime, String recycleBinPath) {
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("filePath", filePath);
		values.put("fileName", fileName);
		values.put("fileType", fileType);
		values.put("deleteTime", deleteTime.getTime());
		values.put("recycleBinPath", recycleBinPath);

		// The row id that insert returns is discarded.
		db.insert(tabName, null, values);
	}

	public void delete(VORecycleBin vo) {
		// Removes every row whose uuid matches, which undoes the entry for that item.
		db.delete(tabName, "uuid=?", new String[]{
				vo.getUuid()
			});
	}

}

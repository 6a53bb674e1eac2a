/*
 * Each public method gets a database from the one helper created in the constructor, runs a single
 * query, insert or delete, and closes it before returning. Bookmarks are rows of tag, type, name
 * and path. A new row is refused when one with the same name and path already exists, while
 * removal matches on tag and path. Reads return every row in ascending id order.
 */
package obbetra.filexpert.Bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import obbetra.filexpert.FeSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps bookmarks in table "bookmark" of FileExpert.db, through FeSQLiteOpenHelper. Each method opens and closes
 * its own handle.
 */
public class BookmarkDatabaseHelper {

	/**
	 * Because id is an integer primary key, SQLite assigns it to rows inserted without one, which
	 * gives getAllBookmarks its ordering.
	 */
	private String createDBSql = "create table if not exists bookmark(" + "id integer primary key,"
			+ "tag varchar," + "type integer," + "name varchar," + "path varchar)";

	SQLiteOpenHelper myHelper = null;

	public BookmarkDatabaseHelper(Context ctx) {
		super();
		// The bookmark table lives in the app's FileExpert.db, so it is opened at that database's version.
		myHelper = new FeSQLiteOpenHelper(ctx);
	}

	/**
	 * Runs caller-supplied SQL with no arguments and returns nothing, so it suits statements that
	 * produce no rows.
	 */
	public void exec(String sql) {
		SQLiteDatabase db = myHelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	// 添加新的收藏夹
	public boolean insertBookmark(String tag, int type, String name, String path) {

		SQLiteDatabase db = myHelper.getWritableDatabase();
		// The duplicate check ignores tag and type. A second bookmark with the same name and path
		// but a different tag still returns false.
		Cursor c = db.query("bookmark", new String[] { "name" }, "name = ? and path = ?", new String[] { name, path },
				null, null, null);
		// 防止收藏夹重复
		if (c.getCount() != 0) {
			c.close();
			db.close();
			return false;
		}
		c.close();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("path", path);
		values.put("type", type);
		values.put("tag", tag);
		// "id" is only the null-column hack for an empty insert, and values always holds four
		// columns here.
		db.insert("bookmark", "id", values);
		db.close();
		return true;
	}

	// 添加新的收藏夹
	public boolean insertBookmark(Bookmark bm) {
		return insertBookmark(bm.getTag(), bm.getType(), bm.getName(), bm.getPath());
	}

	// 获取所有收藏夹
	public List<Bookmark> getAllBookmarks() {

		List<Bookmark> result = new ArrayList<Bookmark>();
		SQLiteDatabase db = myHelper.getReadableDatabase();

		// A null column list selects every column.
		Cursor c = db.query("bookmark", null, null, null, null, null, "id asc");

		int tag = c.getColumnIndex("tag");
		int type = c.getColumnIndex("type");
		int name = c.getColumnIndex("name");
		int path = c.getColumnIndex("path");

		// On an empty table isAfterLast is already true, so the loop is skipped and an empty list
		// is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Bookmark tmp = new Bookmark(c.getString(tag), c.getInt(type), c.getString(name), c.getString(path));
			result.add(tmp);
			c.moveToNext();
		}
		c.close();
		db.close();
		return result;
	}

	/**
	 * Deletes every row with this tag and path, whatever its name, so it can remove several rows
	 * or none.
	 */
	public void removeBookmark(String tag, String path) {
		SQLiteDatabase db = myHelper.getWritableDatabase();
		String condition = "tag = ? and " + "path = ?";
		db.delete("bookmark", condition, new String[] { tag, path });
		db.close();
	}

	public void removeBookmark(Bookmark bm) {
		SQLiteDatabase db = myHelper.getWritableDatabase();
		String condition = "tag = ? and " + "path = ?";
		db.delete("bookmark", condition, new String[] { bm.getTag(), bm.getPath() });
		db.close();
	}

	/**
	 * onCreate runs the table DDL only when the database file is first created. onUpgrade leaves
	 * existing tables untouched on a version change.
	 */
	private class MySQLiteHelper extends SQLiteOpenHelper {

		public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createDBSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}

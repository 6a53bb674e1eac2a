/*
 * Keeps safe box entries in an SQLite table "boxfe", stored in a file of the same name under
 * FileUtils2.getBaseDir(), through one static connection that every instance shares. Each public
 * operation first reopens that connection if it is null or closed. openDatabase creates the table
 * and, while the preference first_use_safebox reads true, starts a background copy of the legacy
 * "safe" database. Besides file entries, the table holds two marker rows titled box_fe_box and
 * box_email_box whose _data column keeps an encrypted path. The insert and update methods return 1
 * on success and 2 otherwise.
 */
package obbetra.filexpert.orm.queries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.common.CryptoUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.orm.dao.SafeBox;

public class SafeBoxDatabase {
	/**
	 * Shared by all instances and replaced on each successful openDatabase; release closes it but
	 * leaves the reference set, which is why every check also tests isOpen.
	 */
	private static SQLiteDatabase database = null;
	private static final Context context = FeApplication.getInstance();
	/**
	 * Created lazily by getInstance and cleared by release.
	 */
	private static SafeBoxDatabase instance = null;

	/**
	 * Opening creates the table before any legacy migration starts; it is created here as well, if
	 * missing, on whatever connection is then open.
	 */
	public SafeBoxDatabase() {
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		if (!tableExists(database, "boxfe")) {
			createTable();
		}
	}

	/**
	 * Like query, but moves the cursor to its first row; callers still reposition it themselves.
	 */
	private Cursor queryBoxes(String[] columns, String selection, String[] selectionArgs, String orderBy) {
		Cursor cs = query(columns, selection, selectionArgs, orderBy);
		if (cs != null) {
			cs.moveToFirst();
		}
		return cs;
	}

	/** The box's rows, before the first; null when no database could be opened. */
	public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		return database == null ? null : database.query("boxfe", columns, selection, selectionArgs, null, null, orderBy);
	}

	public static SafeBoxDatabase getInstance() {
		if (instance == null) {
			instance = new SafeBoxDatabase();
		}
		return instance;
	}

	/**
	 * Reads each column by name into a SafeBox. importLegacy also calls it on the old table's
	 * cursor, so that table must have these same columns.
	 */
	private SafeBox readBox(Cursor cursor) {
		SafeBox box = new SafeBox();
		box.setIsFile(cursor.getInt(cursor.getColumnIndex("is_file")));
		box.setDateModified(cursor.getLong(cursor.getColumnIndex("date_modified")));
		box.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
		box.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		box.setPath(cursor.getString(cursor.getColumnIndex("_data")));
		box.setParent(cursor.getInt(cursor.getColumnIndex("parent")));
		box.setRealPath(cursor.getString(cursor.getColumnIndex("realPath")));
		box.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
		box.setKey(cursor.getString(cursor.getColumnIndex("key")));
		return box;
	}

	/**
	 * Loads a thumbnail through ThumbnailLoader and stores it as a lossless PNG blob. When no
	 * bitmap is produced, the thumb key is left out, so an update keeps the row's existing
	 * thumbnail.
	 */
	private static void putThumb(String src, ContentValues cv) {
		Bitmap thumb = ThumbnailLoader.load(context, src, 1);
		if (thumb != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
			cv.put("thumb", baos.toByteArray());
		}
	}

	/**
	 * A thumbnail is generated only when deskPath is non-empty and the MIME type is thumbnailable.
	 * insertBox passes null and the migration passes "", so neither of them generates one here.
	 */
	private ContentValues toValues(SafeBox box, String deskPath) {
		ContentValues cv = new ContentValues();
		cv.put("parent", Integer.valueOf(box.getParent()));
		cv.put("title", box.getTitle());
		cv.put("_size", Long.valueOf(box.getSize()));
		cv.put("date_modified", Long.valueOf(box.getDateModified()));
		cv.put("mime_type", box.getMimeType());
		cv.put("_data", box.getPath());
		cv.put("realPath", box.getRealPath());
		cv.put("key", box.getKey());
		cv.put("is_file", Integer.valueOf(box.getIsFile()));
		if (!TextUtils.isEmpty(deskPath) && FileUtils.isThumbnailable(box.getMimeType())) {
			putThumb(deskPath, cv);
		}
		return cv;
	}

	/**
	 * After release, the next operation reopens the connection through openDatabase, and
	 * getInstance builds a new instance.
	 */
	public static void release() {
		if (instance != null) {
			instance = null;
		}
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * SQLiteDatabase.insert returns -1 on failure, so the result is 1 for a written row and 2
	 * otherwise, including when no database could be opened.
	 */
	public synchronized int insertValues(ContentValues cv) {
		int result = 2;
		if (database == null || !database.isOpen() || cv == null) {
			openDatabase();
		}
		if (database != null && database.insert("boxfe", null, cv) != -1) {
			result = 1;
		}
		return result;
	}

	/**
	 * Inserts without a thumbnail, because toValues gets a null deskPath.
	 */
	public synchronized int insertBox(SafeBox box) {
		int result = 2;
		if (database == null || !database.isOpen() || box == null) {
			openDatabase();
		}
		if (database != null && database.insert("boxfe", null, toValues(box, null)) != -1) {
			result = 1;
		}
		return result;
	}

	/**
	 * Matches rows on realPath, so every row sharing that realPath is overwritten with the box's
	 * values. Returns 1 when at least one row changed and 2 when none did. Unlike the insert
	 * methods, this one is not synchronized.
	 */
	public int updateBox(SafeBox box, String deskPath) {
		int result = 2;
		if (database == null || !database.isOpen() || box == null) {
			openDatabase();
		}
		if (database != null && database.update("boxfe", toValues(box, deskPath), "realPath=?", new String[]{box.getRealPath()}) > 0) {
			result = 1;
		}
		return result;
	}

	/**
	 * The id is passed to the parent=? selection as a string, e.g. 5 becomes "5". The result is an
	 * empty list when nothing matches or no database could be opened.
	 */
	public List listByParent(int parentId) {
		List list = new ArrayList();
		Cursor cursor = queryBoxes(null, "parent=?", new String[]{"" + parentId}, null);
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					SafeBox box = readBox(cursor);
					list.add(box);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Matches on the _data column and reads only the first matching row; null when nothing
	 * matches.
	 */
	public SafeBox findByPath(String originPath) {
		SafeBox box = null;
		Cursor cursor = queryBoxes(null, "_data=?", new String[]{originPath}, null);
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				box = readBox(cursor);
			}
			cursor.close();
		}
		return box;
	}

	/**
	 * Counts sqlite_master entries of type table with this name. A closed database or a query
	 * error gives false.
	 */
	public boolean tableExists(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		if (db != null && db.isOpen()) {
			try {
				cursor = db.rawQuery("select count(*) as c from Sqlite_master  where type ='table' and name =? ", new String[]{tableName});
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return false;
	}

	/**
	 * Fetches only the thumb column of the first row with this _data value. The result is null
	 * when there is no row, the blob is null or unreadable, or BitmapFactory cannot decode the
	 * bytes.
	 */
	public Bitmap getThumb(String fullpath) {
		byte[] thumbData = null;
		Bitmap bmp = null;
		Cursor cursor = queryBoxes(new String[]{"thumb"}, "_data=?", new String[]{fullpath}, null);
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				try {
					thumbData = cursor.getBlob(cursor.getColumnIndex("thumb"));
				} catch (Exception e) {
					thumbData = null;
				}
			}
			cursor.close();
		}
		if (thumbData != null) {
			bmp = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
		}
		return bmp;
	}

	/**
	 * Creates the directory and an empty file before opening. If opening throws, database keeps
	 * its previous value, so callers still test for null. The table is created before the
	 * migration check so that the copied rows have a table to go into.
	 */
	public synchronized void openDatabase() {
		File baseDir = new File(FileUtils2.getBaseDir());
		File databaseFile = new File(baseDir + File.separator + "boxfe");
		if (!baseDir.exists()) {
			baseDir.mkdirs();
		}
		if (!databaseFile.exists()) {
			try {
				databaseFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		createTable();
		// The preference defaults to true, so the legacy check runs on every open until the stored
		// flag is false.
		if (PreferenceUtils.getBoolean2("first_use_safebox", true)) {
			migrateLegacy();
		}
	}

	/**
	 * Returns the number of rows deleted for this _data value, or -1 when no database could be
	 * opened.
	 */
	public synchronized int deleteByPath(String path) {
		int count;
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		if (database == null) {
			count = -1;
		} else {
			count = database.delete("boxfe", "_data=?", new String[]{path});
		}
		return count;
	}

	// Copies the entries of the old "safe" database into "boxfe" on a background thread, then deletes the old file.
	public void migrateLegacy() {
		// Copies only when the old file exists and both databases are open; otherwise a
		// successfully opened old database is closed again.
		final File oldDatabase = new File(FileUtils2.getBaseDir() + File.separator + "safe");
		if (oldDatabase.exists()) {
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openOrCreateDatabase(oldDatabase, null);
			} catch (Exception e) {
			}
			if (db != null && db.isOpen() && database != null && database.isOpen()) {
				PreferenceUtils.getBoolean2("first_use_safebox", false);
				// observeOn(Schedulers.newThread()) delivers db to call on a new thread, so this
				// method returns before any rows are copied.
				Observable.just(db).observeOn(Schedulers.newThread()).subscribe(new Action1() {
					@Override
					public void call(Object o) {
						importLegacy((SQLiteDatabase) o);
					}

					// Runs on a new thread. The old file is deleted in finally, unless copying
					// the rows threw.
					private void importLegacy(SQLiteDatabase db2) {
						boolean failed = false;
						Cursor cursor = null;
						try {
							// With no "safe" table, the return still runs the finally block, and
							// because failed stays false the old file is deleted.
							if (!SafeBoxDatabase.this.tableExists(db2, "safe")) {
								return;
							}
							cursor = db2.query("safe", null, null, null, null, null, null);
							if (cursor != null) {
								CryptoUtils cu = new CryptoUtils();
								byte[] thumbData = null;
								for (int i = 0; i < cursor.getCount(); i++) {
									cursor.moveToPosition(i);
									SafeBox box = SafeBoxDatabase.this.readBox(cursor);
									// An empty deskPath means no new thumbnail is generated; the
									// old row's thumb blob, when present, is copied below instead.
									ContentValues values = SafeBoxDatabase.this.toValues(box, "");
									try {
										thumbData = cursor.getBlob(cursor.getColumnIndex("thumb"));
									} catch (Exception e) {
										thumbData = null;
									}
									if (thumbData != null) {
										values.put("thumb", thumbData);
									}
									if (!TextUtils.isEmpty(box.getKey())) {
										// A non-empty key is passed through CryptoUtils.encrypt
										// before it is stored in boxfe.
										values.put("key", cu.encrypt(box.getKey()));
									}
									// The result is ignored, so a row that fails to insert does
									// not set failed and does not keep the old file from being
									// deleted.
									SafeBoxDatabase.this.insertValues(values);
								}
								cursor.close();
							}
						} catch (Exception e2) {
							failed = true;
							e2.printStackTrace();
						} finally {
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
							if (db2 != null && db2.isOpen()) {
								db2.close();
							}
							if (!failed) {
								oldDatabase.delete();
							}
						}
					}
				});
			} else if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * "if not exists" lets this run on every open without error. The title column uses NOCASE
	 * collation, so title=? lookups, such as those for the marker rows, ignore letter case.
	 */
	public void createTable() {
		if (database != null && database.isOpen()) {
			database.execSQL("create table if not exists boxfe(_id integer primary key,title TEXT COLLATE NOCASE,_data TEXT,_size INTEGER,mime_type TEXT,date_modified INTEGER,is_file INTEGER,parent INTEGER,realPath varchar,key varchar,thumb BLOB)");
		}
	}

	/**
	 * Encrypts the path with CryptoUtils and stores it in the _data column of the box_fe_box
	 * marker row. If such a row exists it is updated and true is returned; otherwise a new row is
	 * inserted. Returns false only when no database could be opened.
	 */
	public synchronized boolean saveBoxPath(String path) {
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		boolean result = false;
		if (database != null) {
			CryptoUtils cu = new CryptoUtils();
			String cipher = cu.encrypt(path);
			Cursor cursor = database.query("boxfe", null, "title=?", new String[]{"box_fe_box"}, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					ContentValues values = new ContentValues();
					values.put("_data", cipher);
					if (database.update("boxfe", values, "title=?", new String[]{"box_fe_box"}) != -1) {
						cursor.close();
						return true;
					}
				}
				cursor.close();
			}
			ContentValues values2 = new ContentValues();
			values2.put("title", "box_fe_box");
			values2.put("_data", cipher);
			database.insert("boxfe", null, values2);
			result = true;
		}
		return result;
	}

	/**
	 * Decrypts the _data value of the first box_fe_box row. Returns "" when no database could be
	 * opened or no such row exists.
	 */
	public String getBoxPath() {
		String result;
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		if (database == null) {
			result = "";
		} else {
			String result2 = "";
			Cursor cursor = database.query("boxfe", null, "title=?", new String[]{"box_fe_box"}, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String encrypted = cursor.getString(cursor.getColumnIndex("_data"));
				cursor.close();
				CryptoUtils cu = new CryptoUtils();
				result2 = cu.decrypt(encrypted);
			} else if (cursor != null) {
				cursor.close();
			}
			result = result2;
		}
		return result;
	}

	/**
	 * Same steps as saveBoxPath, but for the box_email_box marker row, and not synchronized.
	 */
	public boolean saveEmailPath(String path) {
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		boolean result = false;
		if (database != null) {
			CryptoUtils cu = new CryptoUtils();
			String cipher = cu.encrypt(path);
			Cursor cursor = database.query("boxfe", null, "title=?", new String[]{"box_email_box"}, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					ContentValues values = new ContentValues();
					values.put("_data", cipher);
					if (database.update("boxfe", values, "title=?", new String[]{"box_email_box"}) != -1) {
						cursor.close();
						return true;
					}
				}
				cursor.close();
			}
			ContentValues values2 = new ContentValues();
			values2.put("title", "box_email_box");
			values2.put("_data", cipher);
			database.insert("boxfe", null, values2);
			result = true;
		}
		return result;
	}

	/**
	 * Decrypts the _data value of the box_email_box row, or returns "" when no database could be
	 * opened or no such row exists.
	 */
	public String getEmailPath() {
		String result;
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		if (database == null) {
			result = "";
		} else {
			String result2 = "";
			Cursor cursor = database.query("boxfe", null, "title=?", new String[]{"box_email_box"}, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String encrypted = cursor.getString(cursor.getColumnIndex("_data"));
				cursor.close();
				CryptoUtils cu = new CryptoUtils();
				result2 = cu.decrypt(encrypted);
			} else if (cursor != null) {
				cursor.close();
			}
			result = result2;
		}
		return result;
	}
}

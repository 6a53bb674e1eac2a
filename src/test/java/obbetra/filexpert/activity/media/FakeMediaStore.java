package obbetra.filexpert.activity.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The device's media store for the tests: the files it knows of, in one table for all its URIs. */
public class FakeMediaStore extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, _size INTEGER, artist TEXT, album TEXT, duration INTEGER, resolution TEXT, width INTEGER, height INTEGER,"
				+ " date_modified INTEGER, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT,"
				+ " is_music INTEGER, is_notification INTEGER, is_alarm INTEGER, is_ringtone INTEGER)");
		return true;
	}

	/** Like the media store, the selection is put in brackets, which lets a GROUP BY follow it. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(projection == null ? "*" : android.text.TextUtils.join(", ", projection)).append(" FROM files");
		if (selection != null) {
			sql.append(" WHERE (").append(selection).append(")");
		}
		if (sortOrder != null) {
			sql.append(" ORDER BY ").append(sortOrder);
		}
		return db.rawQuery(sql.toString(), args);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
	}

	/** A video file of size bytes written into the folder bucket (id 7) and made known to the store. */
	public void addVideo(java.io.File file, int size) throws java.io.IOException {
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), new byte[size]);
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("bucket_id", "7");
		values.put("bucket_display_name", file.getParentFile().getName());
		insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("files", selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("files", values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

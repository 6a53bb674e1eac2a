package obbetra.filexpertcore.db.table;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/** A table another content provider keeps (the media store's images, audio, video), by its URI. */
public abstract class ContentUriTable extends DataTableBase {
	private final Context context;
	private final Uri uri;

	protected ContentUriTable(Context context, Uri uri) {
		super(uri.toString());
		this.context = context;
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}

	@Override
	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		throw new UnsupportedOperationException("no SQL on " + uri);
	}

	@Override
	public long insert(ContentValues values) {
		Uri row = context.getContentResolver().insert(uri, values);
		return row == null ? -1 : ContentUris.parseId(row);
	}

	@Override
	public long replace(ContentValues values) {
		return insert(values);
	}

	@Override
	public int insertAll(List<ContentValues> valuesList) {
		return context.getContentResolver().bulkInsert(uri, valuesList.toArray(new ContentValues[valuesList.size()]));
	}

	@Override
	public int delete(String selection, String[] selectionArgs) {
		return context.getContentResolver().delete(uri, selection, selectionArgs);
	}

	@Override
	public int update(ContentValues values, String selection, String[] selectionArgs) {
		return context.getContentResolver().update(uri, values, selection, selectionArgs);
	}
}

package obbetra.filexpert.contentprovider.search;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

/**
 * Finds the files of a type on the device's storage, through the media store's index of all
 * files: selection "mime_type" with the arguments {type, URI prefix of the rows}. Each row is a
 * file of the file table, with its URI under the given prefix.
 */
public class SearchContentProvider extends ContentProvider {
	/** The id the client asks with "content_provider_id". */
	public static final int CONTENT_PROVIDER_ID = 7;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (FeContentProviderContractBase.CONTENT_PROVIDER_ID.equals(selection)) {
			MatrixCursor id = new MatrixCursor(new String[] { selection });
			id.addRow(new Object[] { CONTENT_PROVIDER_ID });
			return id;
		}
		if (!"mime_type".equals(selection) || selectionArgs == null || selectionArgs.length < 2) {
			return null;
		}
		String[] columns = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MIME_TYPE };
		String order = sortOrder == null ? null
				: sortOrder.replace("is_file ASC, ", "").replace("title", MediaStore.Files.FileColumns.DISPLAY_NAME);
		Cursor found = getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), columns,
				MediaStore.Files.FileColumns.MIME_TYPE + " = ?", new String[] { selectionArgs[0] }, order);
		String prefix = selectionArgs[1].endsWith("/") ? selectionArgs[1].substring(0, selectionArgs[1].length() - 1)
				: selectionArgs[1];
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "_data", "title", "_size", "date_modified",
				"mime_type", "is_file", "_count", "uri" });
		if (found != null) {
			while (found.moveToNext()) {
				String path = found.getString(1);
				rows.addRow(new Object[] { found.getLong(0), path, found.getString(2), found.getLong(3),
						found.getLong(4) * 1000, found.getString(5), 1, -1, prefix + path });
			}
			found.close();
		}
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

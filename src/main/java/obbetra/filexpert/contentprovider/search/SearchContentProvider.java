package obbetra.filexpert.contentprovider.search;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

/**
 * Finds files on the device's storage. By name (the search screen: the provider's own URI, no
 * selection, the arguments {filter, text}): the files and folders of the storage whose names
 * hold the text. By type, through the media store's index of all files: selection "mime_type"
 * with the arguments {type, URI prefix of the rows}; each row is a file of the file table, with
 * its URI under the given prefix. A name searched within a type (the search screen on "/file_type": the arguments
 * {filter, text, type}): the files of the type whose names hold the text.
 */
public class SearchContentProvider extends ContentProvider {
	/** The id the client asks with "content_provider_id". */
	public static final int CONTENT_PROVIDER_ID = 7;

	private static final String[] ROW_COLUMNS = { "_id", "_data", "title", "_size", "date_modified", "mime_type",
			"is_file", "_count", "uri" };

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
		if (selection == null && TextUtils.isEmpty(uri.getPath()) && selectionArgs != null && selectionArgs.length >= 2
				&& selectionArgs[1] != null) {
			MatrixCursor rows = new MatrixCursor(ROW_COLUMNS);
			findByName(Environment.getExternalStorageDirectory(), selectionArgs[1].trim().toLowerCase(Locale.ROOT), rows);
			return rows;
		}
		boolean typeSearch = selection == null && "/file_type".equals(uri.getPath()) && selectionArgs != null
				&& selectionArgs.length >= 3 && selectionArgs[2] != null;
		if (!typeSearch && (!"mime_type".equals(selection) || selectionArgs == null || selectionArgs.length < 2)) {
			return null;
		}
		String[] columns = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MIME_TYPE };
		String order = sortOrder == null || typeSearch ? null
				: sortOrder.replace("is_file ASC, ", "").replace("title", MediaStore.Files.FileColumns.DISPLAY_NAME);
		String where = MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
		String[] whereArgs = { selectionArgs[0] };
		String prefix = selectionArgs[1].endsWith("/") ? selectionArgs[1].substring(0, selectionArgs[1].length() - 1)
				: selectionArgs[1];
		if (typeSearch) {
			where += " AND " + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?";
			whereArgs = new String[] { selectionArgs[2].trim(), "%" + selectionArgs[1].trim() + "%" };
			prefix = FeContentProviderContractBase.buildLocalFileString("");
		}
		Cursor found = getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), columns,
				where, whereArgs, order);
		MatrixCursor rows = new MatrixCursor(ROW_COLUMNS);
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

	/** The files and folders below dir, hidden ones left out, whose names hold the text. */
	private static void findByName(File dir, String text, MatrixCursor rows) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.getName().toLowerCase(Locale.ROOT).contains(text)) {
				rows.addRow(new Object[] { rows.getCount(), file.getPath(), file.getName(), file.length(),
						file.lastModified(), null, file.isDirectory() ? 0 : 1, -1,
						FeContentProviderContractBase.buildLocalFileString(file.getPath()) });
			}
			if (file.isDirectory()) {
				findByName(file, text, rows);
			}
		}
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

package obbetra.filexpert.activity.safebox;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.contentprovider.safebox.SafeFileContentProviderContract;

/** The safe box while the app runs: it is locked again when the main screen closes. */
public class SafeBoxManager {
	private static SafeBoxManager instance;
	private boolean unlocked;

	public static synchronized SafeBoxManager getInstance() {
		if (instance == null) {
			instance = new SafeBoxManager();
		}
		return instance;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	/** Keeps the pattern as the MainActivity box does, so both boxes open with the same drawing. */
	public void savePattern(String key) {
		SafeBoxDatabase.getInstance().saveBoxPath(key);
	}

	/** The stored pattern, or "" when none is set. */
	public String getPatternKey() {
		return SafeBoxDatabase.getInstance().getBoxPath();
	}

	/** The recovery address the reset code is mailed to, or "". */
	public String getEmail() {
		return SafeBoxDatabase.getInstance().getEmailPath();
	}

	/** Locks the safe box. */
	public void release() {
		unlocked = false;
	}

	/**
	 * The answer to a provider-id selection, or null for any other selection. The detail screen asks
	 * by "_id" and reads that column, as the other providers answer it.
	 */
	public Cursor findCursor(String selection, int contentProviderId) {
		if (!FeContentProviderContractBase.CONTENT_PROVIDER_ID.equals(selection) && !"_id".equals(selection)) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { selection });
		cursor.addRow(new Object[] { contentProviderId });
		return cursor;
	}

	// The box's files are the MainActivity box's rows (SafeBoxDatabase): root entries have parent -1, the
	// others their folder path's hashCode, as SafeFileContentProvider selects them.
	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor rows = SafeBoxDatabase.getInstance().query(null, selection, selectionArgs, sortOrder);
		if (rows == null || projection == null) {
			return rows;
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		try {
			while (rows.moveToNext()) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = value(rows, projection[i]);
				}
				cursor.addRow(row);
			}
		} finally {
			rows.close();
		}
		return cursor;
	}

	/** A column of a box row; those a file list reads and the box does not keep are worked out from the row. */
	private static Object value(Cursor row, String column) {
		String path = row.getString(row.getColumnIndex("_data"));
		boolean isFile = row.getInt(row.getColumnIndex("is_file")) != 0;
		if ("uri".equals(column)) {
			return SafeFileContentProviderContract.buildLocalFilePath(path);
		} else if ("suffix".equals(column)) {
			String title = row.getString(row.getColumnIndex("title"));
			int dot = title == null || !isFile ? -1 : title.lastIndexOf('.');
			return dot < 0 ? "" : title.substring(dot + 1).toLowerCase();
		} else if ("_count".equals(column)) {
			return isFile ? -1 : SafeBoxDatabase.getInstance().listByParent(path.hashCode()).size();
		}
		int index = row.getColumnIndex(column);
		if (index < 0 || row.getType(index) == Cursor.FIELD_TYPE_NULL) {
			return null;
		}
		return row.getType(index) == Cursor.FIELD_TYPE_INTEGER ? (Object) row.getLong(index) : row.getString(index);
	}

	/** SafeFileContentProvider deletes by "_data = ?" alone: the row of that path. */
	public int delete(String selection, String[] selectionArgs) {
		return SafeBoxDatabase.getInstance().deleteByPath(selectionArgs[0]);
	}

	/** Adds a file's row; its URI, or null when the row could not be written. */
	public Uri insert(ContentValues values) {
		return SafeBoxDatabase.getInstance().insertValues(values) != 1 ? null
				: Uri.parse(SafeFileContentProviderContract.buildLocalFilePath(values.getAsString("_data")));
	}
}

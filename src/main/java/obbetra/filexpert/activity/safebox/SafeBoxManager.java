package obbetra.filexpert.activity.safebox;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import obbetra.filexpert.data.db.table.SafeBoxDataTable;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.contentprovider.safebox.SafeFileContentProviderContract;
import obbetra.filexpertcore.utils.CommonUtils;

/** The safe box while the app runs: it is locked again when the main screen closes. */
public class SafeBoxManager {
	private static SafeBoxManager instance;
	private boolean unlocked;
	private SafeBoxDataTable table;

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

	/** Keeps the pattern as the G3 box does, so both boxes open with the same drawing. */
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

	private synchronized SafeBoxDataTable table() {
		if (table == null) {
			table = new SafeBoxDataTable(CommonUtils.getContext());
		}
		return table;
	}

	/** The answer to a provider-id selection, or null for any other selection. */
	public Cursor findCursor(String selection, int contentProviderId) {
		if (!FeContentProviderContractBase.CONTENT_PROVIDER_ID.equals(selection)) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { FeContentProviderContractBase.CONTENT_PROVIDER_ID });
		cursor.addRow(new Object[] { contentProviderId });
		return cursor;
	}

	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return table().query(projection, selection, selectionArgs, sortOrder);
	}

	public int delete(String selection, String[] selectionArgs) {
		return table().delete(selection, selectionArgs);
	}

	/** Adds a file's row; its URI, or null when the row could not be written. */
	public Uri insert(ContentValues values) {
		long id = table().insert(values);
		return id < 0 ? null : Uri.parse(SafeFileContentProviderContract.buildLocalFilePath(values.getAsString("_data")));
	}
}

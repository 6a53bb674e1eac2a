/*
 * Keeps one row per navigation entry in a NavigationDataTable, seeding the table with defaults on
 * creation and afterwards only reading and updating it. Queries first try QueryContentProviderId,
 * and only when that gives no cursor are the arguments rewritten by sqlParameterProcess and run
 * against the table. Updates treat the selection as a column name to match, while insert and
 * delete do nothing, so the row set stays as seeded.
 */
package obbetra.filexpert.contentprovider.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import obbetra.filexpert.data.db.table.NavigationDataTable;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;
import obbetra.filexpertcore.contentprovider.navigation.NavigationContentContract;

public class NavigationContentProvider extends FeV7ContentProvider {
	private Context appContext;

	/**
	 * populateDefaultRows needs dataTable, so it runs after the table is built; an exception in
	 * either step makes onCreate return false.
	 */
	@Override
	public boolean onCreate() {
		boolean result = true;
		try {
			appContext = super.getContext();
			dataTable = new NavigationDataTable(appContext);
			populateDefaultRows();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Only QUERY actions are rewritten: a selection of parent becomes an OR of contentid terms,
	 * one per argument, so three arguments give contentid = ? or contentid = ? or contentid = ?; a
	 * selection of _data becomes a lookup by _id using only the first argument. Any other
	 * selection is left as the SqlParameter constructor set it.
	 */
	@Override
	public SqlParameter sqlParameterProcess(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			ContentValues contentValues, ActionType actionType) {
		SqlParameter sqlParameter = new SqlParameter(this, uri, projection,
				selection, selectionArgs, sortOrder, contentValues, actionType);
		if (actionType == ActionType.QUERY) {
			if ("parent".equals(selection)) {
				// one "contentid = ?" term per selection argument
				sqlParameter.selection = "contentid = ? ";
				// Runs length - 1 times because the first term is already in place.
				for (int i = 0; i < selectionArgs.length - 1; i++) {
					sqlParameter.selection += "or contentid = ? ";
				}
				sqlParameter.selectionArgs = selectionArgs;
				sqlParameter.sortOrder = sortOrder;
			} else if ("_data".equals(selection)) {
				sqlParameter.selection = "_id = ?";
				sqlParameter.selectionArgs = new String[] { String
						.valueOf(selectionArgs[0]) };
				sqlParameter.sortOrder = sortOrder;
			}
		}
		return sqlParameter;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = QueryContentProviderId(selection);
		if (c == null) {
			SqlParameter sqlParameter = sqlParameterProcess(uri, projection,
					selection, selectionArgs, sortOrder, null,
					ActionType.QUERY);
			c = dataTable.query(sqlParameter.projection, sqlParameter.selection, sqlParameter.selectionArgs,
					sqlParameter.sortOrder);
		}

		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		// We do no insert here
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// We do no delete here
		return 0;
	}

	/**
	 * The selection names the column to match rather than holding a SQL clause; it is quoted and
	 * bound to the first argument, so a selection of contentid updates rows whose contentid equals
	 * that argument.
	 */
	@Override
	public int update(Uri uri, ContentValues contentValues, String selection,
			String[] selectionArgs) {
		String columnKey = quoteIdentifier(selection) + " = ?";
		return dataTable.update(contentValues, columnKey, selectionArgs);
	}

	/**
	 * Wraps the name in double quotes and doubles any quote inside it, so a"b becomes "a""b"; a
	 * null name becomes the word null in quotes.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	@Override
	public int getId(Uri uri) {
		return 0;
	}

	@Override
	public ContentValues getFileValues(Uri uri, Object object, int id,
			boolean isDir) {
		return null;
	}

	@Override
	public String buildUri(String path) {
		return null;
	}

	@Override
	public String buildPath(Uri uri) {
		return null;
	}

	@Override
	public int getContentProviderId() {
		return 18;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public String getUriPrefix(Uri uri) {
		return null;
	}

	// Fills an empty table with one row per navigation entry
	public void populateDefaultRows() {
		ContentValues contentValues = new ContentValues();
		Cursor cursor = dataTable.query(null, null, null, null);
		try {
			// Seeds only an empty table, so existing rows and their updated values are kept; new
			// rows get contentid 1 up to the combined length of the state and keeper arrays.
			if (cursor != null && cursor.getCount() <= 0) {
				int count = NavigationContentContract.state.length
						+ NavigationContentContract.keeper.length;
				for (int i = 1; i <= count; i++) {
					fillRowValues(i, contentValues);
					dataTable.insert(contentValues);
					// The one ContentValues object is reused, so clearing it stops a row from
					// inheriting a contenttype set for the previous entry.
					contentValues.clear();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Entries up to 12 start with _count 0 and later ones with -1; contenttype comes from the
	 * entry number, and numbers with no case get no contenttype.
	 */
	private void fillRowValues(int i, ContentValues cv) {
		if (i <= 12) {
			cv.put("_count", 0);
		} else {
			cv.put("_count", -1);
		}
		cv.put("contentid", i);
		switch (i) {
		case 1:
			cv.put("contenttype", 1);
			break;
		case 2:
			cv.put("contenttype", 1);
			break;
		case 3:
			cv.put("contenttype", 2);
			break;
		case 4:
			cv.put("contenttype", 2);
			break;
		case 5:
			cv.put("contenttype", 3);
			break;
		case 6:
			cv.put("contenttype", 3);
			break;
		case 7:
			cv.put("contenttype", 4);
			break;
		case 8:
			cv.put("contenttype", 5);
			break;
		case 10:
			cv.put("contenttype", 8);
			break;
		case 11:
			cv.put("contenttype", 1);
			break;
		case 13:
			cv.put("contenttype", 1);
			break;
		case 14:
			cv.put("contenttype", 2);
			break;
		case 15:
			cv.put("contenttype", 3);
			break;
		case 16:
			cv.put("contenttype", 4);
			break;
		case 17:
			cv.put("contenttype", 5);
			break;
		case 18:
			cv.put("contenttype", 8);
			break;
		case 19:
			cv.put("contenttype", 9);
			break;
		case 20:
			cv.put("contenttype", 10);
			break;
		case 21:
			cv.put("contenttype", 12);
			break;
		default:
			break;
		}
	}

	@Override
	public Bundle getThumbRemoteView(String uri, Bundle extra) {
		return null;
	}

	@Override
	public Bundle getProviderCapList(String method, Bundle data) {
		return null;
	}

}

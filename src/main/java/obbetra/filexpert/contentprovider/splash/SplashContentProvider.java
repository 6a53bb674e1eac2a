/*
 * Offers plain CRUD over SplashTable with no rewriting of caller arguments. query first asks
 * QueryContentProviderId and otherwise passes projection, selection, arguments and sort order
 * straight to the table; delete and update forward selection and arguments the same way.
 * sqlParameterProcess returns its parameters as constructed, and getAllProjection selects every
 * column. insert writes non-null values and returns the request uri.
 */
package obbetra.filexpert.contentprovider.splash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import obbetra.filexpert.data.database.table.SplashTable;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;

public class SplashContentProvider extends FeV7ContentProvider {

	/**
	 * Set in onCreate and used there only to build the table.
	 */
	private Context context;
	@Override
	public boolean onCreate() {
		context = super.getContext();
		dataTable = new SplashTable(context, true);
		return true;
	}

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	Cursor cursor = QueryContentProviderId(selection);
    	if (cursor == null) {
    		// Unlike SettingContentProvider, an SQLiteException here is not caught or retried, and
    		// the raw caller selection is used.
    		cursor = dataTable.query(projection, selection, selectionArgs, sortOrder);
		}
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	// Null values are skipped; the caller gets its own uri back in both cases, never a row
    	// uri.
    	if (values != null) {
        	dataTable.insert(values);			
		}
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dataTable.delete(selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	
        // Selection and arguments reach the table exactly as the caller sent them.
        return dataTable.update(values, selection, selectionArgs);
    }
    
    @Override
    public String getUriPrefix(Uri uri) {   	
   	 return "content://obbetra.filexpertcore.contentprovider.splash";
    }

	@Override
	public int getId(Uri uri) {
		return 0;
	}

	@Override
	public ContentValues getFileValues(Uri uri, Object obj, int childrenCount,
			boolean isAddOncreate) {
		return null;
	}

	@Override
	public String buildUri(String id) {
		return null;
	}

	@Override
	public String buildPath(Uri uri) {
		return null;
	}

	@Override
	public int getContentProviderId() {
		return 19;
	}

	@Override
	public Bundle getThumbRemoteView(String path, Bundle arg) {
		return null;
	}

	@Override
	public Bundle getProviderCapList(String query, Bundle arg) {
		return null;
	}

	@Override
	public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ContentValues contentValues, ActionType actionType) {
		// No fields are altered, so the caller's selection, arguments and sort order pass through
		// untouched.
		SqlParameter param = new SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, contentValues, actionType);
		return param;
	}
	
	@Override
	public String[] getAllProjection(Uri uri) {
		// A single "*" entry selects every column of the splash table.
		return new String[]{"*"};
	}

}

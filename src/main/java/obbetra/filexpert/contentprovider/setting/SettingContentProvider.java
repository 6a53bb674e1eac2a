/*
 * Serves a key-value settings store backed by SettingTable. query, delete and update pass the
 * caller's arguments through sqlParameterProcess, which replaces any selection with "keyName = ?"
 * so the key travels in selectionArgs. query first asks QueryContentProviderId and reads the table
 * only when that yields null; if the table read throws SQLiteException, a new SettingTable is
 * built from the saved context and the read is tried once more. insert writes non-null values and
 * returns the request uri.
 */
package obbetra.filexpert.contentprovider.setting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;

import obbetra.filexpert.data.database.table.SettingTable;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;

public class SettingContentProvider extends FeV7ContentProvider{
	/**
	 * Kept from onCreate so query can rebuild the table helper after an SQLiteException.
	 */
	private Context context;
    @Override
    public boolean onCreate() {
    	context = super.getContext();
    	this.dataTable = new SettingTable(context, true);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	// A non-null cursor from this lookup is returned as is and the settings table is not read.
    	Cursor cursor = QueryContentProviderId(selection);
    	if (cursor == null) {
    		// With QUERY, the caller's selection only decides between reading all rows and reading
    		// one key.
    		SqlParameter param = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder, null, FeContentProviderContractBase.ActionType.QUERY);    		
    		try {
        		cursor = dataTable.query(param.projection, param.selection, param.selectionArgs, param.sortOrder);			
			} catch (SQLiteException e) {
				// Recreate the table helper and retry once
				dataTable= new SettingTable(context, true);
				// This second attempt is not guarded, so a repeated SQLiteException reaches the
				// caller.
				cursor = dataTable.query(param.projection, param.selection, param.selectionArgs, param.sortOrder);				
			}
		}
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	// A null values argument is skipped; either way the request uri is returned, not a row
    	// uri.
    	if (values != null) {
        	dataTable.insert(values);			
		}
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	// The filter becomes "keyName = ?", so selectionArgs must hold the key; selectionArgs
    	// {"theme"} removes the row keyed theme.
    	SqlParameter param = sqlParameterProcess(uri, null, selection, selectionArgs, null, null, ActionType.DELETE);    	
        return dataTable.delete(param.selection, param.selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	// The DELETE action yields the same "keyName = ?" filter as the UPDATE branch, so values
    	// go to the row whose key is in selectionArgs.
    	SqlParameter param = sqlParameterProcess(uri, null, selection, selectionArgs, null, null, ActionType.DELETE);
        return dataTable.update(values, param.selection, param.selectionArgs);
    }
    
    @Override
    public String getUriPrefix(Uri uri) {   	
   	 return "content://obbetra.filexpertcore.contentprovider.setting";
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
	public SqlParameter sqlParameterProcess(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			ContentValues contentValues, ActionType actionType) {
		SqlParameter param = new SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, contentValues, actionType);
		// Projection and sort order are cleared for queries, so every column comes back in table
		// order.
		if (actionType == FeContentProviderContractBase.ActionType.QUERY) {
			if (selection == null) {
				// No selection means the whole settings table is returned.
				param.selection = null;
				param.selectionArgs = null;
				param.sortOrder = null;
				param.projection = null;
			} else {
				// Any non-null selection text is replaced; a selection of "x" with args {"lang"}
				// still reads only the row keyed lang.
				param.selection = "keyName = ?";
				param.selectionArgs = selectionArgs;
				param.sortOrder = null;
				param.projection = null;
			}
		} else if (actionType == ActionType.DELETE) {
			param.selection = "keyName = ?";
			param.selectionArgs = selectionArgs;
		} else if (actionType == ActionType.UPDATE) {			
			param.selection = "keyName = ?";
			param.selectionArgs = selectionArgs;		
		}
		return param;
	}
}

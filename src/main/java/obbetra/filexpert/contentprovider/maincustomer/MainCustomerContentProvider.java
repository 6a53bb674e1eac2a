/*
 * Exposes a customer data table as a content provider. onCreate opens the table. A query first
 * tries the id lookup keyed on the selection and otherwise reads the table sorted by _id. Deletes
 * and inserts go straight to the table.
 */
package obbetra.filexpert.contentprovider.maincustomer;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import obbetra.filexpert.contentprovider.local.LocalContentProvider;
import obbetra.filexpert.data.db.table.MainCustomerDataTable;

public class MainCustomerContentProvider extends LocalContentProvider{
	@Override
	public boolean onCreate() {
		// onCreate reports false if building the table throws, so a failed table setup is reported
		// as a failed provider start.
		boolean rtn = false;
		try {
			this.dataTable = new MainCustomerDataTable(super.getContext());
			rtn = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			rtn = false;
		}
		return rtn;
	}
	
	@Override
	public int getContentProviderId() {
		return 23;
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		Cursor c = QueryContentProviderId(selection);
		if (c == null){
			// The caller's sortOrder is ignored here; table rows always come back in ascending _id
			// order.
			c = dataTable.query(projection, selection, selectionArgs, "_id ASC");
		}
		return c;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return dataTable.delete(selection, selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{
		dataTable.insert(initialValues);
		// The row is written, but no row uri is returned to the caller.
		return null;
	}
}

/*
 * Gives data-access subclasses a FeSQLiteOpenHelper, built from the given context, as a public
 * field.
 */
package obbetra.filexpert.dataprovider.base;

import android.content.Context;

import obbetra.filexpert.FeSQLiteOpenHelper;

public class DAOBase {
	public FeSQLiteOpenHelper myHelper = null;

	public DAOBase(Context ctx) {
		myHelper = new FeSQLiteOpenHelper(ctx);
	}
}

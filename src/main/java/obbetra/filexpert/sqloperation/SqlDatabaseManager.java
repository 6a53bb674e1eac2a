/*
 * Holds one lazily created SqlDatabase for the path in the "sqlpath" preference and builds a new
 * one only after close2 clears it; it also creates empty database files.
 */
package obbetra.filexpert.sqloperation;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import obbetra.filexpert.util2.PreferenceUtils;

public class SqlDatabaseManager {
	private static SqlDatabase instance;
	static class CorruptionHandler implements DatabaseErrorHandler {
		@Override
		public void onCorruption(SQLiteDatabase db) {
			// corruption is deliberately ignored
		}
	}

	public static SqlDatabase getInstance() {
		if (instance == null) {
			instance = new SqlDatabase(PreferenceUtils.getString2("sqlpath", ""), new CorruptionHandler());
		}

		return instance;
	}

	/**
	 * Returns 1 once the file has been opened or created and then closed, and 3 if any exception
	 * occurred.
	 */
	public static int createDatabaseFile(String databasePath, String databaseName) {
		int result = 0;
		try {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databasePath + File.separator + databaseName, null);
			db.close();
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
			result = 3;
		}
		return result;
	}

	public static void close2() {
		if (instance != null) {
			instance.close();
			// Clearing the field makes the next getInstance read the path preference again.
			instance = null;
		}
	}

}

package obbetra.filexpert.sqloperation;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The database file the SQLite editor works on, opened read-write. opened tells whether it could
 * be opened.
 */
public class SqlDatabase {
	public boolean opened;
	private SQLiteDatabase database;

	public SqlDatabase(String path, DatabaseErrorHandler errorHandler) {
		try {
			database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE, errorHandler);
			opened = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Runs a statement that returns no rows; gives the number of rows it changed. */
	public int executeUpdate(String sql) {
		return database.compileStatement(sql).executeUpdateDelete();
	}

	/** Runs a statement with its values bound to the ?s in order. */
	public int update(String sql, Object[] args) {
		SQLiteStatement statement = database.compileStatement(sql);
		for (int i = 0; i < args.length; i++) {
			DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
		}
		return statement.executeUpdateDelete();
	}

	public Cursor query(String sql, String[] args) {
		return database.rawQuery(sql, args);
	}

	/** The names of the tables, in name order. */
	public List getTableNames() {
		List names = new ArrayList();
		Cursor cursor = query("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		return names;
	}

	public void close() {
		if (database != null) {
			database.close();
		}
		opened = false;
	}
}

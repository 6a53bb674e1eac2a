package obbetra.filexpertcore.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One SQLite table behind a content provider, in a database file of its own. Subclasses name the
 * table and the columns it starts with; a value under a key it has no column for yet gets a
 * column of its own.
 */
public abstract class DataTableBase {
	/** The columns of a listed file, shared by the file-like providers. */
	public static final String[] FILE_COLUMNS = { "_data TEXT", "_size INTEGER", "date_modified INTEGER",
			"mime_type TEXT", "title TEXT", "is_file INTEGER", "parent INTEGER", "suffix TEXT",
			"_count INTEGER", "children_size INTEGER", "permission TEXT", "uri TEXT" };

	private final String tableName;
	private final Set<String> columnNames = new HashSet<String>();
	private final SQLiteOpenHelper helper;

	/** A table whose rows another provider keeps (see ContentUriTable). */
	protected DataTableBase(String tableName) {
		this.tableName = tableName;
		this.helper = null;
	}

	protected DataTableBase(Context context, String tableName, String[] columns) {
		this.tableName = tableName;
		columnNames.add("_id");
		final StringBuilder ddl = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : columns) {
			ddl.append(", ").append(column);
			columnNames.add(column.split(" ")[0]);
		}
		ddl.append(")");
		helper = new SQLiteOpenHelper(context, tableName + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(ddl.toString());
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}

			@Override
			public void onOpen(SQLiteDatabase db) {
				// columns added by earlier runs
				Cursor info = db.rawQuery("PRAGMA table_info(" + DataTableBase.this.tableName + ")", null);
				while (info.moveToNext()) {
					columnNames.add(info.getString(1));
				}
				info.close();
			}
		};
	}

	public String getTableName() {
		return tableName;
	}

	public SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return getDatabase().query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getDatabase().rawQuery(sql, selectionArgs);
	}

	public long insert(ContentValues values) {
		return getDatabase().insert(tableName, null, known(values));
	}

	public long add(ContentValues values) {
		return insert(values);
	}

	public long replace(ContentValues values) {
		return getDatabase().replace(tableName, null, known(values));
	}

	public int insertAll(List<ContentValues> valuesList) {
		SQLiteDatabase db = getDatabase();
		int count = 0;
		db.beginTransaction();
		try {
			for (ContentValues values : valuesList) {
				if (values != null && db.insert(tableName, null, known(values)) != -1) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	public int addAll(List<ContentValues> valuesList) {
		return insertAll(valuesList);
	}

	public int delete(String selection, String[] selectionArgs) {
		return getDatabase().delete(tableName, selection, selectionArgs);
	}

	public int update(ContentValues values, String selection, String[] selectionArgs) {
		return getDatabase().update(tableName, known(values), selection, selectionArgs);
	}

	public int clear() {
		return delete(null, null);
	}

	/** The values with SQLite types; columns the table lacks are added first. */
	private ContentValues known(ContentValues values) {
		ContentValues kept = new ContentValues();
		for (String key : new ArrayList<String>(values.keySet())) {
			Object value = values.get(key);
			if (!columnNames.contains(key)) {
				String type = value instanceof Number || value instanceof Boolean ? "INTEGER"
						: value instanceof byte[] ? "BLOB" : "TEXT";
				getDatabase().execSQL("ALTER TABLE " + tableName + " ADD COLUMN \"" + key.replace("\"", "\"\"")
						+ "\" " + type);
				columnNames.add(key);
			}
			if (value == null) {
				kept.putNull(key);
			} else if (value instanceof Boolean) {
				kept.put(key, (Boolean) value ? 1 : 0);
			} else if (value instanceof Long || value instanceof Integer || value instanceof Short) {
				kept.put(key, ((Number) value).longValue());
			} else if (value instanceof Number) {
				kept.put(key, ((Number) value).doubleValue());
			} else if (value instanceof byte[]) {
				kept.put(key, (byte[]) value);
			} else {
				kept.put(key, value.toString());
			}
		}
		return kept;
	}
}

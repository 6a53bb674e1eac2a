package obbetra.filexpert.data.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The labels files can carry: a type (its name) and a colour. */
public class LabelDataTable extends DataTableBase {
	private final Context context;
	private SQLiteDatabase attachedTo;

	public LabelDataTable(Context context) {
		super(context, "label", new String[] { "labelType TEXT", "labelColor INTEGER", "date_modified INTEGER",
				"_count INTEGER" });
		this.context = context;
	}

	/** The label list counts each label's rows of label_file, which LabelFileDataTable keeps in its own file. */
	@Override
	public synchronized SQLiteDatabase getDatabase() {
		SQLiteDatabase db = super.getDatabase();
		if (db != attachedTo) {
			SQLiteDatabase files = new LabelFileDataTable(context).getDatabase();
			db.execSQL("ATTACH DATABASE ? AS files", new Object[] { files.getPath() });
			files.close();
			attachedTo = db;
		}
		return db;
	}

	/** One of the labels the app starts with. */
	public void addDefaultLabel(ContentValues values) {
		insert(values);
	}

	/** A label the user made; true when it was stored. */
	public boolean addLabel(String labelType, ContentValues values) {
		return insert(values) != -1;
	}
}

package com.valvolio.tag;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import obbetra.filexpert.dataprovider.base.DAOBase;

/**
 * The tags in table tag (_id, name, create_time, color_id).
 */
public class DAOTag extends DAOBase {
	private static final String TABLE = "tag";

	public DAOTag(Context context) {
		super(context);
	}

	public ArrayList<VOTag> getAllTags() {
		ArrayList<VOTag> out = new ArrayList<VOTag>();
		Cursor cursor = myHelper.getReadableDatabase().query(TABLE,
				new String[] { "_id", "name", "create_time", "color_id" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			out.add(new VOTag(cursor.getInt(0), cursor.getString(1), new Date(cursor.getLong(2)), cursor.getInt(3)));
		}
		cursor.close();
		return out;
	}

	public void addTagToDB(String name, int colorId) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("create_time", System.currentTimeMillis());
		values.put("color_id", colorId);
		myHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	public void updateTagByName(String oldName, String newName, int colorId) {
		ContentValues values = new ContentValues();
		values.put("name", newName);
		values.put("color_id", colorId);
		myHelper.getWritableDatabase().update(TABLE, values, "name=?", new String[] { oldName });
	}

	public void deleteTagById(int id) {
		myHelper.getWritableDatabase().delete(TABLE, "_id=?", new String[] { String.valueOf(id) });
	}

	public boolean isExist(String name) {
		SQLiteDatabase db = myHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "_id" }, "name=?", new String[] { name }, null, null, null);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}
}

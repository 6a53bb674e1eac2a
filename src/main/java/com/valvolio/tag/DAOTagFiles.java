package com.valvolio.tag;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import obbetra.filexpert.dataprovider.base.DAOBase;

/**
 * The files filed under tags, in table tag_file (_id, name, type, add_time, tag_id, path).
 */
public class DAOTagFiles extends DAOBase {
	private static final String TABLE = "tag_file";

	public DAOTagFiles(Context context) {
		super(context);
	}

	public ArrayList<VOTagFiles> getTagFilesByTagId(int tagId) {
		ArrayList<VOTagFiles> out = new ArrayList<VOTagFiles>();
		Cursor cursor = myHelper.getReadableDatabase().query(TABLE, new String[] { "name", "path" }, "tag_id=?",
				new String[] { String.valueOf(tagId) }, null, null, "_id");
		while (cursor.moveToNext()) {
			out.add(new VOTagFiles(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		return out;
	}

	public void addFileToTag(String name, String path, int type, int tagId) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("path", path);
		values.put("type", type);
		values.put("add_time", System.currentTimeMillis());
		values.put("tag_id", tagId);
		myHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	/** Whether the file at path is filed under any tag. */
	public boolean isExist(String path) {
		return exists("path=?", new String[] { path });
	}

	public boolean isExist(String name, String path, int type, int tagId) {
		return exists("name=? and path=? and type=? and tag_id=?",
				new String[] { name, path, String.valueOf(type), String.valueOf(tagId) });
	}

	private boolean exists(String where, String[] args) {
		Cursor cursor = myHelper.getReadableDatabase().query(TABLE, new String[] { "_id" }, where, args, null, null,
				null);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	public void deleteTagFilesByTagFilesPath(String path) {
		myHelper.getWritableDatabase().delete(TABLE, "path=?", new String[] { path });
	}

	public void deleteTagFilesByTagId(int tagId) {
		myHelper.getWritableDatabase().delete(TABLE, "tag_id=?", new String[] { String.valueOf(tagId) });
	}
}

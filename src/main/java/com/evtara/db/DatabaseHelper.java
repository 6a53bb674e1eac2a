/*
 * Opens the local SQLite database and creates its two tables on first use: one row per download
 * task in downloaded_table, and one row per task and thread, with byte range and progress, in
 * downloading_table. Both DAO classes open their connections through this helper.
 */
package com.evtara.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "filedownloader";
	private static final int DATABASE_VERSION = 1;
	private static SQLiteDatabase.CursorFactory cursorFactory = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, cursorFactory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run against a file that already has the table without failing,
		// and taskID is UNIQUE, so a second row for the same task is rejected.
		String createDownloadTable = "CREATE TABLE IF NOT EXISTS downloaded_table (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , taskID VARCHAR UNIQUE, url VARCHAR, filePath VARCHAR, fileName VARCHAR, fileSize VARCHAR, downLoadSize VARCHAR, createTime TEXT,status INTEGER )";
		db.execSQL(createDownloadTable);
		String createMultiThreadDownloadTable = "CREATE TABLE IF NOT EXISTS downloading_table (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, taskId VARCHAR, threadId INTEGER, startPos INTEGER, endPos INTEGER, completeSize INTEGER, downloadUrl VARCHAR, finish INTEGER )";
		db.execSQL(createMultiThreadDownloadTable);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

/*
 * Reads and writes download task rows in downloaded_table, turning each row into a DownloadItem
 * and back. All instances share one static database handle, opened by the first constructor and
 * reopened by a later one after closeDatabase. save writes by task id: it looks for an existing
 * row and updates it, or else inserts one. The list methods read every row and filter by status in
 * Java, so their cost grows with the whole table.
 */
package com.evtara.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtara.db.DatabaseHelper;
import com.evtara.db.model.DownloadItem;

import java.util.ArrayList;

public class DownloadedTableDao {
	/**
	 * Static, so every instance uses the same connection; closing it through closeDatabase affects
	 * all of them until the next constructor reopens it.
	 */
	private static SQLiteDatabase database;
	private int retryCount = 0;
	public DownloadedTableDao(Context context) {
		if (database == null || !database.isOpen())
			database = new DatabaseHelper(context).getWritableDatabase();
	}
	
	public static void closeDatabase(){
		if(database != null) database.close();
	}
	
	/**
	 * Returns the first row whose taskID matches, or null when none does; taskID is UNIQUE, so at
	 * most one row can match.
	 */
	public DownloadItem findByTaskId(String taskId){
		DownloadItem downloadItem = null;
		String findByTaskIdSql = "SELECT * from downloaded_table WHERE taskID = ? ";
		Cursor cursor = database.rawQuery(findByTaskIdSql, new String[]{taskId});
		if(cursor.moveToNext()){
			downloadItem = new DownloadItem();
			// Sizes sit in VARCHAR columns, which SQLite stores as text, and getLong converts that
			// text back to a number.
			downloadItem.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downLoadSize")));
			downloadItem.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
			downloadItem.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
			downloadItem.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			downloadItem.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
			downloadItem.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
			downloadItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			downloadItem.setTaskId(cursor.getString(cursor.getColumnIndex("taskID")));
		}
		cursor.close();
		return downloadItem;
	}
	
	/**
	 * Maps every row, with no filter or ordering, into an untyped list of DownloadItem; an empty
	 * table gives an empty list.
	 */
	public ArrayList getAllTasks(){
		ArrayList downloadItems = new ArrayList();
		String listUnfinishedSql = "SELECT * from downloaded_table";
		Cursor cursor = database.rawQuery(listUnfinishedSql, null);
		while(cursor.moveToNext()){
			DownloadItem downloadItem = new DownloadItem();
			downloadItem.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downLoadSize")));
			downloadItem.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
			downloadItem.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
			downloadItem.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			downloadItem.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
			downloadItem.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
			downloadItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			downloadItem.setTaskId(cursor.getString(cursor.getColumnIndex("taskID")));
			downloadItems.add(downloadItem);
		}
		cursor.close();
		return downloadItems;
	}
	
	/**
	 * Chooses update or insert by first querying for the task id, so a call with an existing id
	 * overwrites every column with the item's values. On an exception it calls itself again, using
	 * retryCount to count attempts: the counter reaches 1, 2, 3 and 4 with a retry each time, and
	 * at 5 it stops, so there are at most five attempts in all.
	 */
	public void save(DownloadItem downloadItem){
		Cursor cursor = null;
		ContentValues cv = new ContentValues();
		cv.put("taskID", downloadItem.getTaskId());
		cv.put("downLoadSize", downloadItem.getDownloadSize());
		cv.put("fileName", downloadItem.getFileName());
		cv.put("filePath", downloadItem.getFilePath());
		cv.put("status", downloadItem.getStatus());
		cv.put("fileSize", downloadItem.getFileSize());
		cv.put("createTime", downloadItem.getCreateTime());
		cv.put("url", downloadItem.getUrl());
		try{
			String findByTaskIdSql = "SELECT * from downloaded_table WHERE taskID = ? ";
			cursor = database.rawQuery(findByTaskIdSql, new String[]{downloadItem.getTaskId()});
			if(cursor.moveToNext()){
				database.update("downloaded_table", cv, " taskID = ? ", new String[]{downloadItem.getTaskId()});
			}else{
				database.insert("downloaded_table", null, cv);
			}
			cursor.close();
		}catch(Exception e){
			retryCount++;
			if(retryCount < 5){
				save(downloadItem);
			}else{
				retryCount = 0;
			}
			if(cursor != null) cursor.close();
		}
		// Reached on the success and failure paths alike, and again as each recursive call
		// returns, so the counter does not carry over into the next save.
		retryCount = 0;
	}
	
	/**
	 * Returns every row whose status is anything other than 5; status is read first so skipped
	 * rows are not mapped further.
	 */
	public ArrayList listUnfinished(){
		ArrayList downloadItems = new ArrayList();
		String listUnfinishedSql = "SELECT * from downloaded_table";
		Cursor cursor = database.rawQuery(listUnfinishedSql, null);
		while(cursor.moveToNext()){
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			if(status != 5){
				DownloadItem downloadItem = new DownloadItem();
				downloadItem.setStatus(status);
				downloadItem.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downLoadSize")));
				downloadItem.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
				downloadItem.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
				downloadItem.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
				downloadItem.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
				downloadItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				downloadItem.setTaskId(cursor.getString(cursor.getColumnIndex("taskID")));
				downloadItems.add(downloadItem);
			}
		}
		cursor.close();
		return downloadItems;
	}
	
	/**
	 * Removes the row with this task id; if no row matches, nothing is deleted and no error is
	 * raised.
	 */
	public void deleteByTaskId(String taskId){
		String deleteByTaskIdSql = " taskID = ? ";
		database.delete("downloaded_table", deleteByTaskIdSql, new String[]{taskId});
	}
	
	/**
	 * Same full scan as listUnfinished, but keeps only rows whose status is exactly 7.
	 */
	public ArrayList listErrored(){
		ArrayList downloadItems = new ArrayList();
		String listUnfinishedSql = "SELECT * from downloaded_table";
		Cursor cursor = database.rawQuery(listUnfinishedSql, null);
		while(cursor.moveToNext()){
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			if(status == 7){
				DownloadItem downloadItem = new DownloadItem();
				downloadItem.setStatus(status);
				downloadItem.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downLoadSize")));
				downloadItem.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
				downloadItem.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
				downloadItem.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
				downloadItem.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
				downloadItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				downloadItem.setTaskId(cursor.getString(cursor.getColumnIndex("taskID")));
				downloadItems.add(downloadItem);
			}
		}
		cursor.close();
		return downloadItems;
	}
}

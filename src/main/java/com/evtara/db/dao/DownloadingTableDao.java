/*
 * Keeps one row per download thread in downloading_table, keyed by task id and thread id, holding
 * that thread's byte range, completed size and finish flag. Its static connection is shared across
 * instances in the same way as in DownloadedTableDao. save writes the whole row by
 * update-or-insert, while updateProgress changes only the two progress columns of a row that must
 * already exist.
 */
package com.evtara.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtara.db.DatabaseHelper;
import com.evtara.db.model.DownloadInfo;

public class DownloadingTableDao {
	private static SQLiteDatabase database;
	private int retryCount = 0;
	public DownloadingTableDao(Context context) {
		if(database == null || !database.isOpen())
			database = new DatabaseHelper(context).getWritableDatabase();
	}
	
	public static void closeDatabase() {
		if (database != null)
			database.close();
	}
	
	/**
	 * threadId is bound as a string, and the match still works because SQLite applies the INTEGER
	 * column's numeric affinity to the bound value before comparing.
	 */
	public DownloadInfo findByTaskIdAndThread(String taskId, int threadId){
		DownloadInfo downloadInfo = null;
		String findByTaskIdAndThreadIdSql = "SELECT * from downloading_table WHERE taskId = ? AND threadId = ? ";
		Cursor cursor = database.rawQuery(findByTaskIdAndThreadIdSql, new String[]{taskId, String.valueOf(threadId)});
		if(cursor.moveToNext()){
			downloadInfo = new DownloadInfo();
			downloadInfo.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
			downloadInfo.setThreadId(cursor.getInt(cursor.getColumnIndex("threadId")));
			downloadInfo.setStartPos(cursor.getInt(cursor.getColumnIndex("startPos")));
			downloadInfo.setEndPos(cursor.getInt(cursor.getColumnIndex("endPos")));
			downloadInfo.setCompleteSize(cursor.getInt(cursor.getColumnIndex("completeSize")));
			downloadInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
			downloadInfo.setFinish(cursor.getInt(cursor.getColumnIndex("finish")));
		}
		cursor.close();
		return downloadInfo;
	}
	
	public void save(DownloadInfo downloadInfo){
		Cursor cursor = null;
		ContentValues cv = new ContentValues();
		cv.put("taskId", downloadInfo.getTaskId());
		cv.put("threadId", downloadInfo.getThreadId());
		cv.put("startPos", downloadInfo.getStartPos());
		cv.put("endPos", downloadInfo.getEndPos());
		cv.put("completeSize", downloadInfo.getCompleteSize());
		cv.put("downloadUrl", downloadInfo.getDownloadUrl());
		cv.put("finish", downloadInfo.getFinish());
		// Same update-or-insert and retry scheme as DownloadedTableDao.save, with at most five
		// attempts, keyed on the pair of task id and thread id.
		try{
			String findByTaskIdAndThreadIdSql = "SELECT * from downloading_table WHERE taskId = ? AND threadId = ? ";
			cursor = database.rawQuery(findByTaskIdAndThreadIdSql, new String[]{downloadInfo.getTaskId(), String.valueOf(downloadInfo.getThreadId())});
			if(cursor.moveToNext()){
				database.update("downloading_table", cv, "taskId = ? AND threadId = ? ", new String[]{downloadInfo.getTaskId(), String.valueOf(downloadInfo.getThreadId())});
			}else{
				database.insert("downloading_table", null, cv);
			}
			cursor.close();
		}catch(Exception e){
			retryCount++;
			if(retryCount < 5){
				save(downloadInfo);
			}else{
				retryCount = 0;
			}
			if(cursor != null) cursor.close();
		}
		retryCount = 0;
	}
	
	public void deleteByTaskId(String taskId){
		// Unlike the other methods, this one checks that the connection is open and only prints a
		// failure, so a call after closeDatabase deletes nothing.
		try{
			if(database != null && database.isOpen()){
				String deleteByTaskIdSql = " taskId = ? ";
				database.delete("downloading_table", deleteByTaskIdSql, new String[] { taskId });
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes only completeSize and finish. If no row matches the pair, update changes nothing and
	 * no row is created, so save has to run first for that thread. Failures are retried the same
	 * way as in save.
	 */
	public void updateProgress(DownloadInfo downloadInfo){
		ContentValues cv = new ContentValues();
		cv.put("completeSize", downloadInfo.getCompleteSize());
		cv.put("finish", downloadInfo.getFinish());
		try{
			database.update("downloading_table", cv, "taskId = ? AND threadId = ? ", new String[]{downloadInfo.getTaskId(), String.valueOf(downloadInfo.getThreadId())});
		}catch(Exception e){
			retryCount++;
			if(retryCount < 5){
				updateProgress(downloadInfo);
			}else{
				retryCount = 0;
			}
		}
		retryCount = 0;
	}
}

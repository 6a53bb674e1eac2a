/*
 * Persists download tasks in SQLite: one main-table row per file built from a DownloadMain, plus
 * thread-table rows built from DownloadThread byte ranges tagged with an idFlag. The constructor
 * opens a writable database, and each method that touches it reopens it through the same open
 * helper when it is closed, so calls after stopDb still work. Reads rebuild DownloadMain objects
 * into maps keyed by id, or a DownloadThread list for one idFlag. Main-table updates fall back to
 * an insert when no row matched, while thread-table updates only change rows that already exist.
 */
package com.valvolio.downloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.FeSQLiteOpenHelper;

public class DownloadDatabaseHelper {

	/**
	 * Kept so that db can be reopened after stopDb or after the connection was closed.
	 */
	FeSQLiteOpenHelper myHelper = null;
	/**
	 * Single connection shared by every method of this object.
	 */
	SQLiteDatabase db = null;

	/**
	 * Opens the database eagerly; it stays open until stopDb is called.
	 */
	public DownloadDatabaseHelper(Context context) {
		myHelper = new FeSQLiteOpenHelper(context);
		db = myHelper.getWritableDatabase();
	}

	// 插入任务主表记录及其线程信息。
	public void insertFileAndThreadList(DownloadMain mode,
			List<DownloadThread> threadList) {
		// A null task writes nothing, not even the thread rows.
		if (mode == null)
			return;

		if (db == null || !db.isOpen()) {
			db = myHelper.getWritableDatabase();
		}
		ContentValues values = new ContentValues();

		values.put(Bean.REASOURCEURL, mode.getReasourceUrl());
		values.put(Bean.SAVEASPATH, mode.getSaveAsPath());
		values.put(Bean.FILENAME, mode.getFileName());
		values.put(Bean.TOTALSIZE, mode.getTotalSize());
		values.put(Bean.FINISHSIZE, mode.getFinishSize());
		values.put(Bean.DOWNLOADEDTIME, mode.getDownloadedTime());
		values.put(Bean.CURSTATE, mode.getCurState());
		values.put(Bean.FILE_MD5, mode.getFile_Md5());
		values.put(Bean.ID, mode.getId());
		values.put(Bean.ISFINISHED, mode.getIsFinished());

		// 有线程信息时，写入线程数。
		if (threadList != null && threadList.size() > 0) {
			values.put(Bean.THREADNUM, mode.getThreadNum());
		}
		// The main row goes in before the thread rows; the insert's result is not checked, and
		// SQLiteDatabase.insert reports an error by returning -1 rather than throwing, so the
		// thread loop runs either way.
		db.insert(Bean.TABLE_DOWNLOAD_MAIN_NAME, null, values);

		// Each range becomes its own row with its start, end, finished bytes and idFlag; the
		// DownloadThread id is not written here.
		if (threadList != null && threadList.size() > 0) {
			for (int i = 0; i < threadList.size(); i++) {
				ContentValues threadValues = new ContentValues();
				threadValues.put(Bean.START_TAG, threadList.get(i)
						.getStart_tag());
				threadValues.put(Bean.END_TAG, threadList.get(i).getEnd_tag());
				threadValues.put(Bean.FINISHED_BYTES, threadList.get(i)
						.getFinished_Bytes());
				threadValues.put(Bean.ID_FLAG, threadList.get(i).getIdFlag());
				db.insert(Bean.TABLE_DOWNLOAD_THREAD_NAME, null, threadValues);
			}
		}
	}

	// 查询对应线程信息。
	public List<DownloadThread> getThreadListByIdFlag(String idFlag) {
		// A null idFlag returns null, while an idFlag with no rows returns an empty list, so
		// callers must handle both.
		if (idFlag == null)
			return null;
		List<DownloadThread> threadList = new ArrayList<DownloadThread>();
		if (db == null || !db.isOpen()) {
			db = myHelper.getReadableDatabase();
		}
		Cursor cursor = db.query(Bean.TABLE_DOWNLOAD_THREAD_NAME, null,
				Bean.ID_FLAG + " = ?", new String[] { idFlag }, null, null,
				null);
		// Walks every matching row in cursor order; an idFlag with three stored ranges yields a
		// list of three DownloadThread objects.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DownloadThread mode = new DownloadThread();

				// The id read here is what updateThread later uses, together with idFlag, to
				// address the same row.
				mode.setId(cursor.getInt(cursor.getColumnIndex(Bean.ID)));
				mode.setIdFlag(cursor.getString(cursor
						.getColumnIndex(Bean.ID_FLAG)));
				mode.setStart_tag(cursor.getLong(cursor
						.getColumnIndex(Bean.START_TAG)));
				mode.setEnd_tag(cursor.getLong(cursor
						.getColumnIndex(Bean.END_TAG)));
				mode.setFinished_Bytes(cursor.getLong(cursor
						.getColumnIndex(Bean.FINISHED_BYTES)));

				threadList.add(mode);
				cursor.moveToNext();
			}
		}

		cursor.close();
		return threadList;
	}

	// 获取所有没下载完成的文件。
	public Map<String, DownloadMain> getAllDownloadingMap() {
		// Only rows whose isFinished equals STATE_DOWNLOADING (0) are returned; rows with any
		// other isFinished value are left out.
		Map<String, DownloadMain> mainMap = new HashMap<String, DownloadMain>();

		if (db == null || !db.isOpen()) {
			db = myHelper.getReadableDatabase();
		}
		Cursor cursor = db.query(Bean.TABLE_DOWNLOAD_MAIN_NAME, null,
				Bean.ISFINISHED + "=?", new String[] { Bean.STATE_DOWNLOADING
						+ "" }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DownloadMain mode = new DownloadMain();

				mode.setId(cursor.getString(cursor.getColumnIndex(Bean.ID)));
				mode.setReasourceUrl(cursor.getString(cursor
						.getColumnIndex(Bean.REASOURCEURL)));
				mode.setSaveAsPath(cursor.getString(cursor
						.getColumnIndex(Bean.SAVEASPATH)));
				mode.setFileName(cursor.getString(cursor
						.getColumnIndex(Bean.FILENAME)));
				mode.setTotalSize(cursor.getLong(cursor
						.getColumnIndex(Bean.TOTALSIZE)));
				mode.setFinishSize(cursor.getLong(cursor
						.getColumnIndex(Bean.FINISHSIZE)));
				mode.setDownloadedTime(cursor.getLong(cursor
						.getColumnIndex(Bean.DOWNLOADEDTIME)));
				mode.setCurState(cursor.getInt(cursor
						.getColumnIndex(Bean.CURSTATE)));
				mode.setFile_Md5(cursor.getString(cursor
						.getColumnIndex(Bean.FILE_MD5)));
				mode.setThreadNum(cursor.getInt(cursor
						.getColumnIndex(Bean.THREADNUM)));
				// Set from the query's filter value instead of being read back, since the where
				// clause already fixed it.
				mode.setIsFinished(Bean.STATE_DOWNLOADING);

				// Keyed by id, so if two rows share an id only the last one read stays in the map.
				mainMap.put(mode.getId(), mode);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return mainMap;
	}

	// 获取所有下载成功的文件。
	public Map<String, DownloadMain> getAllDownFinishedMap() {
		Map<String, DownloadMain> mainMap = new HashMap<String, DownloadMain>();

		if (db == null || !db.isOpen()) {
			db = myHelper.getReadableDatabase();
		}
		// Same row mapping as getAllDownloadingMap, but filtered on isFinished equal to
		// STATE_FINISHED_DOWNLOAD (2).
		Cursor cursor = db.query(Bean.TABLE_DOWNLOAD_MAIN_NAME, null,
				Bean.ISFINISHED + "=?",
				new String[] { Bean.STATE_FINISHED_DOWNLOAD + "" }, null, null,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DownloadMain mode = new DownloadMain();

				mode.setId(cursor.getString(cursor.getColumnIndex(Bean.ID)));
				mode.setReasourceUrl(cursor.getString(cursor
						.getColumnIndex(Bean.REASOURCEURL)));
				mode.setSaveAsPath(cursor.getString(cursor
						.getColumnIndex(Bean.SAVEASPATH)));
				mode.setFileName(cursor.getString(cursor
						.getColumnIndex(Bean.FILENAME)));
				mode.setTotalSize(cursor.getLong(cursor
						.getColumnIndex(Bean.TOTALSIZE)));
				mode.setFinishSize(cursor.getLong(cursor
						.getColumnIndex(Bean.FINISHSIZE)));
				mode.setDownloadedTime(cursor.getLong(cursor
						.getColumnIndex(Bean.DOWNLOADEDTIME)));
				mode.setCurState(cursor.getInt(cursor
						.getColumnIndex(Bean.CURSTATE)));
				mode.setFile_Md5(cursor.getString(cursor
						.getColumnIndex(Bean.FILE_MD5)));
				mode.setThreadNum(cursor.getInt(cursor
						.getColumnIndex(Bean.THREADNUM)));
				mode.setIsFinished(Bean.STATE_FINISHED_DOWNLOAD);

				mainMap.put(mode.getId(), mode);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return mainMap;
	}

	// 更新任务主表
	public void updateDownloadMain(Map<String, DownloadMain> mainList) {
		// A null or empty map returns before the database is opened.
		if (mainList == null || mainList.isEmpty()) {// 为空时不插入，不更新。
			return;
		}
		if (db == null || !db.isOpen()) {
			db = myHelper.getWritableDatabase();
		}
		Collection<DownloadMain> mainCol = mainList.values();
		for (DownloadMain downloadMain : mainCol) {
			ContentValues values = new ContentValues();
			values.put(Bean.REASOURCEURL, downloadMain.getReasourceUrl());
			values.put(Bean.SAVEASPATH, downloadMain.getSaveAsPath());
			values.put(Bean.FILENAME, downloadMain.getFileName());
			values.put(Bean.TOTALSIZE, downloadMain.getTotalSize());
			values.put(Bean.FINISHSIZE, downloadMain.getFinishSize());
			values.put(Bean.DOWNLOADEDTIME, downloadMain.getDownloadedTime());
			values.put(Bean.CURSTATE, downloadMain.getCurState());
			// Unlike insertFileAndThreadList, THREADNUM is always written here.
			values.put(Bean.THREADNUM, downloadMain.getThreadNum());
			values.put(Bean.FILE_MD5, downloadMain.getFile_Md5());
			values.put(Bean.ID, downloadMain.getId());
			values.put(Bean.ISFINISHED, downloadMain.getIsFinished());

			// update returns the number of changed rows; zero means no row had this id, so the
			// same values are inserted instead. For a map holding ids "a" and "b" where only "a"
			// is stored, "a" is updated and "b" is inserted.
			int flag = db.update(Bean.TABLE_DOWNLOAD_MAIN_NAME, values,
					Bean.ID + " = ?",
					new String[] { String.valueOf(downloadMain.getId()) });
			// 没有更新到记录时插入新记录。
			if (flag <= 0) {
				db.insert(Bean.TABLE_DOWNLOAD_MAIN_NAME, null, values);
			}
		}
	}

	// 更新任务线程表
	public void updateThread(Map<String, List<DownloadThread>> threadMap) {
		if (threadMap == null || threadMap.isEmpty())
			return;
		if (db == null || !db.isOpen()) {
			db = myHelper.getWritableDatabase();
		}
		Collection<List<DownloadThread>> threadCol = threadMap.values();
		for (List<DownloadThread> list : threadCol) {
			for (DownloadThread downloadThread : list) {
				ContentValues threadValues = new ContentValues();
				threadValues.put(Bean.FINISHED_BYTES,
						downloadThread.getFinished_Bytes());
				threadValues.put(Bean.START_TAG, downloadThread.getStart_tag());
				threadValues.put(Bean.END_TAG, downloadThread.getEnd_tag());

				// Rows are matched on both idFlag and id; appending "" turns a null idFlag into
				// the string "null", which then matches no ordinary row.
				String updateWhere = Bean.ID_FLAG + "=? and " + Bean.ID + "=? ";
				db.update(Bean.TABLE_DOWNLOAD_THREAD_NAME, threadValues,
						updateWhere, new String[] {
								downloadThread.getIdFlag() + "",
								downloadThread.getId() + "" });
			}
		}
	}

	// 根据ID删除所有相关线程。
	public void deleteThreadListById(List<String> idFlagList) {
		// Removes all thread rows for each given idFlag; main-table rows are left in place and are
		// removed through deleteMainById.
		if (idFlagList == null || idFlagList.isEmpty())
			return;
		if (db == null || !db.isOpen()) {
			db = myHelper.getWritableDatabase();
		}
		for (String string : idFlagList) {
			String where = Bean.ID_FLAG + "=?";
			db.delete(Bean.TABLE_DOWNLOAD_THREAD_NAME, where,
					new String[] { String.valueOf(string) });
		}
	}

	// 删除某一个主表任务
	public void deleteMainById(String fileId) {
		// A null or empty id does nothing, per TextUtils.isEmpty.
		if (!TextUtils.isEmpty(fileId)) {
			if (db == null || !db.isOpen()) {
				db = myHelper.getWritableDatabase();
			}
			String where = Bean.ID + " = ?";
			db.delete(Bean.TABLE_DOWNLOAD_MAIN_NAME, where,
					new String[] { fileId });
		}
	}

	// 删除主任务列表
	public void deleteAllMainFile(List<String> fileIdList) {
		// Delegates each id to deleteMainById, so empty ids in the list are skipped and a null
		// list is ignored.
		if (fileIdList != null) {
			for (String fileId : fileIdList) {
				deleteMainById(fileId);
			}
		}
	}

	// 删除所有任务。
	public void deleteAllTable() {
		// Empties both tables by deleting every row; the tables themselves remain.
		if (db == null || !db.isOpen()) {
			db = myHelper.getWritableDatabase();
		}
		db.delete(Bean.TABLE_DOWNLOAD_MAIN_NAME, null, null);
		db.delete(Bean.TABLE_DOWNLOAD_THREAD_NAME, null, null);
	}

	// 结束时释放数据库资源。
	public void stopDb() {
		// Only closes the connection; a later call on this object reopens it through myHelper.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}

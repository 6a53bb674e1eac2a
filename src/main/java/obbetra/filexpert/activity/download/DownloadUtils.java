package obbetra.filexpert.activity.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.utils.MimeUtils;

/** The app's downloads as a whole: whether some run, and pausing or ending them. */
public class DownloadUtils {
	/** The broadcast the download service follows: pause or release all its tasks. */
	public static final String ACTION_DOWNLOADS = "obbetra.filexpert.action.DOWNLOADS";
	private static volatile int activeDownloads;

	public static boolean hasActiveDownloads(Context context) {
		return activeDownloads > 0;
	}

	public static void setActiveDownloads(int count) {
		activeDownloads = count;
	}

	public static void pauseDownloads(Context context) {
		context.sendBroadcast(new Intent(ACTION_DOWNLOADS).putExtra("command", "pause"));
	}

	public static void releaseDownloads(Context context) {
		context.sendBroadcast(new Intent(ACTION_DOWNLOADS).putExtra("command", "release"));
	}

	/** Hands a download to the download service, which runs it. */
	public static void startDownload(Context context, DownloadMain task) {
		Intent intent = new Intent().setClassName(context, "obbetra.filexpert.activity.download.FeDownloaderService");
		intent.putExtra("data", task);
		context.startService(intent);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The download tasks' rows (TaskDownloadCP): "parent" on these picks the unfinished or finished ones. */
	static final Uri TASKS_URI = Uri.parse("content://obbetra.filexpertcore.contentprovider.downloadtask");
	static final Uri UNFINISHED_URI = Uri.withAppendedPath(TASKS_URI, "unfinished");
	/** The parts of the tasks, one row a part (ThreadDownloadCP). */
	static final Uri PARTS_URI = Uri.parse("content://obbetra.filexpertcore.contentprovider.downloadthread");

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The folder downloads are saved in, or null without storage. */
	public static String getDownloadDir() {
		return FeUtil.getDownloadDirName();
	}

	/** The folder under root that holds the files being downloaded, or null when it cannot be made. */
	public static String getTempDir(String root) {
		File dir = new File(root, "download");
		return dir.isDirectory() || dir.mkdirs() ? dir.getPath() : null;
	}

	/** False, with the dialog that says so, when the folder has less free space than size. */
	public static boolean hasEnoughSpace(final Context context, String path, long size) {
		if (MimeUtils.getFreeSize(path) >= size) {
			return true;
		}
		final Intent intent = new Intent(context, DownloadSpaceDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(intent);
			}
		});
		return false;
	}

	/**
	 * The name the file is saved under: the given one, else the link's last segment; a name that a
	 * file in the folder has already gets a number, as "a(1).apk".
	 */
	public static String resolveFileName(String fileName, String url, String dir) {
		if (TextUtils.isEmpty(fileName)) {
			String path = Uri.parse(url).getPath();
			fileName = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
			try {
				fileName = URLDecoder.decode(fileName, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fileName.length() == 0) {
				fileName = "download";
			}
		}
		int dot = fileName.lastIndexOf('.');
		String base = dot > 0 ? fileName.substring(0, dot) : fileName;
		String suffix = dot > 0 ? fileName.substring(dot) : "";
		String name = fileName;
		for (int i = 1; new File(dir, name).exists(); i++) {
			name = base + "(" + i + ")" + suffix;
		}
		return name;
	}

	/** True when an unfinished task downloads url already. */
	public static boolean isDuplicate(Context context, String url, FeContentProviderClient client) {
		Cursor cursor = client.query(TASKS_URI, null, "url = ? AND isFinished = ?", new String[] { url, "1" }, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Gives the task its id, saves it with empty parts and makes it one of the service's tasks:
	 * status 1 when fewer than maxTasks run, else it waits in the queue (status 0).
	 */
	public static void enqueueTask(Context context, DownloadMain task, boolean wifiConnected) {
		task.setTaskId(UUID.randomUUID().toString());
		List<DownloadPart> parts = new ArrayList<DownloadPart>();
		for (int i = 0; i < task.getThreadCount(); i++) {
			DownloadPart part = new DownloadPart();
			part.setThreadId(i);
			part.setTaskId(task.getTaskId());
			parts.add(part);
		}
		int running = 0;
		for (DownloadTask runningTask : FeDownloaderService.getRunningTasks().values()) {
			running += runningTask.isRunning() ? 1 : 0;
		}
		task.setStatus(running < FeDownloaderService.maxTasks ? 1 : 0);
		task.setLastUpdateTime(System.currentTimeMillis());
		FeDownloaderService.saveTask(context, task);
		saveParts(FeDownloaderService.getContentClient(), parts);
		DownloadListener listener = new DownloadListener(new DownloadScheduler(context), context, task.getTaskId());
		FeDownloaderService.getRunningTasks().put(task.getTaskId(), new DownloadTask(task.getTaskId(), task, parts, listener));
		if (task.getStatus() != 1) {
			FeDownloaderService.getQueuedKeys().add(task.getTaskId());
		}
	}

	public static void runTask(Context context, String taskId) {
		DownloadTask task = FeDownloaderService.getRunningTasks().get(taskId);
		if (task != null) {
			task.start();
		}
	}

	private static ContentValues taskValues(DownloadMain task, int finished) {
		ContentValues values = new ContentValues();
		values.put("taskId", task.getTaskId());
		values.put("url", task.getUrl());
		values.put("title", task.getFileName());
		values.put("_data", new File(task.getSavePath(), task.getFileName()).getPath());
		values.put("_size", task.getFileSize());
		values.put("date_modified", task.getLastUpdateTime());
		values.put("isFinished", finished);
		values.put("savePath", task.getSavePath());
		values.put("cachePath", task.getCachePath());
		values.put("threadCount", task.getThreadCount());
		values.put("downloadedBytes", task.getDownloadedBytes());
		values.put("status", task.getStatus());
		values.put("paused", task.isPaused() ? 1 : 0);
		return values;
	}

	/** Saves the task's row, unfinished. */
	public static void saveTask(FeContentProviderClient client, DownloadMain task) {
		putTask(client, taskValues(task, 1));
	}

	/** Moves the task's row to the finished list. */
	public static void finishTask(FeContentProviderClient client, DownloadMain task) {
		putTask(client, taskValues(task, 2));
		clearParts(client, task.getTaskId());
	}

	private static void putTask(FeContentProviderClient client, ContentValues values) {
		String[] id = { values.getAsString("taskId") };
		if (client.update(TASKS_URI, values, "taskId = ?", id) < 1) {
			client.insert(TASKS_URI, values);
		}
	}

	private static DownloadMain readTask(Cursor cursor) {
		DownloadMain task = new DownloadMain(cursor.getString(cursor.getColumnIndex("title")),
				cursor.getString(cursor.getColumnIndex("url")));
		task.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
		task.setSavePath(cursor.getString(cursor.getColumnIndex("savePath")));
		task.setCachePath(cursor.getString(cursor.getColumnIndex("cachePath")));
		task.setFileSize(cursor.getLong(cursor.getColumnIndex("_size")));
		task.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("date_modified")));
		task.setThreadCount(cursor.getInt(cursor.getColumnIndex("threadCount")));
		task.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("downloadedBytes")));
		task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		task.setPaused(cursor.getInt(cursor.getColumnIndex("paused")) != 0);
		return task;
	}

	private static List<DownloadMain> loadTasks(FeContentProviderClient client, Uri uri, String selection) {
		List<DownloadMain> tasks = new ArrayList<DownloadMain>();
		Cursor cursor = client.query(uri, null, selection, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				tasks.add(readTask(cursor));
			}
			cursor.close();
		}
		return tasks;
	}

	/** Every saved task, finished or not, by its id. */
	public static Map<String, DownloadMain> loadSavedTasks(FeContentProviderClient client) {
		Map<String, DownloadMain> tasks = new LinkedHashMap<String, DownloadMain>();
		for (DownloadMain task : loadTasks(client, TASKS_URI, null)) {
			tasks.put(task.getTaskId(), task);
		}
		return tasks;
	}

	public static List<DownloadMain> loadUnfinishedTasks(FeContentProviderClient client) {
		return loadTasks(client, UNFINISHED_URI, "parent");
	}

	public static List<DownloadPart> loadParts(FeContentProviderClient client, String taskId) {
		List<DownloadPart> parts = new ArrayList<DownloadPart>();
		Cursor cursor = client.query(PARTS_URI, null, null, new String[] { taskId }, "threadId");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				DownloadPart part = new DownloadPart();
				part.setTaskId(taskId);
				part.setThreadId(cursor.getInt(cursor.getColumnIndex("threadId")));
				part.setStartPos(cursor.getLong(cursor.getColumnIndex("startPos")));
				part.setEndPos(cursor.getLong(cursor.getColumnIndex("endPos")));
				part.setCompleteSize(cursor.getLong(cursor.getColumnIndex("completeSize")));
				parts.add(part);
			}
			cursor.close();
		}
		return parts;
	}

	public static void saveParts(FeContentProviderClient client, List<DownloadPart> parts) {
		for (DownloadPart part : parts) {
			ContentValues values = new ContentValues();
			values.put("taskId", part.getTaskId());
			values.put("threadId", part.getThreadId());
			values.put("startPos", part.getStartPos());
			values.put("endPos", part.getEndPos());
			values.put("completeSize", part.getCompleteSize());
			String[] key = { part.getTaskId(), String.valueOf(part.getThreadId()) };
			if (client.update(PARTS_URI, values, "taskId = ? AND threadId = ?", key) < 1) {
				client.insert(PARTS_URI, values);
			}
		}
	}

	public static void clearParts(FeContentProviderClient client, String taskId) {
		client.delete(PARTS_URI, "taskId = ?", new String[] { taskId });
	}
}

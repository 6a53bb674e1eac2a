/*
 * A started service that keeps every download's state in static fields, so any class can queue,
 * pause or resume a task. tasks holds unfinished DownloadMain records by id, completedTasks holds
 * finished ones, taskParts holds each task's part rows, and activeWorkers holds a
 * DownloadProgressTask for each queued or running task. enqueueRequest picks the temp folder and a
 * unique name, registers the task through setDataToMap and hands the worker to setTaskMrg, which
 * starts it only while under the concurrency limit. onCreate must have run first, because it sets
 * instance and loads store and the maps. onDestroy writes the maps back and deletes the ids
 * gathered in waitingIds and removedIds.
 */
package com.valvolio.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.valvolio.java.BackgroudTask.BackgroudTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.settings.AppSettings2;
import obbetra.filexpert.util.AppUtils;

public class DownloaderService extends Service {
	/**
	 * Set in onCreate and used as the Context for toasts, new Downloader sessions and starting
	 * tasks.
	 */
	private static DownloaderService instance;

	public static DownloadDatabaseHelper store = null;

	private static AppSettings2 settings;

	/**
	 * Also holds workers that were registered but not started because the limit was reached.
	 */
	private static Map<String, Downloader.DownloadProgressTask> activeWorkers;
	private static Map<String, DownloadMain> tasks;
	private static Map<String, DownloadMain> completedTasks;
	/**
	 * Ids whose main rows saveAll deletes; removedIds lists ids whose part rows it deletes.
	 */
	private static List<String> waitingIds = new ArrayList<String>();
	private static List<String> removedIds = new ArrayList<String>();
	private static Map<String, List<DownloadThread>> taskParts;
	/**
	 * restoreTasks reloads from the database only while this is false; onCreate resets it.
	 */
	private static boolean initialized;

    /**
     * Returns the given directory, or the default storage directory when it is empty;
     * null if the directory cannot be used.
     */
    public static String getSavePath(String path) {
        if (TextUtils.isEmpty(path)) {
             if (AppUtils.isPrimaryStorageAvailable()) {
                 path = AppUtils.getPrimaryStoragePath();
             } else if (AppUtils.isSecondaryStorageAvailable()) {
                 path = AppUtils.getSecondaryStoragePath();
             } else {
                 return null;
             }
        }
        
		// mkdir creates only the last folder level. If it fails, the path is still returned when
		// it exists by the time of the second check.
		boolean result = true;
		File dir = com.valvolio.files.FileUtils.getFile(path);
		if (!dir.exists()) {
			result = dir.mkdir();
		}
		if (!result) {
			if (!com.valvolio.files.FileUtils.getFile(path).exists()) {
				return null;
			}
		}
		return path;
	}

    public static String resolveFileName(String filename, String theUrl, String path) {
		String name = filename;
		if (TextUtils.isEmpty(name)) {
            // Extract the name from the URL, fall back to a timestamp
			name = System.currentTimeMillis() + "";
			try {
				if (theUrl.contains("?")) {
					if (theUrl.lastIndexOf("/") > theUrl.indexOf("?")) {
						String tempUrl = theUrl.substring(0, theUrl.indexOf("?") + 1); 
						name = theUrl.substring(tempUrl.lastIndexOf("/") + 1, theUrl.indexOf("?"));
					} else {
						name = theUrl.substring(theUrl.lastIndexOf("/") + 1, theUrl.indexOf("?"));
					}
				} else {
					name = theUrl.substring(theUrl.lastIndexOf("/") + 1, theUrl.length());
				}
			} catch (Exception ignore) {}
        }
		if (!TextUtils.isEmpty(name) && name.contains("%20")) {
			name = name.replace("%20", " ");
		}
		if (!TextUtils.isEmpty(name)) {
			// Keeps only the last path element, so "../x/y.bin" becomes "y.bin".
			name = new File(name).getName();
		}
		if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
			name = System.currentTimeMillis() + "";
		}

		// The name is made unique only against the temp folder passed in, and then taken back from
		// the adjusted path.
		String dstFileName = path + "/" + name;
		dstFileName = AppUtils.getUniqueFilePath(dstFileName);
		
        try {
            name = dstFileName.substring(dstFileName.lastIndexOf("/") + 1);
		} catch (Exception ignore) {}
		return name;
	}

	/**
	 * A new task gets a random UUID, zeroed counters and one zeroed row per part, is inserted into
	 * the database, and is cached in tasks and taskParts. It gets state 3 instead of 0 when
	 * activeWorkers is already at the limit. A resume only updates the state of the existing entry
	 * and returns taskId even if no such task exists.
	 */
	public static String setDataToMap(String taskId, String uri, String name,
			long length, boolean resume, int parts, String path) {
		String id = "";
		if (!resume) {
			DownloadMain task = new DownloadMain();
			task.setFileName(name);
			task.setReasourceUrl(uri);
			task.setFinishSize(0L);
			task.setTotalSize(length);
			task.setSaveAsPath(path);
			task.setThreadNum(parts);
			task.setDownloadedTime(System.currentTimeMillis());
			task.setIsFinished(Bean.STATE_DOWNLOADING);
			task.setCurState(0);
			if (activeWorkers.size() >= settings.getMaxConcurrentDownloads()) {
				task.setCurState(3);
			}
			id = UUID.randomUUID().toString();
			task.setId(id);
            
			List<DownloadThread> list = new ArrayList<DownloadThread>();
			for (int i = 0; i < parts; i++) {
				DownloadThread part = new DownloadThread();
				part.setStart_tag(0L);
				part.setEnd_tag(0L);
				part.setFinished_Bytes(0L);
				part.setIdFlag(id);
				list.add(part);
			}
            store.insertFileAndThreadList(task, list);
			tasks.put(id, task);
			taskParts.put(id, list);
		} else {
			id = taskId;
			DownloadMain task = tasks.get(taskId);
			if (task != null) {
				if (activeWorkers.size() >= settings.getMaxConcurrentDownloads()) {
					task.setCurState(3);
				} else {
					task.setCurState(0);
				}
			}
		}

		return id;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public static Map<String, DownloadMain> getUnFinishedMap() {
		return tasks;
	}

	/**
	 * The old maps are cleared and then replaced by new maps from the store. Any caller still
	 * holding the old map objects sees them empty. Part lists are cached only for tasks whose list
	 * is non-empty.
	 */
	public static void restoreTasks(Context context) {
		if (!initialized) {
			if (store == null)
				store = new DownloadDatabaseHelper(context);
			if (tasks != null)
				tasks.clear();
			if (completedTasks != null)
				completedTasks.clear();
			if (taskParts == null) {
				taskParts = new HashMap<String, List<DownloadThread>>();
			} else {
				taskParts.clear();
			}
			tasks = store.getAllDownloadingMap();
			completedTasks = store.getAllDownFinishedMap();
			if (tasks.size() > 0) {
				for (String taskId : tasks.keySet()) {
					List<DownloadThread> parts = store.getThreadListByIdFlag(taskId);
					if (parts != null && parts.size() > 0) {
						taskParts.put(taskId, parts);
					}
				}
			}
		}
	}

	/**
	 * The parameter shadows the static store. Updates are written first, then the queued ids are
	 * deleted, and finally the helper is closed.
	 */
	public static void saveAll(Context context, DownloadDatabaseHelper store) {
		if (store == null)
			store = new DownloadDatabaseHelper(context);
		store.updateDownloadMain(tasks);
        store.updateDownloadMain(completedTasks);
		store.updateThread(taskParts);
		store.deleteAllMainFile(waitingIds);//加入waiting队列
		store.deleteThreadListById(removedIds);
		store.stopDb();
	}

	/**
	 * Opens and closes its own database helper, independent of the static store.
	 */
	public static void removeThread(Context context, List<String> ids) {
		DownloadDatabaseHelper store = new DownloadDatabaseHelper(context);
		store.deleteThreadListById(ids);
		store.stopDb();
	}

	public static void updataMain(Context context, Map<String, DownloadMain> tasks) {
		if (tasks == null || tasks.size() < 1)
			return;
		DownloadDatabaseHelper store = new DownloadDatabaseHelper(context);
		store.updateDownloadMain(tasks);
		store.stopDb();
	}

	/**
	 * The empty file name makes resolveFileName derive the name from the URL.
	 */
	public static void goDownload(String url, int threadNums) {
		DownloadRequest request = new DownloadRequest("", url);
		request.setThreadCount(threadNums);
		enqueueRequest(request);
	}

	public static void goDownload(String taskId, String url, String fileName, long length,
			boolean resume, int threadNums, String saveDir) {
		enqueueRequest(new DownloadRequest(fileName, url, threadNums, length, saveDir, resume,
				false, false, taskId));
	}

	public static void enqueueRequest(DownloadRequest request) {
		try {
			// Example: "a+b.zip" becomes "a%20b.zip", which resolveFileName later turns into "a
			// b.zip".
			if (request.getUrl().contains("+")) {
				String url = request.getUrl().replace("+", "%20");
				request.setUrl(url);
			}
		} catch (Exception ignore) {}

		String path = getTempSavePath();
		// Without usable storage only a toast is shown and no task is registered.
		if (path == null) {
			AppUtils.showToast(instance, R.string.not_sdcard);
			return;
		}
		String filename = resolveFileName(request.getFileName(), request.getUrl(), path);
		if (activeWorkers == null)
			activeWorkers = new HashMap<String, Downloader.DownloadProgressTask>();
		if (settings == null) {
			settings = FeApp.getSettings();
			if (settings == null) {
				settings = new AppSettings2(instance);
			}
		}
		// A single-thread request forces 1 part; otherwise a count below 1 takes the default from
		// settings.
		int parts = request.getThreadCount();
		if (request.isSingleThread()) {
			parts = 1;
		} else if (parts < 1) {
			parts = settings.getDefaultThreadCount();
		}
		String taskId = setDataToMap(request.getTaskId(), request.getUrl(), filename,
				request.getLength(), request.isResume(), parts, path);
		Downloader session = new Downloader(instance);
		session.setThreadCount(parts);
		String srcFileName = path + "/" + filename;

        // Data is written under the temp folder and the worker is given a final path in the save
        // folder. An empty save folder makes getSavePath return the storage root; only a null
        // result falls back to the temp folder.
        String dstFileName = request.getSaveDir();
        dstFileName = getSavePath(dstFileName);
        if (dstFileName == null) {
            dstFileName = path;
        }
		Downloader.DownloadProgressTask worker = session.new DownloadProgressTask(instance, taskId,
				request.getUrl(), request.getLength(), filename, request
						.isResume(), srcFileName, dstFileName + "/" + filename);

		setTaskMrg(taskId, worker);
		AppUtils.showToastText(instance,
				instance.getString(R.string.download_statu_start));
	}

	/**
	 * The limit here counts every registered worker, started or not. A worker over the limit is
	 * still stored, but it is not started. A null worker is ignored.
	 */
	public static void setTaskMrg(String id, Downloader.DownloadProgressTask worker) {
		if (worker == null)
			return;
		BackgroudTask runner = worker.getBackgroudTask();
		if (activeWorkers.size() < settings.getMaxConcurrentDownloads()) {
			runner.start(instance);
		}
		activeWorkers.put(id, worker);
	}

	/**
	 * An unknown id starts a fresh download with the default part count. A known id resumes under
	 * the same id with its stored name, size and part count.
	 */
	public static void restartBackgroudTask(String taskId, String url) {
		if (activeWorkers == null || tasks == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			AppUtils.showGlobalToast(R.string.download_url_unavailable_tip);
			return;
		}
		DownloadMain task = tasks.get(taskId);
		if (task == null) {
			DownloadRequest request = new DownloadRequest("", url);
			request.setThreadCount(settings.getDefaultThreadCount());
			enqueueRequest(request);
		} else {
			long length = task.getTotalSize();
			int parts = task.getThreadNum();
			String name = task.getFileName();
			DownloadRequest request = new DownloadRequest(name, url);
			request.setTaskId(taskId);
			request.setLength(length);
			request.setResume(true);
			request.setThreadCount(parts);
			enqueueRequest(request);
		}
	}

	/**
	 * A started worker is cancelled and stays in the map. An unstarted one is set to state 1,
	 * cancelled and removed. With no worker and useNetwork false, the download is queued again: a
	 * known task is dropped and re-added as a new task without its old id. With useNetwork true
	 * and no worker, nothing happens.
	 */
	public static void stopBackgroudTask(boolean useNetwork, String taskId, String url) {
		if (activeWorkers == null || tasks == null || taskId == null) {
			return;
		}
		if (activeWorkers.get(taskId) != null) {
			if (activeWorkers.get(taskId).getBackgroudTask().isStarted()) {
				activeWorkers.get(taskId).getBackgroudTask().CancelByUser();
			} else {
				DownloadMain task = tasks.get(taskId);
				if (task != null) {
					task.setCurState(1);
	            }

				activeWorkers.get(taskId).getBackgroudTask().CancelByUser();
				activeWorkers.remove(taskId);
			}
		} else {
			if (!useNetwork) {
				DownloadMain task = tasks.get(taskId);
				if (task == null) {
					DownloadRequest request = new DownloadRequest("", url);
					request.setThreadCount(settings.getDefaultThreadCount());
					enqueueRequest(request);
				} else {
					long length = task.getTotalSize();
					int parts = task.getThreadNum();
					String name = task.getFileName();
					tasks.remove(taskId);
					removedIds.add(taskId);
					DownloadRequest request = new DownloadRequest(name, url);
					request.setLength(length);
					request.setThreadCount(parts);
					enqueueRequest(request);
				}
			}
		}
	}

	/**
	 * Returns true only when a known task without a worker is re-queued. A waiting worker is
	 * started in place, and an unknown id is replaced by a fresh download. At or over the limit
	 * nothing is done and false is returned.
	 */
	public static boolean witingGoStartDownload(String id, String url) {
		if (activeWorkers == null || tasks == null) {
			return false;
		}
		if (url == null || "".equals(url)) {
			AppUtils.showGlobalToast(R.string.download_url_unavailable_tip);
			return false; 
		}
		boolean requested = false;
		// Only running workers count against the limit here, unlike setTaskMrg.
		int running = 0;
		if (activeWorkers.size() > 0) {
			for (Downloader.DownloadProgressTask w : activeWorkers.values()) {
				if (w.getBackgroudTask().isStarted())
					running++;
			}
		}
		if (running < settings.getMaxConcurrentDownloads()) {
			Downloader.DownloadProgressTask w = activeWorkers.get(id);
			DownloadMain task = tasks.get(id);
			if (task != null) {
				if (w != null) {
					if (!w.getBackgroudTask().isStarted()) {
						task.setCurState(0);
						w.getBackgroudTask().start(instance);
					}
				} else {
					// The old entry leaves tasks and its id goes to the thread rows to delete.
					tasks.remove(id);
					removedIds.add(id);
					// The empty save folder and empty task id make this a new task whose final
					// folder is the storage root.
					DownloadRequest request = new DownloadRequest(task.getFileName(), task.getReasourceUrl(), task.getThreadNum(), task.getTotalSize(), "", false, false, false, "");
					enqueueRequest(request);
					requested = true;
				}
			} else {
				if (w != null) {
					if (w.getBackgroudTask().isStarted())
						w.getBackgroudTask().CancelByUser();
					activeWorkers.remove(id);
				}
				DownloadRequest request = new DownloadRequest("", url);
				request.setThreadCount(settings.getDefaultThreadCount());
				enqueueRequest(request);
			}
		}
		return requested;
	}

	public static Map<String, DownloadMain> getFinishedMap() {
		return completedTasks;
	}

	/**
	 * The parameter shadows the static waitingIds; the deletion runs immediately on its own
	 * helper.
	 */
	public static void removeMain(Context context, List<String> waitingIds) {
		DownloadDatabaseHelper store = new DownloadDatabaseHelper(context);
		store.deleteAllMainFile(waitingIds);
		store.stopDb();
	}
	
	public static void removeDownloadProgressTask(String taskId) {
		if (activeWorkers != null)
			activeWorkers.remove(taskId);
	}

	public static Map<String, List<DownloadThread>> getThreadMap() {
		return taskParts;
	}

	/**
	 * Returns the live list; ids added to it are deleted from the database by saveAll.
	 */
	public static List<String> getDeletMainList() {
		if (waitingIds == null)
			waitingIds = new ArrayList<String>();
		return waitingIds;
	}
	
	public static List<String> getDeletThreadIdList() {
		if (removedIds == null)
			removedIds = new ArrayList<String>();
		return removedIds;
	}
	
	public static DownloaderService getInstance() {
		return instance;
	}
	
	/**
	 * Prefers primary storage. The download folder is created when missing or when a file has that
	 * name, with its parents. If that fails, the storage root is used when it exists, else null.
	 */
	public static String getTempSavePath() {
        String path = null;
        String fallback = null;

        // Secondary storage is used only when primary storage is unavailable. The fallback is the
        // root of whichever storage was chosen.
        if (AppUtils.isPrimaryStorageAvailable()) {
            path = AppUtils.getPrimaryDownloadPath();
            fallback = AppUtils.getPrimaryStoragePath();
        } else if (AppUtils.isSecondaryStorageAvailable()) {
            path = AppUtils.getSecondaryDownloadPath();
            fallback = AppUtils.getSecondaryStoragePath();
        } else {
            return null;
        }

        File downloadDir = com.valvolio.files.FileUtils.getFile(path);
        boolean success = true;
        
        if (!downloadDir.exists() || downloadDir.isFile()) {
            success = downloadDir.mkdirs();
        }

        if (!success) {
             if (com.valvolio.files.FileUtils.getFile(fallback).exists()) {
                 path = fallback;
             } else {
                 return null;
             }
        }
        return path;
	}
	
	// Once the main screen is gone, stops the service when every task has status 4 or 7
	public static void stopDownService() {
		// Example: unfinished states 4, 7 and 4 give 3 of 3 and stop the service, while any other
		// state keeps it running. With no unfinished tasks this method does not stop the service.
		synchronized (DownloaderService.class) {
			boolean mainScreenGone = false;
			if (FileLister.getInstance() == null
					|| FileLister.getInstance().isFinishing()) {
				mainScreenGone = true;
			}
			if (mainScreenGone) {
				if (getUnFinishedMap() != null && getUnFinishedMap().size() > 0) {
					Collection<DownloadMain> task = getUnFinishedMap().values();
					int taskCount = 0;
					for(DownloadMain item : task) {
						if (item.getCurState() == 4
								|| item.getCurState() == 7) {
							taskCount ++;
						}
					}
					if (taskCount == task.size()) {
						instance.stopSelf();
					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialized = false;
		instance = this;
		activeWorkers = new HashMap<String, Downloader.DownloadProgressTask>();
		restoreTasks(instance);
		settings = FeApp.getSettings();
		if (settings == null) {
			settings = new AppSettings2(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Nothing is saved if restoreTasks never created the store.
        if (store != null) {
		    saveAll(instance, store);
            store.stopDb();
        }
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A DownloadRequest arrives as the Serializable "data" extra. An empty URL is ignored, and
		// any exception such as a wrong extra type is swallowed.
		try {
			if (intent != null
					&& intent.getSerializableExtra("data") != null) {
				DownloadRequest request = (DownloadRequest) intent
						.getSerializableExtra("data");
				if (!TextUtils.isEmpty(request.getUrl())) {
					enqueueRequest(request);
				}
			}
		} catch (Exception ignore) {}
	}
}

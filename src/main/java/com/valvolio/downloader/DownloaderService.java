package com.valvolio.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.valvolio.java.task.ActionRunner;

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
import obbetra.filexpert.util.NotificationUtils;

/**
 * All download state lives in static fields, so any screen can call the static methods. instance
 * is set in onCreate and serves as the Context for toasts and runners, so most methods need the
 * service to have been created first.
 */
public class DownloaderService extends Service {
	private static DownloaderService instance;

	public static DownloadStore store = null;

	private static AppSettings2 settings;

	/**
	 * Keyed by task id. activeWorkers holds queued workers as well as running ones.
	 */
	private static Map<String, DownloadWorker> activeWorkers;
	private static Map<String, DownloadTask> tasks;
	private static Map<String, DownloadTask> completedTasks;
	private static List<String> waitingIds = new ArrayList<String>();
	private static List<String> removedIds = new ArrayList<String>();
	private static Map<String, List<DownloadPart>> taskParts;
	private static boolean initialized;

    /**
     * Returns the given directory, or the default storage directory when it is empty;
     * null if the directory cannot be used.
     */
    public static String prepareDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
             if (AppUtils.isPrimaryStorageAvailable()) {
                 path = AppUtils.getPrimaryStoragePath();
             } else if (AppUtils.isSecondaryStorageAvailable()) {
                 path = AppUtils.getSecondaryStoragePath();
             } else {
                 return null;
             }
        }
        
		boolean result = true;
		File dir = com.valvolio.files.FileUtils.getFile(path);
		// mkdir creates only the last level. A failed mkdir still passes if the directory exists
		// by then.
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
			// getName keeps only the last segment, so "a/../b" becomes "b" and adds no directories
			// under path.
			name = new File(name).getName();
		}
		if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
			name = System.currentTimeMillis() + "";
		}

		String dstFileName = path + "/" + name;
		dstFileName = AppUtils.getUniqueFilePath(dstFileName);
		
        try {
            // Re-read from the path getUniqueFilePath returns, so the name matches the file
            // actually used.
            name = dstFileName.substring(dstFileName.lastIndexOf("/") + 1);
		} catch (Exception ignore) {}
		return name;
	}

	/**
	 * Without resume: creates a task with a new UUID, parts zeroed, saved to the store and both
	 * maps. Status is 3 when registered workers already reach the limit, else 0. With resume: only
	 * the status of an existing task is set; an unknown taskId is returned with nothing created.
	 * Needs settings and activeWorkers to be set.
	 */
	public static String createTask(String taskId, String uri, String name,
			long length, boolean resume, int parts, String path) {
		String id = "";
		if (!resume) {
			DownloadTask task = new DownloadTask();
			task.setName(name);
			task.setUrl(uri);
			task.setDownloadedSize(0L);
			task.setTotalSize(length);
			task.setPath(path);
			task.setPartCount(parts);
			task.setCreateTime(System.currentTimeMillis());
			task.setRetryCount(0);
			task.setStatus(0);
			if (activeWorkers.size() >= settings.getMaxConcurrentDownloads()) {
				task.setStatus(3);
			}
			id = UUID.randomUUID().toString();
			task.setId(id);
            
			List<DownloadPart> list = new ArrayList<DownloadPart>();
			for (int i = 0; i < parts; i++) {
				DownloadPart part = new DownloadPart();
				part.setStartPosition(0L);
				part.setEndPosition(0L);
				part.setCompletedSize(0L);
				part.setTaskId(id);
				list.add(part);
			}
            store.addTask(task, list);
			tasks.put(id, task);
			taskParts.put(id, list);
		} else {
			id = taskId;
			DownloadTask task = tasks.get(taskId);
			if (task != null) {
				if (activeWorkers.size() >= settings.getMaxConcurrentDownloads()) {
					task.setStatus(3);
				} else {
					task.setStatus(0);
				}
			}
		}

		return id;
	}

	public static Map<String, DownloadTask> getTasks() {
		return tasks;
	}

	public static void restoreTasks(Context context) {
		if (!initialized) {
			if (store == null)
				store = new DownloadStore(context);
			if (tasks != null)
				tasks.clear();
			if (completedTasks != null)
				completedTasks.clear();
			if (taskParts == null) {
				taskParts = new HashMap<String, List<DownloadPart>>();
			} else {
				taskParts.clear();
			}
			tasks = store.loadTasks();
			completedTasks = store.loadCompletedTasks();
			// A task with no stored parts gets no taskParts entry.
			if (tasks.size() > 0) {
				for (String taskId : tasks.keySet()) {
					List<DownloadPart> parts = store.loadParts(taskId);
					if (parts != null && parts.size() > 0) {
						taskParts.put(taskId, parts);
					}
				}
			}
		}
	}

	public static void saveAll(Context context, DownloadStore store) {
		if (store == null)
			store = new DownloadStore(context);
		// Active and completed tasks go through the same saveTasks call.
		store.saveTasks(tasks);
        store.saveTasks(completedTasks);
		store.saveParts(taskParts);
		store.saveWaitingIds(waitingIds);//加入waiting队列
		store.saveRemovedIds(removedIds);
		store.close();
	}

	public static void saveFinishedIds(Context context, List<String> ids) {
		DownloadStore store = new DownloadStore(context);
		store.saveRemovedIds(ids);
		store.close();
	}

	public static void saveTasks(Context context, Map<String, DownloadTask> tasks) {
		if (tasks == null || tasks.size() < 1)
			return;
		DownloadStore store = new DownloadStore(context);
		store.saveTasks(tasks);
		store.close();
	}

	/**
	 * Turns "+" into "%20" in the URL first. With no storage it shows a toast and queues nothing.
	 * Data goes to the download dir; the target file goes to the request's save dir, or default
	 * storage when that is empty.
	 */
	public static void enqueueRequest(DownloadRequest request) {
		try {
			if (request.getUrl().contains("+")) {
				String url = request.getUrl().replace("+", "%20");
				request.setUrl(url);
			}
		} catch (Exception ignore) {}

		String path = resolveDownloadDir();
		if (path == null) {
			AppUtils.showToast(instance, R.string.not_sdcard);
			return;
		}
		String filename = resolveFileName(request.getFileName(), request.getUrl(), path);
		if (activeWorkers == null)
			activeWorkers = new HashMap<String, DownloadWorker>();
		if (settings == null) {
			settings = FeApp.getSettings();
			if (settings == null) {
				settings = new AppSettings2(instance);
			}
		}
		int parts = request.getThreadCount();
		// Single-thread forces 1 part; a count below 1 uses the default setting.
		if (request.isSingleThread()) {
			parts = 1;
		} else if (parts < 1) {
			parts = settings.getDefaultThreadCount();
		}
		String taskId = createTask(request.getTaskId(), request.getUrl(), filename,
				request.getLength(), request.isResume(), parts, path);
		DownloadSession session = new DownloadSession(instance);
		session.setThreadCount(parts);
		String srcFileName = path + "/" + filename;

        String dstFileName = request.getSaveDir();
        dstFileName = prepareDirectory(dstFileName);
		DownloadWorker worker = new DownloadWorker(session, instance, taskId,
				request.getUrl(), request.getLength(), filename, request
						.isResume(), srcFileName, dstFileName + "/" + filename, request
						.isSingleThread());

		registerWorker(taskId, worker);
		AppUtils.showToastText(instance,
				instance.getString(R.string.download_statu_start));
	}

	/**
	 * Every worker is registered, but one starts only while fewer than the maximum are registered;
	 * the rest wait in activeWorkers. The size check comes before put, so the new worker is not
	 * counted.
	 */
	public static void registerWorker(String id, DownloadWorker worker) {
		if (worker == null)
			return;
		ActionRunner runner = worker.getRunner();
		runner.setAsync(true);
		if (activeWorkers.size() < settings.getMaxConcurrentDownloads()) {
			runner.start(instance);
		}
		activeWorkers.put(id, worker);
	}

	/**
	 * An unknown id downloads url as a new task; a known one resumes with its name, size and part
	 * count.
	 */
	public static void resumeTask(String taskId, String url) {
		if (activeWorkers == null || tasks == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			AppUtils.showGlobalToast(R.string.download_url_unavailable_tip);
			return;
		}
		DownloadTask task = tasks.get(taskId);
		if (task == null) {
			DownloadRequest request = new DownloadRequest("", url);
			request.setThreadCount(settings.getDefaultThreadCount());
			enqueueRequest(request);
		} else {
			long length = task.getTotalSize();
			int parts = task.getPartCount();
			String name = task.getName();
			DownloadRequest request = new DownloadRequest(name, url);
			request.setTaskId(taskId);
			request.setLength(length);
			request.setResume(true);
			request.setThreadCount(parts);
			enqueueRequest(request);
		}
	}

	/**
	 * A running worker is cancelled. A registered but idle one is marked status 1, shut down and
	 * unregistered. With no worker and useNetwork false, the old task is dropped (its id goes to
	 * removedIds) and restarted as a new task with the same name, size and parts. With no worker
	 * and useNetwork true, nothing happens.
	 */
	public static void toggleTask(boolean useNetwork, String taskId, String url) {
		if (activeWorkers == null || tasks == null || taskId == null) {
			return;
		}
		if (activeWorkers.get(taskId) != null) {
			if (activeWorkers.get(taskId).getRunner().isRunning()) {
				activeWorkers.get(taskId).getRunner().cancel();
			} else {
				DownloadTask task = tasks.get(taskId);
				if (task != null) {
					task.setStatus(1);
	            }

				activeWorkers.get(taskId).shutdown();
				activeWorkers.remove(taskId);
			}
		} else {
			if (!useNetwork) {
				DownloadTask task = tasks.get(taskId);
				if (task == null) {
					DownloadRequest request = new DownloadRequest("", url);
					request.setThreadCount(settings.getDefaultThreadCount());
					enqueueRequest(request);
				} else {
					long length = task.getTotalSize();
					int parts = task.getPartCount();
					String name = task.getName();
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

	public static boolean startTask(String id, String url, boolean removed) {
		if (activeWorkers == null || tasks == null) {
			return false;
		}
		if (url == null || "".equals(url)) {
			AppUtils.showGlobalToast(R.string.download_url_unavailable_tip);
			return false; 
		}
		boolean requested = false;
		// Only running workers count against the limit here, unlike registerWorker.
		int running = 0;
		if (activeWorkers.size() > 0) {
			for (DownloadWorker w : activeWorkers.values()) {
				if (w.getRunner().isRunning())
					running++;
			}
		}
		if (running < settings.getMaxConcurrentDownloads()) {
			DownloadWorker w = activeWorkers.get(id);
			DownloadTask task = tasks.get(id);
			if (task != null) {
				if (w != null) {
					if (!w.getRunner().isRunning()) {
						task.setStatus(0);
						w.getRunner().start(instance);
					}
				} else {
					// removed only decides whether the entry leaves tasks; the id goes to
					// removedIds either way.
					if (removed)
						tasks.remove(id);
					removedIds.add(id);
					DownloadRequest request = new DownloadRequest(task.getName(), task.getUrl(), task.getPartCount(), task.getTotalSize(), task.getPath(), false, false, false, "");
					enqueueRequest(request);
					// true only when a task without a worker is queued again as a new task.
					requested = true;
				}
			} else {
				if (w != null) {
					if (w.getRunner().isRunning())
						w.getRunner().cancel();
					activeWorkers.remove(id);
				}
				DownloadRequest request = new DownloadRequest("", url);
				request.setThreadCount(settings.getDefaultThreadCount());
				enqueueRequest(request);
			}
		}
		return requested;
	}

	public static Map<String, DownloadTask> getCompletedTasks() {
		return completedTasks;
	}

	public static void saveWaitingIds(Context context, List<String> waitingIds) {
		DownloadStore store = new DownloadStore(context);
		store.saveWaitingIds(waitingIds);
		store.close();
	}
	
	public static void removeWorker(String taskId) {
		if (activeWorkers != null)
			activeWorkers.remove(taskId);
	}

	public static Map<String, List<DownloadPart>> getTaskParts() {
		return taskParts;
	}

	public static List<String> getWaitingIds() {
		if (waitingIds == null)
			waitingIds = new ArrayList<String>();
		return waitingIds;
	}
	
	public static List<String> getRemovedIds() {
		if (removedIds == null)
			removedIds = new ArrayList<String>();
		return removedIds;
	}
	
	public static DownloaderService getInstance() {
		return instance;
	}
	
	/**
	 * Prefers primary storage. The download folder is created when missing or when a file has that
	 * name. If mkdir fails, the storage root is used when it exists, else null.
	 */
	public static String resolveDownloadDir() {
        String path = null;
        String fallback = null;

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
            success = downloadDir.mkdir();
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
	
	// Once the main screen is gone, checks whether every task has status 4 or 7
	public static void stopIfAllFinished() {
		synchronized (DownloaderService.class) {
			boolean flag = false;
			if (FileLister.getInstance() == null
					|| FileLister.getInstance().isFinishing()) {
				flag = true;
			}
			// Runs only when the main screen is gone; an empty task map sends no notification.
			if (flag) {
				if (getTasks() != null && getTasks().size() > 0) {
					Collection<DownloadTask> task = getTasks().values();
					int taskCount = 0;
					for(DownloadTask item : task) {
						if (item.getStatus() == 4
								|| item.getStatus() == 7) {
							taskCount ++;
						}
					}
					if (taskCount == task.size()) {
						NotificationUtils.onAllDownloadsFinished(instance);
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
		// Cleared so restoreTasks reloads from the store. activeWorkers must exist before any
		// request is queued.
		initialized = false;
		instance = this;
		activeWorkers = new HashMap<String, DownloadWorker>();
		restoreTasks(instance);
		settings = FeApp.getSettings();
		if (settings == null) {
			settings = new AppSettings2(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Nothing is saved when no store was ever created.
        if (store != null) {
		    saveAll(instance, store);
            store.close();
        }
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// The "data" extra must be a DownloadRequest; any other type, or any failure while
			// queuing, is swallowed, and an empty URL is ignored.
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

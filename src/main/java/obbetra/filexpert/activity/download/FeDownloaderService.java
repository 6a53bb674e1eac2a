/*
 * Holds the download queue as static state shared across the process: running tasks by id, queued
 * ids, saved task records and a content provider client. onCreate publishes the instance and, once
 * per process, rebuilds a DownloadTask for each unfinished record, creating empty parts when none
 * were stored. With nothing unfinished it prunes empty folders in the download directory instead.
 * onStart passes a DownloadMain from the "data" extra to startTask. startTask checks for
 * duplicates, storage and space, sets the name and thread count, enqueues the task and calls
 * DownloadScheduler. The static methods use instance, so the service must have been created first.
 */
package obbetra.filexpert.activity.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;

public class FeDownloaderService extends Service {

  /**
   * Set in onCreate and null before that; the static methods use it as their context.
   */
  private static FeDownloaderService instance;
  private static FeContentProviderClient contentClient;
  private static Map<String, DownloadTask> runningTasks;// 运行中的下载任务
  private static List<String> queuedKeys;
  private static Map<String, DownloadMain> savedTasks;
  private static boolean started = false;
  /**
   * Both limits are read once, when the class loads, so a later change to the setting is not seen
   * through these fields unless they are reassigned.
   */
  public static int maxTasks = SettingsStore.getInstance().getInt("downloadTaskNums", 3);
  public static int maxThreads = SettingsStore.getInstance().getInt("downloadThreadNums", 3);

  public static FeDownloaderService getInstance() {
    return instance;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    restoreTasks();
    started = true;
  }

  private void restoreTasks() {
    // started is static and set only after a restore, so later onCreate calls in the same process
    // skip rebuilding and keep the existing maps.
    if (!started) {
      if (contentClient == null) {
        contentClient = new FeContentProviderClient(FeDownloaderService.this,
            "obbetra.filexpertcore.contentprovider.local");
      }

      if (queuedKeys == null) {
        queuedKeys = new LinkedList<String>();
      }

      if (runningTasks == null) {
        runningTasks = new LinkedHashMap<String, DownloadTask>();
      }

      // Loads the saved task records first, then the unfinished ones, each of which becomes a
      // running task below.
      savedTasks = DownloadUtils.loadSavedTasks(contentClient);
      List<DownloadMain> queuedTasks = DownloadUtils.loadUnfinishedTasks(contentClient);
      if (queuedTasks != null && queuedTasks.size() > 0) {
        for (DownloadMain tempTask : queuedTasks) {
          List<DownloadPart> parts = DownloadUtils.loadParts(contentClient, tempTask.getTaskId());
          // When no parts were stored, one zeroed part is created per thread and saved. A task
          // with threadCount 3 gets parts with thread ids 0, 1 and 2, all with start, end and
          // complete size 0.
          if (parts == null || parts.size() < 1) {
            if (parts == null) {
              parts = new ArrayList<DownloadPart>();
            }
            int threadNum = tempTask.getThreadCount();
            for (int i = 0; i < threadNum; i++) {
              DownloadPart part = new DownloadPart();
              part.setThreadId(i);
              part.setStartPos(0L);
              part.setEndPos(0L);
              part.setCompleteSize(0L);
              part.setTaskId(tempTask.getTaskId());
              parts.add(part);
            }
            DownloadUtils.saveParts(contentClient, parts);
          }
          // Each restored task gets its own scheduler and a listener bound to its task id.
          DownloadScheduler downloadScheduler = new DownloadScheduler(FeDownloaderService.this);
          DownloadListener downloadListener = new DownloadListener(
              downloadScheduler, FeDownloaderService.this,
              tempTask.getTaskId());
          DownloadTask runningTask = new DownloadTask(tempTask.getTaskId(), tempTask, parts,
              downloadListener);
          // Keyed by task id, and the LinkedHashMap keeps the order in which tasks were restored.
          runningTasks.put(tempTask.getTaskId(), runningTask);
        }
      } else {
        // Runs only when there are no unfinished tasks. Any directory in the download directory
        // with no listable children is deleted; plain files, such as finished downloads, are
        // kept.
        String defaultPath = DownloadUtils
            .getDownloadDir();
        if (!TextUtils.isEmpty(defaultPath)) {
          File defaultFile = new File(defaultPath);
          File[] files = defaultFile.listFiles();
          if (files != null && files.length > 0) {
            for (File tempFile : files) {
              // listFiles returns null for plain files, so the isDirectory check is what keeps
              // them from being deleted.
              File[] tempFiles = tempFile.listFiles();
              if (tempFile.isDirectory() && (tempFiles == null || tempFiles.length <= 0)) {
                tempFile.delete();
              }
            }
          }
        }
      }
    }
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    if (intent != null) {
      DownloadMain taskTemp = null;
      try {
        // A failed cast or any other exception here is logged, and the intent is then ignored.
        if (intent.getSerializableExtra("data") != null) {
          taskTemp = (DownloadMain) intent
              .getSerializableExtra("data");
          if (taskTemp != null && !TextUtils.isEmpty(taskTemp.getUrl())) {
            startTask(taskTemp);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Creates the client with instance as its context, so the service must be created before the
   * first call.
   */
  public static FeContentProviderClient getContentClient() {
    if (contentClient == null) {
      contentClient = new FeContentProviderClient(instance, "obbetra.filexpertcore.contentprovider.local");
    }
    return contentClient;
  }

  /**
   * Creates the collection on first use, so callers get an empty one instead of null; the two
   * getters below do the same.
   */
  public static Map<String, DownloadTask> getRunningTasks() {
    if (runningTasks == null) {
      runningTasks = new LinkedHashMap<String, DownloadTask>();
    }
    return runningTasks;
  }

  public static Map<String, DownloadMain> getSavedTasks() {
    if (savedTasks == null) {
      savedTasks = new LinkedHashMap<String, DownloadMain>();
    }
    return savedTasks;
  }

  public static List<String> getQueuedKeys() {
    if (queuedKeys == null) {
      queuedKeys = new LinkedList<String>();
    }
    return queuedKeys;
  }

  /**
   * Saves the record and then clears its stored parts. persistTask below saves the record without
   * touching the parts.
   */
  public static void saveTask(Context context, DownloadMain newTask) {
    if (newTask != null) {
      if (contentClient == null) {
        contentClient = new FeContentProviderClient(context, "obbetra.filexpertcore.contentprovider.local");
      }
      DownloadUtils.saveTask(contentClient, newTask);
      DownloadUtils.clearParts(contentClient, newTask.getTaskId());
    }
  }

  public static void removeTask(String taskId) {
    if (!TextUtils.isEmpty(taskId)) {
      // Uses the fields directly, so restoreTasks or the getters must already have created them.
      // An unknown id changes nothing.
      queuedKeys.remove(taskId);
      runningTasks.remove(taskId);
    }
  }

  public static void persistTask(Context context, DownloadMain newTask) {
    if (newTask != null) {
      if (contentClient == null) {
        contentClient = new FeContentProviderClient(context, "obbetra.filexpertcore.contentprovider.local");
      }
      DownloadUtils.saveTask(contentClient, newTask);
    }
  }

  public static void startTask(final DownloadMain newTask) {
    try {
      // Every "+" becomes "%20" before the duplicate check, so "a+b.zip" is compared as
      // "a%20b.zip".
      if (newTask.getUrl().contains("+")) {
        newTask.setUrl(newTask.getUrl().replace("+", "%20"));
      }
      // A URL that is already known shows the repeat toast and stops. An exception in the rewrite
      // or this check is ignored, and the start carries on.
      if (DownloadUtils.isDuplicate(FeDownloaderService.instance,
          newTask.getUrl(), FeDownloaderService.contentClient)) {
        CommonUtils.showToast(FeDownloaderService.instance,
            FeDownloaderService.instance.getString(R.string.repeat_download_tip));
        return;
      }
    } catch (Exception e) {
    }

    String savePath = DownloadUtils
        .getDownloadDir();
    // A null download directory or temp directory shows the no_sdcard toast, and the task goes no
    // further.
    if (savePath == null) {
      CommonUtils.showToastRes(FeDownloaderService.instance, R.string.no_sdcard);
    } else {
      newTask.setSavePath(savePath);
      String tempPath = DownloadUtils.getTempDir(CommonUtils.getTempRoot());
      if (tempPath == null) {
        CommonUtils.showToastRes(FeDownloaderService.instance, R.string.no_sdcard);
      } else {
        newTask.setCachePath(tempPath);
        // When the check fails, the method ends without enqueueing the task and without showing a
        // toast.
        boolean isDownloadSpaceEnough = DownloadUtils
            .hasEnoughSpace(FeDownloaderService.instance, savePath, newTask.getFileSize());
        if (isDownloadSpaceEnough) {
          newTask.setFileName(DownloadUtils.resolveFileName(
              newTask.getFileName(), newTask.getUrl(), savePath));
          if (queuedKeys == null) {
            queuedKeys = new LinkedList<String>();
          }
          // A thread count below 1 takes maxThreads, so a task with 0 threads gets 3 under the
          // default setting.
          int threadNum = newTask.getThreadCount() < 1 ? maxThreads : newTask.getThreadCount();
          newTask.setThreadCount(threadNum);
          boolean isWifiConnected = DownloadUtils
              .isWifiConnected(FeDownloaderService.instance);
          DownloadUtils.enqueueTask(FeDownloaderService.instance, newTask,
              isWifiConnected);
          // The status checked is the one the task has after enqueueing, and only a status of 1
          // runs it at once.
          if (newTask.getStatus() == 1) {
            DownloadUtils
                .runTask(FeDownloaderService.instance, newTask.getTaskId());
          }
          // The start toast is shown whether or not the task was run at once, and then the
          // scheduler is asked for the next task.
          CommonUtils.showToast(FeDownloaderService.instance,
              FeDownloaderService.instance.getString(R.string.download_statu_start));
          DownloadScheduler.scheduleNext();
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    // The static maps, the client and instance are left unchanged, so the queue state outlives
    // this service object.
    super.onDestroy();
  }
}

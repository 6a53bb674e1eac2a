/*
 * Runs the sync commands that arrive as intents. onStartCommand reads an integer command, the
 * paths and a sync flag, and loads the task for that flag. Command 1 runs a CheckTask on a cached
 * pool and posts an ongoing notification. The file commands (upload, download, both deletes,
 * rename, backup) queue on one single-thread executor, so they run one at a time. Each queued job
 * is stored under its path relative to the sync root, in a per-flag map kept by SyncManager, and a
 * newer job for the same path cancels the older one. Commands 14 and 15 start and stop a per-flag
 * timer that counts retries each second, and stopping it saves history, shows the guide and may
 * end the service.
 */
package obbetra.filexpert.presenter.sync.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;

import com.orhanobut.logger.Logger;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import obbetra.filexpert.R;
import obbetra.filexpert.presenter.sync.SyncUtils;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.SyncTask;
import obbetra.filexpert.presenter.sync.command.BackupTask;
import obbetra.filexpert.presenter.sync.command.CheckTask;
import obbetra.filexpert.presenter.sync.command.DeleteLocalTask;
import obbetra.filexpert.presenter.sync.command.DeleteTask;
import obbetra.filexpert.presenter.sync.command.DownloadTask;
import obbetra.filexpert.presenter.sync.command.RenameTask;
import obbetra.filexpert.presenter.sync.command.SyncCommands;
import obbetra.filexpert.presenter.sync.command.UploadTask;
import obbetra.filexpert.receiver.BatteryReceiver;
import obbetra.filexpert.util.IconResources;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.view.activity.sync.info.SyncInfoActivity;
import obbetra.filexpert.view.activity.sync.setting.SyncStartGuideActivity;

public class SyncService extends Service {

    private Context context;
    /**
     * The last sync flag an intent supplied. Intents without the extra, read as -1, keep it, and
     * it starts at 0.
     */
    private int syncFlag;

    private final int interval = 1000;

    //线程池
    private ExecutorService cachedPool;
    //单例工作线程执行器
    private ExecutorService singleExecutor;

    //存放任务
    private ArrayMap futures;
    //存放时间轴任务
    private ArrayMap timers;

    private BatteryReceiver batteryReceiver;

    private Notification.Builder notificationBuilder;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver registered here is unregistered in onDestroy.
        batteryReceiver = SyncManager.registerBatteryReceiver(this);
        context = getApplication();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this);
        initMaps();
        initExecutors();
        SyncManager.setAutoSyncInitialized(true);
    }

    private void initMaps() {
        futures = new ArrayMap();
        timers = new ArrayMap();
    }

    private void initExecutors() {
        // Check tasks for different flags may run in parallel on the cached pool, while file tasks
        // are serialised on the single executor.
        cachedPool = Executors.newCachedThreadPool();
        singleExecutor = Executors.newSingleThreadExecutor();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // A null intent arrives when the system restarts the service, and it is skipped.
        if (intent != null) {
            int command = intent.getIntExtra("syncCommandKey", -1);
            String localPath = intent.getStringExtra("localFilePathKey");
            String netPath = intent.getStringExtra("netFilePathKey");
            int syncType = intent.getIntExtra("syncTypeKey", 0);
            int intentFlag = intent.getIntExtra("syncFlagKey", -1);
            if (intentFlag != -1) syncFlag = intentFlag;
            SyncTask currentTask = SyncManager.getOrLoadTask(syncFlag);
            Logger.i("SyncService command = " + command + " " + SyncUtils.logMessages.get(command) + " " + SyncUtils.currentTimeString());
            switch (command) {
                //启动同步任务
                case 1:
                    // The paused flag acts as a busy guard. It is set here and cleared only by
                    // command 15, so a second start is refused until the timer for the first run
                    // is stopped.
                    if (SyncManager.isSyncAllowed(context,syncFlag) && !SyncManager.isPaused() && !currentTask.isCancelled() && localPath != null) {
                        SyncManager.setPaused(true);
                        currentTask.start(syncType);
                        SyncManager.loadTaskFields(currentTask, syncFlag);
                        if (SyncManager.isRunning()) SyncInfoActivity.startUpdateViewIntent(this);
                        CheckTask checkTask = new CheckTask(syncFlag);
                        Future<?> f = cachedPool.submit(checkTask);
                        // Replaces any earlier check Future stored for this flag.
                        futures.put(syncFlag, f);
                        showSyncNotification(syncFlag, currentTask);
                    }
                    break;
                //取消同步任务
                case 2:
                    Future<?> future = (Future<?>) futures.get(syncFlag);
                    if (future != null) {
                        // Interrupts the check task, then cancels the queued per-path jobs without
                        // interrupting them. Removing through the iterator keeps the map
                        // consistent while it is walked, and an exception ends the loop and is
                        // only printed.
                        future.cancel(true);
                        cancelNotification(syncFlag);
                        ArrayMap pathFutures = SyncManager.getSubMap(syncFlag);
                        if (pathFutures != null) {
                            Iterator<String> it = pathFutures.keySet().iterator();
                            try {
                                while (it.hasNext()) {
                                    ((Future<?>) pathFutures.get(it.next())).cancel(false);
                                    it.remove();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                //没有剩余计时任务时停止服务
                case 3:
                    if (timers.size() == 0) stopSelf();
                    break;
                //上传
                case 7:
                    if (localPath != null && netPath != null) {
                        // Tasks are keyed by path relative to the sync root. For example, root
                        // "/sdcard/Sync" and "/sdcard/Sync/a/b.txt" give "/a/b.txt". replaceFirst
                        // takes the root quoted, so it matches literally.
                        String relativePath = localPath.replaceFirst(Pattern.quote(SyncManager.getLocalFileSetting(syncFlag)),"");
                        submitTask(new UploadTask(syncFlag, localPath, netPath), relativePath, getPathFutures(relativePath));
                    }
                    break;
                //下载
                case 8:
                    if (localPath != null && netPath != null) {
                        String relativePath = localPath.replaceFirst(Pattern.quote(SyncManager.getLocalFileSetting(syncFlag)),"");
                        submitTask(new DownloadTask(syncFlag, localPath, netPath), relativePath, getPathFutures(relativePath));
                  }
                    break;
                //删除网络文件
                case 9:
                    if (netPath != null) {
                        // Deletes of remote files are keyed relative to the remote root instead of
                        // the local one.
                        String relativePath = netPath.replaceFirst(Pattern.quote(SyncManager.getNetUriSetting(syncFlag)), "");
                        submitTask(new DeleteTask(syncFlag,netPath), relativePath, getPathFutures(relativePath));
                    }
                    break;
                //删除本地文件
                case 10:
                    if (localPath != null) {
                        String relativePath = localPath.replaceFirst(Pattern.quote(SyncManager.getLocalFileSetting(syncFlag)),"");
                        submitTask(new DeleteLocalTask(syncFlag,localPath), relativePath, getPathFutures(relativePath));
                    }
                    break;
                //重命名网络文件
                case 11:
                    // The paths come from their own extras, and the key is the old path with the
                    // remote root removed.
                    String oldFilePaht = intent.getStringExtra("oldFilePathKey");
                    String newFilePath = intent.getStringExtra("newFilePathKey");
                    if (oldFilePaht != null && newFilePath != null) {
                        String relativePath = oldFilePaht.replaceFirst(Pattern.quote(SyncManager.getNetUriSetting(syncFlag)),"");
                        submitTask(new RenameTask(syncFlag,oldFilePaht, newFilePath), relativePath, getPathFutures(relativePath));
                    }
                    break;
                //启动计时器
                case 14:
                    Timer timer = (Timer) timers.get(syncFlag);
                    // Cancels and removes any running timer for this flag, so only one counts at a
                    // time.
                    if(timer != null) {
                        timers.remove(syncFlag);
                        timer.cancel();
                    }
                    final SyncTask ctask = currentTask;
                    TimerTask tt = new TimerTask() {
                        @Override
                        public void run() {
                            ctask.incrementRetry();
                        }
                    };
                    Timer mTimer = new Timer();
                    // The first tick comes after 1 s and then one every 1 s, each adding one
                    // retry. About 5 s of running gives about 5 retries.
                    mTimer.schedule(tt, 1000, 1000);
                    timers.put(syncFlag, mTimer);
                    break;
                //停止计时器
                case 15:
                    // Only a timer that actually existed triggers the wind-down, so a repeated
                    // command 15 does nothing.
                    Timer mt = (Timer) timers.remove(syncFlag);
                    if(mt != null) {
                        mt.cancel();
                        Logger.d("STOP_TIME_TIMER");
                        SyncManager.setPaused(false);
                        int state = currentTask.getState();
                        // Any state other than 101 or 106 is overwritten with 100 before history
                        // is saved. The local variable keeps the state read earlier for the stop
                        // check below.
                        if (state != 101 && state != 106) currentTask.setState(100);
                        SyncManager.saveHistory(syncFlag, currentTask);
                        cancelNotification(syncFlag);
                        showGuideNotification(syncFlag, currentTask);
                        if (!SyncManager.isRunning()) {
                            currentTask.reset();
                        }
                        // Ends the service for every earlier state except 101.
                        if (state != 101) {
                            stopSelf();
                        }
                    }
                    break;
                case 17:
                    showErrorNotification(syncFlag, currentTask);
                    break;
                case 18:
                    SyncManager.initAutoSync(true);
                    break;
                //备份本地文件
                case 19:
                    if (localPath != null && netPath != null) {
                        String relativePath = localPath.replaceFirst(Pattern.quote(SyncManager.getLocalFileSetting(syncFlag)),"");
                        submitTask(new BackupTask(syncFlag,localPath, netPath), relativePath, getPathFutures(relativePath));
                    }
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Gets or creates the job map for the current flag. If a job is already stored under path, it
     * is cancelled with interruption and removed. Two quick uploads of /a/b.txt therefore leave
     * only the second queued.
     */
    private ArrayMap getPathFutures(String path) {
        ArrayMap pathFutures = SyncManager.getSubMap(syncFlag);
        if (pathFutures != null) {
            if (pathFutures.containsKey(path)) {
                ((Future<?>) pathFutures.get(path)).cancel(true);
                pathFutures.remove(path);
            }
        } else {
            pathFutures = new ArrayMap();
            SyncManager.putSubMap(syncFlag, pathFutures);
        }
        return pathFutures;
    }

    private void submitTask(Callable task, String key, ArrayMap pathFutures) {
        // Jobs run in the order they were submitted, because the executor has one thread.
        pathFutures.put(key, singleExecutor.submit(task));
    }

    private void showSyncNotification(int syncFlag, SyncTask task) {
        // Appears only when notifications are on for this flag. Assigning n.flags replaces every
        // flag the builder set, leaving only the ongoing flag.
        if (SyncManager.isSyncNotify(syncFlag)) {
            Intent notifyIntent = SyncInfoActivity.getStartIntent(this, task.getDataId(), task.getAccountId(), syncFlag, task.getLocalFile(),task.getNetUri());
            PendingIntent pi = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setSmallIcon(R.drawable.qg)
                    .setContentTitle(getString(R.string.u7)).setContentText(getString(R.string.tt).replace("&", getString(PermissionUtils.getLabelMap().get(task.getDataId()))))
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(true).setContentIntent(pi);
            Notification n = notificationBuilder.build();
            n.flags = Notification.FLAG_ONGOING_EVENT;
            // Sync and error notifications use the same id, syncFlag + 20. Each replaces the other,
            // and cancelNotification removes either.
            notificationManager.notify(syncFlag + 20, n);
        }
    }

    private void showErrorNotification(int syncFlag, SyncTask task) {
        if (SyncManager.isSyncErrorNotify(syncFlag)) {
            // Dismissing the error notification starts the service again with
            // SyncCommands.buildSyncIntent.
            Intent intent = SyncCommands.buildSyncIntent();
            PendingIntent deleteIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // A data id of 0 means the task in memory is empty, so it is reloaded for this flag.
            if (task.getDataId() == 0) task = SyncManager.loadTask(syncFlag);
            Intent notifyIntent = SyncInfoActivity.getStartIntent(this, task.getDataId(), task.getAccountId(), syncFlag, task.getLocalFile(),task.getNetUri());
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setSmallIcon(R.drawable.qg).setContentTitle(getString(R.string.t3))
                    .setContentText(getString(R.string.tt).replace("&", getString(PermissionUtils.getLabelMap().get(task.getDataId()))))
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true).setDeleteIntent(deleteIntent).setContentIntent(contentIntent);
            Notification n = notificationBuilder.build();
            n.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(syncFlag + 20, n);
        }
    }

    private void cancelNotification(int syncFlag) {
        if (notificationManager != null) notificationManager.cancel(syncFlag + 20);
    }

    /**
     * Acts only after retries. It opens the guide directly while the app is in front. Otherwise it
     * posts a notification under id syncFlag + 10, separate from the sync notification.
     */
    private void showGuideNotification(int syncFlag, SyncTask task) {
        if (task != null && task.getRetryCount() > 0) {
            if (!IconResources.flagEnabled) {
                Intent notifyIntent = SyncStartGuideActivity.startSelf(this, task.getDataId(), task.getRetryCount());
                PendingIntent pi = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                String dataName = getString(PermissionUtils.getLabelMap().get(task.getDataId()));
                // Fills three "&" placeholders in order: the first with the data name, the second
                // with the retry count, and every remaining one with the size limit text.
                String s = getString(R.string.wo).replaceFirst("&", dataName)
                        .replaceFirst("&", String.valueOf(task.getRetryCount()))
                        .replace("&", SyncManager.getSizeLimitText());
                notificationBuilder.setSmallIcon(R.drawable.qz).setContentTitle(getString(R.string.t6))
                        .setContentText(s).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setDeleteIntent(null).setContentIntent(pi);
                Notification n = notificationBuilder.build();
                n.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(syncFlag + 10, n);
            } else {
                startActivity(SyncStartGuideActivity.startSelf(this, task.getDataId(), task.getRetryCount()));
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clears the auto-sync initialized flag when the app's task is removed, as onDestroy also
        // does.
        super.onTaskRemoved(rootIntent);
        resetSyncing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops new submissions, while jobs already submitted still run.
        if (cachedPool != null) cachedPool.shutdown();
        if (singleExecutor != null) singleExecutor.shutdown();
        if (timers != null) {
            for (Object t : timers.values()) ((Timer) t).cancel();
            timers.clear();
        }
        cancelNotification(syncFlag);
        unregisterReceiver(batteryReceiver);
        resetSyncing();
        Logger.d("SyncService onDestroy");
    }

    private void resetSyncing() {
        SyncManager.setAutoSyncInitialized(false);
    }

    /**
     * Posts a foreground notification with id 1111, removes it at once and stops itself. onBind
     * throws, so it can only be started, never bound.
     */
    public static class SyncInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(1111, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

    }

}

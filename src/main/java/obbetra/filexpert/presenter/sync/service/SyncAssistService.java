/*
 * Foreground service that keeps per-sync-flag helpers alive: file observers that watch local
 * folders and repeating timers that run periodic sync tasks, each held in an ArrayMap keyed by
 * sync flag. Requests arrive as intents whose "syncCommandKey", "syncFlagKey" and
 * "localFilePathKey" extras pick the action in onStartCommand. onCreate registers a battery
 * receiver, goes foreground and creates the maps; onDestroy and onTaskRemoved both call
 * releaseResources, which stops the watchers, cancels the timers and then calls
 * SyncCommands.startDaemonCheck.
 */
package obbetra.filexpert.presenter.sync.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;

import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.SyncUtils;
import obbetra.filexpert.presenter.sync.command.SyncCommands;
import obbetra.filexpert.receiver.BatteryReceiver;

public class SyncAssistService extends Service {

    private Subscription subscription;
    private ArrayMap subscriptions;
    /**
     * Sync flag to the Timer driving that flag's periodic task.
     */
    private ArrayMap timers;
    private BatteryReceiver batteryReceiver;
    private ArrayMap watchers;//用于监听本地文件
    /**
     * Sync flag to the interval index its timer was started with; startTimer and cancelTimer keep
     * it in step with timers.
     */
    private ArrayMap intervals;

    /**
     * Being static, the task holds no reference to the service; it runs on the Timer's own
     * background thread, not the main thread.
     */
    private static class SyncTimerTask extends TimerTask {

        private int syncFlag;

        public SyncTimerTask(int syncFlag){
            this.syncFlag=syncFlag;
        }

        @Override
        public void run() {
            Log.e("TimerTask",String.valueOf(syncFlag));
            SyncManager.runPeriodTask(syncFlag);
        }
    }

    private void initialize() {
    }

    private void cancelTimer(int syncFlag) {
        // Keys are boxed Integers compared by equals, so this matches the boxed int that
        // startTimer stored. An unknown flag only clears its interval entry.
        Timer timer = (Timer) this.timers.remove(Integer.valueOf(syncFlag));
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intervals.remove(Integer.valueOf(syncFlag));

    }

    private void startTimer(int syncFlag, int intervalIndex) {
        // intervalIndex must have a Long entry in SyncUtils.getIntervals(), otherwise this line
        // throws. Timer counts in milliseconds: the first run comes one interval after scheduling,
        // then repeats every interval.
        long interval = ((Long) SyncUtils.getIntervals().get(intervalIndex)).longValue();
        Timer timer = new Timer();
        timer.schedule(new SyncTimerTask(syncFlag), interval, interval);
        // Overwrites any earlier timer for this flag without cancelling it, so callers cancel
        // first, as case 12 does.
        timers.put(syncFlag, timer);
        intervals.put(syncFlag, intervalIndex);
    }

    private void releaseResources() {

        try {
            // unregisterReceiver throws if the receiver is not registered, for example when
            // onTaskRemoved has already run this method; the catch lets the rest of the cleanup go
            // on.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.watchers != null) {
            for (int syncFlag : (Set<Integer>) this.watchers.keySet()) {
                ((SyncFileObserver) this.watchers.get(syncFlag)).stopWatching();
            }
        }

        if (this.subscriptions != null && this.timers.size() > 0) {
            Set<Integer> keySets = subscriptions.keySet();
            for (int syncFlag : keySets) {
                Subscription s = (Subscription) this.subscriptions.remove(syncFlag);
                s.unsubscribe();
            }
        }

        if (this.timers != null && this.timers.size() > 0) {
            // Copy the keys: removing from the map while iterating its key view skips entries
            List<Integer> keySet = new ArrayList<Integer>(timers.keySet());
            try {
                for (int syncFlag : keySet) {
                    Timer timer = (Timer) this.timers.remove(syncFlag);
                    timer.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();

        SyncCommands.startDaemonCheck();

        Logger.d("restartSelf SyncAssistService");

    }

    public SyncAssistService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("SyncAssistService", "onCreate " + getClass().getName());
        // The receiver is kept so releaseResources can unregister it.
        batteryReceiver = SyncManager.registerBatteryReceiver(this);

        initialize();

        Notification notification = new Notification();
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE;
        notification.priority = Notification.PRIORITY_MAX;
        // Id 111 is also used by SyncInnerService.
        startForeground(111, notification);

        if (AppInfoUtils.isApi18OrAbove()) {
            startService(new Intent(this, SyncInnerService.class));
        }
        subscriptions = new ArrayMap();
        watchers = new ArrayMap();
        intervals = new ArrayMap();
        // The maps are created here, and Android calls onCreate before onStartCommand, so the
        // command handlers can use them.
        timers = new ArrayMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("SyncAssistService", "onDestroy");
        releaseResources();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped. Missing extras default to -1, and a command of -1 matches no
        // case.
        if (intent != null) {
            int syncCommand = intent.getIntExtra("syncCommandKey", -1);
            int syncFlag = intent.getIntExtra("syncFlagKey", -1);
            String localFilePath = intent.getStringExtra("localFilePathKey");
            Logger.i("SyncAssistService" + "command = " + SyncUtils.logMessages.get(syncCommand) + " " + SyncUtils.currentTimeString());
            String rootPath = null;
            SyncFileObserver watcher = null;
            switch (syncCommand) {
                // Reuses the flag's watcher when its root is unchanged; if the setting moved from
                // one folder to another, the old watcher is stopped and replaced. An empty or null
                // root does nothing and leaves any existing watcher alone.
                case 4:
                    rootPath = SyncManager.getLocalFileSetting(syncFlag);
                    if (!TextUtils.isEmpty(rootPath)) {
                        watcher = (SyncFileObserver) watchers.get(syncFlag);
                        if ((watcher == null) || (!watcher.getRootPath().equals(rootPath))) {
                            if (watcher != null) watcher.stopWatching();
                            watcher = new SyncFileObserver(rootPath, syncFlag);
                            watchers.put(syncFlag, watcher);
                        }
                        watcher.startWatching();
                    }
                    break;
                case 5:
                    // Removing before stopping means a later command 16 for this flag finds no
                    // watcher.
                    watcher = (SyncFileObserver) watchers.remove(syncFlag);
                    if (watcher != null) watcher.stopWatching();
                    break;
                case 12:
                    // First request for a flag starts a timer; later requests restart it only as
                    // described below.
                    int intervalIndex = SyncManager.getAutoSyncDuration(syncFlag);
                    Timer timer = (Timer) timers.get(syncFlag);
                    if (timer == null) {
                        startTimer(syncFlag, intervalIndex);
                    } else {
                        Integer oldIndex = (Integer) intervals.get(syncFlag);
                        // oldIndex unboxes, so this compares values. The timer restarts only when
                        // the interval choice changed; an unchanged choice keeps the current
                        // schedule and its phase.
                        if ((oldIndex != null) && (intervalIndex != oldIndex)) {
                            cancelTimer(syncFlag);
                            startTimer(syncFlag, intervalIndex);
                        }
                    }
                    break;
                case 13:
                    // Cancels the timer and forgets its interval; an unknown flag is a no-op.
                    cancelTimer(syncFlag);
                    break;
                case 16:
                    watcher = (SyncFileObserver) watchers.get(syncFlag);
                    // The path is dropped if no watcher exists yet for this flag, so command 4
                    // must come first.
                    if ((watcher != null) && (localFilePath != null)) watcher.addWatchPath(localFilePath);
                    break;
            }

        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Cleans up when the app's task is removed, even though the service may keep running;
        // onDestroy calls releaseResources again later.
        super.onTaskRemoved(rootIntent);
        Log.e("SyncAssistService", "onTaskRemoved");
        releaseResources();
    }

    /**
     * Started from onCreate only on API 18 and above. It posts a foreground notification with the
     * same id 111, then stops itself at once.
     */
    public static class SyncInnerService extends Service {
        public SyncInnerService() {
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Notification notification = new Notification();
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE;
            notification.priority = Notification.PRIORITY_MAX;
            startForeground(111, notification);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

}

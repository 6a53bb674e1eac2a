/*
 * Runs a foreground service that watches whether SyncAssistService is running. On creation it
 * posts a foreground notification with id 100, on API 18 and above starts SyncInnerService, which
 * posts a notification under the same id and stops itself at once, and then polls every minute on
 * an I/O thread, sending SyncCommands.startDaemonCheck whenever SyncAssistService is not found.
 * The polling subscription lives until onDestroy.
 */
package obbetra.filexpert.presenter.sync.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.ProcessUtils;
import obbetra.filexpert.presenter.sync.command.SyncCommands;

public class SyncDaemonService extends Service {

    /**
     * Polling subscription created in onCreate; null before that, unsubscribed in onDestroy.
     */
    private Subscription subscription;

    public SyncDaemonService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("SyncDaemonService", "onCreate " + this.getClass().getName());

        Notification notification = new Notification();
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT;
        notification.priority = Notification.PRIORITY_MAX;
        // Id 100 is also used by SyncInnerService.
        startForeground(100, notification);

        if (AppInfoUtils.isApi18OrAbove()) {
            startService(new Intent(this, SyncInnerService.class));
        }

        // First tick after 1 ms, then every 60,000 ms on Schedulers.io(), so the process check
        // runs off the main thread.
        subscription = Observable.interval(1, 60 * 1000, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(aLong -> {
            // check if SyncAssistService exist
            if (!ProcessUtils.isServiceRunning(SyncDaemonService.this.getApplicationContext(),
                    "obbetra.filexpert.presenter.sync.service.SyncAssistService")) {
                SyncCommands.startDaemonCheck();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public static class SyncInnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Notification notification = new Notification();
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT;
            notification.priority = Notification.PRIORITY_MAX;
            startForeground(100, notification);
            // Stops right after going foreground, in the same call.
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

}

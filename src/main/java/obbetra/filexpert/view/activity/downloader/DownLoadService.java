/*
 * A background Service owns one process-wide DownloadManager and turns DownloadEvent messages from
 * EventBus into status-bar notifications, keyed by a notification index carried in each event.
 * onCreate registers for events and builds the manager and NotificationManager only if they do not
 * exist yet. onDestroy stops every task, nulls the manager, closes both DAO databases and
 * unregisters. Everything is static, so activities reach the manager through getDownloadManager
 * without binding. They get null before the service has started and after it is destroyed.
 */
package obbetra.filexpert.view.activity.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.evtara.db.dao.DownloadedTableDao;
import com.evtara.db.dao.DownloadingTableDao;
import com.download.task.DownloadEvent;
import com.download.task.DownloadManager;

import obbetra.filexpert.R;

/**
 * Description: 文件下载service
 */

public class DownLoadService extends Service {
    /**
     * Set in onCreate. It is used to build notifications, read strings and create the
     * PendingIntents that open DownloaderActivity.
     */
    private static Context appContext;

    /**
     * This is null until onCreate runs and again after onDestroy, so every caller of
     * getDownloadManager must check for null.
     */
    private static DownloadManager downloadManager;


    private static NotificationManager notificationManager;

    /**
     * The builder the current event acts on. For actions other than 5, it is replaced by the
     * stored builder for the event's index when there is one. Otherwise the previous value stays
     * in place.
     */
    private static Notification.Builder notificationBuilder;

    /**
     * The builder made by case 5 for each notification index, so that each download keeps its own.
     */
    private static final SparseArray<Notification.Builder> notificationBuilders = new SparseArray<>();

    public static DownloadManager getDownloadManager() {
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Clients reach the manager through the static getter instead.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        appContext = this;
        // These null checks make a repeated onCreate reuse existing objects. Because onDestroy
        // nulls the manager, the next creation of the service builds a fresh one.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (downloadManager == null) {
            downloadManager = new DownloadManager(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks are stopped before the DAO databases are closed. Nulling the field makes
        // getDownloadManager return null from here on.
        downloadManager.stopAll();
        downloadManager = null;
        //销毁
        DownloadingTableDao.closeDatabase();
        DownloadedTableDao.closeDatabase();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events are delivered on the main thread, which notifications and UI updates need. Actions
     * used here are 5 to create, 7 for progress, 6 and 8 for finished states and 9 to remove a
     * notification. Events without a bundle are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadEvent message) {
        int action = message.getWhat();
        Bundle bundle = message.getData();
        if (bundle == null) {
            return;
        }
        // Bundle.getInt returns 0 when the key is missing, so events without an index all share
        // notification 0.
        final int index = bundle.getInt("downloadNotificationIndex");
        if (action != 5 && notificationBuilders.get(index) != null) {
            notificationBuilder = notificationBuilders.get(index);
        }

        switch (action) {
            case 5:
                // A new builder is stored under the index, so later progress and end events for
                // this download update its own notification.
                notificationBuilder = new Notification.Builder(appContext);
                notificationBuilders.put(index, notificationBuilder);
                notificationBuilder.setContentTitle(appContext.getString(R.string.fr));
                notificationBuilder.setContentText(bundle.getString("downloadUrl"));
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setOngoing(true);
                notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                // The notification index doubles as the PendingIntent request code, so each
                // notification keeps a separate PendingIntent to DownloaderActivity.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(appContext, index,
                        new Intent(appContext, DownloaderActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));
                // This sets a determinate bar with maximum 100 that starts at 0. Ongoing stays
                // true, so the user cannot swipe it away while the download runs.
                notificationBuilder.setProgress(100, 0, false);
                notificationManager.notify(index, notificationBuilder.build());
                break;
            case 6:
                // FLAG_CANCEL_CURRENT discards the existing PendingIntent for this request code
                // and creates a new one.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(appContext, index,
                        new Intent(appContext, DownloaderActivity.class),
                        PendingIntent.FLAG_CANCEL_CURRENT));
                notificationBuilder.setContentTitle(appContext.getString(R.string.fd));
                notificationBuilder.setContentText(appContext.getString(R.string.ff));
                notificationBuilder.setOngoing(false);
                // setProgress(0, 0, false) removes the progress bar. Ongoing false lets the user
                // dismiss the finished notification.
                notificationBuilder.setProgress(0, 0, false);
                notificationManager.notify(index, notificationBuilder.build());
                break;
            case 8:
                notificationBuilder.setContentIntent(PendingIntent.getActivity(appContext, index,
                        new Intent(appContext, DownloaderActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));
                notificationBuilder.setContentTitle(appContext.getString(R.string.fb));
                notificationBuilder.setContentText(bundle.getString("downloadUrl"));
                notificationBuilder.setOngoing(false);
                notificationBuilder.setProgress(0, 0, false);
                notificationManager.notify(index, notificationBuilder.build());
                break;
            case 7:
                // The percent is read on a 0 to 100 scale to match the maximum of 100, so 42 fills
                // 42% of the bar. A missing key reads as 0.
                int percent = bundle.getInt("download_percent");
                notificationBuilder.setContentIntent(PendingIntent.getActivity(appContext, index,
                        new Intent(appContext, DownloaderActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));
                notificationBuilder.setProgress(100, percent, false);
                notificationManager.notify(index, notificationBuilder.build());
                break;
            case 9:
                notificationManager.cancel(index);
                // The stored builder is dropped together with the notification. A later event for
                // this index without a new action 5 then reuses whatever builder was last current.
                notificationBuilders.remove(index);
                break;
            default:
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This keeps the default Service restart behaviour. No intent extras are read here.
        return super.onStartCommand(intent, flags, startId);
    }
}

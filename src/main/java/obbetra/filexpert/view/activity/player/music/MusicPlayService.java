/*
 * Runs music playback in a bound service that owns a local MusicPlayer and, when casting, drives
 * the shared CastManager instead. The service posts a custom notification whose previous,
 * play/pause, next, collect and exit buttons send broadcasts back to its own receiver. If the
 * player screen is marked active in shared preferences, the receiver passes each button on to it
 * through the ProgressListener as event codes 31–35; otherwise the service acts on the button
 * itself. Playlist, index, play mode and favorites are read and changed through
 * MusicPlayerHelper's static methods. Clients get the instance via LocalBinder and must call init
 * before anything that needs the player.
 */
package obbetra.filexpert.view.activity.player.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.activity.player.PlaybackInfo;
import obbetra.filexpert.view.activity.player.ProgressListener;
import obbetra.filexpert.view.activity.player.proxy.ProxyService;
import obbetra.filexpert.view.activity.player.util.RandomUtils;
import obbetra.filexpert.view.cast.CastManager;
import obbetra.filexpert.view.cast.MediaItem;

public class MusicPlayService extends Service {

    private final String tag = "MusicPlayService";
    private NotificationManager notificationManager;
    private RemoteViews contentView;
    private RemoteViews bigContentView;
    /**
     * Handed out by onBind so bound clients in the same process get this instance directly.
     */
    private final IBinder binder = new LocalBinder();
    private MusicPlayer player;
    /**
     * Set only by setCastActive; it decides whether next, previous and play/pause go to the cast
     * device or the local player, and whether castChangeListener forwards events.
     */
    private boolean castActive = false;
    /**
     * The same id is used for notify and cancel, so each rebuild replaces the previous
     * notification.
     */
    int notificationId = 100;
    /**
     * Receives event codes for the open activity; it can be null until init or setProgressListener
     * runs.
     */
    private ProgressListener playerListener;
    /**
     * Filled in only once the binding made in onCreate connects; until then the proxy methods do
     * nothing.
     */
    private ProxyService proxyService;

    private CastManager castManager;
    private Timer progressTimer;
    private TimerTask progressTimerTask;


    public class LocalBinder extends Binder {
        MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }


    /**
     * Fills the RemoteViews created by updateNotification and posts them; it runs on the main
     * thread after the thumbnail is loaded, and returns early if init has not created the player.
     */
    private void buildNotification(FileInfo fileInfo, Bitmap bitmap) {
        if (player == null) {
            return;
        }
        if (bitmap == null) {
            bigContentView.setImageViewResource(R.id.qr, R.drawable.qh);
            contentView.setImageViewResource(R.id.qr, R.drawable.qh);
        } else {
            // Artwork is scaled to 140×140 and the same bitmap is shared by the compact and
            // expanded layouts; with no thumbnail a fixed drawable is shown.
            Bitmap reBitmap = Bitmap.createScaledBitmap(bitmap, 140, 140, true);
            bigContentView.setImageViewBitmap(R.id.qr, reBitmap);
            contentView.setImageViewBitmap(R.id.qr, reBitmap);
        }


        // album name
        String albumStr = "Unknown";
        // Music opened from a Uri has no album property to read, so it keeps "Unknown".
        if (!MusicPlayerHelper.isFromUri()) {
            Object albumObject = fileInfo.getProperties("music").get("album");
            if (albumObject != null && !TextUtils.isEmpty(albumObject.toString())) {
                albumStr = albumObject.toString();
            }
        }
        bigContentView.setTextViewText(R.id.qs, albumStr);
        contentView.setTextViewText(R.id.qs, albumStr);


        // music name
        String musicName = fileInfo.getName().substring(0, fileInfo.getName().lastIndexOf("."));
        bigContentView.setTextViewText(R.id.qt, musicName);
        contentView.setTextViewText(R.id.qt, musicName);


        // control status
        if (player.isPlaying() || isCasting()) {
            bigContentView.setImageViewResource(R.id.qv, R.drawable.na);
        } else {
            bigContentView.setImageViewResource(R.id.qv, R.drawable.nb);
        }

        //collect status
        if (MusicPlayerHelper.isFromUri() || MusicPlayerHelper.isCollectUnavailable()) {
            bigContentView.setViewVisibility(R.id.qx, View.GONE);
        } else {
            bigContentView.setViewVisibility(R.id.qx, View.VISIBLE);
            if (MusicPlayerHelper.isFavorite(fileInfo)) {
                bigContentView.setImageViewResource(R.id.qx, R.drawable.n9);
            } else {
                bigContentView.setImageViewResource(R.id.qx, R.drawable.n_);
            }
        }

        // set listener

        // previous clicked listener
        PendingIntent previous = PendingIntent.getBroadcast(this, 0, new Intent("notification_previous_music"), PendingIntent.FLAG_UPDATE_CURRENT);
        bigContentView.setOnClickPendingIntent(R.id.qu, previous);

        // play clicked listener
        PendingIntent pause = PendingIntent.getBroadcast(this, 1, new Intent("notification_pause_music"), PendingIntent.FLAG_UPDATE_CURRENT);
        bigContentView.setOnClickPendingIntent(R.id.qv, pause);


        // next clicked listener
        PendingIntent next = PendingIntent.getBroadcast(this, 3, new Intent("notification_next_music"), PendingIntent.FLAG_UPDATE_CURRENT);
        bigContentView.setOnClickPendingIntent(R.id.qw, next);

        // collect clicked listener
        PendingIntent collect = PendingIntent.getBroadcast(this, 4, new Intent("notification_collect_music"), PendingIntent.FLAG_UPDATE_CURRENT);
        bigContentView.setOnClickPendingIntent(R.id.qx, collect);


        // default click event listener
        Intent viewActivityIntent = new Intent(this, MusicViewActivity.class);
        viewActivityIntent.putExtra("music_from_notification", true);
        PendingIntent pi = PendingIntent.getActivity(this, 5, viewActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi_exit = PendingIntent.getBroadcast(this, 6, new Intent("notification_exit"), PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the notification object.

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContent(contentView).setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pi).setDeleteIntent(pi_exit)
                .setSmallIcon(R.drawable.n8);

        Notification notif = builder.build();
        // While the local player is playing, the notification is ongoing and can't be swiped away;
        // when paused it auto-cancels. Only the local player's state counts here.
        if (isPlaying()) {
            notif.flags = Notification.FLAG_ONGOING_EVENT;
        } else {
            notif.flags = Notification.FLAG_AUTO_CANCEL;
        }

        // for big notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notif.bigContentView = bigContentView;
        }
        notificationManager.notify(notificationId, notif);
    }


    /**
     * 下一首
     */
    private void playNext(boolean isSmooth) {
        if (isSmooth) {
            int playMode = MusicPlayerHelper.getPlayMode();
            if (playMode == 6) {
                playNext(false);
                return;
            } else if (playMode == 8) { //shuffle
                MusicPlayerHelper.setCurrentIndex(RandomUtils.nextRandomIndex(MusicPlayerHelper.getCurrentIndex(),
                        MusicPlayerHelper.getPlaylist().size()));
            }
        } else {
            MusicPlayerHelper.moveToNext();
        }
        // When casting, the new current track is loaded on the cast device; otherwise stopPlayer
        // asks the local player to play. The notification is then rebuilt in both cases.
        if (castActive) {
            FileInfo fileInfo = MusicPlayerHelper.getCurrentMusic();
            if (castManager != null && fileInfo != null) {
                castManager.loadMedia(MediaItem.fromRecord(fileInfo));
            }
        } else {
            stopPlayer();
        }
        updateNotification(MusicPlayerHelper.getCurrentMusic());
    }

    /**
     * 暂停和恢复
     */
    private void pauseMusic() {
        togglePlayPause();
        updateNotification(MusicPlayerHelper.getCurrentMusic());
    }


    /**
     * 上一首
     */
    private void playPrevious() {
        MusicPlayerHelper.moveToPrevious();
        if (castActive) {
            FileInfo fileInfo = MusicPlayerHelper.getCurrentMusic();
            if (castManager != null && fileInfo != null) {
                castManager.loadMedia(MediaItem.fromRecord(fileInfo));
            }
        } else {
            stopPlayer();
        }
        updateNotification(MusicPlayerHelper.getCurrentMusic());
    }


    /**
     * 收藏
     */
    private void collectMusic() {
        final FileInfo fileInfo = MusicPlayerHelper.getCurrentMusic();
        if (fileInfo == null) {
            return;
        }
        Observable.just(fileInfo).observeOn(Schedulers.newThread()).map(
                new Func1<FileInfo, Boolean>() {
                    @Override
                    public Boolean call(FileInfo file) {
                        if (MusicPlayerHelper.isFavorite(file)) {
                            return MusicPlayerHelper.removeFavorite(file);
                        } else {
                            return MusicPlayerHelper.addFavorite(file);
                        }
                    }
                }
        ).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                updateNotification(fileInfo);
            }
        });
    }


    /**
     * Converts each action to a code 0–4 and then either forwards events 31–35 to the active
     * screen or handles the button here. Exit always stops the service. An unknown action leaves
     * the code at -1 and does nothing. A null action throws inside the try, and the catch logs it
     * and stops the service.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a player (init never called) there is nothing to control, so a button press
            // ends the service.
            if (player == null) {
                stopSelf();
            } else {
                String action = intent.getAction();
                int resId = -1;
                final boolean isMediaViewActive = isActivityActive();
                try {
                    switch (action) {
                        case "notification_previous_music":
                            resId = 0;
                            break;
                        case "notification_pause_music":
                            resId = 1;
                            break;
                        case "notification_next_music":
                            resId = 2;
                            break;
                        case "notification_collect_music":
                            resId = 3;
                            break;
                        case "notification_exit":
                            resId = 4;
                            break;
                    }
                    switch (resId) {
                        case 0:
                            if (isMediaViewActive) {
                                playerListener.onProgress(31);
                            } else {
                                playPrevious();
                            }
                            break;
                        case 1:
                            if (isMediaViewActive) {
                                playerListener.onProgress(32);
                            } else {
                                pauseMusic();
                            }
                            break;
                        case 2:
                            if (isMediaViewActive) {
                                playerListener.onProgress(33);
                            } else {
                                playNext(false);
                            }
                            break;
                        case 3:
                            if (isMediaViewActive) {
                                playerListener.onProgress(34);
                            } else {
                                collectMusic();
                            }
                            break;
                        case 4:
                            if (isMediaViewActive) {
                                playerListener.onProgress(35);
                            }
                            stopSelf();
                            break;
                    }
                } catch (final Exception ex) {
                    Log.e(tag, "onClickReceiver", ex);
                    stopSelf();
                }
            }
        }
    };


    /**
     * Builds the timer and task lazily and runs the task every 1000 ms starting at once. Each tick
     * sends event 8 only while the cast device is playing. A Timer rejects a task that is already
     * scheduled, so callers run stopProgressTimer first.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTimerTask == null) {
            progressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (castManager != null && castManager.isPlaying()) {
                        playerListener.onProgress(8);
                    }
                }
            };
        }
        if (progressTimer != null) {
            progressTimer.schedule(progressTimerTask, 0, 1000);
        }
    }

    /**
     * Cancels both objects and clears them, so the next start builds a fresh Timer and task; a
     * cancelled Timer cannot schedule again.
     */
    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
    }


    /**
     * Reads a flag kept in shared preferences and defaults to false, so the service handles events
     * itself unless the flag says the screen is active.
     */
    private boolean isActivityActive() {
        return getSharedPreferences("music_activity_active_state",
                Context.MODE_PRIVATE).getBoolean("active", false);
    }


    /**
     * Asks the local player to play, and sends a UI refresh event unless the music came from a
     * Uri.
     */
    public void stopPlayer() {
        if(player != null){
            player.play();
            if (!MusicPlayerHelper.isFromUri()) {
                UiEvents.refreshFragmentTypeThree();
            }
        }
    }

    /**
     * Passes the value to the player as a seek target.
     */
    public void sendCommand(int command) {
        if (player != null) {
            player.seek(command);
        }
    }

    /**
     * Works only for non-Uri music that has a current track. It sets up the shared cast manager,
     * starts discovery, attaches the route button and stores the track to load once connected,
     * then polls for devices with scanCastDevices.
     */
    public void startCast(final MediaRouteButton button) {
        if (!MusicPlayerHelper.isFromUri()) {
            FileInfo fileInfo = MusicPlayerHelper.getCurrentMusic();
            if (fileInfo != null) {
                castManager = CastManager.getInstance();
                castManager.init(getApplicationContext());
                castManager.startDiscovery();
                castManager.attachRouteButton(button);
                castManager.setPendingRecord(fileInfo);
                castManager.setProgressListener(castChangeListener);
                scanCastDevices();
            }
        }
    }


    /**
     * A null argument falls back to the current track, and with neither there is no notification.
     * New RemoteViews are built each time so earlier images and texts don't carry over. The
     * thumbnail loads on a new thread and buildNotification runs on the main thread.
     */
    public void updateNotification(final FileInfo fileInfo) {
        final FileInfo target = fileInfo == null ? MusicPlayerHelper.getCurrentMusic() : fileInfo;
        if (target == null) {
            return;
        }
        contentView = new RemoteViews(getPackageName(), R.layout.dq);
        bigContentView = new RemoteViews(getPackageName(), R.layout.dp);
        Observable.just(target).observeOn(Schedulers.newThread()).map(
                new Func1<FileInfo, Bitmap>() {
                    @Override
                    public Bitmap call(FileInfo fileInfo) {
                        return fileInfo == null ? null : fileInfo.getThumbnail(false);
                    }
                }
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        buildNotification(target, bitmap);
                    }
                });
    }


    /**
     * Must run before anything that needs the player. The player reports its own events to
     * castChangeListener, and playback progress goes to the given listener.
     */
    public void init(ProgressListener listener) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        player = new MusicPlayer(this, new PlaybackInfo(), listener);
        player.setCallback(castChangeListener);
        player.setProgressListener(listener);
        playerListener = listener;
    }

    /**
     * If init never ran, the active screen gets event 35 and the service stops, since it has
     * nothing to play.
     */
    public void setProgressListener(ProgressListener listener) {
        this.playerListener = listener;
        if (player != null) {
            player.setProgressListener(listener);
        } else {
            if (isActivityActive()) {
                playerListener.onProgress(35);
            }
            stopSelf();
        }
    }

    public void setCastActive(boolean active) {
        this.castActive = active;
    }

    public void setCastPosition(int position) {
        if (castManager != null) {
            castManager.seek(position);
        }
    }


    /**
     * Needs both a track and a listener. The track is always stored as pending. If the cast device
     * is connected, it is loaded, the progress timer is restarted and event 20 is sent; otherwise
     * event 19 is sent.
     */
    public void loadCastMedia(FileInfo info) {
        if (info != null && playerListener != null) {
            if (castManager == null) {
                castManager = CastManager.getInstance();
            }
            castManager.setPendingRecord(info);
            if (castManager.isConnected()) {
                MediaItem mediaItem = MediaItem.fromRecord(info);
                castManager.loadMedia(mediaItem);
                stopProgressTimer();
                startProgressTimer();
                playerListener.onProgress(20);
            } else {
                playerListener.onProgress(19);
            }
        }
    }

    /**
     * Receives events from both the player and the cast manager. While casting, or for events
     * 20–22, the event goes to the active screen if there is one. While not casting, an active
     * screen means the event is ignored here. Any event not passed on is handled below, e.g. event
     * 11 with no screen open plays the next track.
     */
    private ProgressListener castChangeListener = new ProgressListener() {
        @Override
        public void onProgress(int event) {
            if (castActive || event == 20
                    || event == 21
                    || event == 22) {
                if (isActivityActive() && playerListener != null) {
                    playerListener.onProgress(event);
                    return;
                }
            } else {
                if (isActivityActive()) {
                    return;
                }
            }

            switch (event) {
                case 9:
                    updateNotification(MusicPlayerHelper.getCurrentMusic());
                    break;
                case 10:
                    resumeProxy();
                    break;
                case 11:
                    playNext(true);
                    break;
            }
        }
    };


    /**
     * Keeps the ProxyService instance once the binding from onCreate connects.
     */
    private ServiceConnection proxyConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ProxyService.LocalBinder binder = (ProxyService.LocalBinder) service;
            proxyService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public void setCastMuted(boolean mute) {
        if (castManager != null) {
            castManager.setAutoPlay(mute);
        }
    }

    /**
     * Reflects only the local player, not the cast device.
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * When casting, flips the device between pause and play and tells an active screen with event
     * 9; otherwise toggles the local player. With casting on but no cast manager, nothing happens.
     */
    public void togglePlayPause() {
        if (castActive) {
            if (castManager != null) {
                if (castManager.isPlaying()) {
                    castManager.pause();
                } else {
                    castManager.play();
                }
                if (isActivityActive()) {
                    playerListener.onProgress(9);
                }
            }
        } else {
            if (player != null) {
                player.togglePlayPause();
            }
        }
    }

    /**
     * These getters return 0 when init has not created the player.
     */
    public int getPosition() {
        return player != null ? player.getPosition() : 0;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getBufferPercent() {
        return player != null ? player.getBufferPercentage() : 0;
    }

    public int getPlayMode() {
        return player != null ? player.getBufferPercentage() : 0;
    }

    /**
     * A running media server is stopped first, so this always ends with a freshly started server.
     */
    public void resumeProxy() {
        if (proxyService != null) {
            if (proxyService.isServerRunning()) {
                proxyService.stopMediaServer();
            }
            proxyService.startMediaServer();
        }
    }

    public void startProxy() {
        if (proxyService != null) {
            proxyService.startMediaServer();
        }
    }

    public void stopProxy() {
        if (proxyService != null) {
            proxyService.stopMediaServer();
        }
    }

    /**
     * Checks every 2 s for up to 60 s. It sends event 17 and stops once a cast route is visible,
     * sends 18 while none is, and stops early if the screen is not active or there is no listener.
     */
    public void scanCastDevices() {
        new CountDownTimer(60000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(tag, "scanMediaRouter: onTick");
                if (isActivityActive() && playerListener != null) {
                    if (castManager != null && castManager.isPlayServicesAvailable()
                            && castManager.isRouteVisible()) {
                        playerListener.onProgress(17);
                        cancel();
                    } else {
                        playerListener.onProgress(18);
                    }
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Stops before starting because a scheduled task cannot be scheduled again.
     */
    public void restartProgressTimer() {
        stopProgressTimer();
        startProgressTimer();
    }

    public void stopCast() {
        if (castManager != null) {
            castManager.stop();
            stopProgressTimer();
        }
    }

    public long getCastPosition() {
        return castManager != null ? castManager.getStreamDuration() : 0;
    }

    public long getCastDuration() {
        return castManager != null ? castManager.getStreamPosition() : 0;
    }

    public boolean isCasting() {
        return castManager != null && castManager.isPlaying();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(tag, "onBind");
        return binder;
    }


    /**
     * Registers the receiver for the five notification actions, then binds ProxyService with
     * BIND_AUTO_CREATE so it is created if needed; proxyService is set when the connection
     * arrives.
     */
    @Override
    public void onCreate() {
        Log.d(tag, "onCreate");
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction("notification_previous_music");
        filter.addAction("notification_pause_music");
        filter.addAction("notification_next_music");
        filter.addAction("notification_collect_music");
        filter.addAction("notification_exit");

        registerReceiver(notificationReceiver, filter);

        Intent intent = new Intent(this, ProxyService.class);
        intent.putExtra("proxy_service_service", "music_netdisc_service");
        bindService(intent, proxyConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The player is stopped on a single-thread executor so destroy doesn't wait for it; shutdown
     * still lets that task finish. The notification is cancelled and the receiver removed, cast
     * resources are released, play mode goes back to 6 and the proxy is unbound and stopped. The
     * unbind is inside a try because it throws if the binding is not registered.
     */
    @Override
    public void onDestroy() {
        Log.d(tag, "onDestroy");
        super.onDestroy();

        // stop music play

        if (player != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    player.stop();
                }
            });
            executor.shutdown();
        }


        // release notification

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(notificationId);
        unregisterReceiver(notificationReceiver);


        //release cast

        if (castManager != null) {
            castManager.stop();
            castManager.release();
            castManager.setProgressListener(null);
            castManager = null;
        }

        // reset status

        MusicPlayerHelper.setPlayMode(6);

        // stop play client

        try {
            Intent intent = new Intent(this, ProxyService.class);
            unbindService(proxyConnection);
            stopService(intent);
        } catch (Exception e) {
            Log.e(tag, "onDestroy:", e);
        }

        if (!MusicPlayerHelper.isFromUri()) {
            UiEvents.refreshFragmentTypeThree();
        }
    }


    /**
     * Ends the service when the app's task is removed from recents.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        //stop self
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }
}

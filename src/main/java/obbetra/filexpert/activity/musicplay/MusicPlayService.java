/*
 * Plays a shared, static playlist of local or network audio items through one MediaPlayer, chooses
 * the next or previous track by play mode, and keeps an ongoing notification with playback
 * controls in step with the current track. Control arrives as broadcasts that onCreate registers
 * for ControlReceiver, while the static helpers let callers set the playlist and current index
 * whether or not the service is running. playCurrent either resumes a paused player or resets and
 * loads the chosen item, hands network items to SourceLoaderTask on a new thread, and removes a
 * missing local file from the list before scheduling another attempt. It then wakes playerThread,
 * so the thread onCreate starts must exist before any playback call.
 */
package obbetra.filexpert.activity.musicplay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import obbetra.filexpert.R;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.media.NetFileUtils;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.DialogUtils;
import obbetra.filexpertcore.utils.MimeUtils;

public class MusicPlayService extends Service {

    /**
     * Set up in onCreate, replaced by a fresh instance in pause when the player throws, and
     * released in onDestroy.
     */
    MediaPlayer mediaPlayer;
    /**
     * Index into playlist, with -1 meaning no track is selected; setCurrentIndex turns any
     * out-of-range value into -1.
     */
    static int currentIndex;

    /**
     * Created lazily by the static getters; setPlaylist clears and refills this same list object
     * rather than replacing it.
     */
    static ArrayList<MusicItem> playlist;

    /**
     * paused makes playCurrent resume with start() instead of reloading; the two running flags
     * become true in onCreate and false in onDestroy.
     */
    boolean paused, threadRunning, serviceRunning;
    private ControlReceiver controlReceiver;
    Thread playerThread;
    /**
     * Set to 1 in onCreate; any value outside 1 to 3 leaves the index unchanged in playNext and
     * playPrevious, so the current track reloads.
     */
    int playMode;// 1: 顺序播放 2: 随机播放 3: 单曲循环
    /**
     * When true, playCurrent reloads the item even while paused; it is cleared as soon as that
     * reload branch starts.
     */
    boolean forcePlay;
    private RemoteViews notificationView;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Static, created lazily either in onCreate or in playCurrent, and used to store durations
     * learned from the player.
     */
    private static FeContentProviderClient contentClient;
    private NotificationManager notificationManager;
    private Random random;
    private Notification notification;
    private RemoteViews normalNotificationView;
    private PhoneStateMonitor phoneListener;
    /**
     * The same id is used for every notify and for cancel, so each update replaces the one ongoing
     * notification.
     */
    int notificationId = 100;

    /**
     * @param msecond 毫秒
     */
    private void seekTo(int msecond) {
        // After seeking, broadcasts the position the player reports back rather than the requested
        // value.
        mediaPlayer.seekTo(msecond);
        Intent intent = new Intent();
        intent.setAction("obbetra.filexpert.action.SEEK_TO_TV_PLAY");
        intent.putExtra("currentPosition", mediaPlayer.getCurrentPosition());
        sendBroadcast(intent);
    }

    /**
     * In both branches this ends by clearing paused and notifying playerThread's monitor; the
     * notify must happen inside synchronized, or Java throws IllegalMonitorStateException.
     */
    final void playCurrent() {
        if (paused && !forcePlay) {
            mediaPlayer.start();
        } else {
            forcePlay = false;
            // getCurrentMusic returns null when the index is -1 or out of range; the else branch
            // then calls playNext(true), which returns at once on an empty list.
            MusicItem item = getCurrentMusic();

            if (null != item) {
                try {
                    String path = item.getPath();
                    boolean isNet = item.isNetSource();
                    File f = null;
                    if (!isNet) {
                        f = new File(path);
                    }
                    // The notification is updated before loading, so the new title shows even if
                    // loading fails below.
                    updateNotification(item);
                    // f is null only for network items, and the isNet check short-circuits first,
                    // so f.exists() never runs on null.
                    if (!isNet && f.exists()) {
                        // reset is needed before setDataSource on a player that has already
                        // played; prepare blocks until the file is ready.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        try {
                            // A duration of "0" means unknown: after prepare the player's value,
                            // for example 215000 ms, is stored on the item as "215000" and saved
                            // through contentClient; any failure here is only logged so playback
                            // continues.
                            if (item.getDuration().equals("0")) {
                                int duration = mediaPlayer.getDuration();
                                item.setDuration("" + duration);
                                if (contentClient == null) {
                                    contentClient = new FeContentProviderClient(MusicPlayService.this, "obbetra.filexpertcore.contentprovider.local");
                                }
                                MimeUtils.saveDuration(contentClient, path, duration);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendBroadcast(new Intent("obbetra.filexpert.action.CURRENT_MUSIC_CHANGED"));
                    } else {
                        if (isNet) {
                            // Network items are loaded on a new thread; the change broadcast goes
                            // out right away, before that load finishes.
                            new Thread(new SourceLoaderTask(MusicPlayService.this, path, item)).start();
                            sendBroadcast(new Intent("obbetra.filexpert.action.CURRENT_MUSIC_CHANGED"));
                        } else {
                            showMissingFileToast(MusicPlayService.this);
                            DialogUtils.showFileNotExist(MusicPlayService.this, path);

                            // Removes the first entry with this path. Afterwards currentIndex
                            // names whatever followed it: with 3 items and index 1, index 1 now
                            // holds the old third item, and if the removed item was last the index
                            // is out of range, which getCurrentMusic turns into null.
                            int location = -1;
                            for (int i = 0; i < getPlaylistSize(); i++) {
                                if (path.equals(playlist.get(i).getPath())) {
                                    location = i;
                                    break;
                                }
                            }
                            if (playlist != null && location >= 0 && location < getPlaylistSize()) {
                                playlist.remove(location);
                            }
                            if (playlist != null && getPlaylistSize() > 0) {
                                // new Handler() binds to the calling thread's Looper, so the retry
                                // runs 500 ms later on that thread.
                                Handler h = new Handler();
                                h.postDelayed(new DelayedPlayTask(MusicPlayService.this), 500);
                            }
                        }
                    }
                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    showMissingFileToast(MusicPlayService.this);
                    e.printStackTrace();
                }

            } else {
                playNext(true);
            }
        }
        paused = false;
        synchronized (playerThread) {
            try {
                playerThread.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses only a player that is playing. If the player throws, it is replaced with a new one
     * configured as in onCreate, and paused is left as it was.
     */
    public void pause() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                paused = true;
            }
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            mediaPlayer.setOnErrorListener(new ErrorListener(this));
        }

    }

    /**
     * In mode 3, useSchema true steps back as in mode 1 and false repeats the current track.
     * Example: 4 items at index 0 goes to 3, and index -1 also wraps to 3. Random mode draws until
     * it differs from the current index, and with one item keeps that index.
     */
    public void playPrevious(boolean useSchema) {
        if (getPlaylistSize() == 0)
            return;
        int newPosition = getCurrentIndex();
        switch (playMode) {
            case 1:
                // 顺序播放
                newPosition = newPosition - 1;
                if (newPosition < 0) {
                    newPosition = getPlaylistSize() - 1;
                }
                break;
            case 2:
                // 随机播放
                if (getPlaylistSize() > 1) {
                    do {
                        newPosition = random.nextInt(getPlaylistSize());
                    } while (newPosition == getCurrentIndex());
                }
                break;
            case 3:
                // 顺序播放or单曲
                if (useSchema) {
                    newPosition = newPosition - 1;
                    if (newPosition < 0) {
                        newPosition = getPlaylistSize() - 1;
                    }
                } else {
                    newPosition = getCurrentIndex();
                }
                break;
        }
        // Setting paused false makes playCurrent reload the new item instead of resuming the old
        // one.
        setCurrentIndex(newPosition);
        paused = false;
        sendPlaylistChanged();
        playCurrent();
    }

    /**
     * Tells listeners the selected entry of the list moved; playCurrent sends its own broadcast
     * once loading starts.
     */
    final void sendPlaylistChanged() {
        Intent intent = new Intent();
        intent.setAction("obbetra.filexpert.action.CURRENT_MUSIC_CHANGED_MUSIC_LIST");
        sendBroadcast(intent);
    }

    /**
     * Wraps only when the index lands exactly on the size: with 4 items, index 3 goes to 0, and
     * index -1 goes to 0. Random mode with a single item sets 0, and mode 3 with useSchema false
     * replays the current track.
     */
    public void playNext(boolean useSchema) {
        if (getPlaylistSize() == 0)
            return;
        int newPosition = getCurrentIndex();
        switch (playMode) {
            case 1:
                // 顺序播放
                newPosition = newPosition + 1;
                if (newPosition == getPlaylistSize()) {
                    newPosition = 0;
                }
                break;
            case 2:
                // 随机播放
                if (getPlaylistSize() > 1) {
                    do {
                        newPosition = random.nextInt(getPlaylistSize());
                    } while (newPosition == getCurrentIndex());
                } else {
                    newPosition = 0;
                }
                break;
            case 3:
                // 顺序播放or单曲
                if (useSchema) {
                    newPosition = newPosition + 1;

                    if (newPosition == getPlaylistSize()) {
                        newPosition = 0;
                    }
                } else {
                    newPosition = getCurrentIndex();
                }
                break;
        }
        setCurrentIndex(newPosition);
        paused = false;
        sendPlaylistChanged();
        playCurrent();
    }

    /**
     * The player is configured before playerThread starts, and playerThread exists before the
     * receiver is registered, so broadcast-driven calls that synchronize on it find it non-null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (contentClient == null) {
            contentClient = new FeContentProviderClient(MusicPlayService.this, "obbetra.filexpertcore.contentprovider.local");
        }
        paused = false;
        random = new Random();
        playMode = 1;
        mediaPlayer = new MediaPlayer();
        // 设置播放器的音频流类型
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 监听播放完毕事件
        mediaPlayer.setOnCompletionListener(new CompletionListener(this));
        // 设置播放器的错误监听器
        mediaPlayer.setOnErrorListener(new ErrorListener(this));

        registerPhoneListener();
        threadRunning = true;
        serviceRunning = true;
        playerThread = new PlayerThread(this);

        playerThread.start();

        controlReceiver = new ControlReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("obbetra.filexpert.action.PLAY");
        intentFilter.addAction("obbetra.filexpert.action.PREVIOUS");
        intentFilter.addAction("obbetra.filexpert.action.SEEK_TO");
        intentFilter.addAction("obbetra.filexpert.action.PAUSE");
        intentFilter.addAction("obbetra.filexpert.action.PLAYMODE_CHANGED");
        intentFilter.addAction("obbetra.filexpert.action.NEXT");
        intentFilter.addAction("obbetra.filexpert.action.STOP_SERVICE");
        intentFilter.addAction("obbetra.filexpert.action.ACTIVITY_STARTED");
        intentFilter.addAction("obbetra.filexpert.action.ACTIVITY_STOPED");
        intentFilter.addAction("obbetra.filexpert.action.ACTION_START_SERVICE");
        intentFilter.addAction("obbetra.filexpert.action.ACTION_REMOVE_MUSIC_PLAY");
        intentFilter.addAction("obbetra.filexpert.action.ACTION_ADD_MUSIC_PLAY");

        registerReceiver(controlReceiver, intentFilter);
    }

    /**
     * Listens only for call-state changes; onDestroy removes the listener with LISTEN_NONE.
     */
    private void registerPhoneListener() {
        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneStateMonitor(this);
        int events = PhoneStateListener.LISTEN_CALL_STATE;
        tmgr.listen(phoneListener, events);
    }

    /**
     * Unless adding or given "no_loop", the path is registered in the media store and the whole
     * list is reloaded and copied in. "no_loop" leaves both list and index untouched,
     * "all_random_loop" picks a random index, and any other path selects its own entry.
     */
    public static void startPlayback(Context ctx, String initialPath, boolean isAddToPlayquest) {
        if (!isAddToPlayquest && !"no_loop".equals(initialPath)) {
            FeContentProviderClient client = new FeContentProviderClient(ctx, Uri
                    .parse("content://obbetra.filexpertcore.contentprovider.local/local/path"));
            MimeUtils.addToMediaStore(ctx, client, initialPath);
            MusicListLoader loader = new MusicListLoader(ctx);
            ArrayList<MusicItem> playlist = loader.load();
            setPlaylist(playlist);
        }
        if (!"no_loop".equals(initialPath)) {
            if ("all_random_loop".equals(initialPath)) {
                // An empty playlist gives -1. Example: 5 items gives an index
                // from 0 to 4.
                currentIndex = getPlaylistSize() > 0 ? new Random().nextInt(getPlaylistSize()) : -1;
            } else {
                setCurrentIndex(indexOfPath(initialPath));
            }
        }
    }

    /**
     * Returns 0 when the path is absent, so an unknown path starts the first track; on an empty
     * list setCurrentIndex then turns that 0 into -1.
     */
    private static int indexOfPath(String initialPath) {
        int size = playlist.size();
        for (int i = 0; i < size; i++) {
            if (playlist.get(i).getPath().equals(initialPath)) {
                return i;
            }
        }
        return 0;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static int getPlaylistSize() {
        if (null == playlist) {
            playlist = new ArrayList<>();
        }
        return playlist.size();
    }

    /**
     * Example with 3 items: 2 is kept, while 3 or -5 become -1.
     */
    public static void setCurrentIndex(int currentIndex) {
        if (currentIndex >= 0 && currentIndex < playlist.size()) {
            MusicPlayService.currentIndex = currentIndex;
        } else {
            MusicPlayService.currentIndex = -1;
        }

    }

    public static ArrayList<MusicItem> getPlaylist() {
        if (null == playlist) {
            playlist = new ArrayList<>();
        }
        return playlist;
    }

    /**
     * Copies the elements into the existing list; a null or empty argument leaves it empty, and
     * currentIndex is not adjusted.
     */
    public static void setPlaylist(ArrayList<MusicItem> playlist) {
        if (MusicPlayService.playlist != null) {
            MusicPlayService.playlist.clear();
        } else {
            MusicPlayService.playlist = new ArrayList<>();
        }

        if (playlist != null && playlist.size() > 0) {
            MusicPlayService.playlist.addAll(playlist);
        }
    }

    public static MusicItem getCurrentMusic() {
        if (null == playlist) {
            playlist = new ArrayList<>();
        }
        return currentIndex >= 0 && currentIndex < playlist.size() ? playlist.get(currentIndex) : null;
    }

    /**
     * The flags are cleared before notify, so the woken thread sees them false; the player is
     * released last and is not recreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceRunning = false;
        threadRunning = false;
        synchronized (playerThread) {
            try {
                playerThread.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unregisterReceiver(controlReceiver);
        if (phoneListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        mediaPlayer.release();
    }

    /**
     * Returning null makes the service unbindable; it is driven by broadcasts and the static
     * methods.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Queries the provider with the path as selection argument and uses only the first row;
     * nothing is added when the path is already listed or the file is missing.
     */
    private void addToPlaylistFromPath(String path) {
        FeContentProviderClient client = new FeContentProviderClient(this, "obbetra.filexpertcore.contentprovider.media.musicplay");
        Cursor c = client.query(Uri.parse("content://obbetra.filexpertcore.contentprovider.media.musicplay/musicplay_add_list"), null,
                MediaStore.Files.FileColumns.DATA, new String[]{path}, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            String filePath = c.getString(c
                    .getColumnIndex(MediaStore.Files.FileColumns.DATA));
            boolean isExit = false;
            for (MusicItem item : playlist) {
                if (filePath.equals(item.getPath())) {
                    isExit = true;
                    break;
                }
            }
            if (!isExit) {
                if (new File(path).exists()) {
                    MusicItem musicItem = new MusicItem();
                    String fileName = c.getString(c
                            .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    // Drops the extension, so "song.mp3" becomes the title "song".
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    musicItem.setTitle(fileName);
                    String artist = c.getString(c
                            .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                    musicItem.setArtist(artist);
                    String album = c.getString(c
                            .getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                    musicItem.setAlbum(album);
                    musicItem.setPath(filePath);
                    long duration = c.getLong(c
                            .getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                    musicItem.setDuration("" + duration);
                    playlist.add(musicItem);
                    currentIndex += 1;
                }
            }
            c.close();
        }
    }

    /**
     * Builds both the collapsed and expanded layouts and attaches control broadcasts. The two
     * STOP_SERVICE intents differ only in request code (4 and 0), which keeps them from collapsing
     * into a single PendingIntent.
     */
    private void showNotification(MusicItem item) {
        if (item != null && item.getPath() != null) {
            Bitmap artwork = NetFileUtils.loadArtwork(item.getPath(), 0);
            notificationView = new RemoteViews(this.getPackageName(), R.layout.music_play_notification_view);
            notificationBuilder = new NotificationCompat.Builder(this);
            normalNotificationView = new RemoteViews(getPackageName(), R.layout.music_play_notification_normal_view);

            if (null != artwork) {
                normalNotificationView.setImageViewBitmap(R.id.custom_song_icon, artwork);
                notificationView.setImageViewBitmap(R.id.custom_song_icon, artwork);
            }
            normalNotificationView.setTextViewText(R.id.tv_custom_song_name, item.getTitle());
            normalNotificationView.setTextViewText(R.id.tv_custom_song_singer, item.getArtist());

            notificationView.setTextViewText(R.id.tv_music_name, item.getTitle());
            notificationView.setTextViewText(R.id.tv_music_singer, item.getArtist());
            Intent btnCloseIntent = new Intent("obbetra.filexpert.action.STOP_SERVICE");
            PendingIntent playCloseIntent = PendingIntent.getBroadcast(this, 4, btnCloseIntent, 0);
            normalNotificationView.setOnClickPendingIntent(R.id.btn_custom_play_close, playCloseIntent);
            Intent clostIntent = new Intent("obbetra.filexpert.action.STOP_SERVICE");
            PendingIntent pendingIntent0 = PendingIntent.getBroadcast(this, 0, clostIntent, 0);
            notificationView.setOnClickPendingIntent(R.id.img_close_music_service, pendingIntent0);
            Intent preIntent = new Intent("obbetra.filexpert.action.PREVIOUS");
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 1, preIntent, 0);
            notificationView.setOnClickPendingIntent(R.id.tv_pre_music, pendingIntent1);

            Intent action_start_intent = new Intent(
                    "obbetra.filexpert.action.ACTION_START_SERVICE");
            PendingIntent pendingplayorpause2 = PendingIntent.getBroadcast(this, 2, action_start_intent, 0);
            notificationView.setOnClickPendingIntent(R.id.btnPlayOrPause, pendingplayorpause2);

            Intent nextInent = new Intent("obbetra.filexpert.action.NEXT");
            PendingIntent pendingIntent3 = PendingIntent.getBroadcast(this, 3, nextInent, 0);
            notificationView.setOnClickPendingIntent(R.id.tv_music_next, pendingIntent3);

            // While playing, the button shows the pause image; otherwise it shows the play image.
            if (mediaPlayer.isPlaying()) {
                notificationView.setImageViewResource(R.id.btnPlayOrPause, R.drawable.img_music_pause);
            } else {
                notificationView.setImageViewResource(R.id.btnPlayOrPause, R.drawable.img_music_playing);
            }
            notificationBuilder.setContent(normalNotificationView)
                    .setContentIntent(createContentIntent(2, item.isNetSource()))
                    .setWhen(System.currentTimeMillis()).
                    setTicker(getResources().getString(R.string.music_is_playing))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.img_music_play_notify_icon);
            // The expanded layout is attached after build as bigContentView, and
            // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
            Notification notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.bigContentView = notificationView;
            notificationManager.notify(notificationId,
                    notification);
        }
    }

    /**
     * Does nothing until showNotification has built the views, or after cancelNotification cleared
     * them; unlike showNotification, it puts back a default image when no artwork loads.
     */
    private void updateNotification(MusicItem item) {
        if (item != null) {
            Bitmap artwork = NetFileUtils.loadArtwork(item.getPath(), 0);

            if (notificationView != null) {
                notificationView.setTextViewText(R.id.tv_music_name, item.getTitle());
                notificationView.setTextViewText(R.id.tv_music_singer, item.getArtist());

                normalNotificationView.setTextViewText(R.id.tv_custom_song_name, item.getTitle());
                normalNotificationView.setTextViewText(R.id.tv_custom_song_singer, item.getArtist());
                if (null != artwork) {
                    normalNotificationView.setImageViewBitmap(R.id.custom_song_icon, artwork);
                    notificationView.setImageViewBitmap(R.id.custom_song_icon, artwork);
                } else {
                    normalNotificationView.setImageViewResource(R.id.custom_song_icon,R.drawable.img_music_play_main_bg);
                    notificationView.setImageViewResource(R.id.custom_song_icon,R.drawable.img_music_play_main_bg);
                }
                if (mediaPlayer.isPlaying()) {
                    notificationView.setImageViewResource(R.id.btnPlayOrPause, R.drawable.img_music_pause);
                } else {
                    notificationView.setImageViewResource(R.id.btnPlayOrPause, R.drawable.img_music_playing);
                }
                notification = notificationBuilder.build();
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                notification.bigContentView = notificationView;
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Changes only the play/pause image and reposts; it has no effect while no notification views
     * exist.
     */
    final void setPlayButtonIcon(int resId) {
        if (null != notificationView) {
            notificationView.setImageViewResource(R.id.btnPlayOrPause, resId);
            notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.bigContentView = notificationView;
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Clearing notificationView makes updateNotification and setPlayButtonIcon do nothing until
     * showNotification runs again.
     */
    final void cancelNotification() {
        if (null != notificationManager) {
            notificationManager.cancel(notificationId);
            notificationView = null;
        }
    }

    /**
     * If building the Toast throws, for instance on a thread without a Looper, the message falls
     * back to CommonUtils.showToast.
     */
    private void showMissingFileToast(Context context) {
        try {
            Toast.makeText(context, R.string.musicfile_no_exists,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            CommonUtils.showToast(R.string.musicfile_no_exists);
        }

    }

    /**
     * The activity intent carries "no_loop", the same value startPlayback treats as keeping the
     * current list and index, plus whether the item is a network source; flag is passed on as the
     * PendingIntent flags.
     */
    public PendingIntent createContentIntent(int flag, boolean isNet) {
        Intent openMusicPlayUI = new Intent(this,
                MusicPlayActivity.class);
        openMusicPlayUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openMusicPlayUI.putExtra("image_data", "no_loop");
        openMusicPlayUI.putExtra("net_source", isNet);
        return PendingIntent.getActivity(this, 1,
                openMusicPlayUI, flag);
    }

}

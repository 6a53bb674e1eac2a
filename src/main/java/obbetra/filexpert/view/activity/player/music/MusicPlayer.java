/*
 * Plays whatever MusicPlayerHelper reports as the current track. play picks a source and a
 * mediaType, tears down any previous stream engine, and then either builds an ExoPlayerController
 * or prepares the shared MediaPlayer on a background thread. Engine callbacks (onPrepared,
 * onCompletion and onError for MediaPlayer; onPlayerStateChanged and onPlayerError for ExoPlayer)
 * become integer codes sent to listener and, in most cases, to progressListener too. A one-second
 * Timer pushes a progress code and is restarted whenever playback becomes ready. mediaType,
 * mediaUri, source and position are shared state that play sets before preparePlayback and
 * PrepareTask read them.
 */
package obbetra.filexpert.view.activity.player.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.media.music.MusicNode;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.orm.dao.UploadRecord;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.view.activity.player.MediaPlayerController;
import obbetra.filexpert.view.activity.player.PlaybackInfo;
import obbetra.filexpert.view.activity.player.ProgressListener;
import obbetra.filexpert.view.activity.player.proxy.ProxyHelper;
import obbetra.filexpert.view.activity.player.renderers.ExoPlayerController;
import obbetra.filexpert.view.activity.player.renderers.ExoRendererBuilder;

/**
 * Plays the current music item on one of two engines: mediaType 2 uses the ExoPlayer controller in
 * exoPlayer, and every other type uses the inherited MediaPlayer. Seek, position, duration,
 * buffering and play/pause all branch on mediaType == 2 the same way. progressListener is called without
 * a null check, so setProgressListener must run before play.
 */
public class MusicPlayer extends MediaPlayerController implements ExoPlayerController.ExoPlayerListener {
    private final String logTag = "MusicPlayer";

    private ExoPlayerController exoPlayer;

    /**
     * Last percent reported by MediaPlayer's buffering callback. Only getBufferPercentage reads
     * it, and releaseStreamPlayer sets it back to 0 for each new track.
     */
    private int bufferPercent = 0;

    private ProgressListener progressListener;

    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * resetMediaPlayer sets this false and onPrepared sets it true. onCompletion sends its end
     * codes only while it is true, so a completion without a successful prepare stays silent.
     */
    private boolean prepared = false;
    /**
     * Taken from exoPlayer when it is built and used by every mediaType 2 branch instead of
     * calling exoPlayer directly.
     */
    private PlayerControl playerControl;
    private Uri mediaUri;
    // 2: network stream via ExoPlayer, 3: local file, 5: network stream via local proxy, 6: proxied media
    private int mediaType;

    public MusicPlayer(Context context, PlaybackInfo info, ProgressListener listener) {
        super(context, info, listener);
    }

    /**
     * Writes a play-history row for local tracks only; null input and network media return before
     * anything is saved. MusicNode items also supply their stored media duration and album, using
     * "Unknown" when the album property is absent.
     */
    private void saveRecord(FileInfo fileInfo) {

        if (fileInfo == null) {
            return;
        }

        if(MusicPlayerHelper.isNetworkMedia()) {
            return;
        }

        UploadRecord record = new UploadRecord();
        record.setTitle(fileInfo.getName());
        record.setArtist(fileInfo.getPath3());
        record.setStarred(false);
        record.setFileSize(fileInfo.getModifiedTime());
        record.setDuration(fileInfo.getSize2());
        record.setGenre(fileInfo.getMimeType());
        record.setCreatedAt(DateUtils.currentTimeMillis());
        if (fileInfo instanceof MusicNode) {
            record.setUpdatedAt(fileInfo.getProperties("media_duration").getLong("media_duration"));
            Object album = fileInfo.getProperties("music").get("album");
            if (album != null) {
                record.setAlbum(album.toString());
            } else {
                record.setAlbum("Unknown");
            }
        }
        DaoManager.getSmbDao().save(record);
    }

    private void preparePlayback() {
        // Types 3, 5 and 6 use the MediaPlayer path. Any other value, in practice type 2 from
        // play, builds an ExoPlayer through the type 2 case of createRendererBuilder.
        if (mediaType == 6 || mediaType == 3 || mediaType == 5) {
            resetMediaPlayer();
        } else {
            // A new ExoPlayer is built only after releaseStreamPlayer has cleared exoPlayer. seekTo
            // runs before prepare so playback begins at position, which play sets to 0.
            if (exoPlayer == null) {
                exoPlayer = new ExoPlayerController(createRendererBuilder());
                playerControl = exoPlayer.getPlayerControl();
                exoPlayer.setListener(this);
                exoPlayer.seekTo(position);
                exoPlayer.prepare();
                exoPlayer.setPlayWhenReady(true);
            }
        }
    }

    /**
     * Saves the ExoPlayer position, releases it and nulls exoPlayer so that preparePlayback builds
     * a fresh one. stop() then runs the inherited stop and cancels the progress timer through the
     * override below. Every branch of play calls this before resetting position to 0.
     */
    private void releaseStreamPlayer() {
        if (exoPlayer != null) {
            position = (int) exoPlayer.getCurrentPosition();
            exoPlayer.release();
            exoPlayer.stopPlayback();
            exoPlayer = null;
        }
        stop();
        bufferPercent = 0;
    }

    /**
     * Returns null when mediaUri is unset. Type 2 passes the network file system's segments, or
     * null when that file system is gone; type 3 passes none; any other type throws
     * IllegalStateException, so mediaType must be set first.
     */
    private ExoPlayerController.DataSourceFactory createRendererBuilder() {
        ExoRendererBuilder renderBuilder = null;
        if (mediaUri == null)
            return renderBuilder;
        String userAgent = Util.getUserAgent(context, "FEMediaPlayer");
        switch (mediaType) {
            case 2:
                NetFileSystem fs = MusicPlayerHelper.getNetFileSystem();
                String[] segments = null;
                if (fs != null) {
                    segments = fs.getSegments();
                }
                renderBuilder = new ExoRendererBuilder(context, userAgent, mediaUri, segments);
                break;
            case 3:
                renderBuilder = new ExoRendererBuilder(context, userAgent, mediaUri, null);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + mediaType);
        }
        return renderBuilder;
    }

    /**
     * Builds the MediaPlayer once and keeps it across tracks, registering this object for its
     * buffering, prepared, completion and error callbacks. A failure while setting the music
     * stream type is logged, and setup continues.
     */
    private void resetMediaPlayer() {
        Log.d(logTag, "resetMediaPlayer");
        if (player == null) {
            player = new MediaPlayer();
            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "play ", e);
            } catch (IllegalStateException e) {
                Log.e(logTag, "play ", e);
            }
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
        prepared = false;
        // Each call creates a new single-thread executor. Calling shutdown right after submit
        // still lets the queued PrepareTask finish, and then the thread ends.
        ExecutorService prepareExecutor = Executors.newSingleThreadExecutor();
        prepareExecutor.submit(new PrepareTask());
        prepareExecutor.shutdown();
    }


    // 每秒获取一次进度
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        // Timer.cancel leaves a Timer unusable, and a TimerTask cannot be scheduled twice. That is
        // why stopProgressTimer nulls both and callers always stop before they start. The task
        // sends code 8 to listener every 1000 ms, starting at once, on the Timer's own thread.
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    listener.onProgress(8);
                }
            };
        }
        if (progressTimer != null) {
            progressTimer.schedule(progressTask,0, 1000);
        }
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

    }


    /**
     * Every type other than 2, including the default 0 before any play, goes to the MediaPlayer.
     * When the chosen engine does not exist, the call does nothing.
     */
    public void seek(int msec) {
        if (mediaType == 2) {
            if (playerControl != null) {
                playerControl.seekTo(msec);
            }
        } else {
            if (player != null) {
                player.seekTo(msec);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onPlayerError(Exception e) {
        Log.e(logTag, "onError", e);
        // Reports -1 to listener only; progressListener is not told.
        listener.onProgress(-1);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * ExoPlayer 1.x numbers its states 1 idle, 2 preparing, 3 buffering, 4 ready and 5 ended; idle
     * and unknown values send nothing. Ready restarts the timer, stopping first because a
     * scheduled task cannot be rescheduled, and ended stops it. Both of those also notify
     * progressListener.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(logTag, "onStateChanged playWhenReady is " + playWhenReady + ", playbackState is " + playbackState);
        switch (playbackState) {
            case 2:
                listener.onProgress(4);
                break;
            case 3:
                listener.onProgress(5);
                break;
            case 4:
                stopProgressTimer();
                startProgressTimer();
                listener.onProgress(6);
                listener.onProgress(9);
                progressListener.onProgress(9);
                break;
            case 5:
                stopProgressTimer();
                listener.onProgress(9);
                listener.onProgress(11);
                progressListener.onProgress(11);
                break;
        }

    }


    /**
     * Replaces the inherited listener that receives every code this class sends, including calls
     * from the Timer thread and the PrepareTask thread.
     */
    public void setCallback(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Adds timer cancellation to the inherited stop, so releaseStreamPlayer also ends the progress
     * ticks.
     */
    @Override
    public void stop() {
        super.stop();
        stopProgressTimer();
    }

    /**
     * Returns 0 while the engine for the current type has not been created.
     */
    @Override
    public Integer getPosition() {
        int currentPosition = 0;
        if (mediaType == 2) {
            if (playerControl != null) {
                currentPosition = playerControl.getCurrentPosition();
            }
        } else {
            if (player != null) {
                currentPosition = player.getCurrentPosition();
            }
        }
        return currentPosition;
    }

    @Override
    public boolean isPlaying() {
        boolean result = false;
        if (mediaType == 2) {
            if (playerControl != null && playerControl.isPlaying()) {
                result = true;
            }
        } else {
            if (player != null && player.isPlaying()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Records the track as playing and saves history before the source is chosen, so both happen
     * even when the network branch later returns early. Network media resolve their root off the
     * main thread and continue on the main thread; proxied and local files continue synchronously.
     */
    public void play() {
        FileInfo info = MusicPlayerHelper.getCurrentMusic();
        if (info == null)
            return;
        MusicPlayerHelper.setPlayingPath(context, info.getPath3());
        saveRecord(info);
        source = info.getPath3();
        Log.d(logTag, "play: mMediaPath is " + source);
        if (MusicPlayerHelper.isNetworkMedia()) {
            NetFileSystem netFileSystem = MusicPlayerHelper.getNetFileSystem();

            if (netFileSystem == null)
                return;

            rx.Observable.just(netFileSystem).observeOn(Schedulers.newThread())
                    .map(new Func1<NetFileSystem, String>() {

                        @Override
                        public String call(NetFileSystem netFileSystem) {
                            return toRootPath(netFileSystem);
                        }

                        private String toRootPath(NetFileSystem fileSystem) {
                            return fileSystem.getRoot();
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String rootPath) {
                            handleRootPath(rootPath);
                        }

                        private void handleRootPath(String rootPath) {
                            if (rootPath == null || TextUtils.isEmpty(rootPath)){
                                return;
                            }
                            mediaUri = Uri.parse(rootPath);
                            // Example: a root that begins with ProxyHelper.getLocalUrl() selects
                            // type 5 and the MediaPlayer; any other non-empty root selects type 2
                            // and ExoPlayer. A null or empty root stops above with no codes sent.
                            if (rootPath.startsWith(ProxyHelper.getLocalUrl())) {
                                mediaType = 5;
                                listener.onProgress(10);
                                progressListener.onProgress(10);
                            } else {
                                mediaType = 2;
                            }
                            releaseStreamPlayer();
                            position = 0;
                            preparePlayback();
                        }
                    });
        } else {
            if(MusicPlayerHelper.isProxyMedia()) {
                mediaUri = Uri.parse(ProxyHelper.getLocalUrl()+source);
                mediaType = 6;
                listener.onProgress(10);
                progressListener.onProgress(10);
                releaseStreamPlayer();
                position = 0;
                preparePlayback();
            } else {
                mediaUri = Uri.parse("file://" + source);
                mediaType = 3;
                releaseStreamPlayer();
                position = 0;
                preparePlayback();
            }
        }
    }


    /**
     * Asks isPlaying whether to pause or start the active engine. If that engine is missing, it
     * returns before sending any code; otherwise both listeners get 9 whichever way it toggled.
     */
    public void togglePlayPause() {
        Log.d(logTag, "playOrPause");
        if (mediaType == 2) {
            if (playerControl == null) {
                return;
            } else {
                if (isPlaying()) {
                    playerControl.pause();
                } else {
                    playerControl.start();
                }
            }
        } else {
            if (player == null) {
                return;
            } else {
                if (isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        }
        listener.onProgress(9);
        progressListener.onProgress(9);
    }


    /**
     * Like getPosition, this gives 0 when the engine for the current type is absent.
     */
    public Integer getDuration() {
        int duration = 0;
        if (mediaType == 2) {
            if (playerControl != null) {
                duration = playerControl.getDuration();
            }
        } else {
            if (player != null) {
                duration = player.getDuration();
            }
        }
        return duration;
    }

    /**
     * ExoPlayer reports its own percentage, while the MediaPlayer path returns the value cached by
     * onBufferingUpdate. Both give 0 when no engine exists.
     */
    public int getBufferPercentage() {
        int percentage = 0;
        if (mediaType == 2) {
            if (playerControl != null) {
                percentage = playerControl.getBufferPercentage();
            }
        } else {
            if (player != null) {
                percentage = bufferPercent;
            }
        }
        return percentage;
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        super.onBufferingUpdate(mediaPlayer, percent);
        bufferPercent = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Besides normal track ends, this runs after onError returns false, because MediaPlayer
        // calls the completion listener in that case.
        super.onCompletion(mediaPlayer);
        if (prepared) {
            listener.onProgress(9);
            listener.onProgress(11);
            progressListener.onProgress(11);
        }
    }

    /**
     * Type 3 sends -1 and 11 and returns the inherited result. Type 5 with MEDIA_ERROR_UNSUPPORTED
     * resets the player and sends the same codes; every other case only logs. Outside type 3 it
     * returns false, so MediaPlayer then calls onCompletion, which adds 9 and 11 if the track had
     * prepared.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(logTag, "onError：what is " + what);
        if (mediaType == 3) {
            listener.onProgress(-1);
            listener.onProgress(11);
            progressListener.onProgress(11);
            return super.onError(mediaPlayer, what, extra);
        } else if (mediaType == 5 && what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            try {
                mediaPlayer.reset();
            } catch (IllegalArgumentException e) {
                Log.d(logTag, e.getMessage());
            } catch (IllegalStateException e) {
                Log.d(logTag, e.getMessage());
            }
            listener.onProgress(-1);
            listener.onProgress(11);
            progressListener.onProgress(11);
        }
        return false;
    }

    /**
     * Reached after a successful prepareAsync in PrepareTask. It restarts the timer, starts
     * playback, and sets prepared so that onCompletion will report. Any IllegalStateException from
     * start is logged, and the ready codes are still sent.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        super.onPrepared(mediaPlayer);
        stopProgressTimer();
        startProgressTimer();
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            Log.e(logTag, "onPrepared", e);
        }
        prepared = true;
        listener.onProgress(6);
        listener.onProgress(9);
        progressListener.onProgress(9);
    }

    /**
     * Runs off the main thread. reset clears the previous track from the reused player before a
     * new data source is set: type 3 uses the file path, and types 5 and 6 wait one second and
     * then use mediaUri. prepareAsync hands off to onPrepared or onError. A setup failure sends -1
     * and 11, while an interrupted wait only logs.
     */
    private class PrepareTask implements Runnable {

        @Override
        public void run() {
            try {
                player.reset();
                if (mediaType == 3) {
                    player.setDataSource(source);
                } else if(mediaType == 5 || mediaType == 6){
                    Thread.currentThread().sleep(1000);
                    player.setDataSource(context, mediaUri);
                }
                player.prepareAsync();
            } catch (IllegalArgumentException e) {
                listener.onProgress(-1);
                listener.onProgress(11);
                progressListener.onProgress(11);
                Log.e(logTag, "Play error " + e.getMessage());
            } catch (IllegalStateException e) {
                listener.onProgress(-1);
                listener.onProgress(11);
                progressListener.onProgress(11);
                Log.e(logTag, "Play error " + e.getMessage());
            } catch (IOException e) {
                listener.onProgress(-1);
                listener.onProgress(11);
                progressListener.onProgress(11);
                Log.e(logTag, "Play error " + e.getMessage());
            } catch (InterruptedException e) {
                Log.e(logTag, "Play error " + e.getMessage());
            }
        }
    }
}

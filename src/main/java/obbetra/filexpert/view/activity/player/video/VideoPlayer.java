/*
 * Plays one video onto a SurfaceView with either an ExoPlayerController, when VideoPlaylist is in
 * playlist mode, or an android.media.MediaPlayer otherwise, and the constructor fixes that choice.
 * Playback begins when the surface is created: playCurrent resolves a URI or path from
 * VideoPlaylist's current entry, releasePlayer tears down the previous player, and startPlayback
 * builds and prepares the new one. State changes, buffering and a once-a-second progress tick are
 * turned into numeric codes for the ProgressListener, with ticks relayed through PlayerHandler.
 * The field position holds a pending seek in milliseconds that a prepare or a later buffering
 * update applies and then resets to zero.
 */
package obbetra.filexpert.view.activity.player.video;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.view.activity.player.MediaPlayerController;
import obbetra.filexpert.view.activity.player.PlaybackInfo;
import obbetra.filexpert.view.activity.player.ProgressListener;
import obbetra.filexpert.view.activity.player.proxy.ProxyHelper;
import obbetra.filexpert.view.activity.player.renderers.ExoPlayerController;
import obbetra.filexpert.view.activity.player.renderers.ExoRendererBuilder;

/**
 * 视频播放器
 *
 */

public class VideoPlayer extends MediaPlayerController
        implements SurfaceHolder.Callback, ExoPlayerController.ExoPlayerListener {

    private String tag = "VideoPlayer";

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private DisplayMetrics displayMetrics;

    private PlayerControl playerControl;
    private ExoPlayerController exoPlayer;
    /**
     * Set when MediaPlayer reports buffering start or video rendering start, and cleared by
     * releasePlayer; onCompletion uses it to tell a finished playback from one that ended before
     * anything was shown.
     */
    private boolean completed = false;
    private boolean useExo = false;

    /**
     * Mini mode sizes the surface to 30% of each screen dimension and keeps the progress timer
     * from starting.
     */
    private boolean miniMode = false;
    /**
     * True once onBufferingUpdate has applied a pending network seek; cleared whenever a new
     * network prepare or an out-of-buffer seek starts waiting again.
     */
    private boolean bufferSeeked = false;
    /**
     * Latest MediaPlayer buffering percentage, 0 to 100, used to judge whether a seek target is
     * already downloaded.
     */
    private int bufferPercent = 0;

    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so its messages and
     * posted runnables run on that thread.
     */
    private PlayerHandler handler = new PlayerHandler(this);

    /**
     * Registers for surface callbacks, so nothing plays until surfaceCreated fires; screen metrics
     * are read once here, and the backend choice and starting offset are copied from VideoPlaylist
     * at this moment.
     */
    public VideoPlayer(Context context, PlaybackInfo info, ProgressListener listener) {
        super(context, info, listener);

        this.surfaceView = info.surface;
        this.miniMode = info.autoPlay;

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        displayMetrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(displayMetrics);

        this.useExo = VideoPlaylist.isPlaylistMode();
        position = VideoPlaylist.getStartPosition();
    }

    /**
     * Fits a video of the given size inside a box whose long side x and short side y come from the
     * screen, or 30% of it in mini mode, keeping the aspect ratio, then centres the surface. For a
     * 1080x1920 screen x is 1920 and y 1080: a 640x480 video would need height 1439 at full width,
     * more than 1080, so it gets 1440x1080; a 480x640 video gives width 1440, too wide, so it gets
     * 1080x1440.
     */
    private void setSurfaceDisplay(int width, int height) {
        int oldX;
        int oldY;

        if (miniMode) {
            oldX = (int) (displayMetrics.widthPixels * 0.3f);
            oldY = (int) (displayMetrics.heightPixels * 0.3f);
        } else {
            oldX = displayMetrics.widthPixels;
            oldY = displayMetrics.heightPixels;
        }

        Log.d(tag, "setSurfaceDisplay: oldX = " + oldX + ", oldY = " + oldY);

        // Screen orientation is ignored: the box is always taken long side first.
        int x = Math.max(oldX, oldY);
        int y = Math.min(oldX, oldY);

        int newX = x;
        int newY = y;

        float ratio = (float) width / height;
        // Wider-than-tall video: try the full long side as width and derive the height; if that is
        // too tall, use the short side as height instead.
        if (ratio > 1) {
            int ny = (int) Math.floor(x / ratio);
            if (ny > y) {
                newX = (int) Math.floor(y * ratio);
            } else {
                newY = ny;
            }
        } else {
            // Tall or square video: the long side becomes the height, shrinking both sides when
            // the derived width exceeds the short side.
            int nx = (int) Math.floor(x * ratio);
            if (nx > y) {
                newX = y;
                newY = (int) Math.floor(y / ratio);
            } else {
                newX = nx;
                newY = x;
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newX, newY);
        params.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(params);
        surfaceView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Builds the Exo renderer source from the current uri, passing the segment list when the
     * current playlist entry is a NetFileSystem; returns null while uri is unset.
     */
    private ExoPlayerController.DataSourceFactory createRendererBuilder() {
        ExoRendererBuilder builder = null;
        if (uri != null) {
            String userAgent = Util.getUserAgent(context, "FEMediaPlayer");

            String[] segments = null;
            FileInfo current = VideoPlaylist.getCurrent();
            if (current != null && current instanceof NetFileSystem)
                segments = ((NetFileSystem)current).getSegments();
            builder = new ExoRendererBuilder(context, userAgent, uri, segments);
        }
        return builder;
    }

    /**
     * Exo path: the controller is created only when none exists, and the pending position is
     * handed to it before prepare and then cleared. MediaPlayer path: the player and its listeners
     * are set up once, then prepareMediaPlayer loads the source asynchronously and onPrepared
     * starts it. The progress timer starts on both paths.
     */
    private void startPlayback() {
        if (useExo) {
            if (exoPlayer == null) {
                exoPlayer = new ExoPlayerController(createRendererBuilder());
                playerControl = exoPlayer.getPlayerControl();
                exoPlayer.setListener(this);
                exoPlayer.seekTo(position);
                position = 0;
            }
            exoPlayer.prepare();
            exoPlayer.setSurface(surfaceHolder.getSurface());
            exoPlayer.setPlayWhenReady(true);
        } else {
            if (player == null) {
                player = new android.media.MediaPlayer();
                try {
                    // Display and stream-type failures are only logged, so the listeners are still
                    // registered and preparation still runs.
                    player.setDisplay(surfaceHolder);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    Log.e(tag, "play ", e);
                }
                player.setOnBufferingUpdateListener(this);
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setOnInfoListener(this);
            }
            listener.onProgress(4);
            prepareMediaPlayer();
        }
        startProgressTimer();
    }

    /**
     * Resets the surface to its unscaled box, 30% of the screen with the long side as width in
     * mini mode or the full parent otherwise, and paints it black until onInfo or
     * setSurfaceDisplay makes it transparent.
     */
    private void updateLayout() {
        FrameLayout.LayoutParams params;
        if (miniMode) {
            int width = (int) (displayMetrics.widthPixels * 0.3f);
            int height = (int) (displayMetrics.heightPixels * 0.3f);
            // swap so that the width is the longer side
            if (width < height) {
                // Swap without a temporary copy: with width 324 and height 576, tmp is 900, height
                // becomes 324 and width 576.
                int tmp = width + height;
                height = tmp - height;
                width = tmp - height;
            }
            params = new FrameLayout.LayoutParams(width, height);
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        surfaceView.setLayoutParams(params);
        surfaceView.setBackgroundColor(Color.BLACK);
    }

    /**
     * Ticks every second on the Timer thread but only sends message 1 while playing; the handler
     * turns that into a listener update on its own thread. Timer and task are built only when
     * null, and playCurrent calls releasePlayer, which nulls both, before each startPlayback.
     */
    private void startProgressTimer() {
        if (!miniMode) {
            if (progressTimer == null)
                progressTimer = new Timer();
            if (progressTask == null) {
                progressTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (isPlaying2())
                            handler.sendEmptyMessage(1);
                    }
                };
            }
            if (progressTimer != null)
                progressTimer.schedule(progressTask, 0, 1000);
        }
    }

    /**
     * Both objects are dropped because a cancelled Timer or TimerTask cannot be scheduled again;
     * messages already queued on the handler stay queued.
     */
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

    private void prepareMediaPlayer() {
        // reset, setDataSource and prepareAsync run off the calling thread. Failures are logged
        // and reported to the listener on the handler's thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A fresh executor per call; shutdown right after submit lets its single thread end once
        // the task finishes, without blocking the caller.
        executor.submit(() -> {
            try {
                player.reset();
                if (VideoPlaylist.isNetwork()) {
                    bufferSeeked = false;
                    // Network sources wait about two seconds in all, reporting code 10 halfway,
                    // before opening uri; local sources open the file path held in source.
                    Thread.sleep(1000);
                    listener.onProgress(10);
                    Thread.sleep(1000);
                    player.setDataSource(context, uri);
                } else {
                    player.setDataSource(source);
                }
                player.prepareAsync();
            } catch (IllegalArgumentException | IllegalStateException | IOException
                    | SecurityException | InterruptedException e) {
                Log.e(tag, "prepareMediaPlayer", e);
                handler.post(() -> listener.onProgress(-1));
            }
        });
        executor.shutdown();
    }

    /**
     * Exo seeks directly, and so does MediaPlayer unless the source is network and the target lies
     * past the buffered span. Example: duration 600000 ms at 20% buffered gives 120000, so a seek
     * to 200000 is stored in position, bufferSeeked is cleared and code 5 is reported, leaving
     * onBufferingUpdate to perform it later.
     */
    public void seekToPosition(int location) {
        if (useExo) {
            if (playerControl != null) {
                playerControl.seekTo(location);
            }
        } else {
            if (player != null) {
                int duration = player.getDuration() * bufferPercent / 100;
                if (VideoPlaylist.isNetwork() && location > duration) {
                    bufferSeeked = false;
                    this.position = location;
                    listener.onProgress(5);
                } else {
                    player.seekTo(location);
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
        // Only the decoded size is used; rotation and pixel aspect ratio are ignored.
        setSurfaceDisplay(width, height);
    }

    @Override
    public void onPlayerError(Exception e) {
        Log.d(tag, "onError" + e.getMessage());
        listener.onProgress(-1);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(tag, "onStateChanged: playWhenReady is " + playWhenReady + ", playbackState is " + playbackState);
        // ExoPlayer playback states 2 to 5 map to listener codes; any other state is only logged.
        switch (playbackState) {
            case 2:
                listener.onProgress(4);
                break;
            case 3:
                listener.onProgress(5);
                break;
            case 4:
                listener.onProgress(6);
                break;
            case 5:
                listener.onProgress(11);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the playlist has no current entry. In Exo mode the entry's root is read on
     * a new thread, and the player is released and restarted on the main thread only if that root
     * is non-empty; otherwise nothing is released or started.
     */
    public void playCurrent() {
        FileInfo fileInfo = VideoPlaylist.getCurrent();
        if (fileInfo != null) {
            if (useExo) {
                listener.onProgress(5);
                Observable.just(fileInfo)
                        .observeOn(Schedulers.newThread())
                        .map(new Func1<FileInfo, String>() {
                            @Override
                            public String call(FileInfo fileInfo) {
                                return fileInfo instanceof NetFileSystem ?
                                        ((NetFileSystem)fileInfo).getRoot() : null;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String root) {
                                if (!TextUtils.isEmpty(root)) {
                                    uri = Uri.parse(root);
                                    releasePlayer();
                                    startPlayback();
                                }
                            }
                        });
            } else {
                if (VideoPlaylist.isNetwork()) {
                    listener.onProgress(5);
                    // Network files are streamed through the local proxy by appending the entry's
                    // path to its base URL.
                    uri = Uri.parse(ProxyHelper.getLocalUrl() + fileInfo.getPath3());
                } else {
                    source = fileInfo.getPath3();
                }
                // Releasing first also stops the timer, so startPlayback can schedule a new task.
                releasePlayer();
                startPlayback();
            }
        }
    }

    /**
     * Exo mode discards the controller so the next startPlayback builds a new one; MediaPlayer
     * mode calls the inherited stop(). On both paths the timer stops, the surface returns to its
     * default box and completed is cleared for the next item.
     */
    public void releasePlayer() {
        if (useExo) {
            if (exoPlayer != null) {
                exoPlayer.stop();
                exoPlayer.release();
                exoPlayer = null;
            }
        } else {
            stop();
        }
        stopProgressTimer();
        updateLayout();
        completed = false;
    }

    public void releaseSurface() {
        if (surfaceHolder != null) {
            surfaceHolder.getSurface().release();
        }
    }

    /**
     * Pauses when playing and starts otherwise on the active backend, then reports code 9; in Exo
     * mode with no controller yet it only reports.
     */
    public void togglePlayback() {
        if (useExo) {
            if (playerControl != null) {
                if (isPlaying2()) {
                    playerControl.pause();
                } else {
                    playerControl.start();
                }
            }
        } else {
            if (isPlaying2()) {
                super.pause();
            } else {
                super.start();
            }
        }
        listener.onProgress(9);
    }

    /**
     * Returns 0 while the active backend has not been created.
     */
    public int getDurationMs() {
        int duration = 0;
        if (useExo) {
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

    public int getCurrentPositionMs() {
        int currPosition = 0;
        if (useExo) {
            if (playerControl != null) {
                currPosition = playerControl.getCurrentPosition();
            }
        } else {
            if (player != null) {
                currPosition = player.getCurrentPosition();
            }
        }
        return currPosition;
    }

    /**
     * MediaPlayer mode returns the last value from onBufferingUpdate instead of querying the
     * player.
     */
    public int getBufferedPercent() {
        int downloadPercent = 0;
        if (useExo) {
            if (playerControl != null) {
                downloadPercent = playerControl.getBufferPercentage();
            }
        } else {
            if (player != null) {
                downloadPercent = bufferPercent;
            }
        }
        return downloadPercent;
    }

    public boolean isPlaying2() {
        // In Exo mode this is false until a controller exists.
        return useExo ? playerControl != null && playerControl.isPlaying() : super.isPlaying();
    }

    public void cancelPendingMessages() {
        // Drops every queued progress tick and posted error runnable for this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(tag, "onBufferingUpdate: percent is " + percent);
        bufferPercent = percent;
        super.onBufferingUpdate(mp, percent);

        // seek to the pending position once enough of it has been buffered
        if (!bufferSeeked && position > 0 && percent >= 5) {
            int duration = mp.getDuration() * percent / 100;
            if (position < duration - 1000) {
                try {
                    mp.seekTo(position);
                } catch (IllegalStateException e) {
                    Log.e(tag, "mBufferTimer: " + e.getMessage());
                }
                bufferSeeked = true;
                position = 0;
                listener.onProgress(7);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        super.onCompletion(mp);
        // completed is set only in onInfo, so a completion before any buffering-start or
        // rendering-start info reports -1 instead of 11.
        int status = completed ? 11 : -1;
        listener.onProgress(status);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        listener.onProgress(-1);
        return super.onError(mp, what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // 701 and 3 are MediaPlayer.MEDIA_INFO_BUFFERING_START and
        // MEDIA_INFO_VIDEO_RENDERING_START; either one marks the video as shown, clears the black
        // background and reports code 9.
        if (what == 701 || what == 3) {
            completed = true;
            surfaceView.setBackgroundColor(Color.TRANSPARENT);
            listener.onProgress(9);
        }
        return super.onInfo(mp, what, extra);
    }

    /**
     * Sizes the surface to the video, then seeks to the pending position, 0 if none, before
     * starting; position is cleared only if both calls succeed.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        listener.onProgress(6);
        setSurfaceDisplay(mp.getVideoWidth(), mp.getVideoHeight());
        try {
            mp.seekTo(position);
            mp.start();
            position = 0;
        } catch (IllegalStateException e) {
            Log.d(tag, "onPrepared: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(tag, "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(tag, "surfaceCreated");
        // Each surface creation restarts the current playlist entry.
        playCurrent();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(tag, "surfaceDestroyed");
    }

    /**
     * Holds the player only weakly so queued messages do not keep it alive; messages that arrive
     * after it is collected are dropped. Message 1 becomes code 8 and message 0 becomes code 23.
     */
    private static class PlayerHandler extends Handler {
        private final WeakReference playerRef;

        public PlayerHandler(VideoPlayer player) {
            this.playerRef = new WeakReference<VideoPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayer player = (VideoPlayer)playerRef.get();
            if (player != null) {
                switch (msg.what) {
                    case 0:
                        player.listener.onProgress(23);
                        break;
                    case 1:
                        player.listener.onProgress(8);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer r1's ExoPlayer (r1 is not served on Maven Central). There is no playback
 * engine here: prepare ends, on the main thread, in each listener's onPlayerError; the state and
 * the position asked for are kept so callers read back what they set.
 */
public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** A message to a renderer, such as the surface to draw on. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void stop();

    void release();

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new NoEnginePlayer();
        }
    }

    /** The stand-in player: keeps what it is told and reports that it cannot play. */
    final class NoEnginePlayer implements ExoPlayer {
        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
        private boolean playWhenReady;
        private int state = STATE_IDLE;
        private long position;

        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        public void prepare(TrackRenderer... renderers) {
            state = STATE_IDLE;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    ExoPlaybackException e = new ExoPlaybackException("no ExoPlayer engine on this build");
                    for (Listener l : listeners) {
                        l.onPlayerError(e);
                    }
                }
            });
        }

        public void setPlayWhenReady(boolean playWhenReady) {
            this.playWhenReady = playWhenReady;
        }

        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        public int getPlaybackState() {
            return state;
        }

        public void seekTo(long positionMs) {
            position = positionMs;
        }

        public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        }

        public void stop() {
            state = STATE_IDLE;
        }

        public void release() {
            listeners.clear();
            state = STATE_IDLE;
        }

        public long getDuration() {
            return -1;
        }

        public long getCurrentPosition() {
            return position;
        }

        public int getBufferedPercentage() {
            return 0;
        }
    }
}

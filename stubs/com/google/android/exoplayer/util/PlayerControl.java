package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

/** Stand-in for ExoPlayer r1's PlayerControl: MediaController-style calls on an ExoPlayer. */
public class PlayerControl {
    private final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    public int getBufferPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    public int getCurrentPosition() {
        return (int) exoPlayer.getCurrentPosition();
    }

    public int getDuration() {
        long duration = exoPlayer.getDuration();
        return duration < 0 ? 0 : (int) duration;
    }

    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    public void seekTo(int timeMillis) {
        exoPlayer.seekTo(timeMillis);
    }
}

package com.google.android.exoplayer;

/** Stand-in for ExoPlayer r1's ExoPlaybackException. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}

package com.google.android.exoplayer;

/** Stand-in for ExoPlayer r1's TrackRenderer: one track's renderer, handed to ExoPlayer.prepare. */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}

package com.google.android.exoplayer;

/** Stand-in for ExoPlayer r1's MediaCodecSelector. */
public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}

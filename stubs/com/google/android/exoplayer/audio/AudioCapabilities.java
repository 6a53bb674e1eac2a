package com.google.android.exoplayer.audio;

import android.content.Context;

/** Stand-in for ExoPlayer r1's AudioCapabilities: plain PCM output. */
public final class AudioCapabilities {
    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities();
    }
}

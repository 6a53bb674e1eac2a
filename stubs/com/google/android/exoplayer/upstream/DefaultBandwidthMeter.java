package com.google.android.exoplayer.upstream;

import android.os.Handler;

/** Stand-in for ExoPlayer r1's DefaultBandwidthMeter. */
public final class DefaultBandwidthMeter implements BandwidthMeter {
    public DefaultBandwidthMeter(Handler eventHandler, BandwidthMeter.EventListener eventListener) {
    }
}

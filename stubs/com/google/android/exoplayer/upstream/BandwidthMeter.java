package com.google.android.exoplayer.upstream;

/** Stand-in for ExoPlayer r1's BandwidthMeter. */
public interface BandwidthMeter extends TransferListener {
    interface EventListener {
    }
}

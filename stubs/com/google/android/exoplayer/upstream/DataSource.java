package com.google.android.exoplayer.upstream;

/** Stand-in for ExoPlayer r1's DataSource. */
public interface DataSource {
}

package com.google.android.exoplayer;

/** Stand-in for ExoPlayer r1's SampleSource: where renderers read their samples. */
public interface SampleSource {
}

package com.google.android.exoplayer;

/** Stand-in for ExoPlayer r1's DummyTrackRenderer: fills a renderer slot that has no track. */
public final class DummyTrackRenderer extends TrackRenderer {
}

package com.google.android.exoplayer.upstream;

/** Stand-in for ExoPlayer r1's Allocator. */
public interface Allocator {
}

package com.google.android.exoplayer.drm;

/** Stand-in for ExoPlayer r1's DrmSessionManager (the project passes none). */
public interface DrmSessionManager {
}

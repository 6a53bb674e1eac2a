/*
 * Keeps one process-wide video playlist in static fields: the filtered list, the index of the
 * current entry, a start offset and a mode that VideoPlayer reads to choose its backend and how it
 * opens sources. Lists arrive through setPlaylist directly, or from a path through PlaylistLoader.
 * setPlaylist, getCurrent, previous and next lock the list itself while they read or change it and
 * the index.
 */
package obbetra.filexpert.view.activity.player.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.ftp.FtpFileItem;
import obbetra.filexpert.model.implement.net.smb.SmbFile;
import obbetra.filexpert.model.implement.net.privatecloud.PrivateCloudFile;
import obbetra.filexpert.view.activity.player.music.PlaylistLoader;
import obbetra.filexpert.view.activity.player.util.MediaUtils;

/**
 * 视频播放列表
 *
 */

public class VideoPlaylist {

    public static int MODE_LOCAL = 0;
    public static int MODE_PLAYLIST = 1;
    public static int MODE_NETWORK = 2;
    private static int currentMode = MODE_LOCAL;

    private static final List<FileInfo> playlist = new ArrayList<>();
    /**
     * -1 means no current entry, for which getCurrent returns null.
     */
    private static int currentIndex = -1;

    /**
     * Milliseconds that a new VideoPlayer takes as its first seek.
     */
    private static int startPosition = 0;

    public static void reset() {
        playlist.clear();
        currentIndex = -1;
        startPosition = 0;
        currentMode = MODE_LOCAL;
    }

    public static void setStartPosition(int position) {
        VideoPlaylist.startPosition = position;
    }

    public static void setPlaylist(int mode, FileInfo current, List<FileInfo> playlist) {
        // Null or empty input is ignored, keeping the old mode, list and index.
        if (current == null || playlist == null || playlist.size() <= 0) return;

        currentMode = mode;

        synchronized (VideoPlaylist.playlist) {
            VideoPlaylist.playlist.clear();
            boolean find = false;
            for (FileInfo file : playlist) {
                String mimeType = file.getMimeType();
                if (FileUtils.isVideo(mimeType)) {
                    VideoPlaylist.playlist.add(file);
                    // The index points at the first kept video whose path matches current; if none
                    // matches, the previous index remains.
                    if (!find && current.getPath3().equals(file.getPath3())) {
                        find = true;
                        currentIndex = VideoPlaylist.playlist.size() - 1;
                    }
                }
            }
        }
    }

    public static void loadFromUri(Context context, Uri uri) {
        String path = MediaUtils.getFilePath(context, uri);
        loadFromPath(path);
    }

    public static void loadFromPath(String path) {
        if (TextUtils.isEmpty(path)) return;

        PlaylistLoader loader = new PlaylistLoader(path);
        // Paths under another storage root are treated as network sources.
        int mode = SafFileOps.isInOtherRoot(path) ? MODE_NETWORK : MODE_LOCAL;
        setPlaylist(mode, loader.getCurrentMusic(), loader.getPlaylist(1));
    }

    /**
     * Depends only on the file's type or path, not on the current mode.
     */
    public static boolean isRemote(FileInfo fileInfo) {
        if (fileInfo == null)
            return false;

        boolean remote = false;
        if (fileInfo instanceof FtpFileItem || fileInfo instanceof SmbFile
                || fileInfo instanceof PrivateCloudFile || SafFileOps.isInOtherRoot(fileInfo.getPath3()))
            remote = true;
        return remote;
    }

    public static FileInfo getCurrent() {
        synchronized (playlist) {
            FileInfo fileInfo = null;
            if (currentIndex < playlist.size() && currentIndex >= 0)
                fileInfo = playlist.get(currentIndex);
            return fileInfo;
        }
    }

    /**
     * Wraps from the first entry, or from -1, to the last one; returns -1 and leaves the index
     * alone when the list is empty or the index is past its end. With 3 entries, index 0 becomes
     * 2.
     */
    public static int previous() {
        synchronized (playlist) {
            int size = playlist.size();
            if (size <= 0 || currentIndex > size - 1) return -1;

            if (currentIndex < size && currentIndex > 0) {
                --currentIndex;
            } else {
                currentIndex = playlist.size() - 1;
            }
            return currentIndex;
        }
    }

    /**
     * Wraps from the last entry, or from -1, to 0; size is decremented in the test, so it compares
     * against the last index. With 3 entries, index 2 becomes 0 and index 1 becomes 2.
     */
    public static int next() {
        synchronized (playlist) {
            int size = playlist.size();
            if (playlist.size() <= 0 || currentIndex > size - 1) return -1;

            if (currentIndex < --size && currentIndex >= 0) {
                ++currentIndex;
            } else {
                currentIndex = 0;
            }
            return currentIndex;
        }
    }

    public static int getStartPosition() {
        return startPosition;
    }

    public static boolean isLocal() {
        return currentMode == MODE_LOCAL;
    }

    public static boolean isPlaylistMode() {
        return currentMode == MODE_PLAYLIST;
    }

    public static boolean isNetwork() {
        return currentMode == MODE_NETWORK;
    }
}

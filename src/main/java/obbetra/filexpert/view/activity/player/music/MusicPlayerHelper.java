package obbetra.filexpert.view.activity.player.music;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.media.music.MusicNode;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.orm.dao.CloudItem;
import obbetra.filexpert.orm.dao.base.DownloadMusicDao;
import obbetra.filexpert.orm.dao.base.FavourateMusicDao;
import obbetra.filexpert.orm.dao.base.RecentMusicDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.PreferenceUtils;

/**
 * The music player's shared state: the playlist and its current track, the play mode, where the
 * list came from, the saved position, and the favourite, recent and downloaded track tables.
 * Play modes: 6 plays the list in order, 7 repeats one track, 8 shuffles.
 */
public class MusicPlayerHelper {
    public static final int MODE_LOCAL = 0;
    public static final int MODE_NETWORK = 1;
    public static final int MODE_REMOTE = 2;
    private static final String SAVED_PATH_KEY = "music_playing_path";

    private static final List<FileInfo> playlist = new ArrayList<>();
    private static int currentIndex = -1;
    private static int playMode = 6;
    private static int mediaMode = MODE_LOCAL;
    private static boolean fromUri;
    private static int sourceDataId;
    private static String sourceTitle;
    private static String playingPath;

    // ===== The playlist =====

    private static void fill(int mode, FileInfo current, List items) {
        mediaMode = mode;
        playlist.clear();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof FileInfo && !((FileInfo) item).isDirectory()) {
                    playlist.add((FileInfo) item);
                }
            }
        }
        currentIndex = current == null ? -1 : indexOf(current.getPath3());
        if (current != null && currentIndex < 0) {
            playlist.add(0, current);
            currentIndex = 0;
        }
    }

    /** A list the user opened a track of, inside the app. */
    public static void setPlaylist(int mode, FileInfo current, List items) {
        fromUri = false;
        fill(mode, current, items);
    }

    /** A list built by the player screen from the uri it was started with. */
    public static void addTracks(int mode, FileInfo current, List items) {
        fromUri = true;
        fill(mode, current, items);
    }

    public static List getPlaylist() {
        return playlist;
    }

    private static int indexOf(String path) {
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).getPath3().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    public static void addToQueue(FileInfo info) {
        if (indexOf(info.getPath3()) < 0) {
            playlist.add(info);
        }
    }

    public static void addToQueue(String path) {
        if (indexOf(path) < 0) {
            playlist.add(new MusicNode(path));
        }
    }

    public static void removeFromQueue(FileInfo info) {
        removeTrack(info.getPath3());
    }

    /** Drops a track from the list; the current track stays current when another one goes. */
    public static void removeTrack(String path) {
        int index = indexOf(path);
        if (index >= 0) {
            removeTrackAt(index);
        }
    }

    public static void removeTrackAt(int index) {
        if (index < 0 || index >= playlist.size()) {
            return;
        }
        playlist.remove(index);
        if (index < currentIndex || currentIndex >= playlist.size()) {
            currentIndex--;
        }
    }

    public static void removeFromAlbums(String path) {
        removeTrack(path);
    }

    public static void removeFromArtists(String path) {
        removeTrack(path);
    }

    public static FileInfo getCurrentMusic() {
        return currentIndex >= 0 && currentIndex < playlist.size() ? playlist.get(currentIndex) : null;
    }

    public static FileInfo getCurrentTrack() {
        return getCurrentMusic();
    }

    /** The current track, or the one saved from the last session. */
    public static FileInfo getCurrentFileInfo(Context context) {
        FileInfo current = getCurrentMusic();
        String saved = getSavedPath(context);
        return current != null || saved == null ? current : new MusicNode(saved);
    }

    public static boolean isCurrentMusic(FileInfo info) {
        FileInfo current = getCurrentMusic();
        return current != null && info != null && current.getPath3().equals(info.getPath3());
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** Moves to the next track (after the last, the first) and gives its index: the player screen's next. */
    public static int getNextPosition() {
        currentIndex = playlist.isEmpty() ? -1 : (currentIndex + 1) % playlist.size();
        return currentIndex;
    }

    /** Moves to the previous track (before the first, the last) and gives its index. */
    public static int getPreviousPosition() {
        currentIndex = playlist.isEmpty() ? -1 : (currentIndex - 1 + playlist.size()) % playlist.size();
        return currentIndex;
    }

    public static void moveToNext() {
        currentIndex = getNextPosition();
    }

    public static void moveToPrevious() {
        currentIndex = getPreviousPosition();
    }

    public static int getPlayMode() {
        return playMode;
    }

    public static void setPlayMode(int mode) {
        playMode = mode;
    }

    // ===== Where the list came from =====

    public static void setSource(int dataId, String title) {
        sourceDataId = dataId;
        sourceTitle = title;
    }

    public static void setPlaylistSource(int dataId, String title) {
        setSource(dataId, title);
    }

    /** After a rename: the track at the old path becomes the renamed file. */
    public static void prepare(MusicNode oldTrack, String newPath) {
        int index = indexOf(oldTrack.getPath3());
        if (index >= 0) {
            playlist.set(index, new MusicNode(newPath));
        }
    }

    public static void setSource(MusicNode oldTrack, String newPath) {
        if (oldTrack.getPath3().equals(playingPath)) {
            playingPath = newPath;
        }
    }

    public static void start(MusicNode oldTrack, String newPath) {
        int index = indexOf(newPath);
        if (index >= 0 && newPath.equals(playingPath)) {
            currentIndex = index;
        }
    }

    /** Lists from a plain folder show sizes and dates; the music library shows durations. */
    public static boolean isDateMode() {
        return sourceDataId != 0 && sourceDataId != 8704 && !isSearching();
    }

    public static boolean isSearching() {
        return sourceDataId == 768;
    }

    public static boolean isFromUri() {
        return fromUri;
    }

    public static boolean isNetworkMedia() {
        return mediaMode == MODE_NETWORK;
    }

    public static boolean isProxyMedia() {
        return mediaMode == MODE_REMOTE;
    }

    /** Favourites hold local files only. */
    public static boolean isCollectUnavailable() {
        return mediaMode != MODE_LOCAL;
    }

    public static NetFileSystem getNetFileSystem() {
        FileInfo current = getCurrentMusic();
        return current instanceof NetFileSystem ? (NetFileSystem) current : null;
    }

    public static boolean hasPrimaryFile() {
        return getCurrentMusic() != null;
    }

    public static FileInfo getPrimaryFile() {
        return getCurrentMusic();
    }

    public static boolean hasFallbackFile() {
        return playingPath != null && new File(playingPath).exists();
    }

    public static FileInfo getFallbackFile() {
        return new MusicNode(playingPath);
    }

    // ===== Playback =====

    public static void setPlayingPath(Context context, String path) {
        playingPath = path;
        PreferenceUtils.putString3(context, SAVED_PATH_KEY, path);
    }

    public static String getSavedPath(Context context) {
        return PreferenceUtils.getString3(context, SAVED_PATH_KEY, null);
    }

    public static void forgetPath(String path) {
        if (path != null && path.equals(playingPath)) {
            playingPath = null;
        }
        removeTrack(path);
    }

    /** The player screen's list position: the current track's index. */
    public static int getSavedPosition() {
        return currentIndex;
    }

    public static void setSavedPosition(int position) {
        currentIndex = position;
    }

    public static boolean isPlaybackActive() {
        return playingPath != null && getCurrentMusic() != null;
    }

    /** Whether MusicPlayService, named here by its class name, is running. */
    public static boolean isServiceRunning(Context context) {
        String service = MusicPlayerHelper.class.getPackage().getName() + ".MusicPlayService";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMusicPlaying(Context context) {
        return isPlaybackActive() && isServiceRunning(context);
    }

    // ===== Favourite, recent and downloaded tracks =====

    public static boolean isFavorite(FileInfo info) {
        return DaoManager.getOneDriveDao().createQueryBuilder()
                .where(FavourateMusicDao.Properties.path.eq(info.getPath3())).count() > 0;
    }

    public static boolean isFavourite(FileInfo info) {
        return isFavorite(info);
    }

    public static boolean addFavorite(FileInfo info) {
        if (isCollectUnavailable() || isFavorite(info)) {
            return false;
        }
        CloudItem item = new CloudItem();
        item.setName(info.getName());
        item.setPath(info.getPath3());
        item.setSize(info.getSize2());
        item.setLastModified(info.getModifiedTime());
        item.setMimeType(info.getMimeType());
        item.setIsFolder(false);
        DaoManager.getOneDriveDao().insert(item);
        return true;
    }

    public static boolean addFavourite(FileInfo info) {
        return addFavorite(info);
    }

    /** Adds the song to the favourites; true when it was added. */
    public static boolean canFavorite(FileInfo info) {
        return addFavorite(info);
    }

    public static boolean removeFavorite(FileInfo info) {
        return removeFavourite(info.getPath3());
    }

    public static boolean removeFavourite(FileInfo info) {
        return removeFavorite(info);
    }

    /** Takes the song out of the favourites; false, since it is no longer one. */
    public static boolean isLocked(FileInfo info) {
        removeFavorite(info);
        return false;
    }

    public static boolean removeFavourite(String path) {
        DaoManager.getOneDriveDao().createQueryBuilder().where(FavourateMusicDao.Properties.path.eq(path))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        return true;
    }

    public static void removeFromFavourites(String path) {
        removeFavourite(path);
    }

    public static void removeRecent(String path) {
        DaoManager.getSmbDao().createQueryBuilder().where(RecentMusicDao.Properties.path.eq(path))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void removeDownload(String path) {
        DaoManager.getFtpDao().createQueryBuilder().where(DownloadMusicDao.Properties.path.eq(path))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}

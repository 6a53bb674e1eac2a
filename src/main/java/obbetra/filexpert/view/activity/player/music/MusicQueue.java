/*
 * Builds playback lists from one stored path. The current song is looked up by that path directly,
 * while the filtered list resolves the path's local form as a folder and keeps its children whose
 * paths pass the audio or video check.
 */
package obbetra.filexpert.view.activity.player.music;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.util2.PathUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileItem;

public class MusicQueue {
    private String path;

    public MusicQueue(String basePath) {
        path = basePath;
    }

    public FileItem getCurrentSong() {
        return ModelProvider.resolveByName(path);
    }

    /**
     * filter the list
     *
     * @param mediaType 0: audio,  1: video
     */

    public List getFilteredSongs(int mediaType) {
        List list = new ArrayList();
        FileItem element = ModelProvider.resolveByName(PathUtils.getLocalPath(path));
        // An inaccessible target or one that is not a directory yields an empty list.
        if (element.isAccessible() && element.isDirectory()) {
            for (final FileItem e : (List<FileItem>) element.getChildren(true)) {
                // A mediaType other than 0 or 1 matches no branch, so the result stays empty.
                if (mediaType == 0) {
                    if (PathUtils.isSupportedAudio(e.getPath())) {
                        list.add(e);
                    }
                } else if (mediaType == 1) {
                    if (PathUtils.isSupportedVideo(e.getPath())) {
                        list.add(e);
                    }
                }
            }
        }
        return list;
    }
}

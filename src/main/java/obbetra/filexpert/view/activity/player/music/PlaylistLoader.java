/*
 * Builds a playlist from the folder that holds one media file, keeping the children whose MIME
 * type is audio or video, and gives back the model for that file itself.
 */
package obbetra.filexpert.view.activity.player.music;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;

public class PlaylistLoader {

    private String mediaUrl;


    public PlaylistLoader(String mFileSource) {
        this.mediaUrl = mFileSource;
    }

    /**
     * fileType 0 keeps audio and 1 keeps video; any other value, or a parent that is missing or
     * not a folder, returns an empty list. The original file is included when its type matches.
     */
    public List getPlaylist(int fileType) {
        List dataList = new ArrayList();
        FileInfo fileInfo = ModelProvider.getModelByName(FileUtils.getParentPath(mediaUrl));
        if (fileInfo.exists3() && fileInfo.isDirectory()) {
            List allFiles = fileInfo.listChildren(true);
            for (Object file : allFiles) {
                FileInfo fileItem = (FileInfo) file;
                if (fileType == 0) {
                    if (FileUtils.isAudioMimeType(fileItem.getMimeType())) {
                        dataList.add(fileItem);
                    }
                } else if (fileType == 1) {
                    if (FileUtils.isVideoMimeType(fileItem.getMimeType())) {
                        dataList.add(fileItem);
                    }
                }
            }
        }
        return dataList;
    }

    public FileInfo getCurrentMusic() {
        return ModelProvider.getModelByName(mediaUrl);
    }


}

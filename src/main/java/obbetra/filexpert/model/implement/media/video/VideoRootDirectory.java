/*
 * Creates a VideoFileInfo for every requested path. Each position starts at the "video_root_uri"
 * sentinel, so browsing opens on the list of video folders.
 */
package obbetra.filexpert.model.implement.media.video;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileDataStore;

public class VideoRootDirectory extends FileDataStore {

    public VideoRootDirectory(int position) {
        super(position);
    }


    @Override
    protected String defaultPathFor(int position) {
        return "video_root_uri";
    }


    @Override
    protected FileInfo createItem(String filePath, int position) {
        return new VideoFileInfo(filePath);
    }
}

/*
 * A network file that also exposes its root and path segments, opens a path and copies itself to
 * another file, with progress reporting.
 */
package obbetra.filexpert.model.implement.net;

import obbetra.filexpert.model.implement.FileInfo;

public interface NetFileSystem extends FileInfo {
    String getRoot();
    NetFileSystem openFile(String path, ProgressListener l);
    int copyTo(FileInfo f, ProgressListener l);
    String[] getSegments();
}

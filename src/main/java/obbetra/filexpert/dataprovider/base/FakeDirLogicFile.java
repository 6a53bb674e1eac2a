/*
 * Presents a caller-supplied list of files as a virtual folder with the given name and the path
 * "/" plus that name. The list is held by reference, so addFile and removeFile change the caller's
 * own list, and listFiles returns an array snapshot of it. Streams, renames, deletes, creation,
 * file lookup and the parent are refused with false or null. It always reports that it exists, is
 * supported and is a folder, with size, length and modification time of 0.
 */
package obbetra.filexpert.dataprovider.base;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;

public class FakeDirLogicFile implements FeLogicFile {
    private List<FeLogicFile> childs;
    private String name;

    public FakeDirLogicFile(List<FeLogicFile> childs, String name) {
        this.childs = childs;
        this.name = name;
    }


    /**
     * Does nothing when the list is null, and skips a file that is already present by equals, so
     * the children stay unique.
     */
    public void addFile(FeLogicFile feLogicFile) {
        if (childs != null) {
            if (!childs.contains(feLogicFile)) {
                childs.add(feLogicFile);
            }
        }
    }

    public void removeFile(FeLogicFile feLogicFile) {
        if (childs != null) {
            if (childs.contains(feLogicFile)) {
                childs.remove(feLogicFile);
            }
        }

    }

    @Override
    public InputStream getInputStream() {
        return null;
    }

    @Override
    public OutputStream getOutputStream() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHumanReadablePath() {
        return "/" + name;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public boolean renameTo(String to) {
        return false;
    }

    @Override
    public boolean create(String name, int type) {
        return false;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public int getType() {
        // always a folder
        return FeLogicFile.TYPE_DIR;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public long lastModified() {
        return 0;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public String getPath() {
        return getHumanReadablePath();
    }

    @Override
    public FeLogicFile[] listFiles() {
        // The list must be non-null here; the returned array is a copy, so later adds or removes
        // do not change it.
        FeLogicFile[] childsArray = new FeLogicFile[childs.size()];
        childs.toArray(childsArray);
        return childsArray;
    }

    @Override
    public FeLogicFile getFile(FeLogicFile currentFile, String path) {
        return null;
    }

    @Override
    public FeLogicFile getParentLogicFile() {
        return null;
    }

    @Override
    public FeDataProvider getAttachedDataProvider() {
        // Uses the provider of the first child, so the list must be non-empty when this is called.
        return childs.get(0).getAttachedDataProvider();
    }

    @Override
    public boolean isSupportFolderDelete() {
        return false;
    }
}

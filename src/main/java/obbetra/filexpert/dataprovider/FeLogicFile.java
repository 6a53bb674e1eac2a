/*
 * Abstraction of a file or folder that may not live on the local disk. It exposes name, paths,
 * type, metadata, streams, listing, creation, renaming, deletion, and the data provider it belongs
 * to.
 */
package obbetra.filexpert.dataprovider;

import java.io.InputStream;
import java.io.OutputStream;

public interface FeLogicFile {

    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIR = 1;
    public static final int TYPE_SUGAR_DIR = 2;
    /**
     * Shares the value 2 with TYPE_SUGAR_DIR, so getType() cannot tell the two apart.
     */
    public static final int TYPE_LINKS = 2;//兼容

    String getName();

    String getPath();

    String getHumanReadablePath();

    int getType();

    FeLogicFile getParentLogicFile();

    /**
     * Looks up a child by name under the given root.
     */
    FeLogicFile getFile(FeLogicFile root, String name);

    boolean exists();

    boolean delete();

    boolean isSupportFolderDelete();

    boolean mkdir();

    long length();

    long lastModified();

    /**
     * type takes the TYPE_ constants, choosing whether a file or a folder is created.
     */
    boolean create(String name, int type);

    FeLogicFile[] listFiles();

    InputStream getInputStream();

    boolean isSupported();

    OutputStream getOutputStream();

    FeDataProvider getAttachedDataProvider();

    long getSize();

    boolean renameTo(String dest);

}

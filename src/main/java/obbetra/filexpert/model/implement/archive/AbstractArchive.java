/*
 * Shared base for the archive types. Static helpers build an ArchiveNode tree from entry paths and
 * test entries against selected paths. Renaming, counting, opening streams and cancel all act on
 * the path a subclass returns from getFilePath, passing it to SafFileOps or File. When that path
 * is null they fall back to false, 2 or null. getProperties answers the is_encrypted and
 * permission keys and gives an empty Bundle for any other key.
 */
package obbetra.filexpert.model.implement.archive;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.model.implement.archive2.ArchiveNode;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.util2.PermissionUtils2;
import obbetra.filexpert.util2.SafFileOps;

public abstract class AbstractArchive implements Archive2 {

    /**
     * Application context, set once in the static block when the class is first loaded; ApkArchive
     * uses it to load thumbnails.
     */
    protected static Context context;

    static {
        context = FeApplication.getInstance();
    }

    protected static String getRealPath(Bundle bundle, String path) {
        // The bundle's real_path value overrides path. A null bundle or a missing key leaves path
        // as given.
        return bundle != null ? bundle.getString("real_path", path) : path;
    }

    // Links every path segment of the entry into the node tree below dirNode
    protected static void addToTree(ArrayMap allFilesInTree, String entryName, Object data, String dstUnzipDir, ArchiveNode dirNode) {
        // Example with dstUnzipDir /sd/x and entry a/b.txt: the loop finds or creates /sd/x/a,
        // then /sd/x/a/b.txt. It adds each node as a child of the one before and records both in
        // allFilesInTree, so later entries with the same prefix reuse those nodes.
        boolean isDir = entryName.endsWith("/");
        if (entryName.contains("/")) {
            String[] parts = entryName.split("/");
            int length = parts.length;
            int endIndex = length - 1;
            String pathHasIterated = "";
            for (int i = 0; i < length; i++) {
                pathHasIterated = pathHasIterated + "/" + parts[i];
                String curEntryName = dstUnzipDir.concat(pathHasIterated);
                ArchiveNode node = (ArchiveNode) allFilesInTree.get(curEntryName);
                if (node == null) {
                    // Only the last segment gets the entry's data and directory flag; intermediate
                    // folders become directories with null data. A folder made this way keeps null
                    // data even when its own a/ entry comes later, because the existing node is
                    // reused.
                    node = i != endIndex ? new ArchiveNode(curEntryName, true, null) : new ArchiveNode(curEntryName, isDir, data);
                }
                dirNode.addChild(curEntryName, node);
                allFilesInTree.put(curEntryName, node);
                dirNode = node;
            }
        } else {
            // Names without a slash go straight under dirNode and are not recorded in
            // allFilesInTree.
            String curEntryName = dstUnzipDir.concat("/").concat(entryName);
            ArchiveNode node = new ArchiveNode(stripTrailingSlash(curEntryName), isDir, data);
            dirNode.addChild(curEntryName, node);
        }
    }

    protected static String stripTrailingSlash(String archivePath) {
        // Removes only one trailing slash, so a// becomes a/.
        return archivePath.endsWith("/") ? archivePath.substring(0, archivePath.lastIndexOf("/")) : archivePath;
    }

    /**
     * An entry is selected by its own path or by a folder above it: selecting "dir" takes "dir"
     * and "dir/a" but not "dir2".
     */
    protected static boolean isSelectedEntry(String name, String selected) {
        // An empty selection matches every name, and a selection ending in a slash works as a
        // plain prefix.
        if (selected.isEmpty() || selected.endsWith("/")) {
            return name.startsWith(selected);
        }
        return name.equals(selected) || name.startsWith(selected + "/");
    }

    @Override
    public Bundle getProperties(String key) {
        Bundle bundle = new Bundle();
        switch (key) {
            case "is_encrypted":
                bundle.putBoolean(key, isEncrypted());
                return bundle;
            case "permission":
                String filePath = getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    if (VolumeManager.getInstance().isOnRemovableStorage(filePath)) {
                        bundle.putString(key, PermissionUtils2.getPermissionString(filePath));
                        return bundle;
                    }
                    // Paths that are not on removable storage get a fixed mode string.
                    bundle.putString(key, "-rw-rw----");
                    return bundle;
                }
            // An empty file path in the permission case falls through to here and yields an empty
            // Bundle.
            default:
                return bundle;
        }
    }

    @Override
    public boolean renameTo2(String dest) {
        String path = getFilePath();
        return path != null ? SafFileOps.movePath(path, dest) : false;
    }

    @Override
    public int countChildren(boolean hidden) {
        String path = getFilePath();
        // Gives 2 when the subclass has no file path.
        return path != null ? SafFileOps.createPathStatus(path, false) : 2;
    }

    @Override
    public InputStream openInputStream() {
        String path = getFilePath();
        return path != null ? SafFileOps.openInputStream(path) : null;
    }

    @Override
    public OutputStream openOutputStream() {
        String path = getFilePath();
        return path != null ? SafFileOps.createOutputStream(path) : null;
    }

    @Override
    public void cancel() {
        String path = getFilePath();
        if (path != null) {
            // The result of delete is not checked.
            new File(path).delete();
        }
    }

    protected abstract String getFilePath();
}

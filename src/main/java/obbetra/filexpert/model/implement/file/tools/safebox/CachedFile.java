/*
 * Represents one safe box entry, backed by a SafeBox database record and, for a file, an encrypted
 * .dat file in the app's safebox data directory. createBox resolves a path to a stored record or
 * to a new unsaved one. countChildren then stores that record, canRead removes it, and the stream
 * methods encrypt or decrypt the backing file with a key that the record keeps encrypted. Each
 * parent link is the hashCode of the parent path, with -1 for the root; listChildren and
 * computeChildStats follow these links. Folder totals are cached in a map shared through
 * FolderInfoCache, and that map is cleared whenever this class inserts or deletes a record.
 */
package obbetra.filexpert.model.implement.file.tools.safebox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.common.CryptoUtils;
import obbetra.filexpert.util2.DesFileCipher;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FolderInfoCache;
import obbetra.filexpert.orm.dao.SafeBox;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;

public class CachedFile implements FileInfo {
    private static final SafeBoxDatabase dao = SafeBoxDatabase.getInstance();
    private static final Context appContext = FeApplication.getInstance();
    /**
     * Maps a folder's local path to a Bundle holding both all_children_size and
     * all_children_count. The entries stay until countChildren or canRead clears the whole map.
     */
    private static ArrayMap<String, Bundle> bundleCache = FolderInfoCache.getCache();
    /**
     * The record behind this entry; for a path not yet stored, it is an unsaved record built by
     * createBox.
     */
    private SafeBox safeBox;

    /**
     * Looks up or builds the record for the path; nothing is written to the database here.
     */
    public CachedFile(String path) {
        safeBox = createBox(path);
    }

    public CachedFile(SafeBox p) {
        safeBox = p;
    }

    public SafeBox getSafeBox() {
        return safeBox;
    }

    @Override
    public boolean renameTo2(String newPath) {
        return false;
    }

    @Override
    public List listChildren(boolean a) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        String parentPath = safeBox.getPath();
        // Children store the hashCode of their parent's path as their parent id, and the root "/"
        // uses -1, so the same mapping finds them. The boolean argument is not used.
        int parentId = "/".equals(parentPath) ? -1 : parentPath.hashCode();
        List<SafeBox> boxList = dao.listByParent(parentId);
        for (SafeBox box : boxList) {
            list.add(new CachedFile(box));
        }
        return list;
    }

    // Files get an empty backing file before the record is stored.
    @Override
    public int countChildren(boolean isDir) {
        // Type 0 marks a folder and type 1 a file; isDirectory, exists3 and computeChildStats read
        // these values.
        safeBox.setType(isDir ? 0 : 1);
        // The MainClassActivity box's type tabs select its rows by this column.
        safeBox.setMimeType(getMimeType());
        boolean ret = isDir;
        if (!isDir) {
            File f = new File(safeBox.getLocalPath());
            try {
                // createNewFile returns false if the backing file already exists, and a swallowed
                // IOException also leaves ret false. In both cases no record is stored and 2 is
                // returned.
                ret = f.createNewFile();
            } catch (IOException e) {}
        }
        if (ret) {
            // Cached folder totals would otherwise leave out the new entry.
            if (bundleCache != null) {
                bundleCache.clear();
            }
            return dao.insertBox(safeBox);
        }
        return 2;
    }

    @Override
    public InputStream openInputStream() {
        String localPath = safeBox.getLocalPath();
        // The key comes from the storage id that createBox encrypted with CryptoUtils, so both
        // streams use the same key.
        InputStream is = DesFileCipher.openDecryptStream(new CryptoUtils().decrypt(safeBox.getStorageId()), localPath);
        return is;
    }

    @Override
    public OutputStream openOutputStream() {
        String localPath = safeBox.getLocalPath();
        // Uses the same decrypted key as openInputStream, so data written here reads back there.
        OutputStream os = DesFileCipher.openEncryptStream(new CryptoUtils().decrypt(safeBox.getStorageId()), localPath);
        return os;
    }

    @Override
    public boolean canRead() {
        boolean ret = false;
        // countChildren creates no backing file for a folder, so only its record is deleted, and
        // success means at least one row was removed.
        if (isDirectory()) {
            ret = (dao.deleteByPath(safeBox.getPath()) > 0);
        } else {
            // The record is removed only after its backing file is gone, so a failed file delete
            // keeps both.
            ret = new File(safeBox.getLocalPath()).delete();
            if (ret) {
                dao.deleteByPath(safeBox.getPath());
            }
        }
        // The cache is cleared even when nothing was deleted.
        if (bundleCache != null) {
            bundleCache.clear();
        }
        return ret;
    }

    @Override
    public boolean exists3() {
        // A missing record and a record of type 2 both count as not existing.
        return safeBox != null && safeBox.getType() != 2;
    }

    @Override
    public String getMimeType() {
        // A folder reports "folder"; a file's type is derived from its name by FileUtils.
        return safeBox.getType() == 0 ? "folder" : FileUtils.getMimeType(safeBox.getName());
    }

    @Override
    public boolean isDirectory() {
        return safeBox.getType() == 0;
    }

    @Override
    public String getName() {
        return safeBox.getName();
    }

    @Override
    public String getPath3() {
        return safeBox.getPath();
    }

    @Override
    public long getModifiedTime() {
        return safeBox.getModifiedTime();
    }

    @Override
    public long getSize2() {
        return safeBox.getSize();
    }

    @Override
    public Bitmap getThumbnail(boolean a) {
        return dao.getThumb(safeBox.getPath());
    }

    @Override
    public Bundle getProperties(final String name) {
        Bundle ret = new Bundle();
        // Any other property name yields an empty Bundle.
        switch (name) {
            case "all_children_count": {
                ret = getChildrenCount();
                break;
            }
            case "all_children_size": {
                ret = getChildrenSize();
                break;
            }
        }
        return ret;
    }

    /**
     * A file answers directly with its own stored size. A folder shares one cached Bundle with
     * getChildrenCount, because computeChildStats fills in both keys.
     */
    private Bundle getChildrenSize() {
        if (isDirectory()) {
            Bundle size = bundleCache.get(safeBox.getLocalPath());
            if (size == null) {
                ConcurrentLinkedQueue<SafeBox> queue = new ConcurrentLinkedQueue<SafeBox>();
                size = computeChildStats(queue);
                queue.clear();
                bundleCache.put(safeBox.getLocalPath(), size);
            }
            return size;
        } else {
            Bundle ret = new Bundle();
            ret.putLong("all_children_size", getSize2());
            return ret;
        }
    }

    private Bundle getChildrenCount() {
        if (isDirectory()) {
            Bundle count = bundleCache.get(safeBox.getLocalPath());
            if (count == null) {
                ConcurrentLinkedQueue<SafeBox> queue = new ConcurrentLinkedQueue<SafeBox>();
                count = computeChildStats(queue);
                queue.clear();
                bundleCache.put(safeBox.getLocalPath(), count);
            }
            return count;
        } else {
            Bundle ret = new Bundle();
            // A file has no children, so its count is 0.
            ret.putLong("all_children_count", 0L);
            return ret;
        }
    }

    // Breadth-first walk over the stored entries below this folder.
    private Bundle computeChildStats(ConcurrentLinkedQueue<SafeBox> queue) {
        Bundle ret = new Bundle();
        long size = 0;
        int count = 0;
        String path = safeBox.getPath();
        // Uses the same parent-id mapping as listChildren: -1 for the root, otherwise the path's
        // hashCode.
        int parentId = path.equals("/") ? -1 : safeBox.getPath().hashCode();
        List<SafeBox> cached = dao.listByParent(parentId);
        for (SafeBox c : cached) {
            queue.add(c);
        }

        while (!queue.isEmpty()) {
            SafeBox cf = queue.poll();
            if(cf == null)continue;
            count++;
            size += cf.getSize();
            // Every entry whose type is not 1 is searched for children. Example: a folder holding
            // files of 10 and 20 bytes and a subfolder with one 5-byte file gives a count of 4,
            // and a size of 35 plus the subfolder's own stored size.
            if (cf.getType() != 1) {
                List<SafeBox> childList = dao.listByParent(cf.getPath().hashCode());
                if (childList != null && childList.size() != 0) {
                    for (SafeBox child : childList) {
                        queue.add(child);
                    }
                }
            }
        }
        // The count does not include the folder itself.
        ret.putLong("all_children_size", size);
        ret.putInt("all_children_count", count);
        return ret;
    }

    private SafeBox createBox(final String path) {
        SafeBox box;
        // The root is built in memory and is never looked up in the database; no storage id or
        // local path is set for it here.
        if ("/".equals(path)) {
            box = new SafeBox();
            box.setName(appContext.getString(R.string.qg));
            box.setPath("/");
            box.setMimeType("folder");
            box.setType(0);
            box.setSize(0L);
            box.setModifiedTime(DateUtils.currentTimeMillis());
            return box;
        }

        box = dao.findByPath(path);
        // A new record is not saved here; countChildren sets its type later, before inserting it.
        if (box == null) {
            box = new SafeBox();
            box.setName(FileUtils.getFileName(path));
            box.setPath(path);

            // Two generated ids joined together form the cipher key; the record keeps only the
            // form encrypted by CryptoUtils.
            String key = StreamUtils.generateId() + StreamUtils.generateId();
            // The backing file gets its own random name, unrelated to the visible name.
            String fileName = StreamUtils.generateId() + ".dat";
            String parentDir = FileUtils2.getDataDir("safebox").getPath();
            String parentPath = FileUtils.getParentPath(path);

            box.setStorageId(new CryptoUtils().encrypt(key));
            box.setLocalPath(parentDir + File.separator + fileName);
            // A parent id of -1 marks a child of the root, matching the lookup in listChildren.
            if (parentPath.equals("/")) {
                box.setParentId(-1);
            } else {
                box.setParentId(parentPath.hashCode());
            }
        }
        return box;
    }
}

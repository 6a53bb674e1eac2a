/*
 * Wraps a java.io.File as a browsable entry and also acts as the merged recycle bin. When the
 * wrapped path equals RecycleBinUtils.getRecyclePath(), the name, type, size, time and listing are
 * built by the code instead of read from disk. Listing the bin walks the external and internal
 * recycle directories and keeps only items stored under content folders. Top-level entries that
 * hold no such items are deleted along the way. Directory count and size come from StorageUtils
 * and are kept in a static map keyed by path, which a successful canRead() empties.
 */
package obbetra.filexpert.model.implement.b.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.file.FolderInfoCache;
import obbetra.filexpert.model.implement.file.PathBackedFile;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.util2.ThumbnailLoader;

public class LocalFile extends PathBackedFile {
    /**
     * Application context held statically so thumbnail loading and the bin's label lookup need no
     * context from the caller.
     */
    private static final Context appContext = FeApplication.getInstance();
    private File file;
    /**
     * Shared by every instance: maps a path string to the Bundle computed for that directory, so
     * repeated count or size queries skip the walk until the map is cleared.
     */
    private static android.support.v4.util.ArrayMap bundleCache = FolderInfoCache.getCache();

    public LocalFile(Context context,String path) {
        file = new File(path);
    }

    public LocalFile(File file) {
        this.file = file;
    }

    @Override
    public Bitmap getThumbnail(boolean refreshThumbnail) {
        String mimeType = FileUtils.getMimeType(file.getName());
        String path = file.getPath();
        return ThumbnailLoader.loadFileThumbnail(appContext, mimeType, path, refreshThumbnail);
    }

    // collects the contents of every recycle content folder below root
    private void collectFiles(File root,ConcurrentLinkedQueue queue,List files) {
        if (root.exists()) {
            File[] children = root.listFiles();
            if (children == null) {
                return;
            }
            // When root is itself a content folder, its children are the recycled items; otherwise
            // a breadth-first walk starts from root's children.
            if (root.getName().equals(RecycleBinUtils.getRecycleDirName())) {
                Collections.addAll(files, children);
            } else {
                Collections.addAll(queue, children);
                while (!queue.isEmpty()) {
                    File temp_file = (File) queue.poll();
                    if (temp_file != null) {
                        // Plain files and unreadable directories give null here and empty
                        // directories give no entries, so both are dropped without further
                        // walking.
                        children = temp_file.listFiles();
                        if(children!=null&&children.length!=0) {
                            // A content folder's children are taken as results and not descended
                            // into, so recycled folders come back whole; for example
                            // 123/a/recyclebin_content_by_fe/x.txt contributes x.txt, while 123
                            // and a only feed the queue.
                            if (temp_file.getName().equals(RecycleBinUtils.getRecycleDirName())) {
                                Collections.addAll(files, children);
                                continue;
                            }
                            Collections.addAll(queue, children);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns each top-level entry of a recycle directory, normally one folder per recycle time,
     * into LocalFile results; queue and files are reused across entries and are cleared before
     * each collectFiles call.
     */
    private void collectChildren(File[] resFiles,ArrayList res) {
        if (resFiles!=null&&resFiles.length>0) {
            ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
            List files = new ArrayList();
            for (File file : resFiles) {
                queue.clear();
                files.clear();
                collectFiles(file,queue,files);
                if (files.size()>0) {
                    for (File item : (List<File>) files) {
                        res.add((new LocalFile(item)));
                    }
                } else {
                    // An entry holding no recycled items is removed from disk, which prunes
                    // leftover folders while listing; deleteRecursively also empties queue and
                    // files for the next entry.
                    RecycleBinUtils.deleteRecursively(file,queue,files);
                }
            }
        }
    }

    /**
     * Unknown names return an empty Bundle, and the two children keys return the whole directory
     * Bundle rather than a single value. oldPath maps a recycled item back to its original
     * location, for example .../Recycle/123/a/b/recyclebin_content_by_fe/x.txt gives /a/b/x.txt.
     */
    @Override
    public Bundle getProperties(String name) {
        Bundle properties = new Bundle();
        switch (name) {
            case "operation_permission":
                properties.putString(name, PermissionUtils.getOperationPermission(true, false));
                break;
            case "all_children_count":
                properties = countChildrenBundle();
                break;
            case "all_children_size":
                properties = sizeChildrenBundle();
                break;
            case "oldPath":
                properties.putString(name, RecycleBinUtils.relativeRecyclePath(file.getPath()));
                break;
        }
        return properties;
    }

    /**
     * For directories the Bundle is computed once per path and then served from the cache; for
     * anything else a fresh Bundle reports zero children.
     */
    private Bundle countChildrenBundle() {
        Bundle bundle = null;
        if (isDirectory()) {
            String path = getPath3();
            bundle = (Bundle) bundleCache.get(path);
            if (bundle == null) {
                ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
                List files = new ArrayList();
                bundle = StorageUtils.computeDirectorySize(file,queue,files);
                // The queue and list are scratch space for the walk and are cleared right after
                // it, so only the returned Bundle stays in the cache.
                queue.clear();
                files.clear();
                bundleCache.put(path, bundle);
            }
        } else {
            bundle = new Bundle();
            bundle.putInt("all_children_count", 0);
        }
        return bundle;
    }

    /**
     * Uses the same cache entry as the count path: whichever runs first fills it, and the other
     * then reads the same Bundle. Plain files report their own length.
     */
    private Bundle sizeChildrenBundle() {
        Bundle bundle = null;
        if (isDirectory()) {
            String path = getPath3();
            bundle = (Bundle) bundleCache.get(path);
            if (bundle == null) {
                ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
                List files = new ArrayList();
                bundle = StorageUtils.computeDirectorySize(file,queue,files);
                queue.clear();
                files.clear();
                bundleCache.put(path, bundle);
            }
        } else {
            bundle = new Bundle();
            bundle.putLong("all_children_size", getSize2());
        }
        return bundle;
    }

    @Override
    public String getName() {
        // The bin has no real file name, so it is shown with a string resource label.
        String recyclePath = RecycleBinUtils.getRecyclePath();
        if (file.getPath().equals(recyclePath)) {
            return appContext.getString(R.string.px);
        }
        return file.getName();
    }

    @Override
    public String getPath3() {
        String recyclePath = RecycleBinUtils.getRecyclePath();
        return !file.getPath().equals(recyclePath) ? file.getPath() : recyclePath;
    }

    /**
     * The bin lists the union of the external recycle directory and then the internal one, each
     * filtered through collectChildren; any other directory lists its direct entries, and a plain
     * file or missing directory gives an empty list.
     */
    @Override
    public List listChildren(boolean includeHidden) {
        ArrayList resFiles = new ArrayList();
        if (file.getPath().equals(RecycleBinUtils.getRecyclePath())) {
            String externalRecycle = RecycleBinUtils.getExternalRecycleDir();
            // Either root may be unavailable, in which case its getter returns null and that side
            // is skipped.
            if(!TextUtils.isEmpty(externalRecycle)) {
                File externalFile = new File(externalRecycle);
                if (externalFile.exists()) {
                    File[] externalFiles = externalFile.listFiles();
                    collectChildren(externalFiles, resFiles);
                }
            }

            String internalRecycle = RecycleBinUtils.getInternalRecycleDir();
            if(!TextUtils.isEmpty(internalRecycle)) {
                File internalFile = new File(internalRecycle);
                if (internalFile.exists()) {
                    File[] internalFiles = internalFile.listFiles();
                    collectChildren(internalFiles, resFiles);
                }
            }

        } else if (file.isDirectory()) {
            File dir = new File(file.getPath());
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if(files!=null&&files.length>0) {
                    for (File temp : files) {
                        resFiles.add(new LocalFile(temp));
                    }
                }
            }
        }
        return resFiles;
    }

    @Override
    public long getModifiedTime() {
        // The bin has no single timestamp on disk, so the current time is reported.
        String recyclePath = RecycleBinUtils.getRecyclePath();
        if (file.getPath().equals(recyclePath)) {
            return DateUtils.currentTimeMillis();
        }
        return file.lastModified();
    }

    @Override
    public long getSize2() {
        String recyclePath = RecycleBinUtils.getRecyclePath();
        // Zero for the bin, whose contents are spread over two directories.
        if (file.getPath().equals(recyclePath)) {
            return 0L;
        }
        return file.length();
    }

    @Override
    public String getMimeType() {
        String recyclePath = RecycleBinUtils.getRecyclePath();
        if (file.getPath().equals(recyclePath)) {
            return "folder";
        }
        return FileUtils.getMimeType(file.getName());
    }

    @Override
    public boolean isDirectory() {
        // Forced true for the bin, so it is treated as a folder even if no directory exists at
        // that path.
        String recyclePath = RecycleBinUtils.getRecyclePath();
        if (file.getPath().equals(recyclePath)) {
            return true;
        }
        return file.isDirectory();
    }

    @Override
    public boolean canRead() {
        // A readable result drops every cached count and size, so the next query recomputes them
        // from disk.
        boolean canRead = super.canRead();
        if(canRead&&bundleCache!=null) {
            bundleCache.clear();
        }
        return canRead;
    }

    @Override
    public boolean exists3() {
        // The bin path is not handled specially here, so this reports whether that path really
        // exists on disk.
        return file.exists();
    }

    @Override
    protected String getPath2() {
        return getPath3();
    }
}

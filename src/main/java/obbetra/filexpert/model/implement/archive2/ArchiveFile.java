/*
 * Reads, writes and browses tar archives behind the app's generic archive interface, treating both
 * the archive itself and each entry inside it as a browsable file. The archive root is built from
 * a path; listChildren scans the whole tar once, builds a node tree, stores it in a static cache,
 * and wraps each child node in a new ArchiveFile that shares the same backing file. Extraction
 * streams the tar from the start and writes matching entries under a target dir, refusing any that
 * would land outside it. Compression writes plain files and collected directory contents into a
 * new tar, reporting progress through the callbacks.
 */
package obbetra.filexpert.model.implement.archive2;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.archive.AbstractArchive;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;
import obbetra.filexpert.model.implement.archive.ExtractCallback;
import obbetra.filexpert.model.implement.archive.ProgressCallback;
import obbetra.filexpert.presenter.operation.service.transfer.task.FileNameResolver;
import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.SafFileOps;

public class ArchiveFile extends AbstractArchive {
    /**
     * Shared by all instances: maps an archive path to the root of its parsed node tree, so later
     * listings reuse the first scan instead of re-reading the tar.
     */
    private static final android.support.v4.util.ArrayMap entryCache = new android.support.v4.util.ArrayMap();
    /**
     * For the root this is the archive on disk with the archive suffix removed; children receive
     * the same archive file, so all extraction reads one tar.
     */
    private File file;
    private String filePath;
    private boolean isTemp;
    private TarArchiveEntry archiveEntry;
    private ArchiveNode cacheEntry;

    /**
     * Keeps the given path as the virtual path while the real file is the path with its archive
     * suffix removed; the tar entry built from that file is only used to seed the root node.
     */
    public ArchiveFile(String path, String virtualRoot) {
        filePath = path;
        isTemp = ArchiveUtils.isArchiveName(path);
        String filePath = ArchiveUtils.removeArchiveSuffix(path);
        file = new File(filePath);
        archiveEntry = new TarArchiveEntry(file);
        initCacheEntry(this.filePath, isTemp, archiveEntry);
    }

    /**
     * Child constructor used by listChildren. A null entry means a node with no tar entry behind
     * it, so the path comes from the node name with its trailing slash stripped; otherwise it is
     * virtualRoot plus the normalized entry name, e.g. "/sd/a.tar" and "docs/x.txt" give
     * "/sd/a.tar/docs/x.txt".
     */
    public ArchiveFile(TarArchiveEntry entry, String virtualRoot, File file, ArchiveNode cacheEntry) {
        this.file = file;
        isTemp = false;
        this.cacheEntry = cacheEntry;
        if (entry == null) {
            archiveEntry = null;
            filePath = stripTrailingSlash(this.cacheEntry.getName());
        } else {
            archiveEntry = entry;
            filePath = virtualRoot.concat("/").concat(normalizeEntryName(entry));
        }
    }

    /**
     * Writes one entry that the stream is currently positioned on, so it must be called right
     * after getNextTarEntry and before the next one. It returns 1 on success; failures surface as
     * IOException.
     */
    private static int extractEntry(String baseDir, TarArchiveInputStream in, TarArchiveEntry entry, String name, Bundle extras,
                                    ExtractCallback cb) throws IOException, InterruptedException {
        if (cb != null) {
            cb.onCurrentFile(name);
        }

        // The name is made unique against what already exists at the destination, so an existing
        // file is not overwritten.
        String baseName = FileNameResolver.resolveUniqueName(name, getRealPath(extras, baseDir));
        String destDir = FileUtils.withTrailingSlash(baseDir);
        String destPath = destDir.concat(baseName);
        // Guards against entry names such as "../x" escaping the target dir; the check uses
        // canonical paths, so ".." and links are resolved first.
        if (!isWithinDir(destDir, destPath)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        String scopedPath = destPath;
        ArchiveUtils.createExtractDir(baseDir, scopedPath);
        File targetFile = new File(scopedPath);
        if (entry.isDirectory()) {
            targetFile.mkdirs();
        } else if (entry.getSize() > 0 || entry.isFile()) {
            long remaining = entry.getSize();
            byte[] buffer = new byte[81920];
            FileOutputStream fos = new FileOutputStream(targetFile);
            try {
                int n;
                while (remaining > 0) {
                    n = in.read(buffer, 0, remaining > buffer.length ? buffer.length : (int) remaining);
                    // A tar that ends before the header's declared size is treated as corrupt
                    // rather than leaving a silently truncated file.
                    if (n == -1) {
                        throw new IOException("Unexpected end of entry: " + name);
                    }
                    fos.write(buffer, 0, n);
                    remaining -= n;
                    if (cb != null) {
                        cb.onProgress(n);
                    }
                }
                fos.flush();
            } finally {
                fos.close();
            }
        }
        if (cb != null) {
            cb.onExtracted(true, destPath, baseName);
        }
        return 1;
    }

    /**
     * The separator is appended before the prefix test so a sibling such as "/sd/outer" is not
     * accepted for dir "/sd/out"; the dir itself also counts as inside.
     */
    private static boolean isWithinDir(String dir, String path) throws IOException {
        String dirPath = new File(dir).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return targetPath.equals(dirPath) || targetPath.startsWith(prefix);
    }

    /**
     * Drops one trailing slash and a leading "./", so "./docs/" becomes "docs"; other names pass
     * through unchanged.
     */
    private static String normalizeEntryName(TarArchiveEntry tae) {
        String name = tae.getName();
        if (name.endsWith("/")) {
            int pos = name.lastIndexOf("/");
            name = name.substring(0, pos);
        }
        if (name.startsWith("./")) {
            name = name.substring(2, name.length());
        }
        return name;
    }

    /**
     * Closes the input but only flushes the output, because the output is the tar stream that must
     * stay open for further entries.
     */
    private static void copyStream(InputStream in, OutputStream out, ProgressCallback cb)
            throws IOException, InterruptedException {
        byte[] buffer = new byte[81920];
        int n;
        do {
            n = in.read(buffer, 0, 81920);
            if (n != -1) {
                out.write(buffer, 0, n);
                if (cb != null) {
                    cb.onProgress(n);
                }
            }
        } while (n != -1);
        in.close();
        out.flush();
    }

    /**
     * A shadow root gets a non-directory node with no tar entry; otherwise the node mirrors the
     * entry's directory flag and keeps the entry as its data.
     */
    private void initCacheEntry(String root, boolean shadow, TarArchiveEntry entry) {
        if (shadow) {
            cacheEntry = new ArchiveNode(root, false, null);
        } else {
            cacheEntry = new ArchiveNode(root, entry.isDirectory(), entry);
        }
    }

    /**
     * The entry is named by baseDirName, not by the file's own path; the full path is only
     * reported to the callback.
     */
    private void writeFileEntry(TarArchiveOutputStream out, File en, String baseDirName, ProgressCallback cb)
            throws IOException, InterruptedException {
        String name = en.getPath();
        String entryName = baseDirName;
        if (cb != null) {
            cb.onCurrentFile(name);
        }
        TarArchiveEntry entry = new TarArchiveEntry(entryName);
        boolean isFile = en.isFile();
        entry.setSize(isFile ? en.length() : 0);
        // Keep this order: the entry goes in first, then its data, then out.closeArchiveEntry(). A non-file writes
        // size 0 and no data.
        out.putArchiveEntry(entry);
        BufferedInputStream in;
        if (isFile) {
            in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(en), 81920);
                copyStream(in, out, cb);
            } finally {
                org.apache.commons.compress.utils.IOUtils.closeQuietly(in);
            }
        }
        out.closeArchiveEntry();
        if (cb != null) {
            cb.onItemFinished(name);
        }
    }

    /**
     * The list is walked from last to first. Each name is the file path with the text of baseDir's
     * parent removed, and directories get a trailing slash so tar marks them as such; e.g. if the
     * parent is "/sd/", "/sd/docs/a.txt" is stored as "docs/a.txt".
     */
    private void writeDirectoryEntries(TarArchiveOutputStream out, List<File> files, String baseDir, ProgressCallback cb)
            throws IOException, InterruptedException {
        // Without a base dir no relative names can be formed, so the whole compression fails.
        if (baseDir == null) {
            throw new IOException();
        }
        for (int i = files.size() - 1; i >= 0; --i) {
            File f = files.get(i);
            String parent = FileUtils.getParentDir(baseDir);
            String name = f.getPath().replace(parent, "");
            if (f.isDirectory()) {
                name = name.concat("/");
            }
            writeFileEntry(out, f, name, cb);
        }
    }

    /**
     * Returns the name after its last slash, ignoring one trailing slash, so "a/b/c/" is reduced
     * through "a/b/c"; names without any slash come back unchanged.
     */
    private static String trimArchivePath(String path) {
        if (path.contains("/")) {
            if (path.endsWith("/")) {
                int pos = path.lastIndexOf("/");
                path = path.substring(0, pos);
            }
            path = FileUtils.getLastSegment(path);
        }
        return path;
    }

    /**
     * Extracts every entry in stream order and returns 1 on success or 2 on any IOException,
     * including a rejected entry path; entries written before the failure stay on disk.
     * InterruptedException from the callback is passed on.
     */
    @Override
    public int extractAll(String baseDir, String baseBk, String baseBkCtn, Bundle extras,
                          ExtractCallback cb) throws InterruptedException {
        TarArchiveInputStream in = null;
        try {
            InputStream is = new FileInputStream(file);
            in = new TarArchiveInputStream(is);
            TarArchiveEntry entry;
            while ((entry = in.getNextTarEntry()) != null) {
                String name = normalizeEntryName(entry);
                extractEntry(baseDir, in, entry, name, extras, cb);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        } finally {
            org.apache.commons.compress.utils.IOUtils.closeQuietly(in);
        }
        return 1;
    }

    /**
     * This writes the listed files into a new archive at dest. With "use_base_path" (default
     * true), names are kept relative to the parent of each listed item; otherwise only the bare file name is
     * used.
     */
    @Override
    public int compress(List<String> files, String dest, int level,
                        String password, Bundle extras,
                        ProgressCallback cb) throws InterruptedException {
        // A missing key counts as true, so names keep their relative path unless the caller turns
        // it off.
        boolean withoutPath = extras.getBoolean("use_base_path", true);
        int err;
        FileOutputStream fileOut = null;
        TarArchiveOutputStream out = null;
        try {
            fileOut = new FileOutputStream(new File(dest));
            out = new TarArchiveOutputStream(new BufferedOutputStream(fileOut, 81920));
            int n = files.size();
            for (int i = 0; i < n; i++) {
                File f = new File(files.get(i));
                String baseBk = files.get(i);
                if (f.isFile()) {
                    String name = withoutPath ? f.getPath().replace(FileUtils.getParentDir(baseBk), "") : f.getName();
                    writeFileEntry(out, f, name, cb);
                } else {
                    // Only the directory list filled by collectFiles is passed on for writing.
                    ConcurrentLinkedQueue<File> fileList = new ConcurrentLinkedQueue<File>();
                    List<File> dirList = new java.util.ArrayList<File>();
                    FileUtils.collectFiles(f, fileList, dirList);
                    writeDirectoryEntries(out, dirList, baseBk, cb);
                }
            }
            // Closing here writes the tar trailer; the quiet closes in finally only matter when an
            // error skipped this line.
            out.close();
            err = 1;
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            err = 2;
        } finally {
            org.apache.commons.compress.utils.IOUtils.closeQuietly(out);
            org.apache.commons.compress.utils.IOUtils.closeQuietly(fileOut);
        }
        return err;
    }

    /**
     * Selections are turned into in-archive names and the whole tar is scanned once; returns 1 if
     * nothing failed, even when nothing matched, and 2 on an IOException.
     */
    @Override
    public int extractSelected(List<FileInfo> files, String dest, String baseBk,
                               String baseBkCtn, Bundle extras,
                               ExtractCallback cb) throws InterruptedException {
        int err = 1;
        int n = files.size();
        List<String> newEntries = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            FileInfo fi = files.get(i);
            // The FileInfo virtual path has its archive part removed so it can be compared with
            // normalized entry names.
            String entryName = ArchiveUtils.stripArchiveDir(fi.getPath3());
            newEntries.add(entryName);
        }

        TarArchiveInputStream in = null;
        try {
            InputStream is = new FileInputStream(file);
            in = new TarArchiveInputStream(is);
            int numEntryNames = newEntries.size();
            TarArchiveEntry entry;
            while ((entry = in.getNextTarEntry()) != null) {
                String name = normalizeEntryName(entry);
                // extract every entry lying under one of the selected paths
                for (int i = 0; i < numEntryNames; ++i) {
                    // Any entry whose normalized name equals a selected path or lies below it is
                    // extracted, so selecting a folder also pulls in its contents.
                    if (isSelectedEntry(name, newEntries.get(i))) {
                        // The break stops the inner loop after the first match, so an entry
                        // matching several selections is written only once; non-matching entries
                        // are skipped by the next getNextTarEntry call.
                        err = extractEntry(dest, in, entry, name, extras, cb);
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            err = 2;
        } finally {
            org.apache.commons.compress.utils.IOUtils.closeQuietly(in);
        }
        return err;
    }

    /**
     * Tar content has no preview here, so callers always get null.
     */
    @Override
    public Bitmap getThumbnail(boolean hd) {
        return null;
    }

    /**
     * An entry shows its last path segment; a node without an entry uses the node path, and only
     * with neither does it fall back to the file name.
     */
    @Override
    public String getName() {
        String ret;
        if (archiveEntry == null) {
            if (cacheEntry != null) {
                ret = cacheEntry.getPath();
            } else {
                ret = file.getName();
            }
        } else {
            ret = trimArchivePath(archiveEntry.getName());
        }
        return ret;
    }

    /**
     * Wraps this single item in a list and reuses extractSelected with no callback.
     */
    @Override
    public String extractSingle(String baseDir, String baseDirBk, String baseDirBkCtn, Bundle extras) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        list.add(this);
        int statusCode = 1;
        try {
            statusCode = extractSelected(list, baseDir, baseDirBk, baseDirBkCtn, extras, (ExtractCallback) null);
        } catch (InterruptedException e) {
            e.printStackTrace();
            statusCode = 2;
            // The interrupt flag is restored so code higher up still sees the interruption.
            Thread.currentThread().interrupt();
        }
        // On success this returns baseDir joined with the raw entry name; otherwise it returns
        // null.
        return statusCode == 1 ? FileUtils.withTrailingSlash(baseDir).concat(archiveEntry != null ? archiveEntry.getName() : ArchiveUtils.stripArchiveDir(getPath3())) : null;
    }

    @Override
    public String getPath3() {
        return filePath;
    }

    /**
     * The first call for an archive parses every tar header and caches the tree; later calls, from
     * any instance, only read the cached node's children.
     */
    @Override
    public List<FileInfo> listChildren(boolean showHidden) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        String path = file.getPath();
        cacheEntry = (ArchiveNode) entryCache.get(filePath);
        if (cacheEntry == null) {
            ArchiveNode cacheEntry = new ArchiveNode(path, false, null);
            TarArchiveInputStream in = null;
            try {
                InputStream is = new FileInputStream(file);
                in = new TarArchiveInputStream(is);
                TarArchiveEntry entry;
                while ((entry = in.getNextTarEntry()) != null) {
                    String name = normalizeEntryName(entry);
                    addToTree(entryCache, name, entry, path, cacheEntry);
                    // The root is stored under the archive path after every entry, so the cache
                    // holds the tree even if a later read fails.
                    entryCache.put(path, cacheEntry);
                    this.cacheEntry = (ArchiveNode) entryCache.get(filePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                org.apache.commons.compress.utils.IOUtils.closeQuietly(in);
            }
            // When the lookup by the virtual path finds nothing, the freshly built local root is
            // used so children can still be listed.
            if (this.cacheEntry == null) {
                this.cacheEntry = cacheEntry;
            }
        }

        Iterator<Map.Entry<String, ArchiveNode>> it = cacheEntry.getChildren().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ArchiveNode> entry = it.next();
            ArchiveNode node = entry.getValue();
            // Each child shares the backing file and its node; the node data may be null, which
            // selects the name-based branch of the child constructor.
            list.add(new ArchiveFile((TarArchiveEntry) node.getData(), path, file, node));
        }
        return list;
    }

    /**
     * After a successful rename the file, virtual path and node name are all moved to the new path
     * so later lookups and extraction follow it.
     */
    @Override
    public boolean renameTo2(String newPath) {
        boolean status = super.renameTo2(newPath);
        if (status) {
            file = new File(newPath);
            filePath = newPath;
            cacheEntry.setName(newPath);
        }
        return status;
    }

    /**
     * Entries report their tar modification time in milliseconds; the root and entry-less nodes
     * use the file's time on disk.
     */
    @Override
    public long getModifiedTime() {
        long modifiedTime;
        if (archiveEntry == null) {
            modifiedTime = file.lastModified();
        } else {
            modifiedTime = archiveEntry.getModTime().getTime();
        }
        return modifiedTime;
    }

    /**
     * Directories, and nodes without a file, report -1; files report the size from the tar header,
     * while the root reports the archive's length on disk.
     */
    @Override
    public long getSize2() {
        long size;
        if (archiveEntry == null) {
            if (cacheEntry == null || !cacheEntry.isDirectory()) {
                if (file == null) {
                    size = -1;
                } else {
                    size = file.length();
                }
            } else {
                size = -1;
            }
        } else if (archiveEntry.isDirectory()) {
            size = -1;
        } else {
            size = archiveEntry.getSize();
        }
        return size;
    }

    /**
     * The node is checked first; directories report "folder", others are typed from the node path,
     * or from the entry name when there is no node.
     */
    @Override
    public String getMimeType() {
        String type;
        if (cacheEntry != null) {
            if (cacheEntry.isDirectory()) {
                type = "folder";
            } else {
                type = FileUtils.getMimeTypeByName(cacheEntry.getPath());
            }
        } else {
            type = FileUtils.getMimeTypeByName(archiveEntry.getName());
        }
        return type;
    }

    /**
     * An item with neither an entry nor a node is treated as a plain file.
     */
    @Override
    public boolean isDirectory() {
        boolean status;
        if (archiveEntry == null) {
            if (cacheEntry == null) {
                status = false;
            } else {
                status = cacheEntry.isDirectory();
            }
        } else {
            status = archiveEntry.isDirectory();
        }
        return status;
    }

    @Override
    public boolean canRead() {
        boolean status = false;

        if (isTemp) {
            String path = file.getAbsolutePath();
            status = SafFileOps.deletePath(path);
            if (status) {
                ArchiveFactory.remove(path);
            }
        }
        return status;
    }

    /**
     * A non-temporary item is always reported as existing; a temporary one checks the disk.
     */
    @Override
    public boolean exists3() {
        return !isTemp || file.exists();
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public boolean isPathChanged() {
        return !isTemp;
    }

    /**
     * Returns the absolute path of the backing file, which for children is the containing archive,
     * not the entry.
     */
    @Override
    protected String getFilePath() {
        return file.getAbsolutePath();
    }

}

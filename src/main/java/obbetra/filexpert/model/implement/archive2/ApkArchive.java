/*
 * Lists and extracts zip-format archives through Commons Compress ZipFile. listChildren builds an
 * ArchiveNode tree from entry names with addToTree and caches it in treeCache. It then wraps each
 * child of the current node in a new object from createChild, which reuses the ZipFile held in
 * zipCache under the file path. extractAll and extractSelected walk the entries and open a stream
 * for each one to write, and extractEntry resolves a unique name, keeps it inside the destination
 * and copies bytes. Both caches are static, so renaming or removing the file also updates them.
 */
package obbetra.filexpert.model.implement.archive2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.archive.AbstractArchive;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;
import obbetra.filexpert.model.implement.archive.ExtractCallback;
import obbetra.filexpert.model.implement.archive.ProgressCallback;
import obbetra.filexpert.presenter.operation.service.transfer.task.FileNameResolver;
import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util.ResourceMaps;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.util2.ThumbnailLoader;

/**
 * An archive opened as ZipFile. An instance with a null rootEntry is the archive file itself. Otherwise
 * it is one entry inside it and shares the file's ZipFile through zipCache.
 */
public class ApkArchive extends AbstractArchive {
    /**
     * One opened ZipFile per file path, shared by the archive object and every entry object listed from
     * it.
     */
    private static final ArrayMap zipCache = new ArrayMap();
    /**
     * Maps full node paths to ArchiveNode objects, filled by addToTree, plus each file path to its
     * root node. It is shared by all instances and cleared whenever any file is reloaded, renamed
     * or removed.
     */
    private static final ArrayMap treeCache = new ArrayMap();
    /**
     * Path this object shows: the given path for the archive itself, or the file path, a slash and
     * the entry name for a listed entry.
     */
    private String archivePath;
    protected File file;
    protected ZipFile zipFile;
    /**
     * The entry this object stands for. It is null for the archive file opened by its own name and
     * for folder nodes that have no entry of their own.
     */
    private ZipArchiveEntry rootEntry;
    private ArchiveNode rootNode;

    /**
     * Returns 2 and reports a failed extract when the resolved name would land outside dstPath;
     * otherwise it returns 1 after writing. Directories are made with mkdirs, and files get
     * exactly their declared size copied from inputStream. Entries whose declared size is 0 or
     * unknown get no content written. The callback hears of the entry before any work and gets the
     * compressed size as progress afterwards.
     */
    private static int extractEntry(String dstPath, InputStream inputStream, ZipArchiveEntry rootEntry, String source, Bundle bundle, ExtractCallback dummyCallback) throws IOException, InterruptedException {
        if (dummyCallback != null) {
            dummyCallback.onCurrentFile(source);
        }
        // The unique name is resolved against the real_path directory from the bundle when one is
        // given.
        String fileName = FileNameResolver.resolveUniqueName(source, getRealPath(bundle, dstPath));
        String dstDir = FileUtils.withTrailingSlash(dstPath);
        String dstFile = dstDir.concat(fileName);
        if (!isInsideDir(dstDir, dstFile)) {
            if (dummyCallback != null) {
                dummyCallback.onExtracted(false, dstFile, fileName);
            }
            return 2;
        }
        ArchiveUtils.createExtractDir(dstPath, dstFile);
        File file = new File(dstFile);
        if (rootEntry.isDirectory()) {
            file.mkdirs();
        } else if (rootEntry.getSize() > 0) {
            long fren = rootEntry.getSize();
            byte[] buf = new byte[81920];
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                while (true) {
                    // Each read asks for at most 81920 bytes or whatever is left of the declared
                    // size. For a 100000-byte entry the reads ask for 81920 and then 18080, after
                    // which fren reaches 0 and the loop ends.
                    int length = inputStream.read(buf,0, ((long) 81920) > fren ? (int) fren : 81920);
                    fileOutputStream.write(buf, 0, length);
                    fren -= (long) length;
                    if (fren <= 0) {
                        break;
                    }
                }
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        }
        if (dummyCallback != null) {
            dummyCallback.onProgress(rootEntry.getCompressedSize());
            dummyCallback.onExtracted(true, dstFile, fileName);
        }
        return 1;
    }

    /**
     * Both paths are made canonical, so .. segments and symlinks are resolved before comparing.
     * With dir /sd/out/ and name ../a the target is /sd/a, which neither equals /sd/out nor starts
     * with /sd/out/, so it is rejected. Adding the separator to the prefix keeps /sd/output from
     * passing as inside /sd/out.
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Turns backslashes into slashes and drops one trailing slash, so a\b\ becomes a/b.
     */
    protected static String getEntryName(ZipArchiveEntry rootEntry) {
        String newName = rootEntry.getName();
        if (newName.contains("\\")) {
            newName = newName.replace("\\", "/");
        }
        if (newName.endsWith("/")) {
            newName = newName.substring(0, newName.lastIndexOf("/"));
        }
        return newName;
    }

    private static void onZipLoaded(ZipFile zipFile) {
    }

    /**
     * Drops one trailing slash and a leading ./ but keeps backslashes, so ./a/b/ becomes a/b.
     * Extraction and selection matching both use this form.
     */
    protected static String getRelativeName(ZipArchiveEntry entry) {
        String name = entry.getName();
        if (name.endsWith("/")) {
            name = name.substring(0, name.lastIndexOf("/"));
        }
        return name.startsWith("./") ? name.substring(2, name.length()) : name;
    }

    /**
     * Names without a slash come back unchanged. Otherwise one trailing slash is dropped before
     * FileUtils.getParentPath takes the parent.
     */
    private static String parentPath(String path) {
        if (path.contains("/")) {
            if (path.endsWith("/")) {
                path = path.substring(0, path.lastIndexOf("/"));
            }
            path = FileUtils.getParentPath(path);
        }
        return path;
    }

    /**
     * Used for children listed by listChildren. The ZipFile comes from zipCache under archivePath
     * and is opened only when missing. With archivePath /sd/x and entry a/b.txt the object's path
     * becomes /sd/x/a/b.txt. With a null entry the path is the node's name without a trailing
     * slash.
     */
    public ApkArchive(ZipArchiveEntry entry, ArchiveNode archiveNode, String archivePath, File file) {
        this.file = file;
        this.zipFile = (ZipFile) zipCache.get(archivePath);
        openZip(archivePath);
        onZipLoaded(this.zipFile);
        this.rootNode = archiveNode;
        if (entry == null) {
            this.rootEntry = null;
            this.archivePath = stripTrailingSlash(this.rootNode.getName());
            return;
        }
        this.rootEntry = entry;
        this.archivePath = archivePath.concat("/").concat(getEntryName(entry));
    }

    public ApkArchive(String archivePath, String password) {
        this.archivePath = archivePath;
        boolean isArchiveName = ArchiveUtils.isArchiveName(archivePath);
        String filePath;
        // A path that is not an archive name has its suffix removed to reach the file on disk. The
        // object then gets a ZipArchiveEntry named after that file.
        if (!isArchiveName) {
            filePath = ArchiveUtils.removeArchiveSuffix(archivePath);
        } else {
            this.rootEntry = null;
            filePath = archivePath;
        }
        this.file = new File(filePath);
        // Reuses a ZipFile that another object already opened for this file, if there is one.
        this.zipFile = (ZipFile) zipCache.get(filePath);
        openZip(filePath);
        onZipLoaded(this.zipFile);
        if (!isArchiveName) {
            this.rootEntry = new ZipArchiveEntry(this.file.getName());
            this.rootNode = new ArchiveNode(archivePath, this.rootEntry.isDirectory(), this.rootEntry);
            return;
        }
        // An archive name gets a non-directory node with no data, so isDirectory and getMimeType
        // treat it as a file.
        this.rootNode = new ArchiveNode(archivePath, false, null);
    }

    /**
     * Opens the file only when no ZipFile was found in the cache, and stores the new one under
     * path. A failure is logged and leaves zipFile null.
     */
    private void openZip(String path) {
        if (this.zipFile == null) {
            try {
                this.zipFile = new ZipFile(this.file);
                zipCache.put(path, this.zipFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks every entry in archive order and extracts each one. Returns 1 when the walk ends, 2
     * when the file cannot be opened or an IOException occurs, and 6 when the callback interrupts.
     * A name rejected by extractEntry does not stop the walk, and the source argument is replaced
     * by each entry's relative name.
     */
    @Override
    public int extractAll(String dstPath, String password, String source, Bundle bundle, ExtractCallback callback) {
        InputStream inputStream = null;
        if (this.zipFile == null) {
            try {
                // Opened here without being stored in zipCache.
                this.zipFile = new ZipFile(this.file);
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
        }
        try {
            // This first stream is closed at the top of the first loop pass; each later pass
            // closes the previous entry's stream before opening the next one.
            inputStream = this.zipFile.getInputStream(this.rootEntry);
            Enumeration entries = this.zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = (ZipArchiveEntry) entries.nextElement();
                if (entry == null) {
                    return 1;
                }
                source = getRelativeName(entry);
                org.apache.commons.compress.utils.IOUtils.closeQuietly(inputStream);
                inputStream = this.zipFile.getInputStream(entry);
                extractEntry(dstPath, inputStream, entry, source, bundle, callback);
            }
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 6;
        } finally {
            org.apache.commons.compress.utils.IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Compression is not offered here; the method always returns 2.
     */
    @Override
    public int compress(List selectedFiles, String dstPath, int level, String password, Bundle bundle, ProgressCallback callback) throws InterruptedException {
        return 2;
    }

    /**
     * Each selected path is reduced with ArchiveUtils.stripArchiveDir and tested against every
     * entry's relative name with isSelectedEntry, so selecting a folder extracts everything under
     * it. An entry is extracted once for each selection it matches. The result is the last
     * extractEntry result, 1 when nothing matched, 2 on IOException and 6 on interruption.
     */
    @Override
    public int extractSelected(List selectedFiles, String destDir, String password, String source, Bundle bundle, ExtractCallback callback) {
        int selectedFilesSize = selectedFiles.size();
        List list = new ArrayList();
        for (int i = 0; i < selectedFilesSize; i++) {
            list.add(ArchiveUtils.stripArchiveDir(((FileInfo) selectedFiles.get(i)).getPath3()));
        }
        InputStream inputStream = null;
        if (this.rootEntry == null) {
            // The archive file itself gets an entry named after the file before the first stream
            // is opened.
            this.rootEntry = new ZipArchiveEntry(this.file.getName());
        }
        try {
            inputStream = this.zipFile.getInputStream(this.rootEntry);
            int list_size = list.size();
            Enumeration entries = this.zipFile.getEntries();
            int nRet = 1;
            while (entries.hasMoreElements()) {
                ZipArchiveEntry e = (ZipArchiveEntry) entries.nextElement();
                if (e == null) {
                    return nRet;
                }
                String archiveEntryName = getRelativeName(e);
                for (int i = 0; i < list_size; i++) {
                    if (isSelectedEntry(archiveEntryName, (String) list.get(i))) {
                        org.apache.commons.compress.utils.IOUtils.closeQuietly(inputStream);
                        inputStream = this.zipFile.getInputStream(e);
                        nRet = extractEntry(destDir, inputStream, e, archiveEntryName, bundle, callback);
                    }
                }
            }
            return nRet;
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Interruption returns 6 here, as extractAll does.
            return 6;
        } finally {
            org.apache.commons.compress.utils.IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Only the archive file itself gets a thumbnail; entry objects return null.
     */
    @Override
    public Bitmap getThumbnail(boolean large) {
        if (this.rootEntry == null) {
            return ThumbnailLoader.loadThumbnail(context, FileUtils.getMimeType(this.file.getName()), this.archivePath, large);
        }
        return null;
    }

    @Override
    public Bundle getProperties(String filter) {
        Bundle bundle = new Bundle();
        switch (filter) {
            case "all_children_count":
                // Child counts are answered with -1 instead of being computed.
                bundle.putInt(filter, -1);
                return bundle;
            case "operation_permission":
                bundle.putString(filter, PermissionUtils.buildOperationPermission(true, false));
                return bundle;
            default:
                // Keys not handled here go to AbstractArchive, which answers is_encrypted and
                // permission.
                return super.getProperties(filter);
        }
    }

    /**
     * For the archive itself this is the last segment of the root node's name, or the file name
     * when there is no node. An entry uses the file-name part of its stored name.
     */
    @Override
    public String getName() {
        if (this.rootEntry == null) {
            return this.rootNode != null ? this.rootNode.getPath() : this.file.getName();
        } else {
            return ArchiveUtils.getFileName(this.rootEntry.getName());
        }
    }

    @Override
    public String extractSingle(String singleFileDir, String password, String source, Bundle bundle) {
        int extractSelected;
        try {
            List arrayList = new ArrayList();
            arrayList.add(this);
            // Extracts this object alone into singleFileDir, with no callback.
            extractSelected = extractSelected(arrayList, singleFileDir, password, source, bundle, (ExtractCallback) null);
        } catch (Exception e) {
            e.printStackTrace();
            extractSelected = 1;
        }
        // On result 1 this returns singleFileDir joined with the entry's stored name; otherwise it
        // returns null.
        return extractSelected == 1 ? FileUtils.withTrailingSlash(singleFileDir).concat(this.rootEntry.getName()) : null;
    }

    @Override
    public String getPath3() {
        return this.archivePath;
    }

    /**
     * After a successful move the object points at dest. The shared ZipFile is closed, reopened
     * there and cached under dest, and the old key is dropped. treeCache is cleared because its
     * keys hold the old path. A failed reopen is only logged.
     */
    @Override
    public boolean renameTo2(String dest) {
        String tmpFilePath = this.archivePath;
        boolean renameTo = super.renameTo2(dest);
        if (renameTo) {
            this.file = new File(dest);
            this.archivePath = dest;
            this.rootNode.setName(dest);
            ZipFile.closeQuietly(this.zipFile);
            try {
                this.zipFile = new ZipFile(this.file);
                zipCache.put(dest, this.zipFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            zipCache.remove(tmpFilePath);
            treeCache.clear();
        }
        return renameTo;
    }

    /**
     * Lists the children of this object's node. With ResourceMaps.enabled set, the cached ZipFile
     * is closed and reopened and treeCache is cleared, so the tree is rebuilt from disk on every
     * call; otherwise a cached tree is reused. Any exception is logged and the list built so far
     * is returned.
     */
    @Override
    public List listChildren(boolean hidden) {
        List archiveList = new ArrayList();
        try {
            String dstFile = ArchiveUtils.removeArchiveSuffix(this.archivePath);
            if (ResourceMaps.enabled) {
   		        ZipFile.closeQuietly((ZipFile) zipCache.remove(dstFile));
    	        treeCache.clear();
    	        this.zipFile = new ZipFile(dstFile);
    	        onZipLoaded(this.zipFile);
    	        zipCache.put(dstFile, this.zipFile);
            }
            // treeCache keys are full node paths. With file path /sd/x, entry a/b.txt is stored
            // under /sd/x/a and /sd/x/a/b.txt, so an entry object finds its own node by its path.
            this.rootNode = (ArchiveNode) treeCache.get(this.archivePath);
            // The entry tree is rebuilt when forced or not yet cached
            if (ResourceMaps.enabled || this.rootNode == null) {
            	ArchiveNode dirNode = new ArchiveNode(dstFile, false, null);
            	Enumeration entries = this.zipFile.getEntries();
                while (entries.hasMoreElements()) {
                    ZipArchiveEntry rootEntry = (ZipArchiveEntry) entries.nextElement();
                    addToTree(treeCache, rootEntry.getName(), rootEntry, dstFile, dirNode);
                }
                // The root is cached under the file path. When this object's path is not a key,
                // the root node itself is listed.
                treeCache.put(dstFile, dirNode);
	            this.rootNode = (ArchiveNode) treeCache.get(this.archivePath);
	            if (this.rootNode == null) {
	                this.rootNode = dirNode;
	            }
            }
            Iterator it = this.rootNode.getChildren().entrySet().iterator();
            while (it.hasNext()) {
                ArchiveNode dataNode = (ArchiveNode) ((Map.Entry) it.next()).getValue();
                // The data is the child's ZipArchiveEntry, or null for a directory known only from path
                // prefixes.
                archiveList.add(createChild((ZipArchiveEntry) dataNode.getData(), dataNode, dstFile, this.file));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return archiveList;
    }

    /**
     * Builds the object for one listed entry; ZipArchive lists its own type.
     */
    protected ApkArchive createChild(ZipArchiveEntry entry, ArchiveNode node, String archivePath, File file) {
        return new ApkArchive(entry, node, archivePath, file);
    }

    /**
     * Entries report the time stored in the zip; the archive file itself uses the file's
     * modification time.
     */
    @Override
    public long getModifiedTime() {
        return this.rootEntry == null ? this.file.lastModified() : this.rootEntry.getTime();
    }

    /**
     * Entries report their compressed size, and directory entries report -1. The archive object
     * reports the file length unless its node is a directory.
     */
    @Override
    public long getSize2() {
        long fileSize = -1;
        if (this.rootEntry != null) {
            if (!this.rootEntry.isDirectory()) {
                fileSize = this.rootEntry.getCompressedSize();
            }
        } else if ((this.rootNode == null || !this.rootNode.isDirectory()) && this.file != null) {
            fileSize = this.file.length();
        }
        return fileSize;
    }

    /**
     * Directory nodes report folder. Other nodes take the type from the last segment of their
     * name, and without a node the parent of the entry name is used.
     */
    @Override
    public String getMimeType() {
        return this.rootNode != null ? this.rootNode.isDirectory() ? "folder" : FileUtils.getMimeType(this.rootNode.getPath()) : FileUtils.getMimeType(parentPath(this.rootEntry.getName()));
    }

    /**
     * The entry's own flag decides when there is an entry; otherwise the node's flag does, and it
     * is false when there is neither.
     */
    @Override
    public boolean isDirectory() {
        return this.rootEntry != null ? this.rootEntry.isDirectory() : this.rootNode != null && this.rootNode.isDirectory();
    }

    @Override
    public OutputStream openOutputStream() {
        return super.openOutputStream();
    }

    /**
     * Passes the file's absolute path to SafFileOps.deletePath. When that returns true, the path
     * is dropped from the ArchiveFactory cache and zipCache, and treeCache is cleared.
     */
    @Override
    public boolean canRead() {
        boolean nRet = false;
        if (this.file != null) {
            String path = this.file.getAbsolutePath();
            nRet = SafFileOps.deletePath(path);
            if (nRet) {
                ArchiveFactory.remove(path);
                zipCache.remove(path);
                treeCache.clear();
            }
        }
        return nRet;
    }

    @Override
    public boolean exists3() {
        return this.file.exists();
    }

    /**
     * Null when there is no file, which makes the AbstractArchive file operations fall back.
     */
    @Override
    protected String getFilePath() {
        return this.file != null ? this.file.getAbsolutePath() : null;
    }

    /**
     * Encryption is never reported for these archives.
     */
    @Override
    public boolean isEncrypted() {
        return false;
    }

    /**
     * True whenever the shown path differs from the file path, as it does for entries, whose path
     * is the file path followed by the entry name.
     */
    @Override
    public boolean isPathChanged() {
        return !this.archivePath.equals(this.file.getPath());
    }
}

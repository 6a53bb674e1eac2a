/*
 * Presents a 7z archive file, or one entry inside it, as a browsable file item, using Apache
 * Commons Compress to read and write archives. A static map shares one opened SevenZFile per
 * archive path across instances: the path constructor opens or reuses it and locates its entry,
 * while listChildren walks that shared handle's entries, keeps the direct children of the current
 * folder via matchesSelection and wraps each with the entry constructor. Extraction opens a fresh
 * handle with the supplied password and streams entries through extractEntry, and compress writes
 * files into a new SevenZOutputFile. Operations report 1 on success, 2 on failure and 5 when a
 * password is required.
 */
package obbetra.filexpert.model.implement.archive2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.archive.AbstractArchive;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;
import obbetra.filexpert.model.implement.archive.ExtractCallback;
import obbetra.filexpert.model.implement.archive.ProgressCallback;
import obbetra.filexpert.presenter.operation.service.transfer.task.FileNameResolver;
import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.SafFileOps;

public class SevenZipFile extends AbstractArchive {

    /**
     * For an entry, path is the archive path, a slash and the entry name; for the archive itself
     * it is the path given to the constructor.
     */
    private String path, password;
    private File file;
    /**
     * Shared handle taken from the cache, used only for listing and findEntry; extraction never
     * reads through it.
     */
    private SevenZFile archive;
    /**
     * Null when this object stands for the archive file itself, which switches every getter below
     * to the file's own values.
     */
    private SevenZArchiveEntry entry;
    // opened archives, keyed by the archive file path
    private static ArrayMap cache = new ArrayMap();

    /**
     * Never opens the archive, so if nothing is cached under file.getPath() the handle stays null
     * and listChildren returns an empty list. Example: path "/sd/a.7z" with entry "dir/b.txt"
     * gives "/sd/a.7z/dir/b.txt".
     */
    public SevenZipFile(SevenZArchiveEntry entry, String path, File file) {
        archive = (SevenZFile) cache.get(file.getPath());
        this.file = file;
        this.entry = entry;
        // directly assign path , means whole path
        this.path = path.concat("/").concat(entry.getName());
    }

    /**
     * The password is used only when this call is the one that opens and caches the archive; a
     * cached handle is reused as is.
     */
    public SevenZipFile(String path, String pwd) {
        this.password = pwd;
        this.path = path;
        String filePath;
        boolean isArchive = ArchiveUtils.isArchiveName(path);
        if (isArchive) {
            filePath = path;
            entry = null;
        } else {
            // An inner path such as "/sd/a.7z/dir/b.txt" is reduced by
            // ArchiveUtils.removeArchiveSuffix to the archive file path that keys the cache.
            filePath = ArchiveUtils.removeArchiveSuffix(path);
        }
        archive = (SevenZFile) cache.get(filePath);
        if (null == archive) {
            try {
                file = new File(filePath);
                // On an IOException the stack trace is printed and archive stays null, while file
                // is already set so the file getters still work.
                archive = openArchive(file, password);
                cache.put(filePath, archive);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            file = new File(filePath);
        }
        // If no entry matches, entry stays null and the object behaves as the archive file itself.
        if (!isArchive && archive != null) entry = findEntry(path);
    }

    private int extractEntry(String target, SevenZFile zis, SevenZArchiveEntry entry, Bundle bundle,
                             ExtractCallback extractCallback) throws  IOException, InterruptedException {
        String name = entry.getName();
        if (extractCallback != null) extractCallback.onCurrentFile(name);
        // The unique name is resolved against the real target folder, so an existing file is not
        // overwritten.
        String fileName = FileNameResolver.resolveUniqueName(name, getRealPath(bundle, target));
        String fileNameWithPath = FileUtils.withTrailingSlash(target).concat(fileName);
        File outFile = new File(fileNameWithPath);
        // Canonical paths resolve "..", so an entry named "../x" lands outside the target and
        // aborts the whole extraction, which callers report as 2.
        if (!isInsideDir(target, outFile)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        ArchiveUtils.createExtractDir(target, fileNameWithPath);
        if(entry.isDirectory()){
            outFile.mkdirs();
        } else if (entry.getSize() > 0){
            long remaining = entry.getSize();
            int len, bufferLength = 4096;
            byte[] buffer = new byte[bufferLength];
            FileOutputStream fileOutputStream = new FileOutputStream(outFile);
            try {
                do {
                    // Each read asks for at most the smaller of the buffer and what is left; a
                    // 10000-byte entry is read as 4096, 4096 and 1808.
                    len = zis.read(buffer, 0, remaining > bufferLength ? bufferLength : (int) remaining);
                    fileOutputStream.write(buffer, 0, len);
                    remaining -= len;
                    if( extractCallback != null){
                        extractCallback.onProgress(len);
                    }
                } while( remaining > 0);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } else {
            // new FileOutputStream(outFile) also could generate a 0 byte file
            FileOutputStream fileOutputStream = new FileOutputStream(outFile);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        // The archive's timestamp is copied only when the entry records one; otherwise the file
        // keeps its extraction time.
        if(entry.getHasLastModifiedDate()){
            outFile.setLastModified(entry.getLastModifiedDate().getTime());
        }
        if (extractCallback != null) extractCallback.onExtracted(true, fileNameWithPath, fileName);
        return 1;
    }

    @Override
    public int extractAll(final String targetDir, final String password, String fileName, Bundle bundle, ExtractCallback callback) {
        int result = 1;
        try {
            // Opened separately from the cached handle, with the password passed to this call.
            SevenZFile zis = openArchive(file, password);
            try {
                SevenZArchiveEntry entry;
                while (true) {
                    entry = zis.getNextEntry();
                    if (entry == null) break;
                    extractEntry(targetDir, zis, entry, bundle, callback);
                }
            } finally {
                zis.close();
            }
        } catch(PasswordRequiredException e){
            result = 5;
        } catch (Exception | OutOfMemoryError e) {
            result =  2;
        }
        return result;
    }

    /**
     * A selection matches its own entry and every entry below it, so selecting a directory
     * extracts everything inside it.
     * Returns 1 success, 5 password required, 2 other failure, and still 1 when nothing matched.
     */
    @Override
    public int extractSelected(List list, String targetDir, String password, String fileName, Bundle bundle, ExtractCallback callback) throws InterruptedException {
        int result = 1;
        final int size = list.size();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Selections are turned into archive-relative paths so they can be compared with entry
            // names.
            lines.add( ArchiveUtils.stripArchiveDir( ((FileInfo)list.get(i)).getPath3()));
        }
        final int len = lines.size();
        try {
            SevenZArchiveEntry zipEntry;
            SevenZFile zis = openArchive(file, password);
            try {
                while ((zipEntry = zis.getNextEntry()) != null) {
                    for (int i = 0; i < len; i++) {
                        if (isSelectedEntry(zipEntry.getName(), lines.get(i))) {
                            extractEntry(targetDir, zis, zipEntry, bundle, callback);
                            // Breaking after the first match extracts an entry once even if
                            // several selections cover it.
                            break;
                        }
                    }
                }
            } finally {
                zis.close();
            }
        } catch(PasswordRequiredException ex){
            result = 5;
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }

    /**
     * use_base_path only affects single files. Directory contents are always stored relative to
     * the selected item's parent folder.
     */
    @Override
    public int compress(List list, String archivePath, int level, String password, Bundle bundle, ProgressCallback callback) throws InterruptedException {
        // Defaults to true when the bundle lacks the key.
        boolean usePath = bundle.getBoolean("use_base_path", true);
        int result;
        try{
            SevenZOutputFile outArchive = new SevenZOutputFile(new File(archivePath));
            try {
                final int size = list.size();
                for (int i = 0; i < size; i++) {
                    File selectedFile = new File((String) list.get(i));
                    // Entry names are made relative to this parent; a null parent makes
                    // addFilesToArchive throw, so compress returns 2.
                    String basePath = selectedFile.getParent();
                    if (selectedFile.isFile()) {
                        addFileToArchive(outArchive, selectedFile, usePath, basePath, callback);
                    } else {
                        ConcurrentLinkedQueue<File> filesTodo = new ConcurrentLinkedQueue<>();
                        List<File> filesDone = new ArrayList<>();
                        // FileUtils.collectFiles fills filesDone with the folder's files, which
                        // are then named relative to the folder's parent, so "/sd/docs/a.txt"
                        // becomes "docs/a.txt".
                        FileUtils.collectFiles(selectedFile, filesTodo, filesDone);
                        addFilesToArchive(outArchive, filesDone, basePath, callback);
                    }
                }
            } finally {
                // Closing writes out the archive, so success is set only after it returns.
                outArchive.close();
            }
            result = 1;
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }

    @Override
    public Bitmap getThumbnail(boolean isBig) {
        return null;
    }

    @Override
    public Bundle getProperties(String key) {
        Bundle b = new Bundle();
        switch( key ){
            case "all_children_count":
                // -1 is returned as the child count instead of scanning the archive.
                b.putInt(key, -1);
                break;
            case "operation_permission":
                b.putString(key, PermissionUtils.toPermissionString(true, false));
                break;
            default:
                b = super.getProperties(key);
                break;
        }
        return b;
    }

    @Override
    public String getName() {
        // Entry names keep their folder part, so toEntryName reduces them to the last segment.
        return entry == null? file.getName() : toEntryName(entry);
    }

    @Override
    public String getPath3() {
        return path;
    }

    @Override
    public List listChildren(boolean hideFiles) {
        List addedList = new ArrayList<>();
        if (archive == null) return addedList;
        String parentPath = file.getPath();
        for (SevenZArchiveEntry ze : archive.getEntries()) {
            final String name = ze.getName();
            // Only entries directly inside the current folder are kept; each child shares this
            // archive's cache entry through parentPath.
            if (matchesSelection(path, name, ze.isDirectory())) {
                SevenZipFile archiveFile = new SevenZipFile(ze, parentPath, file);
                addedList.add(archiveFile);
            }
        }
        return addedList;
    }

    @Override
    public boolean renameTo2(String destPath) {
        boolean result = super.renameTo2(destPath);
        if( result ){
            // name & path changed, so file, cache & field path should be changed
            file = new File(destPath);
            // Drops the handle stored under the old path so a later lookup opens the renamed file.
            cache.remove(path);
            path = destPath ;
        }
        return result;
    }

    @Override
    public long getModifiedTime() {
        // Falls back to the archive file's time when the entry carries no modification date.
        return entry == null || !entry.getHasLastModifiedDate() ? file.lastModified() : entry.getLastModifiedDate().getTime();
    }

    @Override
    public long getSize2() {
        // For an entry this is the uncompressed size recorded in the archive.
        return entry == null ? file.length() : entry.getSize();
    }

    @Override
    public String getMimeType() {
        return entry == null? FileUtils.getMimeType(file.getName()) :
                entry.isDirectory()? "folder" : FileUtils.getMimeType(entry.getName());
    }

    @Override
    public boolean isDirectory() {
        // The archive file itself reports false even though it can be browsed.
        return entry == null? false:entry.isDirectory();
    }

    @Override
    public boolean canRead() {
        // on success the archive is dropped from both caches
        File archiveFile = file;
        // Deletes the archive file and reports whether deletion succeeded.
        boolean deleted = archiveFile != null && SafFileOps.deletePath(archiveFile.getAbsolutePath());
        if(deleted){
            // Both caches are keyed by absolute path here, so later opens of this path start from
            // the file system.
            ArchiveFactory.remove(archiveFile.getAbsolutePath());
            cache.remove(archiveFile.getAbsolutePath());
        }
        return deleted;
    }

    @Override
    public boolean exists3() {
        return file.exists();
    }

    @Override
    public boolean isEncrypted() {
        // Reports true whenever isCorrupted cannot open and read the archive without a password.
        return isCorrupted(file);
    }

    @Override
    public boolean isPathChanged() {
        return entry != null;
    }

    @Override
    protected String getFilePath() {
        return file != null? file.getAbsolutePath() : null;
    }

    @Override
    public String extractSingle(String targetDir, String password, String fileName, Bundle bundle) {
        int state;
        try {
            List<SevenZipFile> list = new ArrayList<>();
            list.add(this);
            // extractSelected also returns 1 when nothing matched, so success here does not prove
            // a file was written.
            state = extractSelected(list, targetDir, password, fileName, bundle, (ExtractCallback) null);
        } catch (InterruptedException e) {
            e.printStackTrace();
            state = 2;
        }
        // The returned path is built from the entry name, not from the unique name extractEntry
        // may have chosen.
        return state == 1 ? FileUtils.withTrailingSlash(targetDir).concat(entry.getName()) : null;
    }

    private static boolean isInsideDir(String dir, File f) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String p = f.getCanonicalPath();
        // The trailing separator stops "/sd/out2" from passing as inside "/sd/out"; the target
        // folder itself is allowed.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return p.equals(base) || p.startsWith(prefix);
    }

    private static SevenZFile openArchive(File file, String pwd) throws IOException {
        // A null or empty password opens the archive without one.
        if( TextUtils.isEmpty(pwd)) {
            return new SevenZFile(file);
        }
        // The byte-array form of SevenZFile takes the password as UTF-16LE bytes.
        byte[] b = toUtf16LeBytes(pwd);
        return new SevenZFile(file, b);
    }

    private static void addFileToArchive(SevenZOutputFile outArchive, File file, boolean pathRemoved, String parentPath, ProgressCallback callback) throws IOException, InterruptedException {
        String path = file.getPath();
        // With pathRemoved, the parent prefix is stripped from the path, so "/sd/docs/a.txt" under
        // "/sd" is stored as "docs/a.txt"; otherwise only the file name is kept.
        outArchive.putArchiveEntry(outArchive.createArchiveEntry(file, pathRemoved? path.replace(FileUtils.withTrailingSlash(parentPath), "") : file.getName()));
        if (callback != null) callback.onCurrentFile(path);
        // Folders get an entry with no data; only regular files are copied in 8192-byte chunks.
        if (file.isFile()) {
            int length;
            byte[] buffer = new byte[8192];
            FileInputStream inputStream = new FileInputStream(file);
            try {
                while (true) {
                    length = inputStream.read(buffer, 0, buffer.length);
                    if (length == -1){
                        break;
                    }
                    outArchive.write(buffer, 0, length);
                    if (callback != null) callback.onProgress(length);
                }
            } finally {
                inputStream.close();
            }
        }
        outArchive.closeArchiveEntry();
        if (callback != null) callback.onItemFinished(path);
    }

    private static void addFilesToArchive(SevenZOutputFile outArchive, List filesDone, String parentPath, ProgressCallback callback) throws IOException, InterruptedException {
        if(parentPath == null){
            throw new IOException();
        }
        // Files are added from the last collected to the first.
        for(int i = filesDone.size()-1;i >= 0; i--) {
            addFileToArchive(outArchive, (File)filesDone.get(i), true, parentPath, callback);
        }
    }

    /**
     * Opens without a password and reads one byte from the first file entry with data, which
     * forces decoding; any IOException along the way leaves the result true. An archive holding
     * only folders or empty files counts as not corrupted.
     */
    public static boolean isCorrupted(File file) {
        // opening the archive and reading from the first non-empty file entry fails for encrypted or damaged archives
        boolean corrupted = true;
        try {
            SevenZFile archive1 = new SevenZFile(file);
            try {
                SevenZArchiveEntry ze;
                while ((ze = archive1.getNextEntry()) != null) {
                    if (!ze.isDirectory()) {
                        if (ze.getSize() > 0) {
                            archive1.read();
                            break;
                        }
                    }
                }
            } finally {
                archive1.close();
            }
            corrupted  = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return corrupted;
    }
    
    private static boolean matchesSelection(final String currentPath, final String entryName, boolean fileIsFolder) {
        boolean result = true;
        // At the archive root, kept entries are names without a separator, or folder names ending
        // in "/" with no other slash: "a.txt" and "dir/" pass, "dir/b.txt" and "dir/sub/" do not.
        if (currentPath.endsWith(".7z")) {
            if(entryName.contains("/") || entryName.contains("\\")){
                if(entryName.substring(entryName.length()-1).equals("/")){
                    if(entryName.substring(0, entryName.lastIndexOf("/")).contains("/")){
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        } else {
            int suffixLen = ".7z".length();
            // The extra 1 skips the separator after ".7z". For "/sd/a.7z/dir", currentDir is "dir". The
            // entry "dir/b.txt" is then kept, while "dir" itself and "dir/sub/c" are not.
            String currentDir = currentPath.substring(currentPath.lastIndexOf(".7z") + suffixLen + 1);
            if( entryName.equals(currentDir)){
                result = false;
            } else {
                String fileName;
                // Backslashes are turned into slashes so the parent comparison works on one
                // separator.
                fileName = entryName.contains("\\")?entryName.replace("\\","/") : entryName;
                // A folder is kept when everything before its last slash equals currentDir: with
                // currentDir "dir", "dir/sub" passes and "dir/sub/x" does not.
                if(fileIsFolder){
                    if( fileName.contains("/") ){
                        if( !fileName.substring(0, fileName.lastIndexOf("/")).equals(currentDir)){
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    // A file is kept only when its parent part equals currentDir; a name without a
                    // slash lies at the root and is dropped.
                    if( !fileName.contains("/")
                            || !currentDir.equals(fileName.substring(0, fileName.lastIndexOf("/")))){
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the archive runs out before an entry with the given path is found.
     */
    private SevenZArchiveEntry findEntry(String pathOfEntry) {
        // Advances the cursor of the shared cached handle from wherever it currently stands.
        SevenZArchiveEntry candidate = null;
        do {
            try {
                candidate = archive.getNextEntry();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // stop at the entry whose full path equals the given path
        } while (candidate != null && !pathOfEntry.equals(file.getPath().concat("/").concat(candidate.getName())));
        return candidate;
    }

    private String toEntryName(SevenZArchiveEntry entry2) {
        String name = entry2.getName();
        // Names without a slash are already plain names and are returned unchanged.
        if(name.contains("/")){
            if(name.endsWith("/")){
                name = name.substring(name.lastIndexOf("/") + 1);
            }
            name = FileUtils.getFileName(name);
        }
        return name;
    }

    private static byte[] toUtf16LeBytes(String s) {
        byte[] back;
        // Each char becomes two bytes, low byte first: "ab" gives 61 00 62 00, and surrogate pairs
        // stay as two chars, as UTF-16 requires.
        ByteBuffer bb = ByteBuffer.allocate(s.length() * 2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        char[] cc = s.toCharArray();
        for (char c : cc) {
            bb.putChar(c);
        }
        back = bb.array();
        // clear only resets the buffer's position, so the returned array keeps its bytes.
        bb.clear();
        return back;
    }
}

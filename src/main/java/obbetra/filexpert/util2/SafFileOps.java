package obbetra.filexpert.util2;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.storage.VolumeManager;

public class SafFileOps
{
    /**
     * Shared by every document call, and set once in the static initializer at the end of the
     * class.
     */
    private static ContentResolver resolver;
    
    public static String getExtSdcardUri() {
        // Returns the stored tree uri for the external card, or null when none is saved. A null
        // here makes the document branches below return false.
        return PreferenceUtils.getString2("extarnal_sdcard_Lollipop", null);
    }
    
    /**
     * The mime type is looked up from the extension from getFileExtension, e.g. "Photo.JPG"
     * gives "image/jpeg", with "application/octet-stream" when unknown. The new document is
     * created in the document for the parent path.
     */
    @SuppressLint({ "NewApi" })
    public static boolean createDocumentFile(final File file) {
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(file.getName()));
        final String mimeTypeOrDefault = mimeType != null ? mimeType : "application/octet-stream";
        final Uri documentUri = toDocumentUri(file.getParent());
        try {
            return DocumentsContract.createDocument(SafFileOps.resolver, documentUri, mimeTypeOrDefault, file.getName()) != null;
        } catch (java.io.FileNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Only the last name segment of newFile is used, so the document is renamed in place and never
     * moved to another folder.
     */
    @SuppressLint({ "NewApi" })
    public static boolean renameDocumentFile(final File file, final File newFile) {
        final Uri documentUri = toDocumentUri(file.getPath());
        try {
            return DocumentsContract.renameDocument(SafFileOps.resolver, documentUri, newFile.getName()) != null;
        } catch (java.io.FileNotFoundException e) {
            return false;
        }
    }
    
    /**
     * A missing document gives false instead of an exception; otherwise the boolean comes straight
     * from the provider.
     */
    @SuppressLint({ "NewApi" })
    public static boolean deleteDocument(final String path) {
        final Uri documentUri = toDocumentUri(path);
        try {
            return DocumentsContract.deleteDocument(SafFileOps.resolver, documentUri);
        } catch (java.io.FileNotFoundException e) {
            return false;
        }
    }
    
    public static boolean renamePath(final String path, final String newPath) {
        final File file = new File(path);
        // Tests isInExtSdcard rather than usesSafStorage, so the stored permission preference
        // plays no part here. Without a saved tree uri the rename returns false instead of falling
        // back to File.renameTo.
        if (AppInfoUtils.isApi21OrAbove() && isInExtSdcard(path)) {
            return getExtSdcardUri() != null && renameDocumentFile(file, new File(newPath));
        }
        return file.renameTo(new File(newPath));
    }
    
    /**
     * isDirectory selects a directory (true) or a file (false). An existing path counts as success. Outside
     * SAF a missing parent is created with mkdirs before the file, and an IOException gives false.
     */
    public static boolean createPath(final String path, final boolean isDirectory) {
        final File file = new File(path);
        final String parentPath = FileUtils.getParentPath(path);
        boolean created = true;
        if (usesSafStorage(path)) {
            if (!documentExists(path)) {
                // The document branch needs access and a complete parent chain, which
                // isPathCreatable builds as it goes. An existing document leaves created at true.
                if (hasSafAccess() && isPathCreatable(parentPath)) {
                    created = true;
                }
                else {
                    created = false;
                }
                if (created) {
                    if (isDirectory) {
                        created = createDocumentDirectory(file);
                    }
                    else {
                        created = createDocumentFile(file);
                    }
                }
            }
        }
        else if (!file.exists()) {
            if (isDirectory) {
                return file.mkdirs();
            }
            // When the parent is missing it is made first: "/a/b/c.txt" with no "/a/b" runs mkdirs
            // on "/a/b" and then createNewFile.
            final File parentDir = new File(parentPath);
            try {
                if (parentDir.exists()) {
                    return file.createNewFile();
                }
                return parentDir.mkdirs() && file.createNewFile();
            }
            catch (IOException ex) {
                ex.printStackTrace();
                created = false;
            }
        }
        return created;
    }
    
    /**
     * Recurses up the parent chain, preparing every ancestor with the directory flag set, and
     * stops at the first one that exists. It succeeds only if every level is prepared and
     * countChildren(isDirectory) returns exactly 1.
     */
    private static boolean prepareTarget(final FileInfo fileInfo, final boolean isDirectory) {
        // An existing target succeeds at once, without its directory flag being checked.
        boolean prepared = true;
        if (!fileInfo.exists3()) {
            // Example: a target "/a/b/c.txt" with only "/a" present prepares "/a/b" as a directory
            // first, then checks c.txt with its own flag.
            final boolean parentPrepared = prepareTarget(ModelProvider.getModelByName(FileUtils.getParentPath(fileInfo.getPath3())), true);
            if (!(prepared = parentPrepared) || fileInfo.countChildren(isDirectory) != 1) {
                prepared = false;
            }
        }
        return prepared;
    }
    
    // Returns 1 when created, 2 when creation failed, 3 when the path already exists.
    public static int createPathStatus(final String path, final boolean isDirectory) {
        boolean created = false;
        final File file = new File(path);
        if (isDirectory) {
            // Existence is checked before any access test, so an existing path reports 3 even when
            // no tree uri is stored.
            if (usesSafStorage(path)) {
                if (documentExists(path)) {
                    return 3;
                }
                if (hasSafAccess() && createDocumentDirectory(file)) {
                    created = true;
                }
            }
            else {
                if (file.exists()) {
                    return 3;
                }
                created = file.mkdirs();
            }
        }
        else if (usesSafStorage(path)) {
            if (documentExists(path)) {
                return 3;
            }
            if (hasSafAccess() && createDocumentFile(file)) {
                created = true;
            }
        }
        else {
            try {
                if (file.exists()) {
                    return 3;
                }
                // Nothing is created above the file here: a missing parent makes createNewFile
                // throw an IOException, which yields 2.
                created = file.createNewFile();
            }
            catch (IOException ex) {
                ex.printStackTrace();
                created = false;
            }
        }
        return created ? 1 : 2;
    }
    
    public static String getUsbRootUri() {
        // Returns the stored uri for the USB root, or null when none is saved.
        return PreferenceUtils.getString2("usb_root_uri", null);
    }
    
    /**
     * The directory mime type makes the provider create a folder inside the parent's document. A
     * FileNotFoundException gives false.
     */
    @SuppressLint({ "NewApi" })
    public static boolean createDocumentDirectory(final File file) {
        final Uri documentUri = toDocumentUri(file.getParent());
        try {
            return DocumentsContract.createDocument(SafFileOps.resolver, documentUri, "vnd.android.document/directory", file.getName()) != null;
        } catch (java.io.FileNotFoundException e) {
            return false;
        }
    }
    
    @SuppressLint({ "NewApi" })
    public static boolean documentExists(final String path) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            final Uri documentUri = toDocumentUri(path);
            cursor = SafFileOps.resolver.query(documentUri, (String[])null, (String)null, (String[])null, (String)null);
            // Any non-null cursor counts as existing. An exception while building the Uri or
            // querying counts as absent, and the cursor is closed in either case.
            exists = (cursor != null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }
    
    /**
     * On API 21+ external-card paths only newPath's name is applied, as in renamePath. On other
     * removable storage the move is done by copyLegacy, then deletePath of the source. Everywhere
     * else it is File.renameTo.
     */
    public static boolean movePath(final String path, final String newPath) {
        final File file = new File(path);
        if (AppInfoUtils.isApi21OrAbove() && isInExtSdcard(path)) {
            return getExtSdcardUri() != null && renameDocumentFile(file, new File(newPath));
        }
        // On removable storage off the card path, the source is deleted only after the copy
        // reports success, so a failed copy leaves the source in place.
        if (VolumeManager.getInstance().isOnRemovableStorage(path)) {
            return copyLegacy(path, newPath) && deletePath(path);
        }
        return file.renameTo(new File(newPath));
    }
    
    /** Whether the path lies on the attached USB drive. */
    public static boolean isUsbPath(final String path) {
        return VolumeManager.getInstance().isInUsbRoot(path);
    }

    public static boolean hasSafAccess() {
        // Does not consult the stored permission preference; usesSafStorage adds that test.
        return AppInfoUtils.isApi21OrAbove() && getExtSdcardUri() != null;
    }
    
    public static boolean isInSafRoot(final String path) {
        final String externalPath = VolumeManager.getInstance().getExternalPath();
        // An empty or null external path gives false before any prefix test.
        return !TextUtils.isEmpty(externalPath) && path.startsWith(externalPath) && hasSafAccess();
    }
    
    /**
     * Reports success only if the copy succeeds and PermissionUtils2.isProtected(destPath) is then true.
     * Any exception yields false.
     */
    public static boolean copyLegacy(final String srcPath, final String destPath) {
        boolean success = false;
        try {
            final boolean copyFile = PermissionUtils2.copyFile(srcPath, destPath);
            if (copyFile) {
                success = PermissionUtils2.isProtected(destPath);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }
    
    private static boolean hasStoragePermissionFlag() {
        // Defaults to true, so card paths keep the document route until this preference is saved
        // as false.
        return PreferenceUtils.getBoolean2("storage_permission_denied", true);
    }
    
    public static boolean isInUsbRoot(final String path) {
        final String primaryPath = VolumeManager.getInstance().getPrimaryPath();
        // A plain prefix test against the primary path; an empty or null primary path gives false.
        return !TextUtils.isEmpty(primaryPath) && path.startsWith(primaryPath);
    }
    
    public static boolean copyViaStreams(final String srcPath, final String destPath) {
        boolean copied = false;
        try {
            final FileInfo source = ModelProvider.getModelByName(srcPath);
            final FileInfo target = ModelProvider.getModelByName(destPath);
            // An existing target is written over; otherwise prepareTarget must build it with the
            // source's directory flag before a stream is opened.
            if (target.exists3() || prepareTarget(target, source.isDirectory())) {
                final OutputStream outputStream = target.openOutputStream();
                if (outputStream != null) {
                    // copied becomes true once copyStream returns. Only an IOException from the
                    // models or the copy leaves the result false.
                    FileUtils.copyStream(new BufferedInputStream(source.openInputStream()), new BufferedOutputStream(outputStream), 0, null);
                    source.canRead();
                    copied = true;
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return copied;
    }
    
    public static boolean isInExtSdcard(final String path) {
        final String externalPath = VolumeManager.getInstance().getExternalPath();
        return !TextUtils.isEmpty(externalPath) && path.startsWith(externalPath);
    }
    
    public static boolean isInOtherRoot(final String path) {
        final String cachedUsbRootPath = VolumeManager.getInstance().getCachedUsbRootPath();
        // A prefix test against the cached USB root path; an empty or null value gives false.
        return !TextUtils.isEmpty(cachedUsbRootPath) && path.startsWith(cachedUsbRootPath);
    }
    
    public static OutputStream createOutputStream(final String path) {
        OutputStream outputStream = null;
        // On the document route a missing file is first created as a document, and without access
        // the result is null. On other paths a FileNotFoundException also gives null.
        if (usesSafStorage(path)) {
            if (hasSafAccess()) {
                final File file = new File(path);
                if (file.exists() || createDocumentFile(file)) {
                    outputStream = openSafOutputStream(path);
                }
            }
        }
        else {
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(path));
            }
            catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        return outputStream;
    }
    
    public static OutputStream openSafOutputStream(final String path) {
        final Uri documentUri = toDocumentUri(path);
        try {
            // Any exception, including a missing document, gives null.
            return SafFileOps.resolver.openOutputStream(documentUri);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public static InputStream openInputStream(final String path) {
        InputStream inputStream;
        // Card paths without access fall through to FileInputStream, so the java.io route is tried
        // rather than returning null at once.
        if (usesSafStorage(path) && hasSafAccess()) {
            inputStream = openSafInputStream(path);
        }
        else {
            try {
                return new BufferedInputStream(new FileInputStream(path));
            }
            catch (FileNotFoundException ex) {
                ex.printStackTrace();
                inputStream = null;
            }
        }
        return inputStream;
    }
    
    public static InputStream openSafInputStream(final String path) {
        // A FileNotFoundException gives null; other exceptions reach the caller.
        final Uri documentUri = toDocumentUri(path);
        try {
            return SafFileOps.resolver.openInputStream(documentUri);
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public static boolean exists2(final String path) {
        // Card paths need a saved tree uri and a successful document query; other paths use
        // File.exists.
        return usesSafStorage(path) ? (getExtSdcardUri() != null && documentExists(path)) : new File(path).exists();
    }
    
    public static boolean deleteFile(final String path) {
        // Unlike deletePath, removable storage off the card gets a plain File.delete here.
        return usesSafStorage(path) ? (getExtSdcardUri() != null && deleteDocument(path)) : new File(path).delete();
    }
    
    /**
     * On removable storage outside SAF the deletion is canDeletePath(path).
     */
    public static boolean deletePath(final String path) {
        return usesSafStorage(path) ? (getExtSdcardUri() != null && deleteDocument(path)) : (VolumeManager.getInstance().isOnRemovableStorage(path) ? canDeletePath(path) : new File(path).delete());
    }
    
    public static boolean deleteTree(final String path) {
        // Both tree deletes return true whatever the individual deletions report.
        return usesSafStorage(path) ? (getExtSdcardUri() != null && deleteDocumentTree(path)) : deleteLocalTree(path);
    }
    
    public static boolean deleteDocumentTree(final String path) {
        final File file = new File(path);
        // Children are listed through java.io but each one is removed as a document, deepest
        // first, before the directory itself.
        final File[] listFiles = file.listFiles();
        if (file.isDirectory() && listFiles != null) {
            for (final File child : listFiles) {
                if (child.isDirectory()) {
                    deleteDocumentTree(child.getPath());
                }
                else {
                    deleteDocument(child.getPath());
                }
            }
        }
        deleteDocument(path);
        return true;
    }
    
    public static boolean deleteLocalTree(final String path) {
        final File file = new File(path);
        // File.delete fails on a non-empty directory, so the contents go first, depth-first. A
        // plain file has a null listFiles and is deleted directly.
        final File[] listFiles = file.listFiles();
        if (file.isDirectory() && listFiles != null) {
            for (final File child : listFiles) {
                if (child.isDirectory()) {
                    deleteLocalTree(child.getPath());
                }
                else {
                    child.delete();
                }
            }
        }
        file.delete();
        return true;
    }
    
    /**
     * Deletes the path when it is writable; true only when it was deleted.
     */
    public static boolean canDeletePath(final String path) {
        final boolean deleted = PermissionUtils2.canWrite(path) && new File(path).delete();
        boolean result = false;
        if (deleted) {
            // The deletion counts only if isProtected reports false for the path afterwards.
            if (!PermissionUtils2.isProtected(path)) {
                result = true;
            }
            else {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Expects path to start with the external path. That prefix, plus a separator, is stripped and
     * the rest is Uri-encoded onto the stored uri. Example: external "/storage/X", path
     * "/storage/X/Music/a.mp3" gives stored uri + "Music%2Fa.mp3". The root path itself maps to
     * the stored uri unchanged.
     */
    private static Uri toDocumentUri(final String path) {
        final String externalPath = VolumeManager.getInstance().getExternalPath();
        final String extSdcardUri = getExtSdcardUri();
        Uri uri;
        if (path.equals(externalPath)) {
            uri = Uri.parse(extSdcardUri);
        }
        else {
            // The trailing separator is handled, so both "/storage/X" and "/storage/X/" strip the
            // same prefix. Uri.encode then escapes each remaining "/" as %2F.
            uri = Uri.parse(extSdcardUri + Uri.encode(path.substring((externalPath.endsWith(File.separator) ? externalPath : (externalPath + File.separator)).length())));
        }
        return uri;
    }
    
    private static String getFileExtension(final String name) {
        // A null or dotless name gives "", and only the part after the last dot is kept:
        // "a.tar.GZ" gives "gz".
        if (name != null) {
            final int lastIndex = name.lastIndexOf(".");
            if (lastIndex != -1) {
                return name.substring(lastIndex + 1).toLowerCase();
            }
        }
        return "";
    }
    
    private static boolean usesSafStorage(final String path) {
        // All three conditions must hold: API 21 or higher, a path under the external card path,
        // and a true stored permission preference.
        return AppInfoUtils.isApi21OrAbove() && isInExtSdcard(path) && hasStoragePermissionFlag();
    }
    
    // Walks up to the nearest existing ancestor and creates each missing directory below it.
    private static boolean isPathCreatable(final String path) {
        if (!documentExists(path)) {
            String parentPath;
            // The loop body is empty: it climbs one parent at a time until a document exists
            // there.
            for (parentPath = FileUtils.getParentPath(path); !documentExists(parentPath); parentPath = FileUtils.getParentPath(parentPath)) {}
            // Segments below that ancestor, e.g. ancestor "/a" and path "/a/b/c/d" give
            // ["b","c","d"].
            final String[] split = path.substring(parentPath.length() + 1).split("/");
            for (int length = split.length, i = 0; i < length; ++i) {
                String relativePath = split[0];
                // Joins the first i+1 segments, so i = 1 gives "b/c", and each pass creates one
                // level deeper.
                for (int j = 0; j < i; ++j) {
                    relativePath = relativePath + File.separator + split[j + 1];
                }
                final String dirPath = FileUtils.withSeparator(parentPath) + relativePath;
                final File file = new File(dirPath);
                // A failed intermediate directory is not reported. Only failure to create path itself
                // returns false.
                if (!documentExists(dirPath) && !createDocumentDirectory(file) && dirPath.equals(path)) {
                    return false;
                }
            }
            // Also reached when an intermediate directory could not be made.
            return true;
        }
        return true;
    }
    
    static {
        // Runs at class loading, so FeApplication.getInstance() must already return the
        // application before this class is first used.
        SafFileOps.resolver = FeApplication.getInstance().getContentResolver();
    }
}

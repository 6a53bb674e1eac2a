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
    private static ContentResolver db;
    
    /**
     * Returns the stored tree uri for the external card, or null when none has been saved. The key
     * string must stay as is to read values already stored.
     */
    public static String getExtSdcardUri() {
        final String string = PreferenceUtils.getString2("extarnal_sdcard_Lollipop", (String)null);
        if (string == null) {
            return null;
        }
        return string;
    }
    
    /**
     * The mime type is looked up from the extension from getFileExtension, e.g. "Photo.JPG"
     * gives "image/jpeg", with "application/octet-stream" when unknown. The new document is
     * created in the document for the parent path.
     */
    @SuppressLint({ "NewApi" })
    public static boolean createDocumentFile(final File file) {
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(file.getName()));
        final String wholeUri = mimeType != null ? mimeType : "application/octet-stream";
        final Uri documentUri = toDocumentUri(file.getParent());
        try {
            return DocumentsContract.createDocument(SafFileOps.db, documentUri, wholeUri, file.getName()) != null;
        } catch (java.io.FileNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Only the last name segment of file2 is used, so the document is renamed in place and never
     * moved to another folder.
     */
    @SuppressLint({ "NewApi" })
    public static boolean renameDocumentFile(final File file, final File file2) {
        final Uri documentUri = toDocumentUri(file.getPath());
        try {
            return DocumentsContract.renameDocument(SafFileOps.db, documentUri, file2.getName()) != null;
        } catch (java.io.FileNotFoundException e) {
            return false;
        }
    }
    
    @SuppressLint({ "NewApi" })
    public static boolean deleteDocument(final String s) {
        final Uri documentUri = toDocumentUri(s);
        try {
            return DocumentsContract.deleteDocument(SafFileOps.db, documentUri);
        } catch (java.io.FileNotFoundException e) {
            return false;
        }
    }
    
    /**
     * On API 21+ external-card paths this goes through the document provider and needs a stored
     * tree uri. Otherwise it is a plain File.renameTo.
     */
    public static boolean renamePath(final String s, final String s2) {
        final File file = new File(s);
        if (AppInfoUtils.isApi21OrAbove() && isInExtSdcard(s)) {
            return getExtSdcardUri() != null && renameDocumentFile(file, new File(s2));
        }
        return file.renameTo(new File(s2));
    }
    
    /**
     * b selects a directory (true) or a file (false). An existing path counts as success. Outside
     * SAF a missing parent is created with mkdirs before the file, and an IOException gives false.
     */
    public static boolean createPath(final String s, final boolean b) {
        final File file = new File(s);
        final String parentPath = FileUtils.getParentPath(s);
        boolean b2 = true;
        if (usesSafStorage(s)) {
            if (!documentExists(s)) {
                // Missing ancestors are created first by isPathCreatable. It runs only once access
                // is confirmed, because it calls the provider.
                if (hasSafAccess() && isPathCreatable(parentPath)) {
                    b2 = true;
                }
                else {
                    b2 = false;
                }
                if (b2) {
                    if (b) {
                        b2 = createDocumentDirectory(file);
                    }
                    else {
                        b2 = createDocumentFile(file);
                    }
                }
            }
        }
        else if (!file.exists()) {
            if (b) {
                return file.mkdirs();
            }
            final File file2 = new File(parentPath);
            try {
                if (file2.exists()) {
                    return file.createNewFile();
                }
                return file2.mkdirs() && file.createNewFile();
            }
            catch (IOException ex) {
                ex.printStackTrace();
                b2 = false;
            }
        }
        return b2;
    }
    
    /**
     * Recurses up the parent chain, preparing every ancestor with the directory flag set, and
     * stops at the first one that exists. It succeeds only if every level is prepared and
     * countChildren(b) returns exactly 1.
     */
    private static boolean prepareTarget(final FileInfo fileInfo, final boolean b) {
        boolean b2 = true;
        if (!fileInfo.exists3()) {
            final boolean prepareTarget = prepareTarget(ModelProvider.getModelByName(FileUtils.getParentPath(fileInfo.getPath3())), true);
            if (!(b2 = prepareTarget) || fileInfo.countChildren(b) != 1) {
                b2 = false;
            }
        }
        return b2;
    }
    
    // Returns 1 when created, 2 when creation failed, 3 when the path already exists.
    public static int createPathStatus(final String s, final boolean b) {
        // Failure value written to b3 when createNewFile throws.
        final boolean b2 = false;
        boolean b3 = false;
        final File file = new File(s);
        if (b) {
            if (usesSafStorage(s)) {
                if (documentExists(s)) {
                    return 3;
                }
                if (hasSafAccess() && createDocumentDirectory(file)) {
                    b3 = true;
                }
            }
            else {
                if (file.exists()) {
                    return 3;
                }
                b3 = file.mkdirs();
            }
        }
        else if (usesSafStorage(s)) {
            if (documentExists(s)) {
                return 3;
            }
            if (hasSafAccess() && createDocumentFile(file)) {
                b3 = true;
            }
        }
        else {
            try {
                if (file.exists()) {
                    return 3;
                }
                b3 = file.createNewFile();
            }
            catch (IOException ex) {
                ex.printStackTrace();
                b3 = b2;
            }
        }
        return b3 ? 1 : 2;
    }
    
    public static String getUsbRootUri() {
        final String string = PreferenceUtils.getString2("usb_root_uri", (String)null);
        if (string == null) {
            return null;
        }
        return string;
    }
    
    @SuppressLint({ "NewApi" })
    public static boolean createDocumentDirectory(final File file) {
        final Uri documentUri = toDocumentUri(file.getParent());
        try {
            return DocumentsContract.createDocument(SafFileOps.db, documentUri, "vnd.android.document/directory", file.getName()) != null;
        } catch (java.io.FileNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Existence is inferred from the provider returning a non-null cursor. Any exception counts as
     * "absent". The cursor is closed in every case.
     */
    @SuppressLint({ "NewApi" })
    public static boolean documentExists(final String s) {
        Cursor query = null;
        boolean b = false;
        try {
            final Uri documentUri = toDocumentUri(s);
            query = SafFileOps.db.query(documentUri, (String[])null, (String)null, (String[])null, (String)null);
            b = (query != null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (query != null) {
                query.close();
            }
        }
        return b;
    }
    
    /**
     * On API 21+ external-card paths only s2's name is applied, as in renamePath. On other
     * removable storage the move is done by copyLegacy. Everywhere else it is File.renameTo.
     */
    public static boolean movePath(final String s, final String s2) {
        final File file = new File(s);
        if (AppInfoUtils.isApi21OrAbove() && isInExtSdcard(s)) {
            return getExtSdcardUri() != null && renameDocumentFile(file, new File(s2));
        }
        if (VolumeManager.getInstance().isOnRemovableStorage(s)) {
            return copyLegacy(s, s2);
        }
        return file.renameTo(new File(s2));
    }
    
    /**
     * Needs both API 21+ and a stored tree uri. Without the uri no document call can build a valid
     * target.
     */
    /** Whether the path lies on the attached USB drive. */
    public static boolean isUsbPath(final String path) {
        return VolumeManager.getInstance().isInUsbRoot(path);
    }

    public static boolean hasSafAccess() {
        return AppInfoUtils.isApi21OrAbove() && getExtSdcardUri() != null;
    }
    
    /**
     * Prefix match on the external path. An empty or null external path always yields false.
     */
    public static boolean isInSafRoot(final String s) {
        final String externalPath = VolumeManager.getInstance().getExternalPath();
        return !TextUtils.isEmpty((CharSequence)externalPath) && s.startsWith(externalPath) && hasSafAccess();
    }
    
    /**
     * Reports success only if the copy succeeds and PermissionUtils2.isProtected(s2) is then true.
     * Any exception yields false.
     */
    public static boolean copyLegacy(final String s, final String s2) {
        boolean b = false;
        try {
            final boolean copyFile = PermissionUtils2.copyFile(s, s2);
            if (copyFile) {
                b = PermissionUtils2.isProtected(s2);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }
    
    /**
     * An unset preference reads as true.
     */
    private static boolean hasStoragePermissionFlag() {
        return PreferenceUtils.getBoolean2("storage_permission_denied", true);
    }
    
    public static boolean isInUsbRoot(final String s) {
        final String primaryPath = VolumeManager.getInstance().getPrimaryPath();
        return !TextUtils.isEmpty((CharSequence)primaryPath) && s.startsWith(primaryPath);
    }
    
    /**
     * The target is used directly if it exists, otherwise it is prepared through prepareTarget
     * using the source's directory flag. A null output stream or an IOException yields false.
     */
    public static boolean copyViaStreams(final String s, final String s2) {
        boolean b = false;
        try {
            final FileInfo modelByName = ModelProvider.getModelByName(s);
            final FileInfo modelByName2 = ModelProvider.getModelByName(s2);
            if (modelByName2.exists3() || prepareTarget(modelByName2, modelByName.isDirectory())) {
                final OutputStream outputStream = modelByName2.openOutputStream();
                if (outputStream != null) {
                    FileUtils.copyStream(new BufferedInputStream(modelByName.openInputStream()), new BufferedOutputStream(outputStream), 0, null);
                    modelByName.canRead();
                    b = true;
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return b;
    }
    
    public static boolean isInExtSdcard(final String s) {
        final String externalPath = VolumeManager.getInstance().getExternalPath();
        return !TextUtils.isEmpty((CharSequence)externalPath) && s.startsWith(externalPath);
    }
    
    public static boolean isInOtherRoot(final String s) {
        final String cachedUsbRootPath = VolumeManager.getInstance().getCachedUsbRootPath();
        return !TextUtils.isEmpty((CharSequence)cachedUsbRootPath) && s.startsWith(cachedUsbRootPath);
    }
    
    /**
     * Returns null when the path is on SAF storage without access, when the document cannot be
     * created, or when the file cannot be opened. A missing SAF document is created before
     * opening.
     */
    public static OutputStream createOutputStream(final String s) {
        OutputStream outputStream = null;
        if (usesSafStorage(s)) {
            if (hasSafAccess()) {
                final File file = new File(s);
                if (file.exists() || createDocumentFile(file)) {
                    outputStream = openSafOutputStream(s);
                }
            }
        }
        else {
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(s));
            }
            catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        return outputStream;
    }
    
    public static OutputStream openSafOutputStream(final String s) {
        final Uri documentUri = toDocumentUri(s);
        OutputStream outputStream;
        try {
            outputStream = SafFileOps.db.openOutputStream(documentUri);
            return outputStream;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            outputStream = null;
            return outputStream;
        }
    }
    
    /**
     * SAF paths are read through the provider only when access is present. Otherwise they fall
     * back to FileInputStream. Returns null on failure.
     */
    public static InputStream openInputStream(final String s) {
        InputStream openSafInputStream;
        if (usesSafStorage(s) && hasSafAccess()) {
            openSafInputStream = openSafInputStream(s);
        }
        else {
            try {
                return new BufferedInputStream(new FileInputStream(s));
            }
            catch (FileNotFoundException ex) {
                ex.printStackTrace();
                openSafInputStream = null;
            }
        }
        return openSafInputStream;
    }
    
    public static InputStream openSafInputStream(final String s) {
        final Uri documentUri = toDocumentUri(s);
        InputStream inputStream;
        try {
            inputStream = SafFileOps.db.openInputStream(documentUri);
            return inputStream;
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
            inputStream = null;
            return inputStream;
        }
    }
    
    public static boolean exists2(final String s) {
        return usesSafStorage(s) ? (getExtSdcardUri() != null && documentExists(s)) : new File(s).exists();
    }
    
    public static boolean deleteFile(final String s) {
        return usesSafStorage(s) ? (getExtSdcardUri() != null && deleteDocument(s)) : new File(s).delete();
    }
    
    /**
     * On removable storage outside SAF the deletion is canDeletePath(s).
     */
    public static boolean deletePath(final String s) {
        return usesSafStorage(s) ? (getExtSdcardUri() != null && deleteDocument(s)) : (VolumeManager.getInstance().isOnRemovableStorage(s) ? canDeletePath(s) : new File(s).delete());
    }
    
    public static boolean deleteTree(final String s) {
        return usesSafStorage(s) ? (getExtSdcardUri() != null && deleteDocumentTree(s)) : deleteLocalTree(s);
    }
    
    /**
     * Depth first: children are deleted before their directory, since a provider directory is
     * listed through java.io.File. Individual results are ignored and the method always returns
     * true.
     */
    public static boolean deleteDocumentTree(final String s) {
        final File file = new File(s);
        final File[] listFiles = file.listFiles();
        if (file.isDirectory() && listFiles != null) {
            for (final File file2 : listFiles) {
                if (file2.isDirectory()) {
                    deleteDocumentTree(file2.getPath());
                }
                else {
                    deleteDocument(file2.getPath());
                }
            }
        }
        deleteDocument(s);
        return true;
    }
    
    /**
     * Same order as deleteDocumentTree: contents before the directory. Individual failures are
     * ignored and the result is always true.
     */
    public static boolean deleteLocalTree(final String s) {
        final File file = new File(s);
        final File[] listFiles = file.listFiles();
        if (file.isDirectory() && listFiles != null) {
            for (final File file2 : listFiles) {
                if (file2.isDirectory()) {
                    deleteLocalTree(file2.getPath());
                }
                else {
                    file2.delete();
                }
            }
        }
        file.delete();
        return true;
    }
    
    /**
     * Deletes the path when it is writable; true only when it was deleted.
     */
    public static boolean canDeletePath(final String s) {
        final boolean canWrite = PermissionUtils2.canWrite(s) && new File(s).delete();
        boolean b = false;
        if (canWrite) {
            if (!PermissionUtils2.isProtected(s)) {
                b = true;
            }
            else {
                b = false;
            }
        }
        return b;
    }
    
    /**
     * Expects s to start with the external path. That prefix, plus a separator, is stripped and
     * the rest is Uri-encoded onto the stored uri. Example: external "/storage/X", s
     * "/storage/X/Music/a.mp3" gives stored uri + "Music%2Fa.mp3". The root path itself maps to
     * the stored uri unchanged.
     */
    private static Uri toDocumentUri(final String s) {
        final String externalPath = VolumeManager.getInstance().getExternalPath();
        final String extSdcardUri = getExtSdcardUri();
        Uri parse;
        if (s.equals(externalPath)) {
            parse = Uri.parse(extSdcardUri);
        }
        else {
            parse = Uri.parse(extSdcardUri + Uri.encode(s.substring((externalPath.endsWith(File.separator) ? externalPath : (externalPath + File.separator)).length())));
        }
        return parse;
    }
    
    /**
     * Returns the lowercase text after the last dot, or "" for null or a name without a dot.
     */
    private static String getFileExtension(final String s) {
        if (s != null) {
            final int lastIndex = s.lastIndexOf(".");
            if (lastIndex != -1) {
                return s.substring(lastIndex + 1).toLowerCase();
            }
        }
        return "";
    }
    
    /**
     * All three must hold. Because the flag defaults to true, an unset preference still routes
     * external-card paths through SAF on API 21+.
     */
    private static boolean usesSafStorage(final String s) {
        return AppInfoUtils.isApi21OrAbove() && isInExtSdcard(s) && hasStoragePermissionFlag();
    }
    
    // Walks up to the nearest existing ancestor and creates each missing directory below it.
    private static boolean isPathCreatable(final String s) {
        if (!documentExists(s)) {
            String parentPath;
            // Climbs until a parent the provider reports as existing is found.
            for (parentPath = FileUtils.getParentPath(s); !documentExists(parentPath); parentPath = FileUtils.getParentPath(parentPath)) {}
            // Segments below that ancestor, e.g. ancestor "/a" and s "/a/b/c/d" give
            // ["b","c","d"].
            final String[] split = s.substring(parentPath.length() + 1).split("/");
            for (int length = split.length, i = 0; i < length; ++i) {
                // Builds the first i+1 segments: "b", then "b/c", then "b/c/d", so each directory
                // is created after its parent.
                String s2 = split[0];
                for (int j = 0; j < i; ++j) {
                    s2 = s2 + File.separator + split[j + 1];
                }
                final String string = FileUtils.withSeparator(parentPath) + s2;
                final File file = new File(string);
                // A failed intermediate directory is not reported. Only failure to create s itself
                // returns false.
                if (!documentExists(string) && !createDocumentDirectory(file) && string.equals(s)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
    
    static {
        // The resolver comes from the application instance when the class loads, so that instance
        // must exist before first use.
        SafFileOps.db = FeApplication.getInstance().getContentResolver();
    }
}

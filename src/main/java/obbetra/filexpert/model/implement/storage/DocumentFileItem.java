package obbetra.filexpert.model.implement.storage;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.util2.SafFileOps;

/**
 * A file under the USB root that is reached through the document tree the user granted
 * (SafFileOps.getUsbRootUri), not through java.io.
 */
@SuppressLint("NewApi")
public class DocumentFileItem implements FileInfo {
    private static final String DIR_MIME = DocumentsContract.Document.MIME_TYPE_DIR;
    private final String path;
    private String name;
    private String mimeType;
    private long size;
    private long modified;
    private boolean loaded;

    public DocumentFileItem(String path) {
        this.path = path;
        this.name = path.substring(path.lastIndexOf('/') + 1);
    }

    /** A row of a children query, read by fromCursor. */
    public DocumentFileItem(Bundle row) {
        this(row.getString("path"));
        readRow(row);
    }

    /** Copies the current row of a document cursor, under the given path, into a Bundle. */
    public static Bundle fromCursor(Cursor cursor, String path) {
        Bundle row = new Bundle();
        row.putString("path", path);
        row.putString("name", cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)));
        row.putString("mime", cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE)));
        int sizeColumn = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE);
        int timeColumn = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
        row.putLong("size", sizeColumn < 0 ? 0 : cursor.getLong(sizeColumn));
        row.putLong("modified", timeColumn < 0 ? 0 : cursor.getLong(timeColumn));
        return row;
    }

    /** The document uri, inside the granted USB tree, of a path under the USB root. */
    public static String getDocumentUri(String path) {
        Uri tree = Uri.parse(SafFileOps.getUsbRootUri());
        String root = VolumeManager.getInstance().getCachedUsbRootPath();
        String relative = path.length() > root.length() ? path.substring(root.length()) : "";
        if (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        String treeId = DocumentsContract.getTreeDocumentId(tree);
        String docId = relative.isEmpty() ? treeId : (treeId.endsWith(":") ? treeId : treeId + "/") + relative;
        return DocumentsContract.buildDocumentUriUsingTree(tree, docId).toString();
    }

    private static ContentResolver resolver() {
        return FeApplication.getInstance().getContentResolver();
    }

    private void readRow(Bundle row) {
        name = row.getString("name", name);
        mimeType = row.getString("mime");
        size = row.getLong("size");
        modified = row.getLong("modified");
        loaded = true;
    }

    private void load() {
        if (loaded) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = resolver().query(Uri.parse(getDocumentUri(path)), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                readRow(fromCursor(cursor, path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean exists3() {
        load();
        return mimeType != null;
    }

    /** Deletes the document (FileInfo's delete). */
    @Override
    public boolean canRead() {
        try {
            return DocumentsContract.deleteDocument(resolver(), Uri.parse(getDocumentUri(path)));
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    @Override
    public long getSize2() {
        load();
        return size;
    }

    @Override
    public long getModifiedTime() {
        load();
        return modified;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath3() {
        return path;
    }

    @Override
    public boolean isDirectory() {
        load();
        return DIR_MIME.equals(mimeType);
    }

    @Override
    public InputStream openInputStream() {
        return SafFileOps.openSafInputStream(path);
    }

    @Override
    public OutputStream openOutputStream() {
        return SafFileOps.openSafOutputStream(path);
    }

    @Override
    public String getMimeType() {
        load();
        return mimeType;
    }

    @Override
    public Bitmap getThumbnail(boolean isAccountItem) {
        return null;
    }

    @Override
    public int countChildren(boolean showHidden) {
        return listChildren(showHidden).size();
    }

    @Override
    public List listChildren(boolean showHidden) {
        List<FileInfo> children = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver().query(Uri.parse(getDocumentUri(path).concat("/children/")), null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                Bundle row = fromCursor(cursor, path.endsWith("/") ? path : path + "/");
                String childName = row.getString("name");
                if (!showHidden && childName.startsWith(".")) {
                    continue;
                }
                row.putString("path", row.getString("path") + childName);
                children.add(new DocumentFileItem(row));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return children;
    }

    @Override
    public Bundle getProperties(String key) {
        return new Bundle();
    }

    @Override
    public boolean renameTo2(String newPath) {
        return SafFileOps.renamePath(path, newPath);
    }
}

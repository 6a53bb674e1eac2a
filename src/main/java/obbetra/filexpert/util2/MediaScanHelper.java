/*
 * Keeps the platform media index in step with files on disk. Paths are handed to
 * MediaScannerConnection for scanning, and MediaStore rows are deleted by matching their _data
 * column to a path. A static initializer stores the application context and a
 * ContentProviderClient for the "media" authority, and the methods that take no context use these.
 * scanPath scans a single file directly, or walks a directory with collectFiles and submits every
 * regular file it finds in one batch. Deletions pick the audio, image or video table from a mime
 * type derived from the file name, or use the generic Files table.
 */
package obbetra.filexpert.util2;

import android.content.ContentProviderClient;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import obbetra.filexpert.FeApplication;

public class MediaScanHelper
{
    /**
     * acquireContentProviderClient returns null when no provider has this authority, so each
     * delete checks this field before using it.
     */
    private static ContentProviderClient mediaProvider;
    private static Context appContext;
    
    static {
        // Runs at class loading, so FeApplication.getInstance() must already return the
        // application before any method here is first called.
        MediaScanHelper.mediaProvider = FeApplication.getInstance().getContentResolver().acquireContentProviderClient("media");
        MediaScanHelper.appContext = FeApplication.getInstance();
    }
    
    public static void scanSingleFile(final Context context, final String path) {
        // Null mime types leave type detection to the scanner. The callback only logs the scanned
        // path and the content uri that results.
        MediaScannerConnection.scanFile(context, new String[] { path }, (String[])null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(final String scannedPath, final Uri uri) {
                Log.d("scanFile", "Scanned " + scannedPath + ":");
                Log.d("scanFile", "-> uri=" + uri);
            }
        });
    }
    
    public static void scanFilesIn(final Context context, final String[] paths) {
        // Submits all the paths in one request, with no completion callback.
        MediaScannerConnection.scanFile(context, paths, (String[])null, (MediaScannerConnection.OnScanCompletedListener)null);
    }
    
    /**
     * Breadth-first walk using the caller's queue. Anything already in it is also walked. Only
     * regular files are added to paths. Nothing is collected if the root cannot be listed.
     * Unlistable or empty directories are skipped.
     */
    public static void collectFiles(final File root, final ConcurrentLinkedQueue queue, final List paths) {
        final File[] children = root.listFiles();
        if (children != null) {
            Collections.addAll(queue, children);
            if (root.isFile()) {
                paths.add(root.getPath());
            }
            // Children are appended at the tail while entries are taken from the head, so
            // shallower entries come out first. The loop ends once the queue is empty.
            while (!queue.isEmpty()) {
                final File next = (File)queue.poll();
                if (next != null) {
                    // For a regular file listFiles returns null, so the file is recorded and the
                    // continue below skips expanding it.
                    final File[] nextChildren = next.listFiles();
                    if (next.isFile()) {
                        paths.add(next.getPath());
                    }
                    if (nextChildren == null || nextChildren.length == 0) {
                        continue;
                    }
                    Collections.addAll(queue, nextChildren);
                }
            }
        }
    }
    
    public static void scanFile(final String path) {
        // Does nothing until the static initializer has stored a context, and the completion
        // callback is empty.
        if (MediaScanHelper.appContext != null) {
            MediaScannerConnection.scanFile(MediaScanHelper.appContext, new String[] { path }, (String[])null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String scannedPath, final Uri uri) {
                }
            });
        }
    }
    
    public static void scanFilesQuietly(final String[] paths) {
        // A null array is ignored, and any exception from the scanner is printed and swallowed.
        if (paths != null) {
            try {
                MediaScannerConnection.scanFile(MediaScanHelper.appContext, paths, (String[])null, (MediaScannerConnection.OnScanCompletedListener)null);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public static void scanPath(final Context context, final String path) {
        final File file = new File(path);
        // Example: a "/sdcard/DCIM" holding three photos in subfolders yields one batch scan of
        // three paths. An empty or unlistable directory yields no scan call at all.
        if (file.isFile()) {
            scanSingleFile(context, path);
        }
        else {
            final ConcurrentLinkedQueue<File> queue = new ConcurrentLinkedQueue<File>();
            final ArrayList<String> paths = new ArrayList<String>();
            collectFiles(file, queue, paths);
            if (paths.size() > 0) {
                final String[] pathArray = new String[paths.size()];
                paths.toArray(pathArray);
                scanFilesIn(context, pathArray);
            }
        }
    }
    
    /**
     * Acts only when the file is gone from disk, so a file that is still present keeps its media
     * row.
     */
    public static void removeMissingMedia(final String path) {
        final File file = new File(path);
        if (!file.exists()) {
            final String mimeType = FileUtils.getMimeTypeByName(file.getName());
            final Uri mediaUri = getMediaUriForMime(mimeType);
            if (mediaUri != null && MediaScanHelper.mediaProvider != null) {
                try {
                    // Both branches run the same delete on the table chosen by mime type; the
                    // audio branch only adds a log line.
                    if (FileUtils.isAudioMime(mimeType)) {
                        MediaScanHelper.mediaProvider.delete(mediaUri, "_data = ?", new String[]{ path });
                        Log.d("MediaUtils", "media delete music succeed");
                    }
                    else {
                        MediaScanHelper.mediaProvider.delete(mediaUri, "_data = ?", new String[]{ path });
                    }
                }
                catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Unlike removeMissingMedia, this deletes the row whether or not the file still exists.
     */
    public static void removeMediaEntry(final String path) {
        final Uri mediaUri = getMediaUriForMime(FileUtils.getMimeTypeByName(FileUtils.getFileName(path)));
        if (mediaUri != null && MediaScanHelper.mediaProvider != null) {
            try {
                MediaScanHelper.mediaProvider.delete(mediaUri, "_data = ?", new String[]{ path });
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * "application/ogg" counts as audio. Any other type yields null, which callers treat as "no
     * media table". mimeType must not be null.
     */
    public static Uri getMediaUriForMime(final String mimeType) {
        Uri uri = null;
        // Example: "audio/mpeg" and "application/ogg" give the audio table, "image/png" the images
        // table, "video/mp4" the video table, and "text/plain" gives null.
        if (mimeType.startsWith("audio") || mimeType.equals("application/ogg")) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mimeType.startsWith("image")) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        else if (mimeType.startsWith("video")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return uri;
    }
    
    public static void removeFromFilesTable(final String path) {
        // The Files table on the "external" volume holds rows of every media type, so one delete
        // covers any kind of file. It goes through the context's resolver rather than
        // mediaProvider, and failures are only printed.
        final Uri contentUri = MediaStore.Files.getContentUri("external");
        final String[] selectionArgs = { path };
        try {
            MediaScanHelper.appContext.getContentResolver().delete(contentUri, "_data = ?", selectionArgs);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

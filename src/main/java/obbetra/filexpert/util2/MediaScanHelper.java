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
    private static ContentProviderClient mediaProvider;
    private static Context appContext;
    
    static {
        // acquireContentProviderClient can return null, so every delete checks mediaProvider
        // first. The client is held for the life of the class.
        MediaScanHelper.mediaProvider = FeApplication.getInstance().getContentResolver().acquireContentProviderClient("media");
        MediaScanHelper.appContext = (Context)FeApplication.getInstance();
    }
    
    public static void scanSingleFile(final Context context, final String s) {
        MediaScannerConnection.scanFile(context, new String[] { s }, (String[])null, (MediaScannerConnection.OnScanCompletedListener)new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(final String s, final Uri uri) {
                Log.d("scanFile", "Scanned " + s + ":");
                Log.d("scanFile", "-> uri=" + uri);
            }
        });
    }
    
    public static void scanFilesIn(final Context context, final String[] array) {
        MediaScannerConnection.scanFile(context, array, (String[])null, (MediaScannerConnection.OnScanCompletedListener)null);
    }
    
    /**
     * Breadth-first walk using the caller's queue. Anything already in it is also walked. Only
     * regular files are added to list. Nothing is collected if the root cannot be listed.
     * Unlistable or empty directories are skipped.
     */
    public static void collectFiles(final File file, final ConcurrentLinkedQueue concurrentLinkedQueue, final List list) {
        final File[] listFiles = file.listFiles();
        if (listFiles != null) {
            Collections.addAll(concurrentLinkedQueue, listFiles);
            if (file.isFile()) {
                list.add(file.getPath());
            }
            while (!concurrentLinkedQueue.isEmpty()) {
                final File file2 = (File)concurrentLinkedQueue.poll();
                if (file2 != null) {
                    final File[] listFiles2 = file2.listFiles();
                    if (file2.isFile()) {
                        list.add(file2.getPath());
                    }
                    if (listFiles2 == null || listFiles2.length == 0) {
                        continue;
                    }
                    Collections.addAll(concurrentLinkedQueue, listFiles2);
                }
            }
        }
    }
    
    /**
     * Does nothing when no application context was captured.
     */
    public static void scanFile(final String s) {
        if (MediaScanHelper.appContext != null) {
            MediaScannerConnection.scanFile(MediaScanHelper.appContext, new String[] { s }, (String[])null, (MediaScannerConnection.OnScanCompletedListener)new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String s, final Uri uri) {
                }
            });
        }
    }
    
    /**
     * A null array is ignored and scanner exceptions are swallowed.
     */
    public static void scanFilesQuietly(final String[] array) {
        if (array != null) {
            try {
                MediaScannerConnection.scanFile(MediaScanHelper.appContext, array, (String[])null, (MediaScannerConnection.OnScanCompletedListener)null);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * A regular file is scanned alone. Otherwise every file found below the path is scanned in one
     * call, and none is issued when nothing was found.
     */
    public static void scanPath(final Context context, final String s) {
        final File file = new File(s);
        if (file.isFile()) {
            scanSingleFile(context, s);
        }
        else {
            final ConcurrentLinkedQueue<File> concurrentLinkedQueue = new ConcurrentLinkedQueue<File>();
            final ArrayList<String> list = new ArrayList<String>();
            collectFiles(file, concurrentLinkedQueue, list);
            if (list.size() > 0) {
                final String[] array = new String[list.size()];
                list.toArray(array);
                scanFilesIn(context, array);
            }
        }
    }
    
    /**
     * Runs only once the file is gone. Both branches delete the same _data row, and only audio
     * logs. Unknown mime types leave the store untouched.
     */
    public static void removeMissingMedia(final String s) {
        final File file = new File(s);
        if (!file.exists()) {
            final String mimeTypeByName = FileUtils.getMimeTypeByName(file.getName());
            final Uri mediaUriForMime = getMediaUriForMime(mimeTypeByName);
            if (mediaUriForMime != null && MediaScanHelper.mediaProvider != null) {
                try {
                    if (FileUtils.isAudioMime(mimeTypeByName)) {
                        MediaScanHelper.mediaProvider.delete(mediaUriForMime, "_data = ?", new String[]{ s });
                        Log.d("MediaUtils", "media delete music succeed");
                    }
                    else {
                        MediaScanHelper.mediaProvider.delete(mediaUriForMime, "_data = ?", new String[]{ s });
                    }
                }
                catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    public static void removeMediaEntry(final String s) {
        final Uri mediaUriForMime = getMediaUriForMime(FileUtils.getMimeTypeByName(FileUtils.getFileName(s)));
        if (mediaUriForMime != null && MediaScanHelper.mediaProvider != null) {
            try {
                MediaScanHelper.mediaProvider.delete(mediaUriForMime, "_data = ?", new String[]{ s });
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * "application/ogg" counts as audio. Any other type yields null, which callers treat as "no
     * media table". s must not be null.
     */
    public static Uri getMediaUriForMime(final String s) {
        Uri uri = null;
        if (s.startsWith("audio") || s.equals("application/ogg")) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        else if (s.startsWith("image")) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        else if (s.startsWith("video")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return uri;
    }
    
    /**
     * The Files table holds rows of every media type, so this removes the entry without checking
     * the mime type.
     */
    public static void removeFromFilesTable(final String s) {
        final Uri contentUri = MediaStore.Files.getContentUri("external");
        final String[] array = { s };
        try {
            MediaScanHelper.appContext.getContentResolver().delete(contentUri, "_data = ?", array);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

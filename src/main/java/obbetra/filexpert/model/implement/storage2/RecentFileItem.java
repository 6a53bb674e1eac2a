/*
 * Builds a recent-files view over external storage. listChildren gathers files from the last 90
 * days out of MediaStore and out of a recursive scan of permitted folders, merges them into one
 * set and sorts them newest first. It then puts a date header item before each day's files. Each
 * item wraps one File and is the storage root, a header (ageDays above -1) or a plain file, and
 * getName, getPath3 and getProperties branch on that role. The sorted list is also kept in the
 * static recentList, which StorageRootList searches, so listChildren must run before any search.
 */
package obbetra.filexpert.model.implement.storage2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.file.PathBackedFile;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.ThumbnailLoader;

public class RecentFileItem extends PathBackedFile{

    /**
     * Items built in listChildren wrap a TimedFile, which getName casts to and getProperties
     * checks for.
     */
    public File file;
    /**
     * Whole days from the end of today to the file's timestamp; it stays -1 for ordinary items and
     * is set only on header items, so any value above -1 marks a header.
     */
    private long ageDays = -1;
    /**
     * Set only by the path constructor when the path equals the storage root exactly; it makes the
     * path getters return the live storage directory.
     */
    private boolean isRoot = false;
    /**
     * Last sorted result of listChildren, shared by all instances; it is null until listChildren
     * has run once.
     */
    public static List recentList = null;

    public RecentFileItem(File file) {
        this.file = file;
    }

    public RecentFileItem(String path) {
        // The comparison is an exact string match, so a trailing slash or another spelling of the
        // root leaves isRoot false.
        if(Environment.getExternalStorageDirectory().getAbsolutePath().equals(path)) {
            isRoot = true;
            this.file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        } else {
            this.file = new File(path);
        }
    }

    @Override
    protected String getPath2() {
        return isRoot? Environment.getExternalStorageDirectory().getAbsolutePath(): file.getAbsolutePath();
    }

    @Override
    public String getName() {
        String name = "";
        // Compares file.getPath rather than the absolute path, so only an item built from the
        // exact root string gets the root label.
        if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(file.getPath())) {
            name = context.getResources().getString(R.string.n9);
        } else if (ageDays > -1) {
            // Headers with ageDays 0 and 1 use fixed string resources, and older ones show the day
            // as yyyy-MM-dd; the TimedFile cast holds because listChildren creates headers only
            // from TimedFile.
            if (ageDays == 0) {
                name = context.getResources().getString(R.string.ng);
            }else if (ageDays == 1) {
                name = context.getResources().getString(R.string.nh);
            }else {
                name = DateUtils.formatTime(((TimedFile) file).getTimestamp(), "yyyy-MM-dd");
            }
        } else {
            name = file.getName();
        }
        return name;
    }

    @Override
    public long getModifiedTime() {
        return file.lastModified();
    }

    @Override
    public long getSize2() {
        return file.length();
    }

    @Override
    public String getMimeType() {
        // Returns the file extension, not a MIME string.
        return FileUtils.getExtension(file.getName());
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean renameTo2(String newName) {
        // The wrapped file is replaced only after a successful rename, so a failed rename leaves
        // the item unchanged.
        boolean reuslt = super.renameTo2(newName);
        if (reuslt) {
            file = new File(newName);
        }
        return reuslt;
    }

    @Override
    public Bundle getProperties(String key) {
        // Unrecognised keys fall through the switch and give an empty Bundle.
        Bundle props = new Bundle();
        switch (key) {
            case "operation_permission":
                props.putString(key,"111");
                break;
            case "increase_file_time":
                // Files from the recent scan report their stored timestamp, which for MediaStore
                // entries is the date added; other files fall back to lastModified.
                if (file instanceof TimedFile) {
                    props.putLong(key, ((TimedFile)file).getTimestamp());
                } else {
                    props.putLong(key, file.lastModified());
                }
                break;
            case "is_top": {
                props.putBoolean(key, ageDays > -1);
                break;
            }
        }
        return props;
    }


    @Override
    public String getPath3() {
        // Root is checked before header: the root reports the storage path, headers report the
        // fixed "top" marker, and plain files report their own path.
        return isRoot? Environment.getExternalStorageDirectory().getAbsolutePath(): ageDays > -1? "top": file.getPath();
    }

    @Override
    public List listChildren(boolean mode) {
        List recentFileList = new ArrayList();
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        long todayEnd = endOfDay();
        // MediaStore results go in first, and HashSet.addAll keeps an existing equal element, so a
        // file also found by the folder scan keeps its MediaStore timestamp.
        Set<TimedFile> fileList = this.queryMediaFiles();
        // queryMediaFiles returns null when no context is set, so the merge starts from an empty
        // set.
        if (fileList == null) {
            fileList = new HashSet<>();
        }
        Set<String> permittedDirs = PermissionUtils.permittedDirs;
        // Extensions the folder scan accepts, in addition to the FileUtils type checks in
        // collectFiles.
        List<String> exType = new ArrayList<>();
        exType.addAll(PermissionUtils.imageExtensions);
        exType.addAll(PermissionUtils.videoExtensions);
        exType.addAll(PermissionUtils.audioExtensions);
        exType.addAll(PermissionUtils.documentExtensions);
        exType.addAll(PermissionUtils.archiveExtensions);
        exType.addAll(PermissionUtils.apkExtensions);
        exType.addAll(PermissionUtils.textExtensions);
        if (permittedDirs.size() > 0) {
            for(String dir: permittedDirs) {
                // Each permitted entry is a path relative to the storage root; for example
                // "Download" becomes root + "/Download".
                File file = new File(sdcardPath.concat("/"+dir));
                Set<TimedFile> files;
                if (file.exists()) {
                        files = collectFiles(exType, file.getAbsolutePath());
                    if (files != null) {
                        fileList.addAll(files);
                    }
                }
            }
        }
        List<TimedFile> sortedFileList = new ArrayList<>(fileList);
        // Sorted newest first, and the result is published to recentList before the empty check,
        // so a later search sees an empty list rather than a stale one.
        Collections.sort(sortedFileList, new RecentComparator());
        recentList = sortedFileList;
        if (sortedFileList.isEmpty()) {
            return recentFileList;
        }
        // The newest file always gets a header, because the loop below adds a header only when the
        // date changes from the first file's date.
        TimedFile firstFile = sortedFileList.get(0);
        String prevDate = formatDate(firstFile.getTimestamp());
        final RecentFileItem recentFileItem = new RecentFileItem(firstFile);
        // Counts whole days back from the end of today: a file modified 30 hours before next
        // midnight gives 108000000 / 86400000 = 1 by integer division.
        long days = daysBetween(todayEnd, firstFile);
        recentFileItem.ageDays = days;
        recentFileList.add(recentFileItem);
        // The loop starts again at the first file, so that file is added as a normal item right
        // after its header. A new header is added only when the yyyy-MM-dd string differs from the
        // previous one.
        for (TimedFile file : sortedFileList) {
            if (!formatDate(file.getTimestamp()).equals(prevDate)) {
                prevDate = formatDate(file.getTimestamp());
                if (ageDays > 90) {//show files recent 90 days
                    continue;
                }
                if (file.getPath().startsWith("/data/data")) {
                    continue;
                }
                final RecentFileItem headerItem = new RecentFileItem(file);
                days = daysBetween(todayEnd, file);
                headerItem.ageDays = days;
                recentFileList.add(headerItem);
            }
            recentFileList.add(new RecentFileItem(file));
        }
        return recentFileList;
    }

    /**
     * Recurses into each subdirectory, then tests every entry, directories included, for recency
     * and an accepted extension. An unreadable or empty directory gives an empty set.
     */
    private Set<TimedFile> collectFiles(List<String> typeList, String path) {
        Set<TimedFile> files = new HashSet<>();
        File dir = new File(path);
        File[] childFiles = dir.listFiles();
        if (childFiles != null && childFiles.length > 0) {
            for(File file: childFiles) {
                if (file.isDirectory()) {
                    files.addAll(collectFiles(typeList, file.getAbsolutePath()));
                }
                if (isRecent(file)) {
                    TimedFile item = new TimedFile(file.getAbsolutePath());
                    String ext = FileUtils.getExtension(item.getName());
                    if (typeList.contains(ext) || FileUtils.isImageExt(ext) || FileUtils.isVideoExt(ext)
                            || FileUtils.isAudioExt(ext) || FileUtils.isDocExt(ext) || FileUtils.isApkExt(ext)) {
                        // Scanned files use lastModified in milliseconds as their timestamp, the
                        // same unit queryMediaFiles produces.
                        item.setTimestamp(file.lastModified());
                        files.add(item);
                    }
                }
            }
        }
        return files;
    }

    private String formatDate(long timestamp) {
        return DateUtils.formatTime(timestamp, "yyyy-MM-dd");
    }

    /**
     * Callers pass the end of today (next midnight), so any time earlier today gives 0.
     */
    private long daysBetween(long todayStart, TimedFile item) {
        long itemDate = item.getTimestamp();
        long res = (todayStart - itemDate)/86400000;
        return res;
    }

    /**
     * A file counts as recent when it was modified less than 7776000000 ms (90 × 86400000) before
     * the end of today and its name does not start with a dot.
     */
    private boolean isRecent(File file) {
        long now = endOfDay();
        long lastModified = file.lastModified();
        long duration = now - lastModified;
        return (duration < 7776000000l) && !file.getName().startsWith(".");  // 7776000000l: 90days
    }

    /**
     * Calendar is lenient by default, so setting HOUR_OF_DAY to 24 rolls over to midnight at the
     * start of the next day in local time.
     */
    private static long endOfDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 24);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Returns null when no context is set; otherwise returns a possibly empty set of existing
     * files found in MediaStore.
     */
    private Set<TimedFile> queryMediaFiles() {
        Set<TimedFile> files = null;
        if (context != null) {
            files = new HashSet<>();
            // MediaStore date_added is stored in seconds, so the 90-day cutoff is computed in
            // seconds too.
            long startTime = System.currentTimeMillis() / 1000 - 90 * 24 * 60 * 60;// 90 days, in seconds
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                // The selection has fourteen placeholders that match the fourteen arguments in
                // order: the cutoff, the video and image media types, then eleven MIME types.
                Cursor cursor = resolver.query(
                        MediaStore.Files.getContentUri("external"), new String[]{
                                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED,
                        }, "date_added >= ?"
                                +" and date_added <= date_modified"
                                +" and (media_type=? or media_type=?"
                                + " or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? )",
                        new String[]{startTime+"", String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                                "application/vnd.android.package-archive", "text/plain", "application/zip", "application/rar", "application/pdf",
                                "application/msword", "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "application/x-7z-compressed",
                                "application/x-tar", "application/java-archive"}
                        , null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                            String fileDate = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));
                            TimedFile item = new TimedFile(filePath);
                            // A continue inside a do-while jumps to moveToNext, so skipped rows
                            // still advance the cursor.
                            if (filePath.contains(".FileExpert") || !item.exists()) {
                                continue;
                            }
                            // Appending "000" turns seconds into milliseconds, so "1000" becomes
                            // 1000000, which matches File timestamps.
                            item.setTimestamp(Long.parseLong(fileDate+"000"));
                            files.add(item);
                        } while (cursor.moveToNext());
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }

        return files;
    }

    /**
     * Orders TimedFile items by timestamp, newest first.
     */
    static class RecentComparator implements Comparator {
        @Override
        public int compare(Object file1, Object file2) {
            return compareByTime((TimedFile) file1, (TimedFile) file2);
        }

        public int compareByTime(TimedFile a, TimedFile b) {
            // Returns only the sign of the long difference; casting the difference to int could
            // truncate a large gap into the wrong sign.
            long time = b.getTimestamp() - a.getTimestamp();
            if (time > 0) {
                return 1;
            } else if (time == 0) {
                return 0;
            } else return -1;
        }
    }

    @Override
    public Bitmap getThumbnail(boolean flag_hires) {
        String Extension = FileUtils.getExtension(file.getName());
        Bitmap bitmap = ThumbnailLoader.loadThumbnail(context, Extension, file.getPath(), flag_hires);
        // Falls back to a default thumbnail for the extension when the loader returns nothing.
        if (bitmap == null) {
            bitmap = ThumbnailLoader.loadDefaultThumbnail(context, Extension, file.getPath(), flag_hires);
        }
        return bitmap;
    }


}

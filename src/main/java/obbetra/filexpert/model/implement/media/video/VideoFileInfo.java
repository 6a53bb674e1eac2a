/*
 * Presents media-store videos as a two-level tree under the sentinel path "video_root_uri". The
 * root lists one folder for each directory that holds existing videos, and each folder lists the
 * videos directly inside it. All state lives in one FileRecord, which is filled from a media store
 * cursor, from java.io, or by listFolders as a folder record. Metadata such as duration is read on
 * demand through MediaMetadataReader into the returned Bundle.
 */
package obbetra.filexpert.model.implement.media.video;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.model.implement.file.PathBackedFile;
import obbetra.filexpert.model.implement.media.MediaMetadataReader;
import obbetra.filexpert.orm.dao.FileRecord;

public class VideoFileInfo extends PathBackedFile {
    private static MediaMetadataReader mediaStore = MediaMetadataReader.getInstance();
    /**
     * Single source for name, path, size, time and type; renameTo2 updates it after a successful
     * rename.
     */
    private FileRecord info;

    public VideoFileInfo(FileRecord fileRecordEntity) {
        info = fileRecordEntity;
    }

    public VideoFileInfo(String filePath) {
        // createInfo may query the media store, fall back to the file system, or build the root
        // record.
        info = createInfo(filePath);
    }

    @Override
    protected String getPath2() {
        return info.getPath();
    }

    @Override
    public Bitmap getThumbnail(boolean isBig) {
        return ThumbnailLoader.loadThumbnail(
                context,
                FileUtils.getMimeType(info.getName()),
                info.getPath(),
                isBig);
    }


    @Override
    public Bundle getProperties(String type) {
        Bundle arg = new Bundle();
        switch (type) {
            case "all_children_count":
                // Reads the count stored in the record; listFolders sets it to the number of
                // videos in a folder.
                arg.putInt(type, info.getChildCount());
                break;
            case "media_duration":
                // The duration key and unknown keys both ask MediaMetadataReader to fill the
                // Bundle with video metadata for this path.
                MediaMetadataReader.getInstance().readMetadataByType("video", info.getPath(), arg);

                break;
            case "operation_permission":
                arg.putString(type, PermissionUtils.buildOperationPermission(true, false, true));
                break;
            default:
                MediaMetadataReader.getInstance().readMetadataByType("video", info.getPath(), arg);
                break;
        }
        return arg;
    }

    @Override
    public String getName() {
        return info.getName();
    }

    @Override
    public String getPath3() {
        return info.getPath();
    }

    @Override
    public List listChildren(boolean showHiddenFiles) {
        List list = new ArrayList<VideoFileInfo>();
        // The sentinel path marks the root, whose children are folders; any other path is treated
        // as a folder whose videos are listed.
        if (info != null && info.getPath().equals("video_root_uri")) { //根目录下的列表为文件夹
            listFolders(list);
        } else {
            ArrayList<FileRecord> videoInfoList = new ArrayList<>();
            listVideosIn(videoInfoList);
            for (FileRecord videoInfo : videoInfoList) {
                list.add(new VideoFileInfo(videoInfo));
            }
        }
        return list;
    }

    @Override
    public boolean renameTo2(String destName) {
        // The record changes only after the parent class reports success, so a failed rename
        // leaves name and path untouched.
        boolean res = super.renameTo2(destName);
        if (res) {
            info.setName(FileUtils.getFileName(destName));
            info.setPath(destName);
        }
        return res;
    }

    @Override
    public int countChildren(boolean showHiddenFiles) {
        // Always 0, whatever the record's child count is.
        return 0;
    }

    @Override
    public long getModifiedTime() {
        return info.getModifiedTime();
    }


    @Override
    public long getSize2() {
        return info.getSize();
    }

    @Override
    public String getMimeType() {
        return info.getMimeType();
    }

    @Override
    public boolean isDirectory() {
        return info.isDirectory();
    }

    /**
     * Copies the current row into the record and closes the cursor, so the caller must not use it
     * afterwards. DATE_MODIFIED is in seconds and is multiplied by 1000 to get milliseconds.
     */
    private void fillInfoFromCursor(Cursor cursor, FileRecord fileRecordEntity) {
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
        long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
        cursor.close();
        fileRecordEntity.setPath(path);
        fileRecordEntity.setName(name);
        fileRecordEntity.setSize(size);
        fileRecordEntity.setModifiedTime(date * 1000);
        fileRecordEntity.setMimeType(mimeType);
        fileRecordEntity.setDirectory(false);
    }

    /**
     * Used when the media store has no row; File.lastModified is already in milliseconds.
     */
    private void fillInfoFromFile(File file, FileRecord fileRecordEntity) {
        fileRecordEntity.setName(file.getName());
        fileRecordEntity.setPath(file.getPath());
        fileRecordEntity.setMimeType(FileUtils.getMimeType(file.getName()));
        fileRecordEntity.setDirectory(file.isDirectory());
        fileRecordEntity.setSize(file.length());
        fileRecordEntity.setModifiedTime(file.lastModified());
    }


    private void listVideosIn(ArrayList<FileRecord> videoInfoList) {
        String fullPath = info.getPath();
        // The media store is queried with the current folder path, and the rows are filtered
        // below.
        Cursor cursor = mediaStore.queryGalleryFiles(context, fullPath);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String name = new File(path).getName();
                // Inside a do-while, continue jumps to moveToNext, so a skipped row does not end
                // the loop.
                if (!new File(path).exists()) {
                    continue;
                }
                // Keeps only files directly inside the folder. For /m/Movies, /m/Movies/b.mp4 is
                // kept, but /m/Movies/sub/b.mp4 is skipped because /m/Movies/b.mp4 differs from
                // its path.
                if (!(fullPath + File.separator + name).equals(path)) {
                    continue;
                }
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                FileRecord fileRecordEntity = new FileRecord();
                fileRecordEntity.setPath(path);
                fileRecordEntity.setName(name);
                fileRecordEntity.setSize(size);
                fileRecordEntity.setModifiedTime(date * 1000);
                fileRecordEntity.setMimeType(mimeType);
                fileRecordEntity.setDirectory(false);
                videoInfoList.add(fileRecordEntity);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Groups every existing video row by parent directory, in the order directories first appear.
     * For example, rows /a/x.mp4 (10), /a/y.mp4 (20) and /b/z.mp4 (5) give folder a with 2 videos
     * and size 30, then b with 1 video and size 5.
     */
    private void listFolders(List list) {
        Cursor cursor = mediaStore.queryAllGalleryBuckets(context);

        if (cursor.moveToFirst()) {
            List<String> dirList = new ArrayList<>();
            // Maps each directory to the list of its video sizes; dirList holds the same keys in
            // insertion order for output.
            ArrayMap dataMap = new ArrayMap();
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                if (!new File(path).exists()) {
                    continue;
                }
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                String dirPath = new File(path).getParentFile().getPath();
                if (!dataMap.containsKey(dirPath)) {
                    dirList.add(dirPath);
                    List<Long> sizeList = new ArrayList<>();
                    sizeList.add(size);
                    dataMap.put(dirPath, sizeList);
                } else {
                    ((List<Long>) dataMap.get(dirPath)).add(size);
                }

            } while (cursor.moveToNext());
            for (String dirPth : dirList) {
                FileRecord record = new FileRecord();
                record.setPath(dirPth);
                // The name is the text after the last slash of the directory path.
                record.setName(dirPth.substring(dirPth.lastIndexOf("/") + 1, dirPth.length()));
                record.setChildCount(((List<Long>) dataMap.get(dirPth)).size());
                record.setSize(totalSize((List<Long>) dataMap.get(dirPth)));
                // Folder time comes from the directory on disk, not from the media store.
                record.setModifiedTime(new File(dirPth).lastModified());
                record.setDirectory(true);
                record.setMimeType("folder");
                list.add(new VideoFileInfo(record));
            }

        }
        cursor.close();

    }

    /**
     * Sums the sizes; an empty list gives 0.
     */
    private long totalSize(List<Long> sizeList) {
        long size = 0;
        for (long s : sizeList) {
            size = size + s;
        }
        return size;
    }

    private FileRecord createInfo(String filePath) {
        FileRecord fileRecordEntity = new FileRecord();
        // A null path also maps to the root record.
        if (filePath == null || filePath.equals("video_root_uri")) {
            fileRecordEntity.setName(context.getResources().getString(R.string.yg));
            fileRecordEntity.setPath("video_root_uri");
            fileRecordEntity.setDirectory(true);
            fileRecordEntity.setMimeType("folder");
        } else {
            // Prefers the media store row for the path. If there is none, the cursor is closed
            // here and the record is built from the file itself.
            Cursor cursor = mediaStore.queryFileByPath(context, filePath);
            if (cursor != null && cursor.moveToFirst()) {
                fillInfoFromCursor(cursor, fileRecordEntity);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                File file = new File(filePath);
                // A missing file is created empty before its fields are read, so when creation
                // succeeds the record describes a zero-length file.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                fillInfoFromFile(file, fileRecordEntity);
            }
        }
        return fileRecordEntity;
    }
}

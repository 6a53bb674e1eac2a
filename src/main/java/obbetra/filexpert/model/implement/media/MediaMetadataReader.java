/*
 * Gathers media information for the app's file views in three ways: content-resolver queries over
 * the URIs held by FileMediaContract, ImageSource and VideoRootConstants, returning raw Cursors
 * that the caller must close; per-file tag reads into a caller-supplied Bundle through one shared
 * MediaMetadataRetriever, BitmapFactory bounds decoding or ExifInterface; and three passes over
 * DaoManager tables. Each pass totals the entries whose files still exist and hands missing paths
 * to MusicPlayerHelper and MediaScanHelper. Callers get the single instance through getInstance,
 * and readMetadataByType picks the tag reader from a type string.
 */
package obbetra.filexpert.model.implement.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import obbetra.filexpert.model.implement.media.image.ImageSource;
import obbetra.filexpert.model.implement.media.music.FileMediaContract;
import obbetra.filexpert.model.implement.media.video.VideoRootConstants;
import obbetra.filexpert.orm.dao.base.FavourateMusicDao;
import obbetra.filexpert.orm.dao.CloudFile;
import obbetra.filexpert.orm.dao.CloudItem;
import obbetra.filexpert.orm.dao.SyncRecord;
import obbetra.filexpert.orm.dao.UploadRecord;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.MediaScanHelper;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;

public class MediaMetadataReader {

    /**
     * Created lazily by getInstance and never reset, so every caller shares one reader and
     * therefore one retriever.
     */
    private static MediaMetadataReader sInstance;

    /**
     * Reused by every tag read; each read re-points it with setDataSource first, so it holds
     * whichever file was read last.
     */
    private MediaMetadataRetriever mRetriever;

    private MediaMetadataReader() {
        mRetriever = new MediaMetadataRetriever();
    }

    /**
     * Walks every row of getSmbDao. An existing path adds its size and counts once; a missing path
     * goes to removeFromAlbums and is rescanned instead. The returned record therefore totals only
     * surviving entries: rows of 3 MB (present) and 5 MB (missing) give size 3 MB, count 1, and an
     * empty table gives 0 and 0.
     */
    public SyncRecord purgeMissingAlbums() {
        SyncRecord record = new SyncRecord();
        List<UploadRecord> list = DaoManager.getSmbDao().createQueryBuilder().list();
        long purgeSize = 0;
        int purgeCount = 0;
        for (UploadRecord item : list) {
            String fileName = item.getPath();
            if (FileUtils.exists(fileName)) {
                purgeSize += item.getSize();
                purgeCount++;
            } else {
                MusicPlayerHelper.removeFromAlbums(item.getPath());
                MediaScanHelper.scanFile(fileName);
            }
        }
        record.setSize(purgeSize);
        record.setCount(purgeCount);

        return record;
    }

    // The selection closes its own parentheses so that a GROUP BY clause can be appended.
    public Cursor queryAlbumGroups(Context ctx) {
        Uri uri = FileMediaContract.contentUri;
        // One projection string holding three SQL expressions, so each returned row carries the
        // album name, its byte total and its track count, in that order.
        String[] columns = new String[]{"album,sum(_size),count()"};
        String[] selectors = new String[]{"application/ogg", "audio/ogg"};
        // Once the provider wraps the selection in its own parentheses, this reads "(mime_type !=
        // ?) and (mime_type != ?) GROUP BY (album)", with the two ogg types bound to the
        // placeholders.
        String clause = "mime_type != ?) and (mime_type != ?) GROUP BY (album";
        return ctx.getContentResolver().query(uri, columns,
                clause, selectors, null);
    }

    /**
     * Returns full rows for one album under the same two ogg exclusions as queryAlbumGroups, so
     * the tracks listed match that album's group count; the album is bound as an argument, so
     * names containing quotes need no escaping.
     */
    public Cursor queryAlbumTracks(Context ctx, String album) {
        Uri uri = FileMediaContract.contentUri;
        String[] columns = new String[]{"*"};
        String[] selectors = new String[]{"application/ogg", "audio/ogg", album};
        String clause = "mime_type != ? and mime_type != ? and album = ?";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }

    /**
     * Counts rows in getOneDriveDao whose FavourateMusicDao Path property equals the path; any
     * match, even duplicates, gives true.
     */
    private boolean isFavourite(String path) {
        if (path == null || TextUtils.isEmpty(path))
            return false;

        long count = DaoManager.getOneDriveDao().createQueryBuilder()
                .where(FavourateMusicDao.Properties.Path.eq(path))
                .count();

        return count > 0;
    }

    // The selection closes its own parentheses so that a GROUP BY clause can be appended.
    public Cursor queryArtistGroups(Context ctx) {
        Uri uri = FileMediaContract.contentUri;
        // Same shape as queryAlbumGroups: each row holds the artist, the byte total and the track
        // count.
        String[] columns = new String[]{"artist,sum(_size),count()"};
        String[] selectors = new String[]{"application/ogg", "audio/ogg"};
        String clause = "mime_type != ?) and (mime_type != ?) GROUP BY (artist";
        return ctx.getContentResolver().query(uri, columns,
                clause, selectors, null);
    }

    /**
     * Full rows for one artist, filtered the same way as queryArtistGroups so they line up with
     * its counts.
     */
    public Cursor queryArtistTracks(Context ctx, String artist) {
        Uri uri = FileMediaContract.contentUri;
        String[] columns = new String[]{"*"};
        String[] selectors = new String[]{"application/ogg", "audio/ogg", artist};
        String clause = "mime_type != ? and mime_type != ? and artist = ?";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }

    /**
     * Yields a single row of total size and row count over every row of contentUri, with no mime
     * filter.
     */
    public Cursor queryImageSummary(Context ctx) {
        Uri uri = FileMediaContract.contentUri;
        String[] columns = new String[]{"sum(_size), count(*)"};
        return ctx.getContentResolver().query(uri, columns, null, null, null);
    }

    /**
     * Same pass as purgeMissingAlbums, but over the getOneDriveDao rows that isFavourite also
     * counts against; missing paths go to removeFromFavourites.
     */
    public SyncRecord purgeMissingFavourites() {
        SyncRecord record = new SyncRecord();
        long purgeSize = 0;
        int purgeCount = 0;

        List<CloudItem> list = DaoManager.getOneDriveDao().createQueryBuilder()
                .list();
        for (CloudItem item : list) {
            String fileName = item.getPath();
            if (FileUtils.exists(fileName)) {
                purgeSize += item.getSize();
                purgeCount++;
            } else {
                MusicPlayerHelper.removeFromFavourites(item.getPath());
                MediaScanHelper.scanFile(fileName);
            }
        }
        record.setSize(purgeSize);
        record.setCount(purgeCount);

        return record;
    }

    /**
     * Same pass again, over getFtpDao rows, with missing paths passed to removeFromArtists.
     */
    public SyncRecord purgeMissingArtists() {
        SyncRecord record = new SyncRecord();
        long purgeSize = 0;
        int purgeCount = 0;

        List<CloudFile> list = DaoManager.getFtpDao().createQueryBuilder()
                .list();
        for (CloudFile item : list) {
            String fileName = item.getPath();
            if (FileUtils.exists(fileName)) {
                purgeSize += item.getSize();
                purgeCount++;
            } else {
                MusicPlayerHelper.removeFromArtists(item.getPath());
                MediaScanHelper.scanFile(fileName);
            }
        }
        record.setSize(purgeSize);
        record.setCount(purgeCount);

        return record;
    }

    /**
     * Exact match on the _data column; it differs from queryImageDataByPath only in querying
     * contentUri rather than filesUri.
     */
    public Cursor queryImageByPath(Context ctx, String path) {

        Uri uri = FileMediaContract.contentUri;
        String[] columns = new String[]{"*"};
        String[] selectors = new String[]{path};
        String clause = "_data = ?";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }

    public Cursor queryImageDataByPath(Context ctx, String path) {

        Uri uri = FileMediaContract.filesUri;
        String[] columns = new String[]{"*"};
        String[] selectors = new String[]{path};
        String clause = "_data = ?";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }

    /**
     * Single-row totals over the same audio/mp4 selection that queryAudioMp4 lists.
     */
    public Cursor queryAudioMp4Summary(Context ctx) {
        Uri uri = FileMediaContract.contentUri;
        String[] columns = new String[]{"sum(_size), count(*)"};
        String[] selectors = new String[]{"audio/mp4"};
        String clause = "mime_type = ? ";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }

    public Cursor queryAudioMp4(Context ctx) {
        Uri uri = FileMediaContract.contentUri;
        String[] columns = new String[]{"*"};
        String[] selectors = new String[]{"audio/mp4"};
        String clause = "mime_type = ?";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }

    public Cursor queryRingtoneSummary(Context ctx) {
        Uri uri = FileMediaContract.filesUri;
        String[] columns = new String[]{"sum(_size), count(*)"};
        // The trailing % makes LIKE match every path under the system ringtone directory; the same
        // pattern appears in queryRingtones, so the totals match that listing.
        String[] selectors = new String[]{"/system/media/audio/ringtones%"};
        String clause = "_data like ?";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }

    /**
     * Has no mime filter, so ogg rows count here although the artist listings exclude them.
     */
    public Cursor queryArtistSummary(Context ctx) {
        Uri uri = FileMediaContract.contentUri;
        String[] columns = new String[]{"sum(_size), count(distinct artist)"};
        return ctx.getContentResolver().query(uri, columns, null, null, null);
    }

    /**
     * Excludes audio/mp4 as well as the two ogg types, unlike queryAlbumGroups, which excludes
     * only the ogg types.
     */
    public Cursor queryAlbumSummary(Context ctx) {
        Uri uri = FileMediaContract.contentUri;
        String[] columns = new String[]{"sum(_size), count(distinct album)"};
        String[] selectors = new String[]{"application/ogg", "audio/ogg", "audio/mp4"};
        String clause = "mime_type != ? and mime_type != ? and mime_type != ?";
        return ctx.getContentResolver().query(uri, columns,
                clause, selectors, null);
    }


    /**
     * Each key gets whatever extractMetadata returns, null when the file has no such tag. If
     * setDataSource throws, the bundle is left unchanged; if a later call throws, keys already
     * written stay. The favourite flag is written only after every tag has been read.
     */
    public void readAudioTags(String path, Bundle bundle) {
        try {
            mRetriever.setDataSource(path);
            bundle.putString("bitrate", mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            bundle.putString("media_duration", mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            bundle.putString("author", mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR));
            bundle.putString("artist", mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            bundle.putString("year", mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
            bundle.putString("title", mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            bundle.putString("album", mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            bundle.putString("album_artist", mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST));
            bundle.putBoolean("music_favourate", isFavourite(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Width and height go in as strings here, whereas readImageSize stores them as ints under the
     * same keys, so readers of the bundle must know which path filled it.
     */
    public void readVideoTags(String path, Bundle bundle) {
        try {
            mRetriever.setDataSource(path);
            bundle.putString("bitrate", mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            bundle.putString("media_duration", mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            bundle.putString("height", mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            bundle.putString("width", mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void readImageSize(String path, Bundle bundle) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header so no pixel memory is allocated; when decoding fails
        // BitmapFactory sets both out fields to -1, and those -1 values are stored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        bundle.putInt("height", options.outHeight);
        bundle.putInt("width", options.outWidth);
    }

    /**
     * Static and independent of the shared retriever. Keys are the ExifInterface tag names
     * themselves. An IOException from the constructor leaves the bundle untouched.
     */
    public static void readExifTags(String path, Bundle bundle) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            putExifAttribute(exif, bundle, ExifInterface.TAG_DATETIME);
            putExifAttribute(exif, bundle, ExifInterface.TAG_IMAGE_WIDTH);
            putExifAttribute(exif, bundle, ExifInterface.TAG_IMAGE_LENGTH);
            putExifAttribute(exif, bundle, ExifInterface.TAG_MAKE);
            putExifAttribute(exif, bundle, ExifInterface.TAG_MODEL);
            putExifAttribute(exif, bundle, ExifInterface.TAG_EXPOSURE_TIME);

            putExifAttribute(exif, bundle, ExifInterface.TAG_ISO);
            putExifAttribute(exif, bundle, ExifInterface.TAG_FLASH);
            putExifAttribute(exif, bundle, ExifInterface.TAG_WHITE_BALANCE);
            putExifAttribute(exif, bundle, ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Absent tags are skipped, so the bundle has no key for them rather than a null value; present
     * ones are also logged with the tag as the log tag.
     */
    public static void putExifAttribute(ExifInterface exif, Bundle bundle, String tag) {
        String value = exif.getAttribute(tag);
        if (value != null) {
            bundle.putString(tag, value);
            Log.e(tag, value);
        }
    }

    /**
     * Lazy creation on first call; every later call returns the same object.
     */
    public static MediaMetadataReader getInstance() {
        if (sInstance == null)
            sInstance = new MediaMetadataReader();
        return sInstance;
    }

    /**
     * Key is a MediaMetadataRetriever METADATA_KEY constant, and its value is stored under the
     * caller's name. On any failure an empty Bundle is returned rather than null.
     */
    public Bundle extractMetadataValue(String path, String name, int key) {
        Bundle bundle = new Bundle();
        try {
            mRetriever.setDataSource(path);
            bundle.putString(name, mRetriever.extractMetadata(key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * A null bundle returns at once. A null type would throw NullPointerException at the String
     * switch. Any type other than the four listed leaves the bundle unchanged; "image_jpeg" reads
     * EXIF, while "image" reads only pixel bounds.
     */
    public void readMetadataByType(String type, String path, Bundle bundle) {
        if (bundle == null)
            return;

        switch (type) {
            case "music":
                readAudioTags(path, bundle);
                break;
            case "video":
                readVideoTags(path, bundle);
                break;
            case "image_jpeg":
                readExifTags(path, bundle);
                break;
            case "image":
                readImageSize(path, bundle);
                break;
        }
    }

    /**
     * No grouping or selection, so this yields one row per image; callers must fold rows sharing a
     * BUCKET_ID into folders themselves.
     */
    public Cursor queryBucketList(Context ctx) {
        Uri uri = ImageSource.externalUri;
        String[] columns = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID};
        return ctx.getContentResolver().query(uri, columns, null, null, null);
    }

    public Cursor queryBucketFiles(Context ctx, String bucketPath) {
        Uri uri = ImageSource.externalUri;
        String[] columns = new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA};
        // Prefix match, so files in subfolders are included too: "/sdcard/DCIM" matches
        // "/sdcard/DCIM/Camera/a.jpg".
        String[] selectors = new String[]{bucketPath + "%"};
        String clause = MediaStore.Images.Media.DATA + " like ?";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }

    public Cursor queryAllGalleryBuckets(Context ctx) {
        Uri uri = VideoRootConstants.videoUri;
        String[] columns = new String[]{"*"};
        return ctx.getContentResolver().query(uri, columns, null, null, null);
    }

    public Cursor queryGalleryFiles(Context ctx, String bucketPath) {
        Uri uri = VideoRootConstants.videoUri;
        String[] columns = new String[]{"*"};
        // Same prefix matching as queryBucketFiles, applied to videoUri with all columns.
        String[] selectors = new String[]{bucketPath + "%"};
        String clause = MediaStore.Images.Media.DATA + " like ?";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }

    public Cursor queryBucketImages(Context ctx, long bucketID) {
        Uri uri = ImageSource.externalUri;
        String[] columns = new String[]{"*"};
        // Appending "" turns the long into the string form that selection arguments require, e.g.
        // 42 becomes "42".
        String[] selectors = new String[]{bucketID + ""};
        String clause = MediaStore.Images.Media.BUCKET_ID + " = ?";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }

    /**
     * All rows except the two ogg types, the same filter the album and artist track queries build
     * on.
     */
    public Cursor queryNonOggAudio(Context ctx) {
        Uri uri = FileMediaContract.contentUri;
        String[] columns = new String[]{"*"};
        String[] selectors = new String[]{"application/ogg", "audio/ogg"};
        String clause = "mime_type != ? and mime_type != ?";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }

    /**
     * Exact _data match on the external image URI, returning at most the rows stored for that one
     * path.
     */
    public Cursor queryFileByPath(Context ctx, String path) {
        Uri uri = ImageSource.externalUri;
        String[] columns = new String[]{"*"};
        String[] selectors = new String[]{path};
        String clause = MediaStore.MediaColumns.DATA + " = ?";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }

    /**
     * Full rows for the same ringtone path prefix that queryRingtoneSummary totals.
     */
    public Cursor queryRingtones(Context ctx) {
        Uri uri = FileMediaContract.filesUri;
        String[] columns = new String[]{"*"};
        String[] selectors = new String[]{"/system/media/audio/ringtones%"};
        String clause = "_data like ?";
        return ctx.getContentResolver().query(uri, columns, clause, selectors, null);
    }
}

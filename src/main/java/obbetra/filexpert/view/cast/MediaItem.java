/*
 * Describes one media file for casting, taking its MIME type from the file extension and, for
 * records, its title and music tags; CastManager.loadMedia reads the public fields to build the
 * receiver request.
 */
package obbetra.filexpert.view.cast;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.model.implement.FileInfo;

public class MediaItem
{

	/**
	 * Keys are extensions matched case-sensitively, so only the listed capital forms resolve: JPG
	 * works, but Jpg and MP3 give null.
	 */
	private static Map MIME_TYPES = null;
	static
	{
		MIME_TYPES = new HashMap();
		MIME_TYPES.put("bmp", "image/bmp");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("JPG", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("JPEG", "image/jpeg");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("PNG", "image/png");
		MIME_TYPES.put("webp", "image/webp");

		MIME_TYPES.put("mp4", "video/mp4");
		MIME_TYPES.put("MP4", "video/mp4");
		MIME_TYPES.put("webm", "video/webm");

		MIME_TYPES.put("aac", "audio/aac");
		MIME_TYPES.put("mp3", "audio/mp3");
		MIME_TYPES.put("wav", "audio/wav");
	}

	public String title;
	public String album;
	public String albumArtist;
	public String artist;
	public String contentType;
	public String path;

	/**
	 * Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole path
	 * becomes the key. Example: /x/clip.mp4 gives mp4 and video/mp4.
	 */
	public static String getMimeType(String path)
	{
		String extension = path.substring(path.lastIndexOf(".") + 1);
		return (String) MIME_TYPES.get(extension);
	}

	/**
	 * A null record or name yields an item with all fields null, which loadMedia rejects; empty or
	 * missing music tags become Unknown.
	 */
	public static MediaItem fromRecord(FileInfo record)
	{
		MediaItem item = new MediaItem();
		if (record != null && record.getName() != null)
		{
			String album = "Unknown";
			Object objAlbum = record.getProperties("music").get("album");
			if (objAlbum != null && !TextUtils.isEmpty(objAlbum.toString()))
			{
				album = objAlbum.toString();
			}

			String albumArtist = "Unknown";

			objAlbum = record.getProperties("music").get("album_artist");
			if (objAlbum != null && !TextUtils.isEmpty(objAlbum.toString()))
			{
				albumArtist = objAlbum.toString();
			}
			String artist = "Unknown";
			objAlbum = record.getProperties("music").get("artist");
			if (objAlbum != null && !TextUtils.isEmpty(objAlbum.toString()))
			{
				artist = objAlbum.toString();
			}
			item.title = record.getName();
			item.album = album;
			item.albumArtist = albumArtist;
			item.artist = artist;
			item.contentType = getMimeType(record.getPath3());
			item.path = record.getPath3();
		}

		return item;
	}

	/**
	 * Text after the last slash, or the whole path when there is none.
	 */
	public static String getFileName(String path)
	{
		return path.substring((path.lastIndexOf("/") + 1));
	}

	/**
	 * Album and artist stay null, and contentType is null for an unlisted extension.
	 */
	public static MediaItem fromPath(String mediaPath)
	{
		MediaItem item = new MediaItem();
		item.title = getFileName(mediaPath);
		item.contentType = getMimeType(mediaPath);
		item.path = mediaPath;

		Log.d("Chrome", "title is " + item.title + ", contentType is "
				+ item.contentType + ", mediaPath is " + mediaPath);
		return item;
	}

	/**
	 * True only for a non-empty path whose extension is in the table.
	 */
	public static boolean isSupported(String path)
	{
		return (!TextUtils.isEmpty(path) && getMimeType(path) != null);
	}
}

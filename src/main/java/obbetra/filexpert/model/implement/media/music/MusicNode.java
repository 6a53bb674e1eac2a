/*
 * Presents audio as a virtual tree: a root holding eight category folders named by sentinel path
 * tokens, category folders filled from MediaStore queries or from three database tables, and album
 * or artist folders whose path is a token prefix plus the group name. Each node keeps its data in
 * a SyncRecord with reused fields: key is the display name, hash the path or token, paused the
 * directory flag, totalBytes the size, errorMessage the MIME type, endOffset the modified time,
 * startOffset the duration and retries the child count. listChildren branches on the hash, and
 * loadQueryList sets songMode, which getProperties reads afterwards.
 */
package obbetra.filexpert.model.implement.media.music;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.file.PathBackedFile;
import obbetra.filexpert.model.implement.media.MediaMetadataReader;
import obbetra.filexpert.orm.dao.CloudFile;
import obbetra.filexpert.orm.dao.CloudItem;
import obbetra.filexpert.orm.dao.SyncRecord;
import obbetra.filexpert.orm.dao.UploadRecord;
import obbetra.filexpert.orm.dao.base.RecentMusicDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.MediaScanHelper;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;

public class MusicNode extends PathBackedFile {

	private SyncRecord musicInfo;
	/**
	 * Set only by loadQueryList and loadRootList on the node being listed; a node never listed
	 * keeps false.
	 */
	private boolean songMode;
	private static MediaMetadataReader mediaProvider = MediaMetadataReader
			.getInstance();

	public MusicNode(String path) {
		// Query tokens and excluded paths become virtual folders, and a null path the root
		// folder; only real file paths reach MediaStore.
		if (path == null || FileMediaContract.getExcludedPaths().contains(path)||
			path.contains("music_uri_query_music_by_album?")||path.contains("music_uri_query_music_by_artist?")) {
			musicInfo = createRootInfo(path == null ? "music_root_uri" : path);
		} else {

			Cursor cursor = null;
			// Paths under the system ringtone directory use a different lookup query than other
			// audio paths.
			if (path.contains("/system/media/audio/ringtones")) {
				cursor = mediaProvider.queryImageDataByPath(
						context, path);
			} else
			{
				cursor = mediaProvider.queryImageByPath(
						context, path);
			}

			// With no row, the data comes from the file and its extracted duration instead.
			if (cursor != null && cursor.moveToFirst()) {
				musicInfo = fromCursor(cursor);
			} else {
				File file = new File(path);
				musicInfo = fromFile(file);
			}
		}
	}

	public MusicNode(SyncRecord infoWrap) {
		musicInfo = infoWrap;
	}

	/**
	 * Reads the row the caller already moved to and closes the cursor. Any exception while reading
	 * is printed and the partly filled record is still returned, so some fields may keep their
	 * defaults.
	 */
	private SyncRecord fromCursor(Cursor cursor) {
		SyncRecord info = new SyncRecord();
		try {
			String path = cursor.getString(cursor
					.getColumnIndex("_data"));
			String mimeType = cursor.getString(cursor
					.getColumnIndex("mime_type"));
			long duration = cursor.getLong(cursor
					.getColumnIndex("duration"));
			String audioId = cursor.getString(cursor
					.getColumnIndex("_display_name"));
			long lastModified = cursor.getLong(cursor
					.getColumnIndex("date_modified"));
			long length = cursor.getLong(cursor
					.getColumnIndex("_size"));
			cursor.close();
			// now fill music info wrap
			if (TextUtils.isEmpty(audioId) && !TextUtils.isEmpty(path)) {
				// no name value let alternative instead
				audioId = FileUtils.getFileName(path);
			}

			info.setKey(audioId);
			info.setHash(path);
			info.setTotalBytes(length);
			info.setErrorMessage(mimeType);
			// date_modified is in seconds; scaling by 1000 gives milliseconds like
			// File.lastModified.
			info.setEndOffset(1000 * lastModified);
			info.setPaused(false);
			// The duration kept here is what getProperties returns for "media_duration".
			info.setStartOffset(duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	private SyncRecord fromFile(File file) {
		SyncRecord info = new SyncRecord();
		info.setKey(file.getName());
		info.setHash(file.getPath());
		info.setTotalBytes(file.length());
		info.setErrorMessage(FileUtils.getMimeType(file.getName()));
		// File.lastModified is already in milliseconds, so no scaling is needed here.
		info.setEndOffset(file.lastModified());
		info.setPaused(file.isDirectory());
		long duration = 0L;
		Bundle metadata = mediaProvider.extractMetadataValue(
				file.getPath(), "media_duration",
				MediaMetadataRetriever.METADATA_KEY_DURATION);
		// Duration stays 0 when no bundle or an empty string comes back; a non-numeric string
		// makes parseLong throw NumberFormatException.
		if (metadata != null) {
			String durationString = metadata.getString("media_duration");
			if (!TextUtils.isEmpty(durationString))
				duration = Long.parseLong(durationString);
		}

		info.setStartOffset(duration);
		return info;
	}

	/**
	 * Turns every row into a record, not a node; listChildren wraps them afterwards. An empty
	 * cursor adds nothing, and closing it is left to the caller.
	 */
	private void addSongs(Cursor mediaCursor, ArrayList children) {
		if (mediaCursor.moveToFirst()) {
			do {
				SyncRecord info = new SyncRecord();
				String audioId = mediaCursor
						.getString(mediaCursor
								.getColumnIndex("_display_name"));
				String path = mediaCursor
						.getString(mediaCursor
								.getColumnIndex("_data"));
				String mimeType = mediaCursor
						.getString(mediaCursor
								.getColumnIndex("mime_type"));
				long lastModified = mediaCursor
						.getLong(mediaCursor
								.getColumnIndex("date_modified"));
				long length = mediaCursor
						.getLong(mediaCursor
								.getColumnIndex("_size"));
				long duration = mediaCursor
						.getLong(mediaCursor
								.getColumnIndex("duration"));
				if (TextUtils.isEmpty(audioId) && !TextUtils.isEmpty(path)) {
					// no name value let alternative instead
					audioId = FileUtils.getFileName(path);
				}
				info.setKey(audioId);
				info.setHash(path);
				info.setTotalBytes(length);
				info.setErrorMessage(mimeType);
				info.setEndOffset(1000 * lastModified);
				info.setPaused(false);
				info.setStartOffset(duration);
				children.add(info);
			} while (mediaCursor.moveToNext());
		}
	}

	// columns: 0 = name, 1 = total length, 2 = item count
	private void addAlbumsOrArtists(Cursor mediaCursor,
			ArrayList children, boolean bIsAlbum) {
		if (mediaCursor.moveToFirst()) {
			do {
				SyncRecord info = new SyncRecord();
				String name = mediaCursor.getString(0);
				// The folder path encodes the group, e.g. album "Blue" gives
				// "music_uri_query_music_by_album?Blue". When that path comes back through the
				// constructor, createRootInfo strips the prefix into the key, and loadQueryList
				// matches prefix plus key to query that album's tracks.
				String value = (bIsAlbum ? "music_uri_query_music_by_album?"
						: "music_uri_query_music_by_artist?")
						+ name;
				long length = mediaCursor.getLong(1);
				int ids = mediaCursor.getInt(2);
				info.setKey(name);
				info.setHash(value);
				info.setPaused(true);
				info.setTotalBytes(length);
				// The item count goes into retries, which getProperties returns as
				// "all_children_count".
				info.setRetries(ids);
				children.add(info);
			} while (mediaCursor.moveToNext());
		}
	}

	private void loadQueryList(ArrayList subs) {
		Cursor mediaCursor;
		// Each token is compared exactly, so the same string must be used here, in loadRootList
		// and in createRootInfo. A hash matching no branch, such as a real song path, leaves the
		// list empty and songMode unchanged.
		if (musicInfo.getHash().equals("music_uri_query_all")) {
			songMode = true;
			mediaCursor = mediaProvider.queryNonOggAudio(context);
			addSongs(mediaCursor, subs);
			mediaCursor.close();
		} else if (musicInfo.getHash().equals("music_uri_qyery_all_album")) {
			songMode = false;
			mediaCursor = mediaProvider.queryAlbumGroups(
					context);
			addAlbumsOrArtists(mediaCursor, subs, true);
			mediaCursor.close();
		} else if (musicInfo.getHash().equals("music_uri_query_all_artist")) {
			songMode = false;
			mediaCursor = mediaProvider.queryArtistGroups(
					context);
			addAlbumsOrArtists(mediaCursor, subs, false);
			mediaCursor.close();
		} else if (musicInfo.getHash().equals("music_uri_query_all_ring")) {
			songMode = true;
			mediaCursor = mediaProvider
					.queryRingtones(context);
			addSongs(mediaCursor, subs);
			mediaCursor.close();
		} else if (musicInfo.getHash().equals("music_uri_query_all_record")) {
			songMode = true;
			mediaCursor = mediaProvider
					.queryAudioMp4(context);
			addSongs(mediaCursor, subs);
			mediaCursor.close();
		} else if (musicInfo.getHash().equals("music_uri_query_music_by_album?" + musicInfo.getKey())) {
			songMode = true;
			mediaCursor = mediaProvider.queryAlbumTracks(
					context, musicInfo.getKey());
			addSongs(mediaCursor, subs);
			mediaCursor.close();
		} else if (musicInfo.getHash().equals("music_uri_query_music_by_artist?" + musicInfo.getKey())) {
			songMode = true;
			mediaCursor = mediaProvider.queryArtistTracks(
					context, musicInfo.getKey());
			addSongs(mediaCursor, subs);
			mediaCursor.close();
		} else if (musicInfo.getHash().equals("music_uri_query_music_by_recent?")) {
			// The last three categories read database tables rather than MediaStore.
			songMode = true;
			loadRecent(subs);
		} else if (musicInfo.getHash().equals("music_uri_query_music_by_favourate?")) {
			songMode = true;
			loadFavourites(subs);
		} else if (musicInfo.getHash().equals("music_uri_query_music_by_download?")) {
			songMode = true;
			loadDownloads(subs);
		}
	}

	/**
	 * Builds the eight category folders in a fixed order, types 0 to 7.
	 */
	private void loadRootList(List infoList) {
		String path = null;
		String title = null;
		long bytes = 0L;
		int retries = 0;
		int type = 0;
		while (type <= 7) {
			// Reset on every pass, so the root never reports song mode.
			songMode = false;
			Cursor cursor;
			switch (type) {
			case 0:
				title = context.getResources().getString(R.string.mh);
				path = "music_uri_query_all";
				cursor = mediaProvider.queryImageSummary(context);
				// Column 0 is the total bytes and column 1 the item count. If the cursor is null
				// or empty, bytes and count keep the previous category's values, because they are
				// declared outside the loop.
				if (cursor != null && cursor.moveToFirst()) {
					bytes = cursor.getLong(0);
					retries = cursor.getInt(1);
					cursor.close();
				}
				break;
			case 1:
				title = context.getResources().getString(R.string.mg);
				path = "music_uri_qyery_all_album";
				cursor = mediaProvider.queryAlbumSummary(context);
				if (cursor != null && cursor.moveToFirst()) {
					bytes = cursor.getLong(0);
					retries = cursor.getInt(1);
					cursor.close();
				}
				break;
			case 2:
				title = context.getResources().getString(R.string.mi);
				path = "music_uri_query_all_artist";
				cursor = mediaProvider.queryArtistSummary(context);
				if (cursor != null && cursor.moveToFirst()) {
					bytes = cursor.getLong(0);
					retries = cursor.getInt(1);
					cursor.close();
				}
				break;
			case 3:
				title = context.getResources().getString(R.string.ml);
				path = "music_uri_query_all_ring";
				cursor = mediaProvider.queryRingtoneSummary(context);
				if (cursor != null && cursor.moveToFirst()) {
					bytes = cursor.getLong(0);
					retries = cursor.getInt(1);
					cursor.close();
				}
				break;
			case 4:
				title = context.getResources().getString(R.string.mk);
				path = "music_uri_query_all_record";
				cursor = mediaProvider.queryAudioMp4Summary(context);
				if (cursor != null && cursor.moveToFirst()) {
					bytes = cursor.getLong(0);
					retries = cursor.getInt(1);
					cursor.close();
				}
				break;
			case 5:
				title = context.getResources().getString(R.string.mr);
				path = "music_uri_query_music_by_recent?";
				// Totals for the three database categories come back as a record rather than a
				// cursor.
				SyncRecord wrap = mediaProvider
						.purgeMissingAlbums();
				bytes = wrap.getTotalBytes();
				retries = wrap.getRetries();
				break;
			case 6:
				title = context.getResources().getString(R.string.mq);
				path = "music_uri_query_music_by_favourate?";
				wrap = mediaProvider
						.purgeMissingFavourites();
				bytes = wrap.getTotalBytes();
				retries = wrap.getRetries();
				break;
			case 7:
				title = context.getResources().getString(R.string.a0a);
				path = "music_uri_query_music_by_download?";
				wrap = mediaProvider
						.purgeMissingArtists();
				bytes = wrap.getTotalBytes();
				retries = wrap.getRetries();
				break;
			default:
				break;
			}
			MusicNode sub;
			SyncRecord subWrap = new SyncRecord();
			subWrap.setKey(title);
			subWrap.setHash(path);
			subWrap.setTotalBytes(bytes);
			subWrap.setRetries(retries);
			subWrap.setPaused(true);
			sub = new MusicNode(subWrap);
			infoList.add(sub);
			++type;
		}
	}

	private void loadRecent(ArrayList infoWrapList) {
		// Recent entries are read newest click first; the file path is taken from the artist
		// field.
		List<UploadRecord> smbList = DaoManager
				.getSmbDao().queryBuilder()
				.orderDesc(RecentMusicDao.Properties.clickTime).list();
		Iterator iterator = smbList.iterator();
		while (iterator.hasNext()) {
			UploadRecord smbFile = (UploadRecord) iterator.next();
			String path = smbFile.getArtist();
			// Entries whose file no longer exists are removed from the history and from the media
			// index while listing, so only existing files are shown.
			if (FileUtils.isExistingFile(path)) {
				SyncRecord wrap = new SyncRecord();
				wrap.setKey(smbFile.getTitle());
				wrap.setHash(smbFile.getArtist());
				wrap.setOwner(smbFile.getAlbum());
				wrap.setTotalBytes(smbFile.getDuration());
				wrap.setErrorMessage(smbFile.getGenre());
				wrap.setEndOffset(smbFile.getFileSize());
				// A missing update time becomes 0.
				if (smbFile.getUpdatedAt() != null) {
					wrap.setStartOffset(smbFile.getUpdatedAt());
				} else {
					wrap.setStartOffset(0L);
				}
				wrap.setPaused(false);
				infoWrapList.add(wrap);
			} else {
				// delete recent history if delete it file
				MusicPlayerHelper.removeRecent(path);
				MediaScanHelper.removeMissingMedia(path);
			}
		}
	}

	/**
	 * For fixed tokens the key is a display title from resources; for album and artist prefixes it
	 * is the text after the prefix. An excluded path matching no token keeps a null key.
	 */
	private SyncRecord createRootInfo(String path) {
		SyncRecord info = new SyncRecord();

		if (path.equals("music_root_uri")) {
			info.setKey(context.getResources().getString(
					R.string.mf));
			info.setHash("music_root_uri");
		} else if (path.equals("music_uri_query_all")) {
			info.setKey(context.getResources().getString(
					R.string.mh));
		} else if (path.equals("music_uri_qyery_all_album")) {
			info.setKey(context.getResources().getString(
					R.string.mg));
		} else if (path.equals("music_uri_query_all_artist")) {
			info.setKey(context.getResources().getString(
					R.string.mi));
		} else if (path.equals("music_uri_query_all_ring")) {
			info.setKey(context.getResources().getString(
					R.string.ml));
		} else if (path.equals("music_uri_query_all_record")) {
			info.setKey(context.getResources().getString(
					R.string.mk));
		} else if (path.startsWith("music_uri_query_music_by_album?")) {
			info.setKey(path.substring(
					"music_uri_query_music_by_album?".length(), path.length()));
		} else if (path.startsWith("music_uri_query_music_by_artist?")) {
			info.setKey(path.substring(
					"music_uri_query_music_by_artist?".length(), path.length()));
		} else if (path.startsWith("music_uri_query_music_by_recent?")) {
			info.setKey(context.getResources().getString(
					R.string.mr));
		} else if (path.startsWith("music_uri_query_music_by_favourate?")) {
			info.setKey(context.getResources().getString(
					R.string.mq));
		} else if (path.startsWith("music_uri_query_music_by_download?")) {
			info.setKey(context.getResources().getString(
					R.string.a0a));
		}
		// Always set last, so the hash equals the path passed in; every such node is a directory.
		info.setHash(path);
		info.setPaused(true);
		return info;
	}

	private void loadFavourites(ArrayList infoWrapList) {
		// Favourites are read in the table's default order, unlike the recent list.
		List<CloudItem> favouriteList = DaoManager
				.getOneDriveDao().queryBuilder().list();
		Iterator iterator = favouriteList.iterator();
		while (iterator.hasNext()) {
			CloudItem favourite = (CloudItem) iterator.next();
			String path = favourite.getPath();
			if (FileUtils.isExistingFile(path)) {
				SyncRecord wrap = new SyncRecord();
				wrap.setKey(favourite.getName());
				wrap.setHash(favourite.getPath());
				wrap.setOwner(favourite.getEtag());
				wrap.setTotalBytes(favourite.getSize());
				wrap.setErrorMessage(favourite.getMimeType());
				wrap.setEndOffset(favourite.getLastModified());
				wrap.setStartOffset(favourite.getAccountId());
				wrap.setPaused(false);
				infoWrapList.add(wrap);
			} else {
				// delete the favourite entry if its file was deleted
				MusicPlayerHelper.removeFavourite(path);
				MediaScanHelper.removeMissingMedia(path);
			}
		}
	}

	private void loadDownloads(ArrayList infoWrapList) {
		// Same pattern as loadFavourites, read from a different table.
		List downloadList = DaoManager.getFtpDao()
				.queryBuilder().list();
		Iterator iterator = downloadList.iterator();
		while (iterator.hasNext()) {
			CloudFile smbFile = (CloudFile) iterator
					.next();
			String path = smbFile.getPath();
			if (FileUtils.isExistingFile(path)) {
				SyncRecord wrap = new SyncRecord();
				wrap.setKey(smbFile.getName());
				wrap.setHash(smbFile.getPath());
				wrap.setOwner(smbFile.getEtag());
				wrap.setTotalBytes(smbFile.getSize());
				wrap.setErrorMessage(smbFile.getMimeType());
				wrap.setEndOffset(smbFile.getLastModified());
				wrap.setStartOffset(smbFile.getAccountId());
				wrap.setPaused(false);
				infoWrapList.add(wrap);
			} else {
				// delete the download entry if its file was deleted
				MusicPlayerHelper.removeDownload(path);
				MediaScanHelper.removeMissingMedia(path);
			}
		}
	}

	@Override
	public Bitmap getThumbnail(boolean show) {
		// The MIME type is guessed from the key, which for folders is a display title rather than
		// a file name.
		return ThumbnailLoader.load(context,
				FileUtils.getMimeType(musicInfo.getKey()),
				musicInfo.getHash(), show);
	}

	@Override
	public Bundle getProperties(String propertyType) {
		Bundle properties = new Bundle();
		switch (propertyType) {
		case "media_duration":
			properties.putLong(propertyType, musicInfo.getStartOffset());
			break;
		case "all_children_count":
			properties.putInt(propertyType, musicInfo.getRetries());
			break;
		case "operation_permission":
			if (songMode) {
				properties.putString(propertyType, PermissionUtils
						.buildPermission(!musicInfo
								.isPaused(), false, true));
			} else {
				properties.putString(propertyType, PermissionUtils
						.buildPermission(!musicInfo
								.isPaused(), false, false));
			}
			break;
		default:
			MediaMetadataReader.getInstance().readMetadataByType(
					propertyType, musicInfo.getHash(), properties);
		}
		return properties;
	}

	@Override
	public String getName() {
		return musicInfo.getKey();
	}

	@Override
	public String getPath3() {
		return musicInfo.getHash();
	}

	@Override
	public boolean isDirectory() {
		return musicInfo.isPaused();
	}

	@Override
	public List listChildren(boolean bNotCare) {
		List children = new ArrayList();//<MusicNode>
		if (musicInfo != null && musicInfo.getHash().equals("music_root_uri")) {
			loadRootList(children);
		} else {
			ArrayList sublist = new ArrayList();
			loadQueryList(sublist);
			for (SyncRecord infoWrap : (ArrayList<SyncRecord>) sublist) {
				children.add(new MusicNode(infoWrap));
			}
		}

		return children;
	}

	@Override
	public long getSize2() {
		return musicInfo.getTotalBytes();
	}

	@Override
	public String getMimeType() {
		return musicInfo.getErrorMessage();
	}

	@Override
	protected String getPath2() {
		return musicInfo.getHash();
	}

	@Override
	public long getModifiedTime() {
		return musicInfo.getEndOffset();
	}

	@Override
	public boolean renameTo2(String newPath) {
		// The record changes only when the parent rename succeeds, keeping key and hash in step
		// with the new path.
		boolean bRet = super.renameTo2(newPath);
		if (bRet) {
			musicInfo.setKey(FileUtils
					.getFileName(newPath));
			musicInfo.setHash(newPath);
		}
		return bRet;
	}
	
	@Override
	public int countChildren(boolean arg1) {
		return 0;
	}
}

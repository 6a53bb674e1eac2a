/*
 * Presents device images as a two-level virtual tree: a root node whose children are one folder
 * node per parent directory of images in MediaStore, and folder nodes whose children are the
 * images of that bucket. Each node keeps all its data in a TransferTask2 record whose fields are
 * reused: title holds the path, name the display name, done the directory flag, label the MIME
 * type, note a "width x height" string and count the image count. listChildren picks the level by
 * comparing the title to the root sentinel. A static map from folder path to bucket id is shared
 * by all nodes; loadBuckets rebuilds it and loadBucketImages fills a missing entry on demand.
 */
package obbetra.filexpert.model.implement.media.image;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.file.PathBackedFile;
import obbetra.filexpert.model.implement.media.MediaMetadataReader;
import obbetra.filexpert.orm.dao.TransferTask2;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.util.PermissionUtils;

public class ImageNode extends PathBackedFile {

	/**
	 * Shared by every instance; maps a folder path (String) to its MediaStore bucket id (Long).
	 * Created lazily, then cleared and refilled on each root listing.
	 */
	private static Map bucketIdsByPath;
	private static MediaMetadataReader mediaProvider = MediaMetadataReader
			.getInstance();
	/**
	 * Sole state of the node; every getter below reads one of its reused fields.
	 */
	private TransferTask2 fileInfo;

	/**
	 * A null path or the root sentinel yields the root folder node; any other path is looked up in
	 * MediaStore first.
	 */
	public ImageNode(String path) {
		fileInfo = createInfo(path);
	}

	/**
	 * Wraps a record already filled by a listing, so no query runs.
	 */
	public ImageNode(TransferTask2 infoWrap) {
		fileInfo = infoWrap;
	}

	/**
	 * Reads the row the caller already moved to and then closes the cursor, so the caller must not
	 * touch it afterwards. Size and time come from the file on disk rather than the row, and the
	 * note becomes for example "1920 x 1080".
	 */
	private void fillFromCursor(Cursor cursor, TransferTask2 infoWrap) {
		String data = cursor.getString(cursor
				.getColumnIndex(MediaStore.Images.Media.DATA));
		int width = cursor.getInt(cursor
				.getColumnIndex(MediaStore.Images.Media.WIDTH));
		int height = cursor.getInt(cursor
				.getColumnIndex(MediaStore.Images.Media.HEIGHT));
		String mimeType = cursor.getString(cursor
				.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
		cursor.close();
		File file = new File(data);
		infoWrap.setDone(false);
		infoWrap.setTitle(data);
		infoWrap.setName(file.getName());
		infoWrap.setSize(file.length());
		infoWrap.setTimestamp(file.lastModified());
		infoWrap.setLabel(mimeType);
		infoWrap.setNote(String.valueOf(width) + " x " + String.valueOf(height));
	}

	/**
	 * Fallback when MediaStore has no row: every value comes from the file itself, and since the
	 * resolution is unknown the note is fixed at "0 x 0". A directory path gets done set to true.
	 */
	private void fillFromFile(File file, TransferTask2 infoWrap) {
		infoWrap.setName(file.getName());
		infoWrap.setTitle(file.getPath());
		infoWrap.setLabel(FileUtils.getMimeType(file.getName()));
		infoWrap.setDone(file.isDirectory());
		infoWrap.setSize(file.length());
		infoWrap.setTimestamp(file.lastModified());
		infoWrap.setNote("0 x 0");
	}

	/**
	 * Lists the images of this node's bucket folder. If the map holds no id for this folder yet,
	 * the bucket id is taken from the first row whose file still exists.
	 */
	private void loadBucketImages(List children) {
		// The query runs only when the shared map lacks this folder's path, so a root listing done
		// first saves it.
		if (bucketIdsByPath == null || !bucketIdsByPath.containsKey(fileInfo.getTitle())) {
			if (bucketIdsByPath == null) {
				bucketIdsByPath = new HashMap();
			}
			Cursor bucketCursor = mediaProvider.queryBucketFiles(
					context,fileInfo.getTitle());
			if (bucketCursor != null && bucketCursor.moveToFirst()) {
				// Walks rows until the first one whose file still exists, so stale rows left in
				// MediaStore for deleted files are skipped; the break after the put keeps only
				// that first id.
				while (true) {
					String bucketFile = bucketCursor
							.getString(bucketCursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
					if (new File(bucketFile).exists()) {
						long bucketId = bucketCursor
								.getLong(bucketCursor
										.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
						bucketIdsByPath.put(fileInfo.getTitle(), bucketId);
						break;
					}
					if (!bucketCursor.moveToNext()) {
						break;
					}
				}
			}
			if (bucketCursor != null) {
				bucketCursor.close();
			}
		}
		// The map holds this path by now, set either by loadBuckets or by the lookup above,
		// unless no image of the folder exists, which leaves the folder empty.
		Long bucketId = (Long) bucketIdsByPath.get(fileInfo.getTitle());
		// No id was stored for this path, so the same lookup runs again on the next listing of
		// this folder.
		if (bucketId == null) {
			return;
		}
		Cursor cursor = mediaProvider.queryBucketImages(
				context, bucketId);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				File file = new File(path);
				if (!file.exists()) {
					// the file is gone, skip it
				} else {
					// Unlike fillFromCursor, size and time here come from the row, not from the
					// file.
					long size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Images.Media.SIZE));
					long lastModified = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
					int width = cursor
							.getInt(cursor
									.getColumnIndex(MediaStore.Images.Media.WIDTH));
					int height = cursor
							.getInt(cursor
									.getColumnIndex(MediaStore.Images.Media.HEIGHT));
					String mimeType = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
					TransferTask2 infoWrap = new TransferTask2();
					infoWrap.setDone(false);
					infoWrap.setTitle(path);
					infoWrap.setName(file.getName());
					infoWrap.setSize(size);
					// DATE_MODIFIED is in seconds while File.lastModified is in milliseconds, so
					// it is scaled: 1600000000 becomes 1600000000000.
					infoWrap.setTimestamp(lastModified * 1000);
					infoWrap.setLabel(mimeType);
					infoWrap.setNote(String.valueOf(width) + " x "
							+ String.valueOf(height));
					children.add(new ImageNode(infoWrap));
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

	}

	/**
	 * Groups existing images by parent directory in first-seen row order, making one folder node
	 * per directory and rebuilding the shared path-to-bucket-id map.
	 */
	private void loadBuckets(List buckets) {
		Cursor cursor = mediaProvider.queryBucketList(context);
		if (bucketIdsByPath == null) {
			bucketIdsByPath = new HashMap();
		} else {
			// Clearing drops ids of folders that no longer hold images.
			bucketIdsByPath.clear();
		}
		if (cursor.moveToFirst()) {
			String bucket;
			List bkList = new ArrayList();
			android.support.v4.util.ArrayMap bucketMap = new android.support.v4.util.ArrayMap();

			String path;
			do {
				bucket = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
				if (new File(bucket).exists()) {
					long fileSize = cursor
							.getLong(cursor
									.getColumnIndex(MediaStore.Images.Media.SIZE));
					// The parent directory is the grouping key; the bucket id stored for it is the
					// one from the first existing row under that path.
					path = new File(bucket).getParentFile().getPath();
					long bucketId = cursor
							.getLong(cursor
									.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
					if (!bucketMap.containsKey(path)) {
						bkList.add(path);
						List sizeList = new ArrayList();
						sizeList.add(Long.valueOf(fileSize));
						bucketMap.put(path, sizeList);
						bucketIdsByPath.put(path, Long.valueOf(bucketId));
					} else {
						List sizeList = (List) bucketMap.get(path);
						sizeList.add(Long.valueOf(fileSize));
					}
				}
			} while (cursor.moveToNext());

			for (String bktPath : (List<String>) bkList) {
				TransferTask2 infoWrap = new TransferTask2();
				infoWrap.setTitle(bktPath);
				// The name is the last path segment, e.g. "/sdcard/DCIM/Camera" gives "Camera".
				infoWrap.setName(bktPath.substring(bktPath.lastIndexOf("/") + 1,
						bktPath.length()));
				// Three images of 100, 200 and 300 bytes give a count of 3 and a size of 600.
				infoWrap.setCount(((List) bucketMap.get(bktPath)).size());
				infoWrap.setSize(sumSizes((List) bucketMap.get(bktPath)));
				// The folder's time is the directory's own modification time, not that of its
				// newest image.
				infoWrap.setTimestamp(new File(bktPath).lastModified());
				infoWrap.setDone(true);
				infoWrap.setLabel("folder");
				buckets.add(new ImageNode(infoWrap));
			}
		}
		cursor.close();
	}

	/**
	 * An empty list gives 0. The for update adds the element fetched in the body, so each element
	 * is read, then added once.
	 */
	private long sumSizes(List sizes) {
		long sum = 0;
		Long size;
		for (Iterator i$ = sizes.iterator(); i$.hasNext(); sum += size
				.longValue()) {
			size = (Long) i$.next();
		}

		return sum;
	}

	/**
	 * A null path or the sentinel gives the virtual root folder. Otherwise the MediaStore row is
	 * used, else the file on disk.
	 */
	private TransferTask2 createInfo(String path) {
		TransferTask2 infoWrap = new TransferTask2();
		if (path == null || path.equals("image_root_uri")) {
			// The root's name comes from a string resource.
			infoWrap.setName(context.getResources().getString(R.string.ks));
			// The title is set to the sentinel even for a null path, so listChildren recognises
			// the root.
			infoWrap.setTitle("image_root_uri");
			infoWrap.setDone(true);
			infoWrap.setLabel("folder");
		} else {
			Cursor mediaCursor = mediaProvider.queryFileByPath(
					context, path);
			if (mediaCursor != null && mediaCursor.moveToFirst()) {
				fillFromCursor(mediaCursor, infoWrap);
			} else {
				// Closed here only on this branch, because fillFromCursor closes it on the other.
				if (mediaCursor != null) {
					mediaCursor.close();
				}
				File file = new File(path);
				fillFromFile(file, infoWrap);
			}
		}
		return infoWrap;
	}

	@Override
	public Bitmap getThumbnail(boolean show) {
		// The MIME type passed in is derived from the file name, not from the stored label.
		return ThumbnailLoader.load(context,
				FileUtils.getMimeType(fileInfo.getName()), fileInfo.getTitle(),
				show);
	}

	@Override
	public Bundle getProperties(String propertyType) {
		Bundle properties = new Bundle();
		switch (propertyType) {
		case "image_resolution":
			properties.putString(propertyType, fileInfo.getNote());
			break;
		case "all_children_count":
			// Count is set only on folder nodes built by loadBuckets, so other nodes report the
			// record's default.
			properties.putInt(propertyType, fileInfo.getCount());
			break;
		case "operation_permission":
			// The same permission flags are returned for the root, folders and images alike.
			properties.putString(
					propertyType,
					PermissionUtils
							.buildPermission(true, false, true));
			break;
		default:
			// Any other property type is read from the media file at this node's path.
			MediaMetadataReader.getInstance().readMetadataByType(
					propertyType, fileInfo.getTitle(), properties);
		}
		return properties;
	}

	@Override
	public String getName() {
		return fileInfo.getName();
	}

	@Override
	public String getPath3() {
		return fileInfo.getTitle();
	}

	@Override
	public boolean isDirectory() {
		return fileInfo.isDone();
	}

	@Override
	public boolean exists3() {
		return fileInfo != null && fileInfo.getTitle() != null
				&& new File(fileInfo.getTitle()).exists();
	}

	@Override
	public List listChildren(boolean arg1) {
		List childList = new ArrayList();
		// The root sentinel lists buckets; every other node is listed as a bucket folder, and the
		// boolean argument is not used.
		if (fileInfo != null && fileInfo.getTitle().equals("image_root_uri")) {
			loadBuckets(childList);
		} else {
			loadBucketImages(childList);
		}
		return childList;
	}

	@Override
	public long getSize2() {
		return fileInfo.getSize();
	}

	@Override
	public String getMimeType() {
		return fileInfo.getLabel();
	}

	@Override
	protected String getPath2() {
		return fileInfo.getTitle();
	}

	@Override
	public long getModifiedTime() {
		return fileInfo.getTimestamp();
	}

	@Override
	public boolean renameTo2(String newPath) {
		// The record is updated only after the parent rename succeeds, so later getters report the
		// new name and path.
		boolean bRet = super.renameTo2(newPath);
		if(bRet){
			fileInfo.setName(FileUtils.getFileName(newPath));
			fileInfo.setTitle(newPath);
		}
		return bRet;
	}
}

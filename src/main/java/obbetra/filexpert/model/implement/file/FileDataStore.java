/*
 * Keeps the app's local database tables and the MediaStore in step with file operations on local
 * storage. listItems answers searches from the cached search table, or, on API 23 and above for a
 * path in another root, by walking a document tree through the content resolver. Renames
 * (setEntry), deletes (setOption) and copies (traverseParallel) update the search, label, media
 * and music or download rows for the affected path. addFolderSize, subtractFolderSize and
 * scanFolder keep per-folder size and count rows, plus the shared FolderInfoCache bundles, current
 * from the changed folder up toward the model's own path. setCurrentDir starts 20 worker tasks
 * that drain queued FileInfo objects into the search table; reload clears the running flag, and
 * the workers then stop once the queue is empty.
 */
package obbetra.filexpert.model.implement.file;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.MediaScanHelper;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.base.AbstractFileModel;
import obbetra.filexpert.model.implement.archive.Archive2;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;
import obbetra.filexpert.model.implement.local.LocalFileItem;
import obbetra.filexpert.model.implement.storage.DocumentFileItem;
import obbetra.filexpert.orm.dao.MediaItem;
import obbetra.filexpert.orm.dao.SearchEntity;
import obbetra.filexpert.orm.dao.StorageEntry;
import obbetra.filexpert.orm.dao.base.DownloadMusicDao;
import obbetra.filexpert.orm.dao.base.DownloadedFileDao;
import obbetra.filexpert.orm.dao.base.FavourateMusicDao;
import obbetra.filexpert.orm.dao.base.LabelFileDao;
import obbetra.filexpert.orm.dao.base.RecentMusicDao;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.dao.base.StorageDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.FileEntityConverter;
import obbetra.filexpert.orm.queries.LocalStorageQuery;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;

public abstract class FileDataStore extends AbstractFileModel implements FolderSizeTracker {

	/**
	 * Shared by every instance and filled lazily by getResolver.
	 */
	private static ContentResolver contentResolver = null;
 	/**
 	 * Created with 30 threads on the first setCurrentDir and shared by every instance afterwards.
 	 */
 	private static ExecutorService workerPool;
	/**
	 * FileInfo objects waiting for a worker to write them to the search table. Created on the
	 * first setCurrentDir and reused after later restarts.
	 */
	private ConcurrentLinkedQueue pendingQueue;
	/**
	 * Set by setCurrentDir and cleared by reload. Workers keep polling while it is true or while
	 * the queue still holds items.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);

	public FileDataStore(int mode) {
		super(mode);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List listItems(int categoryId, String... args) {
		// args[0] is the keyword and args[1] the scope path, so fewer than two arguments throws
		// ArrayIndexOutOfBoundsException.
		String keyword = args[0];
		String scopePath = args[1];
		ArrayList resultList = new ArrayList();

		if (!AppInfoUtils.isApi23OrAbove() || !SafFileOps.isInOtherRoot(scopePath)) {
			// Wrapping the keyword in % makes the LIKE a substring match, so "cat" becomes
			// "%cat%". The document-tree path below uses a plain, case-sensitive contains instead.
			addCachedSearchResults(categoryId, scopePath, "%".concat(keyword).concat("%"), resultList);
		} else{
			collectDocumentChildren(scopePath, keyword, resultList);
		}
		return resultList;
	}

	/**
	 * Builds one query on the search table: name LIKE keyword, plus a MIME filter and a scope
	 * condition chosen by the category code. It then keeps only rows whose file still exists on
	 * disk.
	 */
	private static void addCachedSearchResults(int categoryId, String scopePath, String keyword, ArrayList resultList) {
		Property expected = SearchDao.Properties.mimeType;
		WhereCondition query = SearchDao.Properties.name.like(keyword);
		// This default scope still excludes rows that have no MIME type.
		WhereCondition scope = SearchDao.Properties.mimeType.isNotNull();
		List results;
		switch(categoryId) {
			case 8448:
				// For images and videos, a scope path containing "/" narrows the match to rows
				// under that folder. Otherwise the whole table is searched.
				if(scopePath.contains("/")) {
					scope = SearchDao.Properties.path.like(FileUtils.appendSeparator(scopePath).concat("%"));
				}

				results = DaoManager.getLogDao().createQueryBuilder().where(query, new WhereCondition[]{expected.like("image/%"), scope}).list();
				break;
			case 8704:
				// The audio, document and archive categories ignore scopePath and keep only the
				// default MIME-not-null scope.
				results = DaoManager.getLogDao().createQueryBuilder().where(query, new WhereCondition[]{expected.like("audio/%"), scope}).list();
				break;
			case 8960:
				if(scopePath.contains("/")) {
					scope = SearchDao.Properties.path.like(FileUtils.appendSeparator(scopePath).concat("%"));
				}

				results = DaoManager.getLogDao().createQueryBuilder().where(query, new WhereCondition[]{expected.like("video/%"), scope}).list();
				break;
			case 9216:
				results = DaoManager.getLogDao().createQueryBuilder().where(query, new WhereCondition[]{expected.in(PermissionUtils.documentMimeTypes), scope}).list();
				break;
			case 9472:
				// The APK category uses no scope; it excludes folder rows instead.
				results = DaoManager.getLogDao().createQueryBuilder().where(query, new WhereCondition[]{expected.eq("application/vnd.android.package-archive"), SearchDao.Properties.isFolder.notEq(true)}).list();
				break;
			case 9728:
				results = DaoManager.getLogDao().createQueryBuilder().where(query, new WhereCondition[]{expected.in(PermissionUtils.archiveMimeTypes), scope}).list();
				break;
			default:
				// Any other category code returns every row under scopePath, with no MIME filter
				// beyond the not-null scope.
				results = DaoManager.getLogDao().createQueryBuilder().where(query, new WhereCondition[]{SearchDao.Properties.path.like(FileUtils.appendSeparator(scopePath).concat("%")), scope}).list();
		}

		Iterator iterator = results.iterator();

		// Entries whose file no longer exists are dropped from the search table
		while(iterator.hasNext()) {
			SearchEntity entity = (SearchEntity)iterator.next();
			if(!(new File(entity.getPath())).exists()) {
				DaoManager.getLogDao().delete(entity);
			} else {
				resultList.add(new LocalFileItem(entity));
			}
		}

	}

	@Override
	public Archive2 createNode(String path, String password, boolean isFolder) {
		return ArchiveFactory.open(path, password, isFolder);
	}

	@Override
	public void subtractFolderSize(String path, long size, int count) {
		if(!TextUtils.isEmpty(path)) {
			ArrayMap bundleCache = FolderInfoCache.getCache();
			LocalStorageQuery fileDao = DaoManager.getFileDao();

			StorageEntry entity;
			do {
				// The model's own path is never updated. If path already equals it, nothing is
				// written.
				if(path.equals(this.path)) {
					break;
				}

				entity = (StorageEntry) fileDao.createQueryBuilder().where(StorageDao.Properties.pathProperty.eq(path)).unique();
				if(entity != null) {
					entity.setCount(Integer.valueOf(entity.getCount().intValue() - count));
					entity.setSize(Long.valueOf(entity.getSize().longValue() - size));
				} else {
					Bundle measured = StorageUtils.querySearchSizeAndCount(path);
					long measuredSize = measured.getLong("all_children_size");
					int measuredCount = measured.getInt("all_children_count");
					entity = new StorageEntry(null, path, Long.valueOf(measuredSize), Integer.valueOf(measuredCount));
				}

				fileDao.insertOrReplace(entity);

				if(bundleCache != null) {
					// The cached bundle is dropped rather than updated, so the next reader has to
					// measure the folder again.
					bundleCache.remove(path);
				}

				Log.e("deleteAll parentPath", path);
				// Example: "/a/b/c" goes to "/a/b", then "/a", then "/", which ends the loop, so
				// "/" itself is never written.
				path = FileUtils.getParentPath(path);
			} while(!"/".equals(path));

		}
	}

	/**
	 * Drops MediaStore entries for the old path, then scans the new path so it gets indexed.
	 */
	protected void removeFileCache(String oldPath, String newPath) {
		MediaScanHelper.removeMissingMedia(oldPath);
		MediaScanHelper.scanPath(context, newPath);
	}

	@Override
	public void setEntry(String oldPath, FileInfo info) {
		String newPath = info.getPath3();
		this.removeFileCache(oldPath, newPath);
		this.updateSearchEntry(oldPath, info);
		this.refreshStorageEntry(oldPath, new File(newPath));
		this.updateLabelFile(oldPath, info);
	}

	/**
	 * Rewrites the old search row to the new path and name. For a folder, it also moves every
	 * descendant row to the new prefix. With no old row, it inserts a row converted from info.
	 */
	protected void updateSearchEntry(String oldPath, FileInfo info) {
		FileEntityConverter fileDao = DaoManager.getLogDao();
		SearchEntity entity = (SearchEntity) DaoManager.getLogDao().createQueryBuilder().where(SearchDao.Properties.path.eq(oldPath)).unique();
		if(entity != null) {
			entity.setPath(info.getPath3());
			entity.setName(info.getName());
			fileDao.insertOrReplace(entity);
			if(info.isDirectory()) {
				String newPath = info.getPath3();
				List children = fileDao.createQueryBuilder().where(SearchDao.Properties.path.like(oldPath.concat("/%"))).list();

				// Children of a renamed folder get the new path prefix
				SearchEntity searchEntity;
				// The for-update clause runs after each next(), replacing oldPath with newPath
				// inside each child path, so "/s/old/x.txt" becomes "/s/new/x.txt".
				for(Iterator iterator = children.iterator(); iterator.hasNext(); searchEntity.setPath(searchEntity.getPath().replace(oldPath, newPath))) {
					searchEntity = (SearchEntity)iterator.next();
				}

				fileDao.insertOrReplaceAll(children);
			}
		} else {
			fileDao.insertOrReplace(fileDao.convert(info));
		}

		// After the new rows are written, any rows still keyed by the old path or an old
		// descendant path are deleted.
		fileDao.createQueryBuilder().where(SearchDao.Properties.path.eq(oldPath)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
		fileDao.createQueryBuilder().where(SearchDao.Properties.path.like(oldPath.concat("/%"))).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * Does nothing for non-directories. For a directory, it deletes the row for oldPath, measures
	 * the new path and upserts its row. It then recurses, pairing each old child path with the new
	 * child file so each descendant's old row is removed too.
	 */
	private void refreshStorageEntry(String oldPath, File newFile) {
		if(newFile.isDirectory()) {
			LocalStorageQuery fileDao = DaoManager.getFileDao();
			WhereCondition query = StorageDao.Properties.pathProperty.eq(oldPath);
			fileDao.createQueryBuilder().where(query).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
			String path = newFile.getPath();
			Bundle resultBundle = StorageUtils.querySearchSizeAndCount(path);
			WhereCondition searchQuery = StorageDao.Properties.pathProperty.eq(path);
			StorageEntry entity = (StorageEntry) fileDao.createQueryBuilder().where(searchQuery).unique();
			if(entity == null) {
				entity = new StorageEntry(null, newFile.getPath(), Long.valueOf(resultBundle.getLong("all_children_size")), Integer.valueOf(resultBundle.getInt("all_children_count")));
			} else {
				entity.setSize(Long.valueOf(resultBundle.getLong("all_children_size")));
				entity.setCount(Integer.valueOf(resultBundle.getInt("all_children_count")));
			}

			fileDao.insertOrReplace(entity);
			File[] files = (new File(path)).listFiles();
			if(files != null) {
				for(File file : files) {
					this.refreshStorageEntry(oldPath.concat("/").concat(file.getName()), file);
				}
			}
		}

	}

	@Override
	public void setOption(String path, boolean isFolder) {
		this.deleteSearchEntries(path, isFolder);
		deleteMediaRows(context, path, isFolder);
		this.deleteLabelFile(path);
		if(!isFolder) {
			MediaScanHelper.removeMissingMedia(path);
			MusicPlayerHelper.removeTrack(path);
			this.deleteDownloadMusic(path);
			this.deleteRecentMusic(path);
			this.deleteFavouriteMusic(path);
			this.deleteDownloadedFile(path);
		}

	}

	/**
	 * Removes MediaStore rows through the external Files URI. For a folder, descendants are
	 * deleted first with a LIKE match, then the exact row.
	 */
	private void deleteMediaRows(Context context, String path, boolean isFolder) {
		Uri uri = MediaStore.Files.getContentUri("external");
		String where = "_data = ?";
		String[] whereArgs = new String[]{path};
		if(isFolder) {
			String folderWhere = "_data like ?";
			// Example: "/sdcard/Music" gives "/sdcard/Music/%", which matches every path inside
			// that folder.
			String[] folderArgs = new String[]{path + "/%"};
			getResolver().delete(uri, folderWhere, folderArgs);
		}

		getResolver().delete(uri, where, whereArgs);
	}

	private void deleteSearchEntries(String path, boolean isFolder) {
		DaoManager.getLogDao().createQueryBuilder().where(SearchDao.Properties.path.eq(path)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
		if(isFolder) {
			DaoManager.getLogDao().createQueryBuilder().where(SearchDao.Properties.path.like(path.concat("/%"))).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
		}

	}

	private ContentResolver getResolver() {
		if(contentResolver == null) {
			contentResolver = context.getContentResolver();
		}

		return contentResolver;
	}

	@Override
	public void traverseParallel(FileInfo info, String sourcePath, boolean isFolder) {
		if(info != null) {
			MediaScanHelper.scanSingleFile(context, info.getPath3());
			DaoManager.getLogDao().insertOrReplace(DaoManager.getLogDao().convert(info));
			if(sourcePath != null) {
				this.copyLabelFile(sourcePath, info);
			}
		}

	}

	/**
	 * Finds the label row stored for oldPath. It then writes info's name through setPath and the
	 * new path through setMime.
	 */
	private void updateLabelFile(String oldPath, FileInfo info) {
		WhereCondition property = LabelFileDao.Properties.path.eq(oldPath);
		MediaItem mediaItem = (MediaItem) DaoManager.getGoogleDao().createQueryBuilder().where(property).unique();
		if(mediaItem != null) {
			mediaItem.setPath(info.getName());
			mediaItem.setMime(info.getPath3());
			DaoManager.getGoogleDao().insertOrReplace(mediaItem);
		}

	}

	private void copyLabelFile(String sourcePath, FileInfo info) {
		Property property = LabelFileDao.Properties.path;
		WhereCondition query = property.eq(sourcePath);
		MediaItem mediaItem = (MediaItem) DaoManager.getGoogleDao().createQueryBuilder().where(query).unique();
		// No row is written when the source row's mime field already equals the destination path.
		if(mediaItem != null && !info.getPath3().equals(mediaItem.getMime())) {
			MediaItem item = new MediaItem();
			item.setPath(info.getName());
			item.setMime(info.getPath3());
			item.setDuration(mediaItem.getDuration());
			item.setCaption(mediaItem.getCaption());
			item.setFavorite(mediaItem.getFavorite());
			item.setHeight(mediaItem.getHeight());
			item.setWidth(mediaItem.getWidth());
			DaoManager.getGoogleDao().insertOrReplace(item);
		}

	}

	private void deleteLabelFile(String path) {
		// Deletes by key, passing the path as that key.
		DaoManager.getGoogleDao().delete(path);
	}

	private void deleteFavouriteMusic(String path) {
		// Exceptions are printed and swallowed, so one failing table does not stop the remaining
		// deletions in setOption.
		try {
			Property property = FavourateMusicDao.Properties.path;
			WhereCondition query = property.eq(path);
			DaoManager.getOneDriveDao().createQueryBuilder().where(query).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void deleteDownloadedFile(String path) {
		try {
			Property property = DownloadedFileDao.Properties.path;
			WhereCondition query = property.eq(path);
			DaoManager.getTransferDao().createQueryBuilder().where(query).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void deleteRecentMusic(String path) {
		try {
			Property property = RecentMusicDao.Properties.path;
			WhereCondition query = property.eq(path);
			DaoManager.getSmbDao().createQueryBuilder().where(query).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void deleteDownloadMusic(String path) {
		try {
			Property property = DownloadMusicDao.Properties.path;
			WhereCondition query = property.eq(path);
			DaoManager.getFtpDao().createQueryBuilder().where(query).buildDelete().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void addFolderSize(String folderPath, long size, int count) {
		long total = size;
		String currentPath = folderPath;
		LocalStorageQuery fileDao = DaoManager.getFileDao();
		// A negative size means the folder itself is new and has to be measured first
		if(size < 0L) {
			Bundle bundle = StorageUtils.querySearchSizeAndCount(currentPath);
			total = bundle.getLong("all_children_size");
			count = bundle.getInt("all_children_count");
			fileDao.insertOrReplace(new StorageEntry(null, currentPath, Long.valueOf(total), Integer.valueOf(count)));
			currentPath = FileUtils.getParentPath(currentPath);
		}

		while(!currentPath.equals(this.path)) {
			StorageEntry entity = (StorageEntry) fileDao.createQueryBuilder().where(StorageDao.Properties.pathProperty.eq(currentPath)).unique();
			if(entity == null) {
				// A missing ancestor row is measured first, and then the delta is added to it like
				// to any stored row.
				entity = new StorageEntry(null, currentPath, Long.valueOf(0L), Integer.valueOf(0));
				Bundle measured = StorageUtils.querySearchSizeAndCount(currentPath);
				entity.setCount(Integer.valueOf(measured.getInt("all_children_count")));
				entity.setSize(Long.valueOf(measured.getLong("all_children_size")));
			}

			entity.setCount(Integer.valueOf(entity.getCount().intValue() + count));
			entity.setSize(Long.valueOf(entity.getSize().longValue() + total));
			// Here the cached bundle is replaced with the new totals, whereas subtractFolderSize
			// removes it.
			cacheFolderBundle(currentPath, entity.getCount().intValue(), entity.getSize().longValue());
			fileDao.insertOrReplace(entity);
			currentPath = FileUtils.getParentPath(currentPath);
			if("/".equals(currentPath)) {
				break;
			}
		}

	}

	@SuppressLint("NewApi")
	private static void collectDocumentChildren(String parentPath, String keyword, ArrayList resultList) {
		String docId = DocumentFileItem.getDocumentUri(parentPath);
		Uri uri = Uri.parse(docId.concat("/children/"));
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if(cursor != null) {
			int count = cursor.getCount();
			if(count > 0) {
				cursor.moveToFirst();

				for(int i = 0; i < count; ++i) {
					String name = cursor.getString(cursor.getColumnIndex("_display_name"));
					if(name.contains(keyword)) {
						String childPath = FileUtils.appendSeparator(parentPath).concat(name);
						DocumentFileItem item = new DocumentFileItem(DocumentFileItem.fromCursor(cursor, childPath));
						resultList.add(item);
					}

					String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
					if(mimeType.equals("vnd.android.document/directory")) {
						String parentPath2 = FileUtils.appendSeparator(parentPath).concat(name);
						collectDocumentChildren(parentPath2, keyword, resultList);
					}

					cursor.moveToNext();
				}
			}

			// The cursor is closed only after every child has been visited, so one cursor per
			// level stays open during the descent.
			cursor.close();
		}

	}

	@Override
	public void setCurrentDir(FileInfo info) {
		if(!this.running.get()) {
			this.running.set(true);
			if(this.pendingQueue == null) {
				this.pendingQueue = new ConcurrentLinkedQueue();
			}

			if(workerPool == null) {
				// Each start submits 20 tasks into this 30-thread pool.
				workerPool = Executors.newFixedThreadPool(30);
			}

			synchronized (this.running) {
				for(int mid = 0; mid < 20; ++mid) {
					final int i = mid;
					workerPool.execute(new Runnable() {
						@Override
						public void run() {
							drainQueueToDatabase(FileDataStore.this.running, FileDataStore.this.pendingQueue, DaoManager.getLogDao());
							Logger.e("queue " + i + " finished");
						}
					});
				}
			}
		}

		if(info != null) {
			// A null info only starts the workers without queueing anything.
			this.pendingQueue.add(info);
		}

	}

	// Collects queued files in batches of 50, then scans them and stores them in the search table
	private static void drainQueueToDatabase(AtomicBoolean running, ConcurrentLinkedQueue pendingQueue, FileEntityConverter converter) {
		String[] localPathBuffer = new String[50];
		ArrayList fileInfoBuffer = new ArrayList();
		int bufferIndex = 0;

		while(running.get() || !pendingQueue.isEmpty()) {
			FileInfo fileInfo = (FileInfo) pendingQueue.poll();
			// While running and the queue is empty, a worker sleeps 100 ms and polls again rather
			// than blocking.
			if(fileInfo == null) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				String path = fileInfo.getPath3();
				localPathBuffer[bufferIndex++] = path;
				fileInfoBuffer.add(fileInfo);
				// Example: the 50th item fills index 49 and leaves bufferIndex at 50, so the batch
				// is flushed and the index reset to 0.
				if(bufferIndex < 50) {
					continue;
				}

				bufferIndex = 0;
				MediaScanHelper.scanFilesQuietly(localPathBuffer);
				converter.insertOrReplaceAll(converter.filterList(fileInfoBuffer));
				fileInfoBuffer.clear();
			}
		}

		// After the loop exits, a partial batch that never reached 50 is flushed here.
		if(bufferIndex > 0) {
			MediaScanHelper.scanFilesQuietly(localPathBuffer);
			converter.insertOrReplaceAll(converter.filterList(fileInfoBuffer));
		}

	}

	@Override
	public void reload() {
		// Workers finish whatever is still queued and then exit. The next setCurrentDir starts a
		// fresh set.
		this.running.set(false);
	}

	@Override
	public void scanFolder(String path) {
		File pendingFile = new File(path);
		if(pendingFile.isDirectory()) {
			AbstractFileModel.SizeCounter counter = new AbstractFileModel.SizeCounter();
			this.computeFolderStats(pendingFile, counter);
			this.saveFolderInfo(pendingFile.getPath(), counter);
		}

	}

	/**
	 * Each child, file or folder, counts as one item, and each subfolder also adds its own
	 * contents. Example: a 100-byte file plus a subfolder holding files of 10 and 20 bytes gives
	 * the subfolder count 2 and size 30, and the parent count 4 and size 130. A folder's own
	 * length is never added.
	 */
	private void computeFolderStats(File dir, AbstractFileModel.SizeCounter counter) {
		File[] fileArray = dir.listFiles();
		if(fileArray != null) {
			AbstractFileModel.SizeCounter childCounter = new AbstractFileModel.SizeCounter();
			ArrayList local = new ArrayList();

			for(File file : fileArray) {
				if(file.isDirectory()) {
					this.computeFolderStats(file, childCounter);
					this.saveFolderInfo(file.getPath(), childCounter);
					counter.incrementCount();
					counter.addSize(childCounter.getSize());
					counter.addCount(childCounter.getCount());
					// One counter is reused for all sibling folders, so it must be reset before
					// the next subfolder is measured.
					childCounter.reset();
				} else {
					counter.addSize(file.length());
					counter.incrementCount();
				}

				local.add(DaoManager.getLogDao().fromFile(file));
			}

			// Search rows for one directory's direct children are written in a single batch.
			DaoManager.getLogDao().insertOrReplaceAll(local);
		}

	}

	/**
	 * Overwrites the stored size row and the cached bundle for path with the counter's totals.
	 */
	private void saveFolderInfo(String path, AbstractFileModel.SizeCounter counter) {
		int count = counter.getCount();
		long size = counter.getSize();
		Log.d("saveFolderInfo", "path=" + path + " count=" + count + " size=" + size);
		StorageEntry storageEntry = (StorageEntry) DaoManager.getFileDao().createQueryBuilder().where(StorageDao.Properties.pathProperty.eq(path)).unique();
		if(storageEntry == null) {
			storageEntry = new StorageEntry(null, path, Long.valueOf(size), Integer.valueOf(count));
		}

		storageEntry.setSize(Long.valueOf(size));
		storageEntry.setCount(Integer.valueOf(count));
		DaoManager.getFileDao().insertOrReplace(storageEntry);
		ArrayMap infoCache = FolderInfoCache.getCache();
		Bundle bundle = (Bundle) infoCache.get(path);
		if(bundle == null) {
			Bundle newBundle = new Bundle();
			newBundle.putLong("all_children_size", size);
			newBundle.putInt("all_children_count", count);
			infoCache.put(path, newBundle);
		} else {
			// The existing Bundle is refilled in place, so anyone holding that same object sees
			// the new values.
			bundle.clear();
			bundle.putLong("all_children_size", size);
			bundle.putInt("all_children_count", count);
		}

	}

	@Override
	public boolean isSyncing() {
		return false;
	}

	@Override
	public void clearCache() {
	}


	private void cacheFolderBundle(String path, int count, long size) {
		// This always stores a new Bundle, whereas saveFolderInfo refills an existing one.
		Bundle bundle = new Bundle();
		bundle.putInt("all_children_count", count);
		bundle.putLong("all_children_size", size);
		FolderInfoCache.getCache().put(path, bundle);
	}
}

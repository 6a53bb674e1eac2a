/*
 * Serves local files, storage volumes and zip, 7z and RAR archive entries as rows of a shared
 * table (dataTable), and performs file operations such as delete, rename, create and open. A query
 * turns the caller's keyword selection into SQL in sqlParameterProcess, then clears the matching
 * rows, lists the folder or archive through getFiles, converts the results with getFileValuesList
 * or buildFileValues, inserts them and queries them back. Concurrent queries on one uri share a
 * lock object that is reference-counted in two static maps. For 7z listings the inner path travels
 * from sqlParameterProcess to getFiles in a thread-local, so both calls must run on the same
 * thread in that order. Deletes can be cancelled: a "delete_cancel" broadcast sets a per-task flag
 * in a static map, and deleteTree checks that flag before each step.
 */
package obbetra.filexpert.contentprovider.local;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;

import com.github.junrar.rarfile.FileHeader;

import valvolio.Gfile.GFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.lingala.zip4j.util.Zip4jUtil;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;

import obbetra.filexpert.R;
import obbetra.filexpert.helper.ActivityHelper;
import obbetra.filexpert.data.db.table.AccountTable;
import obbetra.filexpertcore.file.operation.event.FileOperations;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;
import obbetra.filexpertcore.contentprovider.LocalContentProviderBase;
import obbetra.filexpertcore.feprogress.ProgressData;
import obbetra.filexpertcore.feprogress.ProgressController;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.MimeUtils;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.DialogUtils;

public class LocalContentProvider extends LocalContentProviderBase{
	/**
	 * Maps a delete task id to its cancel flag. The receiver sets it to true, delete() resets it
	 * to false when a task starts, and deleteTree clears it once seen. All access synchronizes on
	 * the map itself.
	 */
	protected static ArrayMap<Integer, Boolean> deleteCancelFlags;
	protected Context context;
	protected String archivePath;
	/**
	 * Per-thread handoff of the 7z inner path from captureArchivePath to getFiles. getFiles resets
	 * it to "" after each archive listing, so a later listing without a captured path does not
	 * reuse an old one.
	 */
	private final ThreadLocal<String> queryArchivePath = new ThreadLocal<String>();
	
	@Override
	public boolean onCreate(){
		try{
			context = super.getContext();
			dataTable = new AccountTable(context);
			initCancelReceiver();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		} 
		return false;
	}
	
	/**
	 * Each call replaces the static flag map and registers another receiver on the provider's
	 * context.
	 */
	protected void initCancelReceiver() {
		deleteCancelFlags = new ArrayMap<Integer, Boolean>();
		deleteProcessCancelSignalReceiver receiver = new deleteProcessCancelSignalReceiver();
		IntentFilter intentFilter = new IntentFilter("delete_cancel");
		context.registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * Holds one lock object per uri string while at least one query on that uri is in flight.
	 */
	private final static ConcurrentHashMap<String, Object> uriLocks = 
			new ConcurrentHashMap<String, Object>();

	/**
	 * Counts the in-flight queries per uri. When the count drops to zero, both entries are removed
	 * so the maps don't grow with every uri ever queried.
	 */
	private final static ConcurrentHashMap<String, AtomicInteger> uriCounters = 
			new ConcurrentHashMap<String, AtomicInteger>();


	@Override
	public Cursor query(Uri uri, String[] projections, String selection,
			String[] selectionArgs, String sortOrder) {
		// When the base class answers the selection itself, the shared table is not touched.
		Cursor cursor = QueryContentProviderId(selection);
		if(cursor != null){
			return cursor;
		}
		FeV7ContentProvider.SqlParameter sp = 
				sqlParameterProcess(uri, projections, selection, selectionArgs, sortOrder, null, ActionType.QUERY);
        String key = uri.toString();
        Object lock;
        AtomicInteger counter;
        // putIfAbsent followed by get, done under this monitor, gives every concurrent caller for
        // a key the same lock object, and keeps the count in step with it.
        synchronized (uriCounters) {
            uriLocks.putIfAbsent(key, new Object());
            lock = uriLocks.get(key);

            if(!uriCounters.containsKey(key)) {
                uriCounters.put(key, new AtomicInteger());
            }
            counter = uriCounters.get(key);
            counter.incrementAndGet();
        }
        
		// Queries on the same uri refill and read the shared table one at a time
		Cursor result;
		synchronized (lock) {
			// Removes the old rows for this listing, for example every row whose parent equals the
			// folder's hash, before they are refilled.
			dataTable.delete(sp.selection, sp.selectionArgs);
			// selection must not be null, because sqlParameterProcess has already called equals on
			// it.
			if(selection.equals("parent") || selection.equals("refresh")){
				List files = getFiles(uri);
				dataTable.insertAll(getFileValuesList(files, uri));
			}else{
				Object localFile = getFile(uri);
				if(localFile == null){
					// getFile returns null only for a root uri, so a single-row request on the
					// root is answered with a filter on _id instead of an insert.
					return dataTable.query(sp.projection, "_id < -2", null, sp.sortOrder);
				} 
				// archive entries have their own row builder; a plain file gets the base's row
				dataTable.insert(ActivityHelper.isArchive(uri.toString()) && !(localFile instanceof File)
						? buildFileValues(uri, localFile, getId(uri), false)
						: getFileValues(uri, localFile, getId(uri), false));
			}
			// read (the cursor fills its window on getCount) before another query deletes the rows
			result = dataTable.query(sp.projection, sp.selection, sp.selectionArgs, sp.sortOrder);
			result.getCount();
		}
		synchronized (uriCounters) {
			// The last query on a key drops its lock and counter, and the next query creates fresh
			// ones.
			if (counter.decrementAndGet() == 0) {
				uriLocks.remove(key);
				uriCounters.remove(key);
			}
		}
		
		return result;
	}

	@Override
	public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, ContentValues values, ActionType at) {
		FeV7ContentProvider.SqlParameter sp = 
				new FeV7ContentProvider.SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, values, at);
		if(at == ActionType.QUERY){
			if(selection.equals("parent") || selection.equals("refresh")){
				// This must run before query calls getFiles, on the same thread, for the 7z inner
				// path to reach it.
				captureArchivePath(uri,selection,selectionArgs);
				String parentPath = buildPath(uri);
				sp.selection = "parent = ?";
				sp.selectionArgs = new String[] { isRootUri(uri) ? String.valueOf(-1):String.valueOf(parentPath.hashCode())};
				sp.sortOrder = sortOrder;
				sp.projection = getAllProjection(uri);
			}else if(selection.equals("_data")){
				sp.selectionArgs = new String[]{ buildPath(uri) };
				sp.selection = selection +" = ?";
				sp.sortOrder = sortOrder;
				sp.projection = getAllProjection(uri);
			}
		}else if(at == ActionType.DELETE){
			if(selection != null && selection.equals("delete_task_id")){
				// The selection and its arguments carry a task id, not a row filter, so they are
				// cleared before the table delete.
				sp.selection = null;
				sp.selectionArgs = null;
			}
		}
		return sp;
	}

	/**
	 * Stores the first argument only for uris containing ".7z", selection "parent" (not "refresh")
	 * and a non-null argument. Otherwise the thread-local keeps its current value.
	 */
	private void captureArchivePath(Uri uri, String selection, String[] selectionArgs) {
		if (uri.toString().contains(".7z")) {
			if (selection.equals("parent") && selectionArgs != null
					&& selectionArgs[0] != null) {
				queryArchivePath.set(selectionArgs[0]);
			}
		}
	}
	
	/**
	 * Any uri whose string starts with this root prefix counts as the volume list.
	 */
	private boolean isRootUri(Uri uri) {
		
		return uri.toString().startsWith("content://obbetra.filexpertcore.contentprovider.local/local/root");
	}

	/**
	 * Every entry row gets the listing uri's id as its parent. Entries that buildFileValues
	 * rejects come back as null and are dropped.
	 */
	private List<ContentValues> toContentValuesList(List<Object> sevenZippers, Uri uri) {
		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		if (sevenZippers != null) {
			int len = sevenZippers.size();
			int parent = getId(uri);
			for (int i = 0; i < len; i++) {
				ContentValues cv = buildFileValues(uri, sevenZippers.get(i), parent, true);
				if (cv != null) {
					valuesList.add(cv);
				}
			}
		}
		return valuesList;
	}

	/**
	 * Picks the archive format by substring of the uri: ".zip" first, then ".7z", and anything
	 * else is treated as RAR. localFile must be that format's entry type, or the cast throws. With
	 * isParentPath set, _data is built from the child uri prefix plus the entry name. Without it,
	 * _data comes from the uri itself.
	 */
	private ContentValues buildFileValues(Uri uri, Object localFile, int parent, boolean isParentPath) {
		ContentValues cv = new ContentValues();
		
		String uriStr = uri.toString();
		if (uriStr.contains(".zip")) {
			net.lingala.zip4j.model.FileHeader zipEntry = (net.lingala.zip4j.model.FileHeader) localFile;
			if (!ActivityHelper.acceptZipEntry(uri, zipEntry.getFileName(), zipEntry.isDirectory())) {
				return null;
			}
			String filePath = zipEntry.getFileName();

			// Keeps only the last path segment, and a trailing "/" marks a folder. "docs/img/"
			// becomes "docs/img" and then "img". "docs/a.txt" becomes "a.txt". "a.txt" stays as it
			// is.
			if (filePath.contains("/")) {
				String suf = filePath.substring(filePath.length() - 1);
				if (suf.equals("/")) {
					filePath = filePath.substring(0, filePath.lastIndexOf("/"));
					if (filePath.contains("/")) {
						filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
					}
				} else {
					filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
				}
			}

			if (zipEntry.isDirectory()) {
				cv.put(MediaStore.Files.FileColumns.MIME_TYPE, "vnd.android.document/directory");
			} else {
				cv.put(MediaStore.Files.FileColumns.MIME_TYPE, MimeUtils.getMimeTypeByName(filePath));
			}

			Uri changedUri = uri;
			if (isParentPath) {
				changedUri = Uri.parse(DialogUtils.getChildUriPrefix(uri.toString()) + filePath);
			}

			cv.put("_count", -1);
			cv.put(MediaStore.Files.FileColumns.DATA, buildPath(changedUri));
			// Zip entries store DOS-format times, which Zip4jUtil converts to Java milliseconds.
			cv.put(MediaStore.Files.FileColumns.DATE_MODIFIED, Zip4jUtil.dosToJavaTme(zipEntry.getLastModFileTime()));
			cv.put(MediaStore.Files.FileColumns.SIZE, zipEntry.getUncompressedSize());
			cv.put("is_file", !zipEntry.isDirectory());
			cv.put("parent", parent);
			cv.put("suffix", getFileSuffix(filePath, !zipEntry.isDirectory()));
			cv.put("title", filePath);
			return cv;
		} else if (uriStr.contains(".7z")) {
			SevenZArchiveEntry sevenZEntry = (SevenZArchiveEntry) localFile;
			if (ActivityHelper.acceptSevenZipEntry(uri, sevenZEntry.getName(), sevenZEntry.isDirectory())) {
				String filePath = sevenZEntry.getName();

				// Reduces the 7z entry name to its last segment in the same way as the zip branch.
				if (filePath.contains("/")) {
					String suf = filePath.substring(filePath.length() - 1);
					if (suf.equals("/")) {
						filePath = filePath.substring(0, filePath.lastIndexOf("/"));
						if (filePath.contains("/")) {
							filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
						}
					} else {
						filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
					}
				}

				if (sevenZEntry.isDirectory()) {
					cv.put(MediaStore.Files.FileColumns.MIME_TYPE, "vnd.android.document/directory");
				} else {
					cv.put(MediaStore.Files.FileColumns.MIME_TYPE, MimeUtils.getMimeTypeByName(filePath));
				}

				Uri changedUri = uri;
				if (isParentPath) {
					changedUri = Uri.parse(DialogUtils.getChildUriPrefix(uri.toString()) + filePath);
				}

				cv.put("_count", -1);
				cv.put(MediaStore.Files.FileColumns.DATA, buildPath(changedUri));
				cv.put(MediaStore.Files.FileColumns.DATE_MODIFIED, sevenZEntry.getLastModifiedDate().getTime());
				cv.put(MediaStore.Files.FileColumns.SIZE, sevenZEntry.getSize());
				cv.put("is_file", !sevenZEntry.isDirectory());
				cv.put("parent", parent);
				cv.put("suffix", getFileSuffix(filePath, !sevenZEntry.isDirectory()));
				cv.put("title", filePath);
				return cv;
			} else {
				return null;
			}
		} else {
			FileHeader rarEntry = (FileHeader) localFile;
			
			String filePath;
			// The unicode flag selects the wide-character name.
			if (rarEntry.isUnicode()) {
				filePath = rarEntry.getFileNameW();
			} else {
				filePath = rarEntry.getFileNameString();
			}

			if (!ActivityHelper.acceptRarEntry(uri, filePath, rarEntry.isDirectory())) {
				return null;
			}

			String title;
			// RAR names use backslashes. "dir\sub\a.txt" gives the title "a.txt", and filePath
			// becomes that title with any "/" turned into "\". A name without a backslash is used
			// whole for both.
			if (filePath.contains("\\")) {
				title = filePath.substring(filePath.lastIndexOf("\\") + 1);
				filePath = title.replace("/", "\\");
			} else {
				title = filePath;
			}

			Uri changedUri = uri;
			if (isParentPath) {
				changedUri = Uri.parse(DialogUtils.getChildUriPrefix(uri.toString()) + filePath);
			}

			if (rarEntry.isDirectory()) {
				cv.put(MediaStore.Files.FileColumns.MIME_TYPE, "vnd.android.document/directory");
			} else {
				cv.put(MediaStore.Files.FileColumns.MIME_TYPE, MimeUtils.getMimeTypeByName(title));
			}

			cv.put("_count", -1);
			cv.put(MediaStore.Files.FileColumns.DATA, buildPath(changedUri));
			cv.put(MediaStore.Files.FileColumns.DATE_MODIFIED, rarEntry.getMTime().getTime());
			cv.put(MediaStore.Files.FileColumns.SIZE, rarEntry.getFullUnpackSize());
			cv.put("is_file", !rarEntry.isDirectory());
			cv.put("parent", parent);
			cv.put("suffix", getFileSuffix(title, !rarEntry.isDirectory()));
			cv.put("title", title);
			return cv;
		}
	}

	@Override
	public String buildUri(String path) {

		return FeContentProviderContractBase.buildLocalFilePath(path);
	}


	@Override
	public String buildPath(Uri uri) {
		return FeContentProviderContractBase.buildLocalFilePath(uri);
	}

	
	@Override
	public int getContentProviderId() {
		return 1;
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// A missing file is created first, so write modes can open it. A failed create is only
		// logged, and open then throws FileNotFoundException. Only the three custom mode strings
		// are recognised. Any other string, such as "r" or "w", falls through to read-only.
		File file = GFile.fromPath(buildPath(uri));
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		int fileMode = ParcelFileDescriptor.MODE_READ_ONLY;
		switch (mode) {
		case "mode_read":
			fileMode = ParcelFileDescriptor.MODE_READ_ONLY;
			break;
		case "mode_write":
			fileMode = ParcelFileDescriptor.MODE_WRITE_ONLY;
		    break;
		case "mode_read_write":
			fileMode = ParcelFileDescriptor.MODE_READ_WRITE;
			break;
		default:
		}
		
		return ParcelFileDescriptor.open(file, fileMode);
	}
	
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// Creates the missing file the same way, then leaves the opening to the base class.
		File file = GFile.fromPath(buildPath(uri));
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return super.openAssetFile(uri, mode);
	}

	@Override
	public Object getFile(Uri uri) {
		// Returns a File for any non-root uri, whether or not it exists. The path is whatever
		// follows the fixed prefix in the raw uri string, so ".../local/path/sdcard/a.txt" gives
		// "/sdcard/a.txt".
		if (isRootUri(uri)) {
			return null;
		}

		String path = uri.toString().substring("content://obbetra.filexpertcore.contentprovider.local/local/path".length());
		File file = GFile.fromPath(path);
		
		return file;
	}

	/**
	 * Builds a root-level volume row. Its parent is -1, which matches the argument
	 * sqlParameterProcess uses for root listings. Size is -1 and is_file is 0.
	 */
	public ContentValues buildVolumeValues(String volume, String volumeName) {
		ContentValues cv = new ContentValues();
		cv.put("_count", -1);
		cv.put(MediaStore.Files.FileColumns.DATA, volume);
		cv.put("uri", buildUri(volume));
		cv.put(MediaStore.Files.FileColumns.SIZE, -1);
		cv.put("_count", -1);
		cv.put("is_file", 0);
		cv.put(MediaStore.Files.FileColumns.MIME_TYPE, "vnd.android.document/directory");
		cv.put("parent", -1);
		cv.put("title", volumeName);
		return cv;
	}

	@Override
	public List<Object> getFiles(Uri uri) {
		List<Object> localFiles = new ArrayList<Object>();
		if (isRootUri(uri)) {
			List<String> vs = MimeUtils.getStorageVolumes();
			List<String> volumes = vs;
			String sd = MimeUtils.getSdCardPath();
			Resources res = getContext().getResources();
			if (volumes.size() > 0) {
				for (int i = 0; i < volumes.size(); i++) {
					String volume = volumes.get(i);
					// Volume paths containing "sd", "card" or "ext" in any case get the external
					// card label. Other volumes are named after their last folder.
					if (volume.toLowerCase().contains("sd") || volume.toLowerCase().contains("card") || volume.toLowerCase().contains("ext")) {
						localFiles.add(buildVolumeValues(volume, res.getString(R.string.extsdcard)));
					}else{
						localFiles.add(buildVolumeValues(volume, new File(volume).getName()));
					}
				}
			}

			if (sd != null) {
				localFiles.add(buildVolumeValues(sd, res.getString(R.string.sdcard)));
			}
			
			return localFiles;
		}
		
		File file = GFile.fromPath(buildPath(uri));

		if(ActivityHelper.isArchive(uri.toString())){
			localFiles = ActivityHelper.listArchiveEntries(buildPath(uri), queryArchivePath.get());
			queryArchivePath.set("");
		}else{
			try {
				if (file.exists() && file.isDirectory()) {
					// If listing throws, for example on a null array, the exception is logged and
					// the list keeps what was collected before it.
					File[] files = file.listFiles();
					// With the setting on, every name except ".FileExpert" is shown. With it off,
					// every name starting with "." is hidden.
					boolean chkHiddenState = SettingsStore.getInstance().getBoolean("settingShowHide", false);
					if (files.length > 0) {
						for (File f : files) {
							if (chkHiddenState) {
								if (!f.getName().equals(".FileExpert"))
									localFiles.add(f);
							} else {
								if (!f.getName().startsWith("."))
									localFiles.add(f);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return localFiles;
	}

	@Override
	public int getId(Uri uri) {
		return buildPath(uri).hashCode();
	}

	@Override
	public List<ContentValues> getFileValuesList(List<Object> localFiles, Uri uri) {
		List<ContentValues> cvs;
		if (isRootUri(uri)) {
			cvs = new ArrayList<ContentValues>();
			for (Object obj : localFiles) {
				cvs.add((ContentValues) obj);
			}
		} else if (ActivityHelper.isArchive(uri.toString())) {
			cvs = toContentValuesList(localFiles, uri);
		} else {
			cvs = super.getFileValuesList(localFiles, uri);
		}
		
		return cvs;
	}

	@Override
	public int getChildrenCount(Object f) {
		return -1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SqlParameter sp = sqlParameterProcess(uri, null, selection, selectionArgs, null, null, ActionType.DELETE);

		int taskId = 0;
		int result = 0;

		if (selection != null && selection.equals("delete_task_id")) {
			taskId = Integer.parseInt(selectionArgs[0]);
			synchronized (deleteCancelFlags) {
				deleteCancelFlags.put(taskId, false);
			}
		}

		if (shredderUri(uri)) {
			String path = buildPath(uri);
			// Drops everything from the last "?" to get the file path of a shredder uri.
			path = path.substring(0, path.lastIndexOf("?"));
			if (clearFileShrreder(path)) {
				CommonUtils.notifyDeleted(getContext(), path, null);
				DialogUtils.removeRecord(getContext(), path);
				FileOperations.getInstance().remove(path);
				dataTable.delete(sp.selection, sp.selectionArgs);
				result = 1;
			}
		} else {
			String path = buildPath(uri);
			Object file = getFile(uri);
			int deleteLen = 0;
			if (file != null) {
				// isFile is false both for folders and for paths that don't exist, so both go to
				// deleteTree.
				if (!isFile(file)) {
					deleteLen = deleteTree(path, taskId);
				} else {
					if (deleteSingleFile(path, taskId))
						deleteLen = 1;
				}
			} else {
				deleteLen = 0;
			}

			// Records, the operations list, notifications and table rows are only cleared when
			// something was deleted.
			if(deleteLen > 0){
				DialogUtils.removeRecord(getContext(), path);
				FileOperations.getInstance().remove(path);
				CommonUtils.notifyDeleted(getContext(), path, null);
				dataTable.delete(sp.selection, sp.selectionArgs);
			}

			if (deleteLen > 0) {
				result = 1;
			} else {
				result = 0;
			}
		}

		return result;
	}
	
	/**
	 * A plain file is handed to deleteFile. A folder is flattened by collectFiles and deleted from
	 * the end of the list, with a cancel check before each step.
	 */
	public int deleteTree(String path, int taskId) {
		File file = GFile.fromPath(path);
		int deleteLen = 0;
		boolean delete = false;

		if (file.isFile()) {
			if (deleteFile(path)) {
				deleteLen = 1;
			} else
				deleteLen = 0;
		} else {
			ConcurrentLinkedQueue<File> queue = new ConcurrentLinkedQueue<File>();
			ArrayList<File> deleteList = new ArrayList<File>();
			try {
				// collectFiles returns the same ArrayList it was given, so the cast holds.
				deleteList = (ArrayList<File>) collectFiles(file, queue, deleteList);
				int len = deleteList.size();
				// Walk backwards so children go before their folders; stops when the task is cancelled
				for (int i = len - 1; i >= 0; i--) {
					// Reads the flag and clears it in one step, so a cancelled task id can be
					// reused.
					Boolean cancelled;
					synchronized (deleteCancelFlags) {
						cancelled = deleteCancelFlags.get(taskId);
						if (cancelled != null && cancelled) {
							deleteCancelFlags.put(taskId, false);
						}
					}
					if (cancelled != null && cancelled) {
						break;
					}
					File f = deleteList.get(i);
					if(f.isFile()){
						// Progress is reported only for files, not folders.
						updateProgress(taskId, f.getAbsolutePath());
					}
					
					delete = f.delete();
					
					String mimeType = MimeUtils.getMimeType(f);
					if (delete) {
						// Deleted media files are rescanned so the media index drops them.
						if (mimeType != null && (mimeType.contains("image") || mimeType.contains("video") || mimeType.contains("audio"))) {
							MimeUtils.scanMedia(getContext(), mimeType, new String[] { f.getPath() });
						}
					}
				}
				// Only the last delete attempted decides the result. After a full walk that is the
				// root at index 0. A cancel before any delete leaves delete false, so the result
				// is 0.
				if (delete) {
					deleteLen = 1;
				} else {
					deleteLen = 0;
				}
			} catch (Exception e) {
				deleteLen = 0;
				e.printStackTrace();
			}
		}

		return deleteLen;
	}

	@Override
	public int deleteFiles(String path) {
		return 0;
	}
	
	/**
	 * Walks the tree breadth-first and appends to stack, with the root at index 0. A child is
	 * appended when its parent is expanded and again when it is polled, so entries repeat. Every
	 * entry's last copy comes after its parent's copies. For root R holding folder D with file x,
	 * the list is [R, D, x, x], and a backward walk deletes x (the second attempt fails), then D,
	 * then R.
	 */
	public List<File> collectFiles(File root, ConcurrentLinkedQueue<File> queue, List<File> stack) {
		if(root.exists()){
			File[] fs = root.listFiles();
			for(File f : fs){
				queue.add(f);
			}
			stack.add(root);
			while (!queue.isEmpty()) {
				File file = queue.poll();
				if(file != null){
					File files[] = file.listFiles();
					if (files == null || files.length == 0) {
						stack.add(file);
						continue;
					} else {
						stack.add(file);
						for (File tmp : files) {
							queue.add(tmp);
							stack.add(tmp);
						}
					}
				}
			}
		}
		return stack;
	}
	
	/**
	 * Reports progress before deleting, and reads the mime type while the file still exists. An
	 * exception makes it return false.
	 */
	public boolean deleteSingleFile(String path, int taskId){
		boolean delete = true;
		try{
			updateProgress(taskId, path);
			File file = GFile.fromPath(path);
			String mimeType = MimeUtils.getMimeType(file);
			delete = file.delete();
			if (delete) {
				if (mimeType != null && (mimeType.contains("image") || mimeType.contains("video") || mimeType.contains("audio"))) {
					MimeUtils.scanMedia(context, mimeType, new String[] { path });
				}
			}
		}catch(Exception e){
			delete = false;
			e.printStackTrace();
		}
		
		return delete;
	}

	/**
	 * Does nothing when the task has no controller or no progress data.
	 */
	private void updateProgress(int taskId, String fileName) {
		ProgressController feController = (ProgressController) ProgressController.getController(taskId);
		ProgressData data = (ProgressData) FeContentProviderClient.getDataArrayMap().get(taskId);

		if (feController == null || data == null) {
			return;
		}
		
		data.setFileName( fileName);
		feController.refresh();
		feController.update(data);
	}
	
	@Override
	public String getFileOwner(Object f) {
		return null;
	}


	@Override
	public boolean deleteFile(String file) {
		return false;
	}



	@Override
	public String getFileName(Object f) {
		// The File getters cast their argument, so they accept only File objects, never archive
		// entries.
		return ((File) f).getName();
	}

	@Override
	public String getMimeType(Object f) {
		return MimeUtils.getMimeType((File) f);
	}

	@Override
	public long getFileLength(Object f) {
		File file = (File) f;
		// Folders report length 0.
		long size = file.isDirectory() ? 0 : file.length();
		return size;
	}

	@Override
	public boolean isFile(Object f) {
		return ((File) f).isFile();
	}

	@Override
	public int makeDir(Uri uri, String name) {
		File file = GFile.fromPath(buildPath(uri) + File.separator + name);
		int result = 0;
		if (!file.exists()) {
			if (file.mkdir()) {
				result = 1;
			} else {
				result = 0;
			}
		} else {
			result = 2;
		}
		return result;
	}

	@Override
	public int renameTo(String path, Uri uri) {
		String preName = buildPath(uri);
		File file = GFile.fromPath(preName);
		String newName = preName.substring(0, preName.lastIndexOf("/")) + File.separator + path;
		File dest = GFile.fromPath(newName);

		boolean result = false;
		int res = 0;

		if (dest.exists()) {
			res = 2;
		} else {
			result = file.renameTo(dest);
			if (result)
				res = 1;
			else
				res = 0;
		}
		return res;
	}

	@Override
	public int renameTo(Uri oldUri, Uri newUri) {
		File newFile = GFile.fromPath(buildPath(newUri));
		File oldFile = GFile.fromPath(buildPath(oldUri));

		String oldTitle = oldUri.toString();
		String newTitle = newUri.toString();

		int res = 0;

		if (oldFile.exists()) {
			res = 2;
		} else {
			if(oldTitle.contains(newTitle)){
				res = 3;
			}else{
				boolean result = newFile.renameTo(oldFile);
				if (result)
					res = 1;
				else
					res = 0;
			}
		}

		return res;
	}

	@Override
	public boolean isExist(Uri uri) {
		File file = GFile.fromPath(buildPath(uri));
		if (file.exists()) {
			return true;
		}
		return false;
	}

	@Override
	public long getLastModifiedDate(Object f) {
		return ((File) f).lastModified();
	}

	@Override
	public int createNewFile(Uri uri, String name) {
		File file = GFile.fromPath(buildPath(uri) + File.separator + name);
		int res = 2;
		if (!file.exists()) {
			try {
				if (file.createNewFile())
					res = 1;
				else
					res = 0;
			} catch (IOException e) {
				res = 0;
				e.printStackTrace();
			}
		}

		return res;
	}

	@Override
	public String getType(Uri uri) {
		return super.getType(uri);
	}
	
	@Override
	public String getUriPrefix(Uri uri) {
		// The same prefix that getFile strips to get a path.
		return "content://obbetra.filexpertcore.contentprovider.local/local/path";
	}
	
	@Override
	public Bundle getProviderCapList(String arg, Bundle extras) {
		Bundle bl = new Bundle();
		bl.putBoolean("isSupportStream", true);
		bl.putBoolean("isDelayLoading", false);
		bl.putBoolean("isSupportTab", true);
		bl.putBoolean("isSupportSearch", true);
		return bl;
	}
	
	@Override
	public String hasPermission(Object f) {
		
		return null;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		return super.call(method, arg, extras);
	}

	/**
	 * Creates the map lazily when onCreate has not run yet.
	 */
	public static ArrayMap<Integer, Boolean> getDeleteCancelFlags() {
		if(deleteCancelFlags == null){
			deleteCancelFlags = new ArrayMap<Integer, Boolean>();
		}
		
		return deleteCancelFlags;
	}
	/**
	 * Sets the cancel flag for the id in "intent_delete_id". An intent without that extra gives 0,
	 * the id that deletes without a task id use. deleteTree sees the flag on its next step.
	 */
	public static class deleteProcessCancelSignalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("delete_cancel")) {
				int deleteId = intent.getIntExtra("intent_delete_id", 0);
				synchronized (LocalContentProvider.deleteCancelFlags) {
					LocalContentProvider.deleteCancelFlags.put(Integer.valueOf(deleteId), Boolean.valueOf(true));
				}
			}
		}
	}
}

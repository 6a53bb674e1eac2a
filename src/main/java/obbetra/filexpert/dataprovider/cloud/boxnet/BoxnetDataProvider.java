/*
 * Presents a Box.net account as a browsable file list. gotoDir fetches one folder level through
 * BoxSynchronous, wraps each subfolder and file in a BoxnetFeLogicFile, and keeps the list both in
 * dataFiles and in a static soft-reference cache keyed by the path string. Clicks, selection,
 * sorting and paste operations then read dataFiles by position, so a listing must be loaded before
 * they run. BoxnetFeLogicFile does the per-entry work (download, multipart upload, delete, rename,
 * mkdir, listing) as direct service calls. Rename and mkdir set forceRefresh so the next
 * navigation skips the cache, and copy and move run on the server, with folder copies rebuilt
 * level by level.
 */
package obbetra.filexpert.dataprovider.cloud.boxnet;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.box.androidlib.Box;
import com.box.androidlib.BoxSynchronous;
import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.Utils.BoxConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.CloudDataProvider;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.InternalOperationProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.cloud.CloudGallery;
import obbetra.filexpert.dataprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FileOperator;

public class BoxnetDataProvider extends LegacyDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider, InternalOperationProvider, CloudGallery, CloudDataProvider {

	/**
	 * Set by setForceReload after rename or folder creation; it makes shouldForceReload return
	 * true until the next successful fetch in gotoDir(String, DIR_ENTER_MODE) clears it.
	 */
	private boolean forceRefresh = false;
	
	/**
	 * Entries of the folder last loaded, folders first and then files as fetched; positions here
	 * are the adapter positions used by getName, onItemClick and getWritableLogicFile.
	 */
	private List<BoxnetFeLogicFile> dataFiles;
	
	/**
	 * Folder returned by the last successful fetch; getReadablePath prefers its own path and
	 * getCurrentPathLogicFile wraps it.
	 */
	private BoxFolder currentFolder;
	
	/**
	 * Fallback readable path, rebuilt only when a folder is entered in FORWARD mode.
	 */
	private String mReadablePath;
	
	private LegacyPageData pageData;
	
	/**
	 * Options passed to every getAccountTree call, both here and in BoxnetFeLogicFile.listFiles.
	 */
	private static String[] list_params = { 
		"onelevel",
		"simple"  };
	
	/**
	 * Static, so the cache is shared by every instance of this provider. Keys are the gotoDir path
	 * strings ("/" or a folder id); soft references let the garbage collector drop listings under
	 * memory pressure.
	 */
	private static Map<String ,SoftReference<List<BoxnetFeLogicFile>>> historyBoxFolder = null;
	
	
	public BoxnetDataProvider(LegacyPageData pageData, DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase)viewProvider);
		init();
		this.pageData = pageData;
	}
	
	private void init() {
		setToolbarClient(new DefaultCloudToobarClient(this));
	}
	
	@Override
	public int gotoDir(final String absolutePath, 
			DIR_ENTER_MODE mode, boolean callFromPullToRefresh) {
		
		// The cache is created lazily on the first navigation of any instance.
		if (historyBoxFolder == null) {
			historyBoxFolder = new HashMap<String, SoftReference<List<BoxnetFeLogicFile>>>();
		}
		
		// Reaching this branch means the key is present with a live reference, so the get() below
		// does not hit a missing key; the null check still covers a reference cleared in between.
		if (!shouldForceReload(absolutePath, callFromPullToRefresh)) {
			List<BoxnetFeLogicFile> cached = historyBoxFolder.get(absolutePath).get();
			if (cached != null) {
				dataFiles = cached;
				return dataFiles.size();
			}
		}

		// A cache miss or forced reload falls through to the network fetch, which also refills the
		// cache.
		return gotoDir(absolutePath, mode);
	}
	
	/**
	 * Returns whether the listing must be fetched again instead of being taken from the cache.
	 */
	private boolean shouldForceReload(final String absolutePath, boolean callFromPullToRefresh) {
		// Starts as true, so a path with no cache entry is fetched; only a present, uncleared
		// entry with neither pull-to-refresh nor forceRefresh yields false.
		boolean shouldForceReload = true;
		
		if (historyBoxFolder == null || callFromPullToRefresh || forceRefresh) {
			shouldForceReload = true;
		} else if (historyBoxFolder != null && historyBoxFolder.containsKey(absolutePath)) {
			SoftReference<List<BoxnetFeLogicFile>> boxFolder = historyBoxFolder.get(absolutePath);
			if (boxFolder.get() == null) {
				// A cleared reference is dropped so the map does not keep dead entries.
				historyBoxFolder.remove(absolutePath);
				shouldForceReload = true;
			} else {
				shouldForceReload = false;
			}
		}
		
		return shouldForceReload;
	}
	
	@Override
	public int gotoDir(String absolutePath, DIR_ENTER_MODE mode) {
		// Id 0 stands for the account root, used for null or "/"; any other path must be a decimal
		// folder id that fits in an int, as produced by onItemClick, or Integer.valueOf throws
		// NumberFormatException.
		long id = 0;
		if (absolutePath != null && !"/".equals(absolutePath)) {
			id = Integer.valueOf(absolutePath);
		}
		try {
			BoxFolder rootFolder = BoxSynchronous.getInstance4FE().getAccountTree(
					BoxnetUtil.getAuthToken(), id, list_params).getFolder();
			
			List<BoxnetFeLogicFile> tempFiles = new ArrayList<BoxnetFeLogicFile>();
			
			currentFolder = rootFolder;
			
			// In other modes mReadablePath keeps its old value; getReadablePath normally answers
			// from currentFolder.getPath() anyway.
			if (mode == DIR_ENTER_MODE.FORWARD) {
				if (id == 0) {
					mReadablePath = "/";
				} else {
					// For example, a readable path of "/Docs" and a folder named "Work" give
					// "/Docs/Work".
					mReadablePath =  DirTreeHelper
						.appendPath(
								mPageData.getCurrentProvider().getViewProvider().getReadablePath(), 
										currentFolder.getFolderName());
				}
			} 

			List<? extends BoxFolder> folders = rootFolder
					.getFoldersInFolder();
			for (BoxFolder folder : folders) {
				// Child paths are built from the page's current path, not from the folder id used
				// for the fetch.
				tempFiles.add(new BoxnetFeLogicFile(folder, DirTreeHelper.appendPath(mPageData.getCurrentPath(), folder.getFolderName())));
			}
			
			List<? extends BoxFile> files = rootFolder
					.getFilesInFolder();
			for (BoxFile file : files) {
				tempFiles.add(new BoxnetFeLogicFile(file, DirTreeHelper.appendPath(mPageData.getCurrentPath(), file.getFileName())));
			}

			// dataFiles is replaced only after the whole listing is built, so a failed fetch keeps
			// the previous list.
			dataFiles = tempFiles;
		} catch (IOException e) {
			// On failure the cache and forceRefresh are left untouched, so the next attempt
			// fetches again.
			return -1;
		}
		
		historyBoxFolder.put(absolutePath, new SoftReference<List<BoxnetFeLogicFile>>(dataFiles));
		forceRefresh = false;
		return dataFiles.size();
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		// The parameterless form always asks for background work; the other form skips it when the
		// listing can come from the cache.
		return true;
	}
	
	@Override
	public boolean isNeedBackgroudRunning(boolean callFromPullToRefresh) {
		// Uses the same decision as gotoDir, so a cached folder can be shown without a background
		// task.
		return shouldForceReload(pageData.getGotoPath(), callFromPullToRefresh);
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> c = getFeLogicFileComparator();
		if (c != null) {
			// Order mode 1 reverses the comparator. The list is sorted in place and is the same
			// object held by the cache, so cached listings keep the sorted order.
			if (getOrderMode() == 1) {
				Collections.sort(dataFiles, 
						new LegacyDataProviderBase.ReverseComparator(c));				
			} else {
				Collections.sort(dataFiles, c);
			}
		}

	}

	@Override
	public int getHandleMode() {
		return Mode.BOXNET_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> filenames = new ArrayList<String>();
		for (BoxnetFeLogicFile file : dataFiles) {
			filenames.add(file.getName());
		}
		return filenames;
	}

	@Override
	public String getName(int nPosition) {
		return dataFiles.get(nPosition).getName();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			int position, long id) {
		final CheckedTextView ctv_select_btn;
		
		// List and grid layouts use different ids for the selection box.
		if (getListMode() == LegacyPageData.LIST_MODE) {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		} else {
			ctv_select_btn = (CheckedTextView) view
				.findViewById(R.id.ctv_select);
		}

		// A long click only selects; an already checked item stays checked.
		if (!ctv_select_btn.isChecked()) {
			setChecked(position, true);
			ctv_select_btn.toggle();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if (dataFiles.get(position).getType() == FeLogicFile.TYPE_DIR) {
			// Folders are entered by their numeric id as a string, which gotoDir parses back into
			// the id.
			mPageData.gotoDirGeneric(String.valueOf(dataFiles.get(position).getId()), getHandleMode());
		} else {
			FileOperator
					.open_cloud_file(getWritableLogicFile(position), getLister());
		}
	}
	
	/**
	* Removes the entry named fname from the current folder listing.
	* The file on the cloud is not touched here.
	*/
	public void removeFromCurrentBoxFolder(String fname) {
		List<BoxnetFeLogicFile> files = dataFiles;
		// Nothing to do before any listing has loaded or when the folder is empty.
		if (files == null || files.size() == 0) {
			return;
		}
		for (BoxnetFeLogicFile e : files) {
			// Only the first entry with a matching name is handed to removeShown.
			if (fname.equals(e.name)) {
				removeShown(files, e);
				break;
			}
		}
	}

	@Override
	public void setForceReload() {
		forceRefresh = true;
	}

	@Override
	public String getPath(int nPosition) {
		// Returns the bare entry name, not a full path.
		return getName(nPosition);
	}

	@Override
	public String getReadablePath() {
		// The path reported by the service for the current folder wins; mReadablePath is used only
		// when no folder has been loaded or it has no path.
		String readablePath = null;
		if (currentFolder != null) {
			readablePath = currentFolder.getPath();
			if (readablePath != null) {
				return readablePath;
			}
		}
		return mReadablePath;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		// a copy names its target in the shown folder as "<folder path>/<name>": the folder's own getFile gives it
		FeLogicFile folder = getCurrentPathLogicFile();
		int slash = fullPath.lastIndexOf('/');
		// For example, with the folder path "/Docs" and "/Docs/a.txt", slash is 5, the prefix
		// "/Docs" matches and "a.txt" is looked up or made as a placeholder; a different prefix or
		// a path without a slash gives null.
		if (folder == null || slash < 0 || !fullPath.substring(0, slash).equals(folder.getPath())) {
			return null;
		}
		return folder.getFile(folder, fullPath.substring(slash + 1));
	}
	
	@Override
	public FeLogicFile getWritableLogicFile(int nPosition) {
		return dataFiles.get(nPosition);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object data) {
		// Paste data are the BoxnetFeLogicFile objects themselves (see getSinglePasteDataCopy), so
		// a cast is enough to get them back.
		return (FeLogicFile) data;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// A new wrapper is built on each call; it is null until a listing has loaded.
		return currentFolder != null ? new BoxnetFeLogicFile(currentFolder, getCurrentPath()): null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Object> result = new HashSet<Object>();
		Set<Integer> lNd = getMulResult();
		for (int ln : lNd) {
			// Each selected position maps to its entry object, so the snapshot holds live entries
			// rather than copies.
			Object f = getSinglePasteDataCopy(ln);
			result.add(f);
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int nPosition) {
		return getWritableLogicFile(nPosition);
	}

	@Override
	public boolean InternalCopy(Set<?> srcSet, FeLogicFile dest, CopyProgressTask worker) {
		// Sub-progress counts whole items of srcSet, not bytes or nested entries.
		if (worker != null) {
			worker.enableSubProgress(getSetCount(srcSet));
			worker.setSubProgress(0);
		}
		
		int count = 0;
		for (Object srcFEFile : srcSet) {
			FeLogicFile src = getWritableLogicFile(srcFEFile);
			boolean copied = internalFileCopy(src, dest, false);
			// Stops at the first failure; items handled before it stay copied on the server.
			if (copied == false) {
				return false;
			}
			++count;
			if (worker != null) {
				worker.setSubProgress(count);
			}
		}
		
		return true;
	}

	@Override
	public boolean InternalCut(Set<?> srcSet, FeLogicFile dest, CopyProgressTask worker) {
		if (worker != null) {
			worker.enableSubProgress(getSetCount(srcSet));
			worker.setSubProgress(0);
		}
		
		int count = 0;
		for (Object srcFEFile : srcSet) {
			FeLogicFile src = getWritableLogicFile(srcFEFile);
			// Same loop as InternalCopy but with del set, which turns each item into a server-side
			// move.
			boolean moved = internalFileCopy(src, dest, true);
			if (moved == false) {
				return false;
			}
			++count;
			if (worker != null) {
				worker.setSubProgress(count);
			}
		}
		
		return true;
	}
	
	/**
	 * Counts by iteration, giving the same number as the set's size.
	 */
	private int getSetCount(Set<?> set) {
		int count = 0;
		for (Object obj : set) {
			++count;
		}
		return count;
	}
	
	private boolean internalFileCopy(FeLogicFile src, FeLogicFile dest, boolean del) {
		// Both sides must be Box.net entries; anything else fails the cast with
		// ClassCastException.
		BoxnetFeLogicFile bsrc = ((BoxnetFeLogicFile)src);
		BoxnetFeLogicFile bdes = ((BoxnetFeLogicFile)dest);
		// A move is one server call for a file or a whole folder, keyed only by ids, so nothing is
		// recreated locally.
		if (del == true) {
			try {
				if (src.getType() == FeLogicFile.TYPE_FILE) {
					BoxSynchronous.getInstance4FE().move(BoxnetUtil.getAuthToken(),
							"file", bsrc.getId(), bdes.getId());
				} else {
					BoxSynchronous.getInstance4FE().move(BoxnetUtil.getAuthToken(),
							"folder", bsrc.getId(), bdes.getId());
				}
			} catch (IOException e) {
				return false;
			}
			
			return true;
		} else {
			// Files are copied by the server in one call; folders are rebuilt below.
			if (src.getType() == FeLogicFile.TYPE_FILE) {
				try {
					BoxSynchronous.getInstance4FE().copy(BoxnetUtil.getAuthToken(),
							"file", bsrc.getId(), bdes.getId());
				} catch (IOException e) {
					return false;
				}
				
				return true;
			}
			
			// create reuses an existing folder of this name, and getFile then lists dest again to
			// get the real entry with its server id.
			if (dest.create(bsrc.getName(), FeLogicFile.TYPE_DIR)) {
				FeLogicFile newFolder = dest.getFile(dest, bsrc.getName());
				boolean deal = false;
				FeLogicFile[] subs = bsrc.listFiles();
				if (newFolder == null || subs == null) {
					return false;
				}
				// First pass copies the files and only notes in deal whether any subfolder exists.
				if (subs.length > 0) {
					for (FeLogicFile sub : subs) {
						if (sub.getType() == FeLogicFile.TYPE_FILE) {
							if (internalFileCopy(sub, newFolder, del) == false) {
								return false;
							}
						} else {
							deal = true;
						}
					}	
				}
				
				// Second pass handles subfolders; the recursive call creates the same name again,
				// which create accepts because the folder already exists.
				if (deal == true) {
					for (FeLogicFile sub : subs) {
						if (sub.getType() == FeLogicFile.TYPE_DIR) {
							if (newFolder.create(sub.getName(), FeLogicFile.TYPE_DIR) == false) {
								return false;
							} else {
								if (internalFileCopy(sub, newFolder, del) == false) {
									return false;
								}
							}
						}
					}
					
					return true;
				}
				
				return true;
			} else {
				return false;
			}
		}
	}
	
	@Override
	public FeLogicFile[] getAllPicsDir() {
		FeDataProvider dp = mPageData.getCurrentProvider();
		// Only a Box.net provider on the current page is listed; any other provider, or no loaded
		// folder, gives null.
		if (!(dp instanceof BoxnetDataProvider)) {
			return null;
		}
		BoxnetDataProvider cloudDp = (BoxnetDataProvider) dp;
		FeLogicFile currentDir = cloudDp.getCurrentPathLogicFile();
		if (currentDir == null) {
			return null;
		}
		
		// Returns every entry of the current folder, folders included, fetched again from the
		// server.
		return currentDir.listFiles();
	}

	/**
	 * Wraps one Box.net entry. Exactly one of rawFile and rawFolder is set by the public
	 * constructors; type is 1 for folders and 0 for files, and exist is false only for
	 * placeholders made by getFile.
	 */
	private class BoxnetFeLogicFile implements FeLogicFile {

		private BoxFile rawFile;
		private int type;
		private BoxFolder rawFolder;
		private boolean exist;
		private String path;
		private String name;

		public BoxnetFeLogicFile(BoxFolder folder, String path) {
			type = 1;
			name = folder.getFolderName();
			rawFolder = folder;
			exist = true;
			this.path = path;
		}

		public BoxnetFeLogicFile(BoxFile file, String path) {
			type = 0;
			name = file.getFileName();
			rawFile = file;
			exist = true;
			this.path = path;
		}
		
		/**
		 * Placeholder for a child that does not exist yet: a blank BoxFile made by reflection that
		 * carries the name and the parent's id as its folder id, which getOutputStream and mkdir
		 * use. If instantiation fails the object is left with rawFile, name and path unset.
		 */
		private BoxnetFeLogicFile(String name, BoxnetFeLogicFile parent) {
			try {
				rawFile = (BoxFile) Box.getBoxFileClass().newInstance();
			} catch (InstantiationException e) {
				return;
			} catch (IllegalAccessException e) {
				return;
			}
			
			rawFile.setFileName(name);
			rawFile.setFolderId(parent.getId());
			path = DirTreeHelper.appendPath(parent.getPath(), name);
			this.name = name;
			exist = false;
		}
		
		public void setExist(boolean exist) {
			this.exist = exist;
		}		

		@Override
		public InputStream getInputStream() {
			// Stays null unless the server answers with HTTP 200, so callers get null on any
			// failure.
			BufferedInputStream input = null;

			Uri.Builder uriBuild = new Uri.Builder();
			uriBuild.scheme(BoxConfig.getInstance().getDownloadUrlScheme());
			uriBuild.authority(BoxConfig.getInstance()
					.getDownloadUrlAuthority());
			uriBuild.path(BoxConfig.getInstance().getDownloadUrlPath());
			uriBuild.appendPath(BoxnetUtil.getAuthToken());
			// The download URL ends with the auth token and then the file id.
			uriBuild.appendPath(String.valueOf(rawFile.getId()));

			try {
				URL url = new URL(uriBuild.build().toString());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoOutput(false);
				conn.connect();
				int code = conn.getResponseCode();
				InputStream stream = conn.getInputStream();
				if (code == HttpURLConnection.HTTP_OK) {
					input = new BufferedInputStream(stream);
				}
			} catch (IOException e) {
				return null;
			}

			return input;
		}

		/**
		 * Wraps the multipart request body. Callers must write the data, then call flush exactly
		 * once to send the closing boundary and read the reply, and only then close; close alone
		 * does not finish the form.
		 */
		private class BoxnetOutputStream extends OutputStream {
			private OutputStream parent;
			private HttpURLConnection conn;

			BoxnetOutputStream(OutputStream s, HttpURLConnection c) {
				parent = s;
				conn = c;
			}

			@Override
			public void close() throws IOException {
				parent.close();
			}

			/**
			 * Writes the closing multipart boundary and checks the server's reply.
			 */
			@Override
			public void flush() throws IOException {
				parent.write("\r\n".getBytes());
				// Must stay identical to the boundary declared in getOutputStream, or the server
				// cannot parse the form.
				String BOUNDARY = "---------7d4a6d158c9";
				byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
				parent.write(end_data);
				parent.flush();
				// Reading the response code completes the request; anything but 200 closes the
				// stream and reports failure as IOException.
				int resCode = conn.getResponseCode();
				if (resCode != HttpURLConnection.HTTP_OK) {
					parent.close();
					throw new IOException(
							"Cannot commit file on remote Boxnet server");
				}
			}

			@Override
			public void write(byte[] buffer, int offset, int count)
					throws IOException {
				parent.write(buffer, offset, count);
			}

			@Override
			public void write(byte[] buffer) throws IOException {
				parent.write(buffer);
			}

			@Override
			public void write(int oneByte) throws IOException {
				parent.write(oneByte);
			}
		}

		@Override
		public OutputStream getOutputStream() {
			// A placeholder whose BoxFile could not be made has nothing to upload to.
			if (rawFile == null) {
				return null;
			}

			Uri.Builder uriBuild = new Uri.Builder();
			uriBuild.scheme(BoxConfig.getInstance().getUploadUrlScheme());
			uriBuild.authority(BoxConfig.getInstance().getUploadUrlAuthority());
			uriBuild.path(BoxConfig.getInstance().getUploadUrlPath());
			// New placeholders use the upload endpoint, entries that already exist use overwrite;
			// both go to the file's folder id.
			if (!exist) {
				uriBuild.appendPath("upload");
			} else {
				uriBuild.appendPath("overwrite");
			}
			uriBuild.appendPath(BoxnetUtil.getAuthToken());
			uriBuild.appendPath(String.valueOf(rawFile.getFolderId()));
			uriBuild.appendQueryParameter("file_name", name);
			

			try {
				String BOUNDARY = "---------7d4a6d158c9";
				String MULTIPART_FORM_DATA = "multipart/form-data";
				URL url = new URL(uriBuild.build().toString());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Zero means no connect timeout, so a stalled connection waits indefinitely.
				conn.setConnectTimeout(0); // connect timeout
				conn.setDoInput(true); // allow inputs
				conn.setDoOutput(true); // allow outputs
				conn.setUseCaches(false); // don't use a cached copy.
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
						+ "; boundary=" + BOUNDARY);
				OutputStream output = new BufferedOutputStream(
						new DataOutputStream(conn.getOutputStream()));
				String dispositionLine = "Content-Disposition: form-data;name=\"" + name
						+ "\";filename=\"" + name + "\"\r\n";
				String typeLine = "Content-Type: "
						+ FileOperator.getContentType(FileOperator
								.getExtendFileName(name)) + "\r\n\r\n";
				// The part header is written at once, so the first bytes the caller writes become
				// the file contents.
				output.write(("--" + BOUNDARY + "\r\n" + dispositionLine + typeLine).getBytes());

				return new BoxnetOutputStream(output, conn);
			} catch (Exception e1) {
				// Any failure while opening the connection is reported only as null.
				return null;
			}
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getHumanReadablePath() {
			return path;
		}

		@Override
		public boolean delete() {
			// Type and the matching raw object must agree; otherwise nothing is deleted and false
			// is returned.
			if ((type == 0) && rawFile != null) {
				try {
					BoxSynchronous.getInstance4FE().delete(BoxnetUtil.getAuthToken(),
							"file", rawFile.getId());
				} catch (IOException e) {
					return false;
				}				
				// After a successful server delete the entry is also removed by name from the
				// shown listing, which refers to the outer provider's dataFiles.
				removeFromCurrentBoxFolder(rawFile.getFileName());
			} else if ((type == 1)
					&& rawFolder != null) {
				try {
					BoxSynchronous.getInstance4FE().delete(BoxnetUtil.getAuthToken(),
							"folder", rawFolder.getId());
				} catch (IOException e) {
					return false;
				}
				removeFromCurrentBoxFolder(rawFolder.getFolderName());
			} else {
				return false;
			}
			return true;
		}

		@Override
		public boolean renameTo(String newname) {
			if ((type == 0) && rawFile != null) {
				try {
					BoxSynchronous.getInstance4FE().rename(BoxnetUtil.getAuthToken(),
							"file", rawFile.getId(), newname);
				} catch (IOException e) {
					return false;
				}
				// Forces the next navigation to fetch fresh names instead of the cached list.
				setForceReload();
			} else if ((type == 1)
					&& rawFolder != null) {
				try {
					BoxSynchronous.getInstance4FE().rename(BoxnetUtil.getAuthToken(),
							"folder", rawFolder.getId(), newname);
				} catch (IOException e) {
					return false;
				}
				setForceReload();
			} else {
				return false;
			}
			return true;
		}

		@Override
		public boolean create(String newname, int type) {
			// Only folders can create children. The type argument is not consulted; an existing
			// folder is reused, otherwise the child is made with mkdir().
			if (this.type == FeLogicFile.TYPE_DIR) {
				FeLogicFile newFolder = getFile(this, newname);
				if (newFolder == null) {
					return false;
				}
				if (newFolder.exists()) {
					return newFolder.getType() == FeLogicFile.TYPE_DIR;
				}
				boolean result = newFolder.mkdir();
				if (result) {
					setForceReload();
				}
				return result;
				} else {
				return false;
			}
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public long getSize() {
			return length();
		}

		@Override
		public long lastModified() {
			// The service data here carries no modification time, so it is always 0.
			return 0;
		}

		@Override
		public long length() {
			if ((type == 0) && rawFile != null) {
				return rawFile.getSize();
			} else if ((type == 1)
					&& rawFolder != null) {
				return rawFolder.getSize();
			} else {
				return 0;
			}
		}

		@Override
		public boolean isSupported() {
			return false;
		}

		@Override
		public boolean mkdir() {
			// -1 means there is no parent id to create in; a placeholder file uses its stored
			// folder id.
			long number = -1;

			if (!exist && (type == 0)
					&& rawFile != null) {
				number = rawFile.getFolderId();
			}

			if ((type == 1) && rawFolder != null) {
				number = rawFolder.getId();
			}

			if (number != -1) {
				try {
					BoxSynchronous.getInstance4FE().createFolder(BoxnetUtil.getAuthToken(), 
							number, name, false);
				} catch (IOException e) {
					return false;
				}
				// After success the entry reports itself as a folder, and the cached listing is
				// marked stale.
				type = 1;
				setForceReload();
				return true;
			}
			return false;
		}

		@Override
		public String getPath() {
			return getHumanReadablePath();
		}

		@Override
		public FeLogicFile[] listFiles() {
			try {
				// Only folders can be listed; files, a null folder from the service and
				// IOException all give null. Each call is a fresh network request.
				if ((type == 1) && rawFolder != null) {
					BoxFolder folder = BoxSynchronous.getInstance4FE().getAccountTree(
							BoxnetUtil.getAuthToken(), rawFolder.getId(), list_params)
							.getFolder();
					if (folder == null) {
						return null;
					}
					List<BoxFolder> folders = (List<BoxFolder>) folder.getFoldersInFolder();
					List<BoxFile> files = (List<BoxFile>) folder.getFilesInFolder();
					FeLogicFile[] ret_files = new FeLogicFile[folders.size()
							+ files.size()];
					int i = 0;
					for (BoxFolder f : folders) {
						ret_files[i] = new BoxnetFeLogicFile(f,
								DirTreeHelper.appendPath(getPath(), f.getFolderName()));
						++i;
					}
					for (BoxFile f : files) {
						ret_files[i] = new BoxnetFeLogicFile(f,
								DirTreeHelper.appendPath(getPath(), f.getFileName()));
						++i;
					}
					return ret_files;
				}
			} catch (IOException e) {
			}
			return null;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String file) {
			if (parent.getType() == FeLogicFile.TYPE_FILE) {
				return null;
			}
			
			BoxnetFeLogicFile rparent = (BoxnetFeLogicFile) parent;
			
			// Look for an existing child with this name first
			FeLogicFile childs[] = parent.listFiles();
			if (childs == null) {
				return null;
			}
			if (childs.length > 0) {
				for (FeLogicFile fle : childs) {
					if (fle.getName().equals(file)) {
						return fle;
					}
				}
			}

			// With no match, a placeholder not yet on the server is returned; it can be uploaded
			// through getOutputStream or turned into a folder with mkdir.
			BoxnetFeLogicFile placeholder = new BoxnetFeLogicFile(file, rparent);
			placeholder.setExist(false);
			return placeholder;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return BoxnetDataProvider.this;
		}
		
		public long getId() {
			// A folder id takes precedence; -1 means the entry has neither object, as with a
			// placeholder whose BoxFile could not be made.
			if (rawFolder != null) {
				return rawFolder.getId();
			} else if (rawFile != null) {
				return rawFile.getId();
			}
			
			return -1;
		}
		
		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}
	}
}

/*
 * Lists and changes one SkyDrive folder for a file-manager page, using a Live Connect client.
 * gotoDir works out a folder id from the navigation mode. It fetches that folder's metadata and
 * then its children, and refills the cached dataFiles list. The naming, click, snapshot and view
 * methods then index that list by adapter position. A stack of folder ids records where each
 * forward step came from, so BACK can pop it. The inner SkyDriveLogicFile wraps each remote object
 * and turns download, delete, rename, mkdir and listing into client requests, while performCopy
 * copies on the server or uploads.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive;

import android.view.View;
import android.widget.AdapterView;

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.batch.FileCopyWorker;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.CopyOperationProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.InternalOperationProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudGallery;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive.object.SkyDriveAudio;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive.object.SkyDriveFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive.object.SkyDriveFolder;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive.object.SkyDriveObject;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive.object.SkyDrivePhoto;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive.object.SkyDriveVideo;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileDataProvider;
import obbetra.filexpert.progressdlg.FeProgressWorker;

public class SkyDriveDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider,
		PasteboardDataProvider, InternalOperationProvider, CopyOperationProvider, CloudGallery {

	/**
	 * Built from the shared SkyDriveUtil.session when the provider is constructed; both the
	 * provider and its inner file class send their requests through it.
	 */
	private LiveConnectClient mClient = new LiveConnectClient(SkyDriveUtil.session);
	/**
	 * The dirPath of the last successful gotoDir; it stays null until one succeeds.
	 */
	private String path = null;
	/**
	 * Folder id used for the root "/" and for BACK when the stack is empty.
	 */
	private static final String HOME_FOLDER = "me/skydrive";
	/**
	 * Wraps the folder currently listed; REFRESH reloads its id and a forward step pushes it.
	 */
	private SkyDriveLogicFile mCurrentFolder;
	/**
	 * Created only when "/" is entered in a mode other than BACK or REFRESH; forward steps push
	 * onto it and BACK pops.
	 */
	private Stack<String> pathWay;
	/**
	 * Current listing, where list index equals adapter position; null until the first listing
	 * succeeds, then cleared and refilled in place.
	 */
	private List<SkyDriveLogicFile> dataFiles;

	public SkyDriveDataProvider(LegacyPageData pageData, DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		init();
	}

	private void init() {
		setToolbarClient(new DefaultCloudToobarClient(this));
	}

	@Override
	public String getPath(int position) {
		// Returns the item's bare name, not a full path.
		return getName(position);
	}

	@Override
	public String getPath(String name) {
		return null;
	}

	@Override
	public String getListingPath() {
		return path;
	}

	@Override
	public int gotoDir(String dirPath, DIR_ENTER_MODE mode) {
		String folderId = null;
		String pushId = null;
		SkyDriveLogicFile newFolder = null;
		// Requesting the already listed path becomes a REFRESH whatever mode was passed, so the
		// stack is left alone.
		if (dirPath.equals(path)) {
			mode = DIR_ENTER_MODE.REFRESH;
		}
		// Example: the listed folder A has id a and a forward step into child B pushes a; BACK
		// then pops a and reloads A, and with an empty stack it goes home.
		if (mode == DIR_ENTER_MODE.BACK) {
			if (!pathWay.isEmpty()) {
				folderId = pathWay.pop();
			} else {
				folderId = HOME_FOLDER;
			}
		} else if (mode == DIR_ENTER_MODE.REFRESH) {
			if (mCurrentFolder != null) {
				folderId = mCurrentFolder.getId();
			}
		} else if (!dirPath.equals("/")) {
			if (dataFiles != null) {
				String dirName = DirTreeHelper.getNameFromPath(dirPath);
				for (SkyDriveLogicFile file : dataFiles) {
					if (file.getType() == 1 && dirName.equals(file.getName())) {
						folderId = file.getId();
						if (mCurrentFolder != null) {
							pushId = mCurrentFolder.getId();
						}
						break;
					}
				}
			}
		} else {
			folderId = HOME_FOLDER;
			if (pathWay == null) {
				pathWay = new Stack<String>();
			}
		}

		// Two requests are made: folder metadata, then its children. mCurrentFolder and pathWay
		// change only after both succeed.
		LiveOperation operation = null;
		// Nothing resolved, so state is untouched and 0 is returned.
		if (folderId == null) {
			return 0;
		}
		try {
			operation = mClient.get(folderId);
		} catch (LiveOperationException e) {
			e.printStackTrace();
			return 0;
		}

		JSONObject result = operation.getResult();

		// An error body leaves every field unchanged; note that an empty folder also returns 0.
		if (result.has("error")) {
			return 0;
		} else {
			// If the metadata yields no object, mCurrentFolder keeps its old value even though the
			// children are still loaded.
			SkyDriveObject rootObj = SkyDriveObject.create(result);
			if (rootObj != null) {
				newFolder = new SkyDriveLogicFile(rootObj, dirPath);
			}
		}

		try {
			operation = mClient.get(folderId + "/files");
		} catch (LiveOperationException e) {
			e.printStackTrace();
			return 0;
		}

		result = operation.getResult();

		if (result.has("error")) {
			return 0;
		}

		if (newFolder != null) {
			mCurrentFolder = newFolder;
		}
		if (pushId != null) {
			pathWay.push(pushId);
		}

		if (dataFiles == null) {
			dataFiles = new ArrayList<SkyDriveLogicFile>();
		} else {
			dataFiles.clear();
		}

		// Child paths are dirPath plus the name, e.g. "/" and "Docs" give "/Docs". The returned
		// count is the length of the data array, so it includes entries that SkyDriveObject.create
		// rejected.
		JSONArray data = result.optJSONArray("data");
		int dataLength = data.length();
		SkyDriveObject obj;
		for (int i = 0; i < dataLength; i++) {
			obj = SkyDriveObject.create(data.optJSONObject(i));
			if (obj != null) {
				dataFiles.add(new SkyDriveLogicFile(obj, dirPath + obj.getName()));
			}
		}

		path = dirPath;
		return dataLength;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		// Sorts dataFiles in place, so every position-based method afterwards refers to the sorted
		// order; nothing happens when there is no comparator.
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null) {
			Collections.sort(dataFiles, comparator);
		}
	}

	@Override
	public int getHandleMode() {
		return 32;
	}

	@Override
	public List<String> getContentsNames() {
		// Null when no listing has been loaded; otherwise the names in current list order.
		List<String> names = null;
		if (dataFiles == null) {
			return null;
		}
		names = new ArrayList<String>(dataFiles.size());
		for (int i = 0; i < dataFiles.size(); i++) {
			names.add(getName(i));
		}
		return names;
	}

	@Override
	public String getName(int position) {
		return dataFiles == null ? null : dataFiles.get(position).getName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the cloud popup menu for the pressed item; it returns false only when there is no
		// item.
		FeLogicFile file = getWritableLogicFile(position);
		if (file == null) {
			return false;
		} else {
			CloudLongClickListener.popupMenu(file, getLister(), mPageData);
			return true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A folder (type 1) navigates forward through the page, building the child path from the
		// current path with processPath; any other entry is opened as a cloud file.
		if (dataFiles == null || dataFiles.isEmpty()) {
			return;
		}
		SkyDriveLogicFile file = dataFiles.get(position);
		if (file != null) {
			if (1 == file.getType()) {
				mPageData.gotoDirGeneric(
						processPath(file.getName(), path, DIR_ENTER_MODE.FORWARD),
						DIR_ENTER_MODE.FORWARD, getHandleMode());
			} else {
				FeLogicFile feLogicFile = getWritableLogicFile(position);
				FileOperator.open_cloud_file(feLogicFile, getLister());
			}
		}
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> resultData = new ArrayList<Object>();
		// The references are copied into a new list, so a later clear of dataFiles does not empty
		// the snapshot.
		for (SkyDriveLogicFile file : dataFiles) {
			resultData.add(file);
		}
		return resultData;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Object> selectedData = new HashSet<Object>();
		// Each selected position from the multi-select result is mapped to the logic file at that
		// position.
		Set<Integer> index = getMulResult();
		for (Integer i : index) {
			selectedData.add(getSinglePasteDataCopy(i));
		}
		return selectedData;
	}

	@Override
	public boolean performCopy(FeLogicFile srcFile, FeLogicFile destDir, FeProgressWorker worker) {
		if (srcFile.getAttachedDataProvider() instanceof LocalFileDataProvider) {
			boolean isAllowed = false;
			// A local source passes only if its extension exactly equals an entry in
			// extendAllowed; String.equals is case-sensitive, so "JPG" does not match "jpg" and
			// the file is skipped.
			for (String type : extendAllowed) {
				if (type.equals(FileOperator.getExtendFileName(srcFile))) {
					isAllowed = true;
				}
			}
			// unsupported local file types are skipped without failing the copy
			if (!isAllowed)
				return true;
		}

		// A cloud-to-cloud copy is done on the server by id. A local source is streamed up under
		// its own name. A failed request is logged and reports false, as does a destination outside
		// SkyDrive.
		if (destDir instanceof SkyDriveLogicFile && srcFile instanceof SkyDriveLogicFile) {
			try {
				mClient.copy(((SkyDriveLogicFile) srcFile).getId(),
						((SkyDriveLogicFile) destDir).getId());
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return false;
			}
		} else if (destDir instanceof SkyDriveLogicFile) {
			try {
				mClient.upload(((SkyDriveLogicFile) destDir).getId(), srcFile.getName(),
						srcFile.getInputStream());
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean InternalCopy(Set<?> data, FeLogicFile outFile, FileCopyWorker copyWorder) {
		// Returns false, so no internal copy is done by this provider.
		return false;
	}

	@Override
	public boolean InternalCut(Set<?> cutData, FeLogicFile dir, FileCopyWorker shellFeCopyWorder) {
		// Returns false, so no internal cut is done by this provider.
		return false;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		return getWritableLogicFile(position);
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		// Indexes the current listing directly, with no null check on dataFiles.
		return dataFiles.get(position);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object snapData) {
		// Snapshot objects are the logic files themselves (see getSinglePasteDataCopy), so a cast
		// recovers them.
		return (FeLogicFile) snapData;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return mCurrentFolder;
	}

	@Override
	public FeLogicFile[] getAllPicsDir() {
		// Uses the page's current provider rather than this instance, and lists its current folder
		// with one fresh request; otherwise the result is null.
		FeDataProvider provider = mPageData.getCurrentProvider();
		FeLogicFile[] galleryFiles;
		if (provider instanceof SkyDriveDataProvider
				&& ((SkyDriveDataProvider) provider).getCurrentPathLogicFile() != null) {
			galleryFiles = ((SkyDriveDataProvider) provider).getCurrentPathLogicFile().listFiles();
		} else {
			galleryFiles = null;
		}
		return galleryFiles;
	}

	/**
	 * Lower-case extensions that a local file must have to be uploaded by performCopy.
	 */
	private String[] extendAllowed = { "3g2", "3gp", "ai", "bmp", "chm", "doc", "docm", "docx",
			"dot", "dotx", "epub", "gif", "jpeg", "jpg", "mp4", "one", "pdf", "png", "pot",
			"potm", "potx", "pps", "ppsm", "ppsx", "ppt", "pptm", "pptx", "psd", "tif", "tiff",
			"txt", "xls", "xlsb", "xlsm", "xlsx", "wav", "webp", "wmv" };

	/**
	 * Wraps one remote object; type 1 marks a folder or album and 0 anything else, and size stays
	 * 0 for folders and albums.
	 */
	class SkyDriveLogicFile implements FeLogicFile {

		private SkyDriveObject rawObj;
		/**
		 * True for objects built from server data, false for placeholders made by the (parent,
		 * name) constructor.
		 */
		private boolean exist;
		private int type;
		private String path;
		private String name;
		private long size;

		public SkyDriveLogicFile(SkyDriveObject rawObj, String path) {
			if ("folder".equals(rawObj.getType()) || "album".equals(rawObj.getType())) {
				type = 1;
			} else {
				type = 0;
			}

			// Each cast relies on SkyDriveObject.create returning the subclass that matches the
			// type string.
			if ("file".equals(rawObj.getType())) {
				size = ((SkyDriveFile) rawObj).getSize();
			}

			if ("photo".equals(rawObj.getType())) {
				size = ((SkyDrivePhoto) rawObj).getSize();
			}

			if ("audio".equals(rawObj.getType())) {
				size = ((SkyDriveAudio) rawObj).getSize();
			}

			if ("video".equals(rawObj.getType())) {
				size = ((SkyDriveVideo) rawObj).getSize();
			}

			name = rawObj.getName();
			this.rawObj = rawObj;
			exist = true;
			this.path = path;
		}

		/**
		 * Builds an unsaved folder placeholder that holds only a name and the parent id. Its type
		 * stays 0 and exist is false, which is the branch mkdir uses to post it under the parent.
		 */
		public SkyDriveLogicFile(SkyDriveLogicFile parent, String name) {
			JSONObject j = new JSONObject();
			try {
				j.put("name", name);
				j.put("parent_id", parent.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			SkyDriveObject rawObj = new SkyDriveFolder(j);
			path = processPath(name, parent.getPath(), DIR_ENTER_MODE.FORWARD);

			this.rawObj = rawObj;
			this.name = name;
			exist = false;
		}

		@Override
		public InputStream getInputStream() {
			LiveDownloadOperation downloadOperation = null;
			try {
				// Streams the bytes at id + "/content"; the result is null if the request throws.
				downloadOperation = mClient.download(getId() + "/content");
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return null;
			}
			return downloadOperation.getStream();
		}

		@Override
		public OutputStream getOutputStream() {
			// No write stream is offered; data reaches SkyDrive through upload in performCopy
			// instead.
			return null;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getHumanReadablePath() {
			return getPath();
		}

		@Override
		public boolean delete() {
			// Reports false when the request throws.
			try {
				mClient.delete(getId());
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		public boolean renameTo(String newLableName) {
			// Sends only the new name in a PUT on this object's id; the result is false only if
			// the request throws.
			JSONObject j = new JSONObject();
			try {
				j.put("name", newLableName);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				mClient.put(getId(), j);
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		public boolean create(String path, int type) {
			// Only a folder can create a child, and the type argument is ignored. getFile returns
			// an existing child with that name or a placeholder, and mkdir is called on it. An
			// existing file child has exist true and type 0, so mkdir finds no parent id and the
			// result is false.
			if (this.type == 1) {
				FeLogicFile file = getFile(this, path);
				return file.mkdir();
			}
			return false;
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
			return size;
		}

		@Override
		public long lastModified() {
			// No modification time is tracked, so this always returns 0.
			return 0;
		}

		@Override
		public long length() {
			return size;
		}

		@Override
		public boolean isSupported() {
			return false;
		}

		@Override
		public boolean mkdir() {
			// The parent id is taken for unsaved placeholders or for any folder; otherwise pId
			// stays "" and false is returned. Example: getFile(folder X, "New") with no match
			// gives a placeholder with parent_id X, and mkdir posts {"name":"New"} to X.
			String pId = "";
			if (!exist && type == 0 && rawObj != null) {
				pId = rawObj.getParentId();
			}
			if (type == 1 && rawObj != null) {
				pId = rawObj.getParentId();
			}
			if (!"".equals(pId)) {
				JSONObject j = new JSONObject();
				try {
					j.put("name", name);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// An error in the response body also gives false, just as a thrown request
					// does.
					if (mClient.post(pId, j).getResult().has("error")) {
						return false;
					}
				} catch (LiveOperationException e) {
					e.printStackTrace();
					return false;
				}
				// type becomes 1 and true is returned once the post succeeded; exist stays false.
				type = 1;
			} else {
				return false;
			}
			return true;
		}

		@Override
		public String getPath() {
			return path;
		}

		@Override
		public FeLogicFile[] listFiles() {
			// Issues one request per call with no caching, and builds child paths from this file's
			// path with processPath. It returns null for a non-folder, a thrown request or an
			// error body.
			if (type == 1 && rawObj != null) {
				LiveOperation operation = null;
				try {
					operation = mClient.get(rawObj.getId() + "/files");
				} catch (LiveOperationException e) {
					e.printStackTrace();
					return null;
				}
				JSONObject json = operation.getResult();
				if (!json.has("error")) {
					JSONArray data = json.optJSONArray("data");
					SkyDriveObject obj;
					List<FeLogicFile> ret = new ArrayList<FeLogicFile>();
					for (int i = 0; i < data.length(); i++) {
						obj = SkyDriveObject.create(data.optJSONObject(i));
						if (obj != null)
							ret.add(new SkyDriveLogicFile(obj, processPath(obj.getName(), getPath(),
									DIR_ENTER_MODE.FORWARD)));
					}
					return ret.toArray(new FeLogicFile[ret.size()]);
				} else {
					return null;
				}
			}
			return null;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String child) {
			// A type 0 parent gives null. Otherwise the freshly listed children are searched for
			// an exact name match, and failing that an unsaved placeholder is returned; the cast
			// assumes a SkyDriveLogicFile parent.
			if (parent.getType() == 0) {
				return null;
			}
			SkyDriveLogicFile fileParent = (SkyDriveLogicFile) parent;
			FeLogicFile[] files = fileParent.listFiles();
			if (files != null && files.length > 0) {
				for (FeLogicFile file : files) {
					if (file.getName().equals(child)) {
						return file;
					}
				}
			}
			SkyDriveLogicFile newDir = null;
			newDir = new SkyDriveLogicFile(fileParent, child);
			newDir.setExist(false);
			return newDir;
		}

		public String getId() {
			return rawObj != null ? rawObj.getId() : null;
		}

		public void setExist(boolean exist) {
			this.exist = exist;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			// Links each file to the outer provider, which performCopy inspects to tell local
			// sources from others.
			return SkyDriveDataProvider.this;
		}

	}

}

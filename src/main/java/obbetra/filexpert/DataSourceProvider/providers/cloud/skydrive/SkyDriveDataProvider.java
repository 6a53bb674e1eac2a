/*
 * Browses and edits a SkyDrive account for one tab through the Live Connect client. gotoDir turns
 * a path and a navigation mode into a folder id and fetches that folder, then its "/files"
 * listing. Only after both calls does it replace dataFiles, mCurrentFolder, path and the pathWay
 * back stack, which the click, listing and getter methods then read by position. The inner
 * SkyDriveLogicFile wraps each returned object, so rename, delete, download, folder creation and
 * paste all go through the same client. performCopy copies server-side between two SkyDrive items
 * and uploads from any other source.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.skydrive;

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

import obbetra.filexpert.Batch.FileCopyWorker;
import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.CopyOperationProvider;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.InternalOperationProvider;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.CloudGallery;
import obbetra.filexpert.DataSourceProvider.providers.cloud.CloudLongClickListener;
import obbetra.filexpert.DataSourceProvider.providers.cloud.skydrive.objects.SkyDriveAudio;
import obbetra.filexpert.DataSourceProvider.providers.cloud.skydrive.objects.SkyDriveFile;
import obbetra.filexpert.DataSourceProvider.providers.cloud.skydrive.objects.SkyDriveFolder;
import obbetra.filexpert.DataSourceProvider.providers.cloud.skydrive.objects.SkyDriveObject;
import obbetra.filexpert.DataSourceProvider.providers.cloud.skydrive.objects.SkyDrivePhoto;
import obbetra.filexpert.DataSourceProvider.providers.cloud.skydrive.objects.SkyDriveVideo;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileDataProvider;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.ProgressDlg.FeProgressWorker;

public class SkyDriveDataProvider extends FeDataProviderBase 
			implements FeLogicFileDataProvider, PasteboardDataProvider, InternalOperationProvider,
					CopyOperationProvider, CloudGallery {
	/**
	 * Live Connect alias of the account's root folder. It is used as the id for "/" and when BACK
	 * finds the stack empty.
	 */
	private static final String HOME_FOLDER = "me/skydrive";
	
	/**
	 * Children of the current folder in display order, indexed by adapter position. The list is
	 * null until the first successful listing.
	 */
	private List<SkyDriveLogicFile> dataFiles;
	private SkyDriveLogicFile mCurrentFolder;
	/**
	 * Created on the first visit to "/".
	 */
	private Stack<String> pathWay;
	private LiveConnectClient mClient = null;
	/**
	 * Path of the last successful listing; gotoDir compares new paths against it to detect a
	 * refresh.
	 */
	private String path = null;
	/**
	 * Extensions allowed for upload from local storage; see performCopy.
	 */
	private String[] extendAllowed = {"3g2", "3gp", "ai", "bmp", "chm", "doc", "docm",
			"docx", "dot", "dotx", "epub", "gif", "jpeg", "jpg", "mp4", "one", "pdf",
			"png", "pot", "potm", "potx", "pps", "ppsm", "ppsx", "ppt", "pptm", "pptx",
			"psd", "tif", "tiff", "txt", "xls", "xlsb", "xlsm", "xlsx", "wav", "webp",
			"wmv"};
	
	public SkyDriveDataProvider(FileLister lister,
            DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider, tab);
		// Uses the session SkyDriveUtil holds at the moment this provider is constructed.
		mClient = new LiveConnectClient(SkyDriveUtil.session);
	}
	
	@Override
	public String getPath(int position) {
		// A position maps to the bare item name, not to a full path.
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
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		LiveOperation operation;
		JSONObject result;
		String operand = null;
		String name = null;
		String pushId = null;
		SkyDriveLogicFile newFolder = null;
		int ret = 0;
		// Re-entering the listed path becomes a refresh. For example, gotoDir("/", FORWARD) while
		// path is "/" refetches mCurrentFolder's id instead of HOME_FOLDER.
		if (path.equals(this.path)) {
			mode = DIR_ENTER_MODE.REFRESH;
		}
		// pathWay keeps the ids of the folders entered, so BACK can return to them
		if (mode == DIR_ENTER_MODE.BACK) {
			if (!pathWay.isEmpty()) {
				operand = pathWay.pop();
			} else {
				operand = HOME_FOLDER;
			}
		} else if (mode == DIR_ENTER_MODE.REFRESH) {
			// Before any folder has loaded, operand stays null and the method returns 0 without
			// sending a request.
			if (mCurrentFolder != null) {
				operand = mCurrentFolder.getId();
			}
		} else {
			if (!path.equals("/")) {
				if (dataFiles != null) {
					// FORWARD moves only one level down. The last path segment must name a folder
					// in the current listing; otherwise operand stays null and nothing changes.
					name = DirTreeHelper.getNameFromPath(path);
					for (SkyDriveLogicFile file : dataFiles) {
						if (file.getType() == 1 && name
									.equals(file.getName())) {
							operand = file.getId();
							if (mCurrentFolder != null) {
								pushId = mCurrentFolder.getId();
							}
							break;
						}
					}
				}
			} else {
				operand = HOME_FOLDER;
				if (pathWay == null) {
					pathWay = new Stack<String>();
				}
			}
		}
		// Returns 0 for a target it cannot resolve, which callers cannot tell apart from an empty
		// folder.
		if (operand == null) {
			return ret;
		}
		try {
			// The first request fetches the folder object itself, which becomes the new
			// mCurrentFolder.
			operation = mClient.get(operand);
		} catch (LiveOperationException e) {
			e.printStackTrace();
			return ret;
		}
		result = operation.getResult();
		// An "error" key in a response marks failure. mCurrentFolder and pathWay change only
		// after the listing request succeeds too.
		if (!result.has("error")) {
			SkyDriveObject object = SkyDriveObject.create(result);
			if (object != null) {
				newFolder = new SkyDriveLogicFile(object, path);
			}
			try {
				// The second request lists the folder's children.
				operation = mClient.get(operand + "/files");
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return ret;
			}
			result = operation.getResult();
			if (!result.has("error")) {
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
				JSONArray data = result.optJSONArray("data");
				// A child's path is the given path plus its name with no separator inserted, so
				// "/" and "Docs" give "/Docs".
				for (int i = 0;i < data.length();i++) {
					object = SkyDriveObject.create(data.optJSONObject(i));
					if (object != null) {
						dataFiles.add(new SkyDriveLogicFile(object,
								path + object.getName()));
					}
				}
				this.path = path;
				// Counts every entry in the response, including any the factory skipped, so the
				// count can exceed dataFiles.size().
				ret = data.length();
			}
		}
		return ret;
	}
	
	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null) {
			// dataFiles must already exist, so this runs only after a successful gotoDir. With no
			// comparator, the server's order is kept.
			Collections.sort(dataFiles, comparator);
		}
	}

	@Override
	public int getHandleMode() {
		return 32;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> names = null;
		if (dataFiles == null) {
			return null;
		}
		names = new ArrayList<String>(dataFiles.size());
		for (int i = 0;i < dataFiles.size();i++) {
			names.add(getName(i));
		}
		return names;
	}

	@Override
	public String getName(int position) {
		return dataFiles == null ? null : dataFiles.get(position).getName();
	}

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
    	FeLogicFile file = getWritableLogicFile(position);
    	if (file == null) {
    		return false;
    	}
    	CloudLongClickListener.popupMenu(file, getLister());
		return true;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
        // Ignores clicks that arrive before the first listing.
        if (dataFiles == null || dataFiles.isEmpty()) {
        	return;
        }
        SkyDriveLogicFile file = dataFiles.get(position);
        if (file != null) {
	        if (1 == file.getType()) {
	            // Folders are opened through the lister with this provider's handle mode; other
	            // items are opened as cloud files.
	            getLister().gotoDirGeneric(
	            		processPath(file.getName(), path, DIR_ENTER_MODE.FORWARD),
	            		DIR_ENTER_MODE.FORWARD, getHandleMode());
	        } else {
	        	FileOperator.open_cloud_file(getWritableLogicFile(position),
	        			getLister());
	        }
        }
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public boolean performCopy(FeLogicFile srcFile, FeLogicFile destDir,
			FeProgressWorker progressWorker) {
		// A local file whose extension is not in extendAllowed is skipped but still reported as
		// success. For example, a local "a.zip" returns true without any request, and a batch copy
		// moves on.
		if (srcFile.getAttachedDataProvider() instanceof LocalFileDataProvider) {
			boolean allow = false;
			// The loop does not stop early; any match sets allow.
			for (String extend : extendAllowed) {
				if (extend.equals(FileOperator.getExtendFileName(srcFile))) {
					allow = true;
				}
			}
			if (!allow) {
				return true;
			}
		}
		boolean ret = true;
		// SkyDrive to SkyDrive uses a server-side copy. Any other source is uploaded from its
		// input stream. A non-SkyDrive destination returns false. A failed Live call is logged and
		// returns false.
		if ((destDir instanceof SkyDriveLogicFile) && (srcFile instanceof
				SkyDriveLogicFile)) {
			try {
				mClient.copy(((SkyDriveLogicFile) srcFile).getId(),
						((SkyDriveLogicFile) destDir).getId());
			} catch (LiveOperationException e) {
				e.printStackTrace();
				ret = false;
			}
		} else if (destDir instanceof SkyDriveLogicFile){
			try {
				// Streams the source's content into the destination folder id under the source's
				// own name.
				mClient.upload(((SkyDriveLogicFile) destDir).getId(),
						srcFile.getName(), srcFile.getInputStream());
			} catch (LiveOperationException e) {
				e.printStackTrace();
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean InternalCopy(Set<?> objList, FeLogicFile dest,
			FileCopyWorker copyWorker) {
		// Both internal operations report false and make no server call.
		return false;
	}

	@Override
	public boolean InternalCut(Set<?> objList, FeLogicFile dest,
			FileCopyWorker copyWorker) {
		return false;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> result = new ArrayList<Object>();
		// Throws if no listing has loaded, because dataFiles stays null until then.
		for (SkyDriveLogicFile file : dataFiles) {
			result.add(file);
		}
		return result;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Object> result = new HashSet<Object>();
		// Selected positions come from the base class. They map to the live logic-file objects
		// that getWritableLogicFile returns.
		Set<Integer> selection = getMulResult();
		for (Integer i : selection) {
			result.add(getSinglePasteDataCopy(i));
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return getWritableLogicFile(index);
	}

	@Override
	public FeLogicFile getWritableLogicFile(String key) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return dataFiles.get(index);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object data) {
		// Pasteboard entries are the SkyDriveLogicFile instances themselves, so a plain cast
		// recovers them.
		return (FeLogicFile) data;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return mCurrentFolder;
	}

	@Override
	public FeLogicFile[] getAllPicsDir() {
		// Reads the provider of the currently shown tab, which may not be this instance, and lists
		// that tab's current folder. The result is null when that tab is not SkyDrive or has no
		// folder loaded.
		FeDataProvider p = FileLister.getCurrentProvider();
        if (p instanceof SkyDriveDataProvider) {
			SkyDriveDataProvider pp= (SkyDriveDataProvider) p;
        	if (pp.getCurrentPathLogicFile() != null) {
        		return pp.getCurrentPathLogicFile().listFiles();
        	}
        }
        return null;
	}

	/**
	 * Adapts one Live Connect object to FeLogicFile. Type is 1 for "folder" and "album" and 0
	 * otherwise. Size is read only for the file, photo, audio and video kinds and stays 0 for the
	 * rest.
	 */
	class SkyDriveLogicFile implements FeLogicFile {
		private SkyDriveObject rawObj = null;
		private String name = null;
		private String path = "";
		private long size = 0;
		private int type = 0;
		private boolean exist = false;
		
		public SkyDriveLogicFile(SkyDriveObject object, String path) {
			if ("folder".equals(object.getType()) || "album".equals(object
					.getType())) {
				type = 1;
			} else {
				type = 0;
			}
			if ("file".equals(object.getType())) {
				size = ((SkyDriveFile)object).getSize();
			}
			if ("photo".equals(object.getType())) {
				size = ((SkyDrivePhoto)object).getSize();
			}
			if ("audio".equals(object.getType())) {
				size = ((SkyDriveAudio)object).getSize();
			}
			if ("video".equals(object.getType())) {
				size = ((SkyDriveVideo)object).getSize();
			}
			name = object.getName();
			rawObj = object;
			exist = true;
			this.path = path;
		}
		
		/**
		 * Builds a folder that does not exist yet, with only name and parent_id set so that mkdir
		 * can later post it to the parent. Its type stays 0 until mkdir succeeds.
		 */
		public SkyDriveLogicFile(SkyDriveLogicFile parent, String name) {
			JSONObject j = new JSONObject();
			try {
				j.put("name", name);
				j.put("parent_id", parent.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			rawObj = new SkyDriveFolder(j);
			path = processPath(name, parent.getPath(), DIR_ENTER_MODE.FORWARD);
			this.name = name;
			exist = false;
		}

		@Override
		public InputStream getInputStream() {
			LiveDownloadOperation operation = null;
			try {
				// Downloads from the item's "/content" endpoint; a request that throws yields
				// null.
				operation = mClient.download(getId() + "/content");
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return null;
			}
			return operation.getStream();
		}

		@Override
		public OutputStream getOutputStream() {
			return null;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getHumanReadablePath() {
			return this.getPath();
		}

		@Override
		public boolean delete() {
			try {
				mClient.delete(getId());
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return false;
			}
			// Returns false when the delete call throws. renameTo behaves the same.
			return true;
		}

		@Override
		public boolean renameTo(String newName) {
			JSONObject j = new JSONObject();
			try {
				// Only the name field is sent. The cached name and path of this object are left
				// unchanged.
				j.put("name", newName);
			} catch (JSONException e) {
				e.printStackTrace();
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
		public boolean create(String name, int type) {
			boolean ret = false;
			// Only folders can create children. The type argument is not used: the child that
			// getFile returns is always passed to mkdir.
			if (this.type == 1) {
				FeLogicFile newDir = getFile(this, name);
				ret = newDir.mkdir();
			}
			return ret;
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
			// No modification time is kept, so 0 is reported.
			return 0;
		}

		@Override
		public long length() {
			return size;
		}

		@Override
		public boolean mkdir() {
			boolean ret = true;
			String pId = "";
			// A parent id is taken for an unsaved item built by the second constructor, or for any
			// folder. An existing non-folder keeps "" and falls to the false branch.
			if (!exist && type == 0 && rawObj != null) {
				pId = rawObj.getParentId();
			}
			if (type == 1 && rawObj != null) {
				pId = rawObj.getParentId();
			}
			// The folder is created by posting {"name": name} to the parent id. A response
			// carrying an "error" key, or an exception, returns false.
			if (!"".equals(pId)) {
				JSONObject j = new JSONObject();
				try {
					j.put("name", name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (mClient.post(pId, j).getResult().has("error")) {
						return false;
					}
				} catch (LiveOperationException e) {
					e.printStackTrace();
					return false;
				}
				// Set once the post has succeeded.
				type = 1;
			} else {
				ret = false;
			}
			return ret;
		}

		@Override
		public String getPath() {
			return path;
		}

		@Override
		public FeLogicFile[] listFiles() {
			LiveOperation operation;
			JSONObject result;
			FeLogicFile[] ret = null;
			// Returns null for non-folders, for objects without raw data, and for a failed
			// request.
			if (type == 1 && rawObj != null) {
				try {
					operation = mClient.get(rawObj.getId() + "/files");
				} catch (LiveOperationException e) {
					e.printStackTrace();
					return ret;
				}
				result = operation.getResult();
				if (!result.has("error")) {
					SkyDriveObject skyDriveObj = null;
					JSONArray data = result.optJSONArray("data");
					// One slot for each item in the response data that the factory recognises.
					List<FeLogicFile> children = new ArrayList<FeLogicFile>();
					for (int i = 0;i < data.length();i++) {
						skyDriveObj = SkyDriveObject.create(data.optJSONObject
								(i));
						if (skyDriveObj != null) {
							children.add(new SkyDriveLogicFile(skyDriveObj,
									processPath(skyDriveObj.getName(), getPath(),
											DIR_ENTER_MODE.FORWARD)));
						}
					}
					ret = children.toArray(new FeLogicFile[children.size()]);
				}
			}
			return ret;
		}
		
		public String getId() {
			// Null when no raw object is attached.
			return rawObj != null ? rawObj.getId() : null;
		}
		
		public void setExist(boolean state) {
			exist = state;
		}
		
		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}

		@Override
		public boolean isSupported() {
			return false;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			// parent must be a SkyDriveLogicFile; a type-0 parent yields null.
			if (parent.getType() == 0) {
				return null;
			}
			SkyDriveLogicFile p = (SkyDriveLogicFile) parent;
			// Each lookup costs one listing request.
			FeLogicFile[] files = p.listFiles();
			if (files != null && files.length > 0) {
				for (FeLogicFile child : files) {
					if (child.getName().equals(name)) {
						return child;
					}
				}
			}
			// When no child matches, an unsaved placeholder is returned; calling mkdir on it
			// creates the folder.
			SkyDriveLogicFile createdFile = new SkyDriveLogicFile(p, name);
			createdFile.setExist(false);
			return createdFile;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return SkyDriveDataProvider.this;
		}
	}
}

/*
 * Shows a OneDrive (Live Connect) folder as a list of entries and performs file operations on it.
 * gotoDir resolves a folder id, with null or "/" meaning the home folder. It fetches the folder's
 * metadata and then its "/files" listing. Each entry is wrapped in a SkyDriveLogicFile, and
 * dataFiles is the list that backs all positional accessors. Listings are cached in a static map
 * of soft references keyed by folder id, and folder entries in a per-instance map. Rename, mkdir,
 * create and upload set forceRefresh so the next navigation reloads, while delete removes the
 * entry from the shown list instead.
 */
package obbetra.filexpert.dataprovider.cloud.skydrive;

import android.view.View;
import android.widget.AdapterView;

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.CloudDataProvider;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.InternalOperationProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.CopyOperationProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.cloud.CloudGallery;
import obbetra.filexpert.dataprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.dataprovider.cloud.skydrive.object.SkyDriveAudio;
import obbetra.filexpert.dataprovider.cloud.skydrive.object.SkyDriveFile;
import obbetra.filexpert.dataprovider.cloud.skydrive.object.SkyDriveFolder;
import obbetra.filexpert.dataprovider.cloud.skydrive.object.SkyDriveObject;
import obbetra.filexpert.dataprovider.cloud.skydrive.object.SkyDrivePhoto;
import obbetra.filexpert.dataprovider.cloud.skydrive.object.SkyDriveVideo;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FileOperator;

public class SkyDriveDataProvider extends LegacyDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider,
		InternalOperationProvider, CopyOperationProvider, CloudGallery,CloudDataProvider{
	private LegacyPageData pageData;
	/**
	 * Read only by performCopy to filter uploads from local storage, compared ignoring case.
	 */
	private static final String[] SUPPORT_EXT = { "3g2", "3gp", "ai", "bmp",
			"chm", "doc", "docm", "docx", "dot", "dotx", "epub", "gif", "jpeg",
			"jpg", "mp4", "one", "pdf", "png", "pot", "potm", "potx", "pps",
			"ppsm", "ppsx", "ppt", "pptm", "pptx", "psd", "tif", "tiff", "txt",
			"xls", "xlsb", "xlsm", "xlsx", "wav", "webp", "wmv" };
	/**
	 * Built on the shared SkyDriveUtil.session; every remote call below goes through this client
	 * and reports failure as LiveOperationException.
	 */
	private final LiveConnectClient mClient;
	/**
	 * Current listing in display order; null until the first successful load, and the same list
	 * object that is stored in historyFiles.
	 */
	private List<SkyDriveLogicFile> dataFiles;
	private String mReadablePath;
	private SkyDriveLogicFile mCurrentFolder;
	/**
	 * Folder id to folder entry for this instance only; a cached listing is reused only when its
	 * id is also present here.
	 */
	private final Map<String, SkyDriveLogicFile> mFolders = new HashMap<String, SkyDriveLogicFile>();
	/**
	 * Shared by all instances and created lazily in gotoDir; the garbage collector may clear any
	 * entry's list at any time.
	 */
	private static Map<String, SoftReference<List<SkyDriveLogicFile>>> historyFiles = null;
	/**
	 * Set by setForceReload and cleared only after a full load succeeds, so a failed load leaves
	 * the reload pending.
	 */
	private boolean forceRefresh = false;
	private static final String HOME_FOLDER = "me/skydrive";

	public SkyDriveDataProvider(LegacyPageData pr, DataViewProvider vp) {
		super(pr, (LegacyDataViewProviderBase) vp);
		mClient = new LiveConnectClient(SkyDriveUtil.session);
		init();
		pageData = pr;
	}

	private void init() {
		setToolbarClient(new DefaultCloudToobarClient(this));
	}
	
	/**
	 * Wraps one remote object; type is 1 (directory) for "folder" or "album" and 0 for every other
	 * type.
	 */
	class SkyDriveLogicFile implements FeLogicFile {
		private String name;
		private String path;
		private int type;
		private boolean exist;
		private SkyDriveObject rawObj;
		private long size;

		/**
		 * Size is read only for file, photo, audio and video objects, so folders and albums report
		 * 0; the caller supplies the display path.
		 */
		public SkyDriveLogicFile(SkyDriveObject getObj, String path) {
			if ("folder".equals(getObj.getType())||"album".equals(getObj.getType())) {
				type = 1;
			} else {
				type = 0;
			}
			
			if("file".equals(getObj.getType())){
				size = ((SkyDriveFile)getObj).getSize();
			}
			if("photo".equals(getObj.getType())){
				size = ((SkyDrivePhoto)getObj).getSize();
			}
			if("audio".equals(getObj.getType())){
				size = ((SkyDriveAudio)getObj).getSize();
			}
			if("video".equals(getObj.getType())){
				size = ((SkyDriveVideo)getObj).getSize();
			}
			
			name = getObj.getName();
			rawObj = getObj;
			exist = true;
			this.path = path;
		}

		/**
		 * Builds a not-yet-existing folder named name under aThis, keeping the parent id so mkdir
		 * can post it; type stays 0 and size 0.
		 */
		public SkyDriveLogicFile(SkyDriveLogicFile aThis, String name) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("name", name);
				obj.put("parent_id", aThis.getId());
			} catch (JSONException e) {
			}
			rawObj = new SkyDriveFolder(obj);
			this.path = DirTreeHelper.appendPath(aThis.getPath(), name);
			this.name = name;
			exist = false;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return SkyDriveDataProvider.this;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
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
			try {
				mClient.delete(getId());
			} catch (LiveOperationException e) {
				return false;
			}
			SkyDriveDataProvider.this.removeFromCurrentBoxFolder(name);
			return true;
		}

		@Override
		public boolean renameTo(String newName) {
			JSONObject body = new JSONObject();
			try {
				body.put("name", newName);
			} catch (JSONException e) {
			}
			try {
				mClient.put(getId(), body);
			} catch (LiveOperationException e) {
				return false;
			}
			SkyDriveDataProvider.this.setForceReload();
			return true;
		}

		@Override
		public boolean isSupported() {
			return false;
		}

		@Override
		public boolean create(String name, int type) {
			boolean ret=false;
			if (this.type==FeLogicFile.TYPE_DIR){
				FeLogicFile newDir = getFile(this, name);				
				ret=newDir.mkdir();
				if(ret)
					SkyDriveDataProvider.this.setForceReload();
			}
			return ret;
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public InputStream getInputStream() {
			LiveDownloadOperation operation;
			try {
				operation = mClient.download(getId() + "/content");
				return operation.getStream();
			} catch (LiveOperationException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public OutputStream getOutputStream() {
			return null;
		}

		@Override
		public long getSize() {
			return size;
		}

		@Override
		public long lastModified() {
			return 0;
		}

		@Override
		public long length() {
			return size;
		}

		/**
		 * For a placeholder or a folder, posts {"name": name} to the parent id and marks this
		 * entry a folder. Returns false when no parent id was found or the post fails.
		 */
		@Override
		public boolean mkdir() {
			String pid = "";
			boolean ret=true;
			if (!exist && type == 0 && rawObj != null) {
				pid = rawObj.getParentId();
			}
			if (type == 1 && rawObj != null) {
				pid = rawObj.getParentId();
			}
			if (!"".equals(pid)) {
				JSONObject body = new JSONObject();
				try {
					body.put("name", name);
				} catch (JSONException e) {
				}
				try {
					// A response body containing "error" is treated as a failure, the same as an
					// exception.
					if (mClient.post(pid, body).getResult().has("error")) {
						return false;
					}
				} catch (LiveOperationException e) {
					return false;
				}
				// After a successful post the entry counts as a directory, so listFiles and create
				// accept it.
				type = 1;
			}else{
				ret=false;
			}
			if (ret)
				SkyDriveDataProvider.this.setForceReload();
			return ret;
		}

		@Override
		public String getPath() {
			return path;
		}

		@Override
		public FeLogicFile[] listFiles() {
			FeLogicFile[] ret = null;
			if (type == 1 && rawObj != null) {
				LiveOperation operation;
				try {
					operation = mClient.get(rawObj.getId() + "/files");
				} catch (LiveOperationException e) {
					e.printStackTrace();
					return ret;
				}
				JSONObject result = operation.getResult();
				if (result.has("error")) {
				} else {
					JSONArray data = result.optJSONArray("data");
					List<FeLogicFile> children = new ArrayList<FeLogicFile>();
					for (int i = 0; i < data.length(); i++) {
						SkyDriveObject obj = SkyDriveObject.create(data.optJSONObject(i));
						if (obj != null) {
							children.add(new SkyDriveLogicFile(obj, DirTreeHelper.appendPath(getPath(),obj.getName())));
						}
					}
					ret = children.toArray(new FeLogicFile[children.size()]);
				}
			}
			return ret;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name_) {
			FeLogicFile ret = null;
			if (parent.getType() == FeLogicFile.TYPE_FILE) {
				ret = null;
			} else {
				SkyDriveLogicFile par = (SkyDriveLogicFile) parent;
				FeLogicFile[] rets = par.listFiles();
				if (rets != null && rets.length > 0) {
					for (FeLogicFile file : rets) {
						if (file.getName().equals(name_)) {
							return file;
						}
					}
				}
				ret = new SkyDriveLogicFile(par, name_);
				((SkyDriveLogicFile) ret).setExist(false);
			}
			return ret;
		}

		public String getId() {
			return rawObj != null ? rawObj.getId() : null;
		}

		public void setExist(boolean b) {
			exist = b;
		}

	}

	@Override
	public String getPath(int i) {
		return getName(i);
	}

	@Override
	public String getReadablePath() {
		return mReadablePath;
	}

	@Override
	public int gotoDir(String aDir, DIR_ENTER_MODE mode,boolean callFromPullToRefresh) {
		if (historyFiles == null) {
			historyFiles = new HashMap<String, SoftReference<List<SkyDriveLogicFile>>>();
		}
		if(aDir==null||"/".equals(aDir))
			aDir=HOME_FOLDER;
		if (shouldForceReload(aDir, callFromPullToRefresh)) {
			return gotoDir(aDir, mode);
		} else {
			// shouldForceReload returned false only when historyFiles holds a live list and
			// mFolders holds the id, so both lookups are non-null here.
			dataFiles = historyFiles.get(aDir).get();
			mCurrentFolder = mFolders.get(aDir);
			mReadablePath = mCurrentFolder.getPath();
			return dataFiles.size();
		}
	}

	/**
	 * Reload on pull-to-refresh, on a pending setForceReload, when the folder has no cache entry
	 * or no folder entry in this instance, or when its soft reference was cleared. False means a
	 * live cached list exists.
	 */
	private boolean shouldForceReload(String aDir, boolean callFromPullToRefresh) {
		boolean ret;

		if (historyFiles == null || callFromPullToRefresh || forceRefresh) {
			ret = true;
		} else {
			if (historyFiles != null && historyFiles.containsKey(aDir)) {
				SoftReference<List<SkyDriveLogicFile>> curFiles = historyFiles
						.get(aDir);
				if (curFiles.get() == null) {
					historyFiles.remove(aDir);
					ret = true;
				} else {
					// historyFiles is static while mFolders belongs to this instance, so a list
					// cached by another instance still triggers a reload here.
					ret = !mFolders.containsKey(aDir);
				}
			} else {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public int gotoDir(String id, DIR_ENTER_MODE mode) {
		if(id==null||"/".equals(id))
			id=HOME_FOLDER;
		LiveOperation operation;
		try {
			operation = mClient.get(id);
		} catch (LiveOperationException e) {
			return -1;
		}
		JSONObject result = operation.getResult();
		if (result.has("error")) {
			return -1;
		} else {
			SkyDriveObject folderObj = SkyDriveObject.create(result);
			String fname = folderObj.getName();
			String readablePath = mReadablePath;
			SkyDriveLogicFile newFolder = null;
			// FORWARD mode into home gives "/", and any other FORWARD entry appends the folder
			// name to the current view's path, so "/Docs" entering "Work" gives "/Docs/Work".
			// Other modes keep mReadablePath.
			if (mode == DIR_ENTER_MODE.FORWARD) {
				if (id == HOME_FOLDER) {
					readablePath = "/";
				} else {
					readablePath = DirTreeHelper.appendPath(
							mPageData.getCurrentProvider()
									.getViewProvider().getReadablePath(), fname);
				}
			}
			if (folderObj != null) {
				newFolder = new SkyDriveLogicFile(folderObj, readablePath);
			}
			try {
				operation = mClient.get(id + "/files");
			} catch (LiveOperationException e) {
				return -1;
			}
			result = operation.getResult();
			if (result.has("error")) {
				return -1;
			} else {
				// The folder and readable path move only now that both requests succeeded.
				mReadablePath = readablePath;
				if (newFolder != null) {
					mCurrentFolder = newFolder;
					mFolders.put(id, mCurrentFolder);
				}
				List<SkyDriveLogicFile> tempFiles = new ArrayList<SkyDriveLogicFile>();
				JSONArray data = result.optJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					SkyDriveObject myObj = SkyDriveObject.create(data
							.optJSONObject(i));
					if (myObj != null) {
						tempFiles.add(new SkyDriveLogicFile(myObj,mReadablePath+"/"+ myObj.getName()));
					}
				}
				dataFiles = tempFiles;
				// Keyed by the id after the null and "/" mapping, matching the key
				// shouldForceReload looks up.
				historyFiles.put(id, new SoftReference<List<SkyDriveLogicFile>>(
						dataFiles));
				forceRefresh = false;
				return dataFiles.size();
			}
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void setForceReload() {
		forceRefresh = true;
	}

	@Override
	public boolean isNeedBackgroudRunning(boolean needForcePullToRefresh) {
		// Applies the same null or "/" to HOME_FOLDER mapping as gotoDir, so the answer tells
		// whether the next gotoDir will go to the network.
		return pageData.getGotoPath()==null||"/".equals(pageData.getGotoPath()) ?
				shouldForceReload(HOME_FOLDER, needForcePullToRefresh) :
					shouldForceReload(pageData.getGotoPath(), needForcePullToRefresh);
				
	}

	/**
	 * Removes only the first entry whose name matches; a null or empty listing is left as is.
	 */
	public void removeFromCurrentBoxFolder(String fname) {
		List<SkyDriveLogicFile> list = dataFiles;
		if (list == null || list.size() == 0) {

		} else {
			for (SkyDriveLogicFile file : list) {
				if (fname.equals(file.getName())) {
					removeShown(list, file);
					break;
				}
			}
		}
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> cmpFun = getFeLogicFileComparator();
		if (cmpFun != null) {
			/* reverse order */
			if (getOrderMode() == 1) {
				cmpFun = new LegacyDataProviderBase.ReverseComparator(cmpFun);
			}

			Collections.sort(dataFiles, cmpFun);
		}
	}

	@Override
	public int getHandleMode() {
		return Mode.SKYDRIVE_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> nameList = null;
		if (dataFiles == null) {
			return nameList;
		}
		nameList = new ArrayList<String>(dataFiles.size());
		for (int i = 0; i < dataFiles.size(); i++) {
			nameList.add(getName(i));
		}
		return nameList;
	}

	@Override
	public String getName(int i) {
		return dataFiles == null ? null : dataFiles.get(i).getName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		/* check toggle button */
		CheckedTextView chkView = null;
		if (getListMode() == LegacyPageData.LIST_MODE) {
			chkView = (CheckedTextView) v.findViewById(R.id.ctv_sel);
		} else {
			chkView = (CheckedTextView) v.findViewById(R.id.ctv_select);
		}
		if (!chkView.isChecked()) {
			setChecked(position, true);
			chkView.toggle();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if (dataFiles == null || dataFiles.isEmpty()) {
			return;
		}
		SkyDriveLogicFile myFile = dataFiles.get(position);
		if (myFile != null) {
			if (1 == myFile.getType()) {
				mPageData.gotoDirGeneric(myFile.getId(),getHandleMode());
			} else {
				FileOperator.open_cloud_file(getWritableLogicFile(position), getLister());
			}
		}
	}

	@Override
	public boolean performCopy(FeLogicFile srcFile, FeLogicFile desFile,
			CopyProgressTask worker) {
		// A local file whose extension is not in SUPPORT_EXT, ignoring case, is not uploaded and
		// the copy reports false.
		if(srcFile.getAttachedDataProvider() instanceof LocalFileDataProviderBase){
			boolean support = false;
			for(String s:SUPPORT_EXT){
				if(s.equalsIgnoreCase(FileOperator.getExtendFileName(srcFile))){
					support= true;
				}
			}
			if(!support){
				return false;
			}
		}	
		
		if (desFile instanceof SkyDriveLogicFile&&srcFile instanceof SkyDriveLogicFile) {
			try {
				mClient.copy(((SkyDriveLogicFile)srcFile).getId(), ((SkyDriveLogicFile)desFile).getId());
			} catch (LiveOperationException e) {
				return false;
			}
			return true;
		} else if (desFile instanceof SkyDriveLogicFile) {
			try {
				mClient.upload(((SkyDriveLogicFile) desFile).getId(),
						srcFile.getName(), srcFile.getInputStream());
			} catch (Throwable e) {
				return false;
			}
			this.setForceReload();
			return true;
		}
		return false;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Object> selectedFilesSnapShot = new HashSet<Object>();
		Set<Integer> selection = getMulResult();
		for (Integer ele : selection) {
			selectedFilesSnapShot.add(getSinglePasteDataCopy(ele));
		}
		return selectedFilesSnapShot;
	}

	@Override
	public Object getSinglePasteDataCopy(int pos) {
		return getWritableLogicFile(pos);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int pos) {
		return dataFiles.get(pos);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		return (FeLogicFile) obj;
	}

	@Override
	public boolean InternalCopy(Set<?> fileList, FeLogicFile dest,
			CopyProgressTask worker) {
		return false;
	}

	@Override
	public boolean InternalCut(Set<?> fileList, FeLogicFile dest,
			CopyProgressTask worker) {
		return false;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		// do nothing
		return null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return this.mCurrentFolder;
	}

	@Override
	public FeLogicFile[] getAllPicsDir() {
		FeDataProvider provider = mPageData.getCurrentProvider();
		if (provider instanceof SkyDriveDataProvider) {
			SkyDriveDataProvider sddp = (SkyDriveDataProvider) provider;
			if (sddp.getCurrentPathLogicFile() != null) {
				return sddp.getCurrentPathLogicFile().listFiles();
			}
		}
		return null;
	}
}

/*
 * Backs a file-list page with a remote cloud disk reached through VDiskAPI, which VdiskUtil
 * supplies along with stored login data. gotoDir fetches a directory listing into dataFiles,
 * logging in first when the API holds no token. The list, sort, click and selection methods all
 * index into that same list by position, so they depend on an earlier successful gotoDir. The
 * inner VdiskFeLogicFile wraps one remote entry and turns delete, rename, create, mkdir, listing
 * and streaming into API calls. Afterwards it either prunes the provider's list or sets
 * forceRefresh so that the next pull-to-refresh reloads.
 */
package obbetra.filexpert.dataprovider.cloud.vdisk;

import android.view.View;
import android.widget.AdapterView;

import com.valrono.VDiskAPI;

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
import obbetra.filexpert.dataprovider.base.CopyOperationProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.cloud.CloudFileLink;
import obbetra.filexpert.dataprovider.cloud.CloudGallery;
import obbetra.filexpert.dataprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;

public class VdiskDataProvider extends LegacyDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider,
		InternalOperationProvider, CopyOperationProvider, CloudFileLink,
		CloudGallery, CloudDataProvider {

	/**
	 * Listings keyed by directory path and shared by every instance, created lazily in gotoDir;
	 * soft references let the VM drop a listing under memory pressure.
	 */
	private static Map<String, SoftReference<List<VdiskFeLogicFile>>> historyEntries = null;
	/**
	 * Entries of the current directory, or null while no listing has succeeded; adapter positions
	 * index straight into this list.
	 */
	private List<VdiskFeLogicFile> dataFiles;
	/**
	 * Set by setForceReload after a rename, create or mkdir, so the next pull-to-refresh reloads;
	 * cleared by completeGoto once a directory is entered.
	 */
	private boolean forceRefresh = false;
	private LegacyPageData pageData;

	public VdiskDataProvider(LegacyPageData pageData, DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		init();
		this.pageData = pageData;
	}

	private void init() {
		setToolbarClient(new DefaultCloudToobarClient(this));
	}

	/**
	 * Serves the directory from historyEntries when shouldForceReload allows, otherwise fetches it
	 * from the server. If the cached soft reference has been cleared, dataFiles becomes null and
	 * completeGoto returns -1.
	 */
	@Override
	public int gotoDir(String tgtPath, DIR_ENTER_MODE dirTransMode,
			boolean callFromPullToRefresh) {
		if(historyEntries == null)
			historyEntries = new HashMap<String, SoftReference<List<VdiskFeLogicFile>>>();
		int result;
		if (!shouldForceReload(tgtPath, callFromPullToRefresh)) {
			SoftReference<List<VdiskFeLogicFile>> sfiles = historyEntries.get(tgtPath);
			dataFiles = sfiles.get();
			result = completeGoto(tgtPath, dataFiles);
		} else {
			result = gotoDir(tgtPath, dirTransMode);
		}
		return result;
	}

	@Override
	public void setForceReload() {
		forceRefresh = true;
	}

	/**
	 * Removes only the first entry whose id equals fid, through removeShown, which also gets the
	 * backing list; does nothing when no listing is held.
	 */
	private void removeFile(String fid) {
		if(dataFiles==null||dataFiles.size()==0) return;
		for(VdiskFeLogicFile file:dataFiles){
			if(file.getId().equals(fid)){
				removeShown(dataFiles, file);
				break;
			}
		}
	}
	
	/**
	 * A reload is needed when no cache exists, when a pull-to-refresh comes after forceRefresh was
	 * set, or when the path was never cached. A key mapped to null is dropped and also forces a
	 * reload, but a key holding a cleared reference does not.
	 */
	private boolean shouldForceReload(String tgtPath,
			boolean callFromPullToRefresh) {
		if (historyEntries == null || (callFromPullToRefresh && forceRefresh)
				|| !historyEntries.containsKey(tgtPath))
			return true;
		SoftReference<List<VdiskFeLogicFile>> sfiles = historyEntries.get(tgtPath);
		if(sfiles == null){
			historyEntries.remove(tgtPath);
			return true;
		}else
			return false;
	}

	/**
	 * Returns the entry count, or -1 for a null listing. Only on success does it move the current
	 * path and clear forceRefresh, so a failed fetch keeps the previous location and any pending
	 * refresh.
	 */
	private int completeGoto(String tgtPath, List<VdiskFeLogicFile> dataFiles) {		
		if (dataFiles == null) {
			return -1;			
		} else {
			setCurrentPath(tgtPath);
			forceRefresh = false;
			return dataFiles.size();
		}
	}

	/**
	 * Always fetches from the server, and returns -1 when VdiskUtil has no API object. With no
	 * token it logs in using VdiskUtil's credentials, then requests the listing without checking
	 * whether that login worked.
	 */
	@Override
	public int gotoDir(String tgtPath, DIR_ENTER_MODE dirTransMode) {
		int result;
		VDiskAPI mApi = VdiskUtil.getApi();
		if (mApi == null)
			return -1;
		if (mApi.isTokenNull()) {
			mApi.getToken(VdiskUtil.account, VdiskUtil.password,
					VdiskUtil.APP_KEY, VdiskUtil.APP_SECRET,
					VdiskUtil.loginType);
		}
		dataFiles = mApi.getListFiles(this, tgtPath);
		result = completeGoto(tgtPath, this.dataFiles);
		return result;
	}

	/**
	 * Background work is needed only when the page's target path must be fetched rather than read
	 * from the cache.
	 */
	@Override
	public boolean isNeedBackgroudRunning(boolean callFromPullToRefresh) {
		return shouldForceReload(pageData.getGotoPath(),
				callFromPullToRefresh);
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}
	
	/**
	 * Sorts dataFiles in place; order mode 1 wraps the comparator in ReverseComparator. With no
	 * comparator the server's order stays.
	 */
	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> s = getFeLogicFileComparator();
		if (s != null) {
			if (getOrderMode() == 1)
				Collections
						.sort(dataFiles, new ReverseComparator(s));
			else
				Collections.sort(dataFiles, s);
		}
	}


	@Override
	public int getHandleMode() {
		return Mode.VDISK_MODE;
	}


	@Override
	public List<String> getContentsNames() {
		List<String> titles = new ArrayList<String>();
		for (VdiskFeLogicFile item : dataFiles)
			titles.add(item.getName());
		return titles;
	}

	@Override
	public String getName(int idx) {
		return dataFiles.get(idx).getName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> a, View v, int position,
			long id) {
		
		CheckedTextView ctv_select_btn;
		// List and grid layouts use different ids for the selection checkbox.
		if (getListMode() == LegacyPageData.LIST_MODE)
			ctv_select_btn = (CheckedTextView) v.findViewById(R.id.ctv_sel);
		else
			ctv_select_btn = (CheckedTextView) v
					.findViewById(R.id.ctv_select);

		// A long press only ever selects: an item already checked stays checked; otherwise the
		// model is updated through setChecked and the checkbox is toggled to match.
		if (!ctv_select_btn.isChecked()) {
			setChecked(position, true);
			ctv_select_btn.toggle();			
		}		
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		if(this.dataFiles!=null){
			// A directory opens at its parent path joined with its name, under this provider's
			// handle mode; a file goes to FileOperator's cloud-file opener.
			if (this.dataFiles.get(position).getType() == FeLogicFile.TYPE_DIR) {
				mPageData.gotoDirGeneric(DirTreeHelper
						.appendPath(dataFiles.get(position).getPath(),
								dataFiles.get(position).getName()),
						getHandleMode());
			} else {
				FileOperator.open_cloud_file(getWritableLogicFile(position),getLister());
			}
		}
	}


	@Override
	public String getPath(int idx) {
		// Gives only the entry name, not a full path.
		return getName(idx);
	}


	@Override
	public String getReadablePath() {
		return getCurrentPath();
	}


	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return null;
	}
	

	@Override
	public FeLogicFile getWritableLogicFile(int idx) {
		return this.dataFiles==null?null:this.dataFiles.get(idx);
	}

	


	@Override
	public FeLogicFile getWritableLogicFile(Object data) {
		
		return (FeLogicFile) data;
	}


	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		VDiskAPI mApi = VdiskUtil.getApi();
		// The root "/" becomes a synthetic folder entry with a fixed id and empty fields. Any
		// other path becomes a folder whose id the server looks up by path, with the parent taken
		// from the current path.
		return "/".equals(getCurrentPath())?new VdiskFeLogicFile("", "0", "", "", "", "", "", "", "", "", true, true):new VdiskFeLogicFile(DirTreeHelper.getNameFromPath(getCurrentPath()), mApi.getDirId(getCurrentPath()),"", "", "", "", "", "", DirTreeHelper.getPreviousDir(getCurrentPath()), "", true, true);
	}
	

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Collects the entries at each selected index; getSinglePasteDataCopy hands back the same
		// instances held in dataFiles, not copies.
		Set<Object> ret = new HashSet<Object>();
		Set<Integer> mul_set = getMulResult();
		for (Integer idx : mul_set)
			ret.add(getSinglePasteDataCopy(idx));
		return ret;
	}

	@Override
	public Object getSinglePasteDataCopy(int idx) {
		return getWritableLogicFile(idx);
	}

	@Override
	public boolean InternalCopy(Set<?> src, FeLogicFile dest,
			CopyProgressTask task) {
		return false;
	}

	@Override
	public boolean InternalCut(Set<?> src, FeLogicFile dest,
			CopyProgressTask task) {
		return false;
	}

	/**
	 * Get the size of a set in O(n).
	 * 
	 * @param set
	 * @return
	 */
	private int getSetCount(Set<?> set) {
		int count = 0;
		for (@SuppressWarnings("unused")
		Object item : set)
			count++;
		return count;
	}

	@Override
	public boolean performCopy(FeLogicFile src, FeLogicFile dest,
			CopyProgressTask task) {
		// Only entries of this type can be copied; the server copies the source id into the
		// destination id under the source's name, and true is returned once the call is made.
		if (!(dest instanceof VdiskFeLogicFile)
				|| !(src instanceof VdiskFeLogicFile)) {
			return false;
		}
		VDiskAPI mApi = VdiskUtil.getApi();
		mApi.copy(((VdiskFeLogicFile)src).getId(), ((VdiskFeLogicFile)dest).getId(), src.getName());
		return true;
	}

	@Override
	public String getFileLink(int idx) {
		VDiskAPI mApi = VdiskUtil.getApi();
		VdiskFeLogicFile file = (VdiskFeLogicFile)getWritableLogicFile(idx);
		// Fails with ClassCastException when the entry at idx is not a VdiskFeLogicFile; otherwise
		// returns what the server's share call yields.
		return mApi.shareFile(file.getId());
	}

	@Override
	public FeLogicFile[] getAllPicsDir() {
		FeDataProvider p = mPageData.getCurrentProvider();
		if (p instanceof VdiskDataProvider) {
			VdiskDataProvider pp = (VdiskDataProvider) p;
			// Lists the children of the page's current directory, but only when the page's current
			// provider is of this type; otherwise null.
			return pp.getCurrentPathLogicFile()!=null?pp.getCurrentPathLogicFile().listFiles():null;
		} else {
			return null;
		}
	}
	
	/**
	 * One remote file or folder, with type 1 for a folder and 0 otherwise. As an inner class, each
	 * instance is bound to the provider that created it, and its operations update that provider's
	 * list or refresh flag.
	 */
	public class VdiskFeLogicFile implements FeLogicFile{
		private String name;
		private String id;
		private String dir_id;
		private String md5;
		private String sha1;
		private String url;
		private long   length;
		private long   ctime;
		private long   ltime;
		private boolean exist;
		private String parrentPath;
		private int type;
		/**
		 * Sizes and times arrive as decimal strings: an empty string leaves 0, and any other
		 * non-number makes Long.valueOf throw NumberFormatException. Doubled slashes in the parent
		 * path collapse, so "/a//b" becomes "/a/b".
		 */
		public VdiskFeLogicFile(String name, String id, String dir_id, String ctime, String ltime, String length, String md5, String sha1, String parrenPath, String url, boolean isFolder, boolean exist) {
			super();
			this.name = name;
			this.id = id;
			this.dir_id = dir_id;
			this.md5 = md5;
			this.sha1 = sha1;
			this.url = url;
			this.length = 0;
			this.ctime = 0;
			this.ltime = 0;
			if(!length.equals("")){
				this.length = Long.valueOf(length);
			}
			if(!ctime.equals("")){
				this.ctime = Long.valueOf(ctime);
			}
			if(!ltime.equals("")){
				this.ltime = Long.valueOf(ltime);
			}
			this.exist = exist;
			this.parrentPath = parrenPath.replace("//", "/");
			this.type = 0;
			if(isFolder){
				this.type = 1;
			}
		}
		public void setExist(boolean exist) {
			this.exist = exist;
		}
		public String getId() {
			return id;
		}
		@Override
		public String getName() {
			return name;
		}
		@Override
		public String getHumanReadablePath() {
			
			return DirTreeHelper.appendPath(parrentPath, name);
		}
		@Override
		public boolean delete() {
			
			boolean ret = false;
			VDiskAPI mApi = VdiskUtil.getApi();
			// The folder flag passed to the server follows this entry's type.
			if(this.type == 1){
				ret = mApi.delete(id, true);
			}else{
				ret = mApi.delete(id, false);
			}
			// On success, remove the first entry with this id from the provider's current
			// listing, so the view updates without a reload.
			if(ret){
				removeFile(id);
			}
			return ret;
		}
		@Override
		public boolean renameTo(String newName) {
			VDiskAPI mApi = VdiskUtil.getApi();
			// On success only the reload flag changes; this object and the cached listing keep the
			// old name until the next refresh.
			boolean ret = mApi.rename(id, newName, type == 1);
			if(ret){
				setForceReload();
			}
			return ret;
		}
		@Override
		public boolean create(String newName, int type) {
			
			boolean ret = false;
			// Only a folder can create a child, made inside parent path + "/" + name. The type
			// argument is not read, so creation always goes through createFolder.
			if(this.type == FeLogicFile.TYPE_DIR){
				VDiskAPI mApi = VdiskUtil.getApi();
				ret = mApi.createFolder(parrentPath+"/"+name,newName);
				if(ret){
					setForceReload();
				}
			}
			
			return ret;
		}
		@Override
		public boolean exists() {
			
			return exist;
		}
		@Override
		public int getType() {
			
			return this.type;
		}
		@Override
		public long getSize() {
			return length();
		}
		@Override
		public long lastModified() {
			return ltime;
		}
		@Override
		public long length() {
			return length;
		}
		@Override
		public boolean isSupported() {
			
			return false;
		}
		@Override
		public boolean mkdir() {
			
			VDiskAPI mApi = VdiskUtil.getApi();
			// Creates this entry itself as a folder under its parent, then marks it an existing
			// folder locally, so a later create on it is accepted.
			boolean ret = mApi.createFolder(parrentPath, name);
			if(ret){
				exist = true;
				type = 1;
				setForceReload();
			}
			return ret;
		}
		@Override
		public String getPath() {
			
			return this.parrentPath;
		}
		@Override
		public FeLogicFile[] listFiles() {
			
			VDiskAPI mApi = VdiskUtil.getApi();
			// Each call fetches fresh from the server and never touches historyEntries; a failed
			// listing returns null.
			List<VdiskFeLogicFile> fileList = mApi.getListFiles(VdiskDataProvider.this,parrentPath+"/"+name);
			if(fileList != null){
				FeLogicFile[] files = new FeLogicFile[fileList.size()];
				for(int i = 0; i < fileList.size(); i++){
					files[i] = fileList.get(i);
				}
				return files;
			}
			return null;
		}
		@Override
		public FeLogicFile getFile(FeLogicFile parentDir, String filename) {
			
			VDiskAPI mApi = VdiskUtil.getApi();
			VdiskFeLogicFile ret = null;
			// Only an existing directory can be searched. parentDir must be a VdiskFeLogicFile, or
			// the cast below throws.
			if(!(parentDir.getType() == FeLogicFile.TYPE_DIR && parentDir.exists())){
				return null;
			}
			ret = mApi.getFile(VdiskDataProvider.this, (VdiskFeLogicFile)parentDir, filename);
			if(ret == null){
				// When the server has no such child, returns a placeholder that reports not
				// existing, with an empty id, under the parent's path/name.
				ret = new VdiskFeLogicFile(filename, "","", "", "","", "", "", parentDir.getPath()+"/"+parentDir.getName(), "", false, false);
			}
			return ret;
		}
		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}
		@Override
		public FeDataProvider getAttachedDataProvider() {
		
			return VdiskDataProvider.this;
		}
		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}
		@Override
		public InputStream getInputStream() {
			VDiskAPI mApi = VdiskUtil.getApi();
			return mApi.download(id);
		}
		
		public String getUploadUrlForOutputStream(boolean share) {
			// The upload targets this entry's parent directory, URL-encoded. getUploadRetStrings
			// must return at least three strings: base URL, token and log id.
			String fullPath = parrentPath.replace("//", "/");
			VDiskAPI mApi = VdiskUtil.getApi();
			String ret[] = mApi.getUploadRetStrings(share);
			String base = "&token=" + ret[1] + "&dir_id=0&cover=yes&dologid=" + ret[2] + "&dir=" + NetworkUtil.urlEncode(fullPath);
			base = ret[0] + base;
			return base;
		}
		
		@Override
		public OutputStream getOutputStream() {
			// Opens a multipart POST and writes only the part header. The caller writes the raw
			// bytes and must flush or close the returned stream to send the trailer and check the
			// reply. Any failure while setting up gives null and drops the connection.
			OutputStream ret = null;
			HttpURLConnection conn = null;
			try{
				boolean share = false;
				URL url = new URL(getUploadUrlForOutputStream(share));
				conn = (HttpURLConnection)url.openConnection();
				
				final String BOUNDARY = "---------7d4a6d158c9"; // 数据分隔线
				final String MULTIPART_FORM_DATA = "multipart/form-data"; // 定义数据格式

				// A zero timeout makes the connect wait with no time limit.
				conn.setConnectTimeout(0);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
						+ "; boundary=" + BOUNDARY);
				conn.connect();			
				DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

				// The form field name and the filename are both this entry's name, and the content
				// type comes from its extension.
				String CONTENT_DISPOSITION = "Content-Disposition: form-data;name=\""
						+ this.name + "\";filename=\"" + name + "\"\r\n";
				String CONTENT_TYPE = "Content-Type: "
						+ FileOperator.getContentType(FileOperator.getExtendFileName(this.name))
						+ "\r\n\r\n";
				// getBytes uses the platform default charset, so a non-ASCII name is encoded with
				// it.
				byte[] data = ("--" + BOUNDARY + "\r\n" + CONTENT_DISPOSITION + CONTENT_TYPE).getBytes();
				outStream.write(data);
				
				ret = new VdiskOutputStream(outStream, conn);
			}catch(Exception ee){
				ret=null;
				if (conn != null)
					conn.disconnect();
			}

			return ret;
		}
		
		/**
		 * Upload stream. The first flush, or close when nothing flushed before, terminates the
		 * multipart body and checks the server reply; later flushes do nothing.
		 */
		private class VdiskOutputStream extends OutputStream {
			
			private OutputStream parent;
			private HttpURLConnection conn;
			/**
			 * Guards the trailer so it is written only once.
			 */
			private boolean finished = false;
			
			VdiskOutputStream(OutputStream parent, HttpURLConnection conn) {
				this.parent = parent;
				this.conn = conn;
			}
			
			@Override
			public void close() throws IOException {
				// The finally block disconnects even when the trailer or the server check throws.
				try {
					flush();
					parent.close();
				} finally {
					conn.disconnect();
				}
			}
			
			@Override
			public void flush() throws IOException {
				if (finished) return;
				finished = true;
				parent.write("\r\n".getBytes());
				// Must match the boundary in the Content-Type header that getOutputStream sets.
				String BOUNDARY = "---------7d4a6d158c9";
				byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
				// 写上结尾标识
				parent.write(end_data);
				parent.flush();

				// 检查服务器响应码
				if (conn.getResponseCode() != 200) {
					// Any status but 200 closes the body stream before throwing. finished is
					// already set, so a later close does not retry.
					parent.close();
					throw new IOException("Cannot commit file on remote Vdisk server");
				}
			}
			
			@Override
			public void write(byte[] buffer, int offset, int count) throws IOException {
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
		
	}

}

/*
 * Lists and changes files on a remote cloud disk through the VDiskAPI object that
 * VdiskUtil.getApi() returns. The provider keeps the listed folder as a stack of path segments
 * (pathWay) and keeps the last listing in dataFiles. gotoDir pushes or pops a segment, rebuilds
 * the path with stack2string and fetches the listing again. The index-based getters, the click
 * handlers and the snapshots then read that list. Each entry is a VdiskFeLogicFile, which keeps
 * its own segment stack and id, forwards delete, rename, create, list and download to the API, and
 * uploads through a streamed multipart POST.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.vdisk;

import android.view.View;
import android.widget.AdapterView;

import com.valrono.VDiskAPI;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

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
import obbetra.filexpert.DataSourceProvider.providers.cloud.CloudFileLink;
import obbetra.filexpert.DataSourceProvider.providers.cloud.CloudGallery;
import obbetra.filexpert.DataSourceProvider.providers.cloud.CloudLongClickListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.ProgressDlg.FeProgressWorker;
import obbetra.filexpert.util.NetworkUtil;

public class VdiskDataProvider extends FeDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider,
		InternalOperationProvider, CopyOperationProvider, CloudFileLink,CloudGallery {

	/**
	 * One remote entry. type is 1 for a folder and 0 otherwise, and path is the parent folder, so
	 * the entry's full location is path + "/" + name, as listFiles and create build it.
	 */
	public class VdiskFeLogicFile implements FeLogicFile {
		private String name;
		private String id;
		private String dir_id;
		private String md5;
		private String sha1;
		private String url;
		private long length;
		private long ctime;
		private long ltime;
		private boolean exist;
		private String path;
		private int type;
		/**
		 * Segments of path (the parent folder), deepest on top, used to rebuild the readable path
		 * and to locate the parent.
		 */
		Stack<String> pathWay; 
		
		public VdiskFeLogicFile(String name, String id, String dir_id, 
				String ctime, String ltime,String length, 
				String md5, String sha1,
				String path, String url,boolean isFolder, boolean exist) {
			this.name = name;
			this.id = id;
			this.dir_id = dir_id;
			this.md5 = md5;
			this.sha1 = sha1;
			this.url = url;
			this.length = 0;
			this.ctime = 0;
			this.ltime = 0;
			
			// An empty string leaves the value at 0, while any other non-numeric text makes
			// Long.valueOf throw NumberFormatException.
			if (!length.equals("")) {
				this.length = Long.valueOf(length);
			}
			if (!ctime.equals("")) {
				this.ctime = Long.valueOf(ctime);
			}
			if (!ltime.equals("")) {
				this.ltime = Long.valueOf(ltime);
			}
			this.exist = exist;
			// Collapses the doubled slash produced by joining a root path, so "/" + "/" + "a"
			// becomes "/a".
			this.path = path.replace("//", "/");
			path = this.path;
			
			pathWay = new Stack<String>();
			
			// Splits the normalised path into segments with the last one on top. For example "/a/b"
			// becomes "/a/b/", which pushes "a" and then "b". Both "/" and "" leave the stack
			// empty.
			if (path != null && !path.equals("/")) {
				path +="/";
				int i = 0;
				// Each pass starts just after the previous slash, and the appended trailing slash
				// makes sure indexOf always finds one, so substring never gets -1.
				while (i < path.length() - 1) {
					i++;
					int k = path.indexOf('/', i);
					String str = path.substring(i, k);
					
					pathWay.push(str);
					i = k;
				}
			}
			
			type = 0;			
			if (isFolder) {
				type = 1;
			}
		}

		public void setExist(boolean state) {
			exist = state;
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
			// stack2string gives "/" for an empty stack, so a root-level entry "x" yields "/x",
			// and segments a, b yield "/a/b/x".
			String p = stack2string(pathWay);
			
			if (p.charAt(p.length() - 1) != '/') {
				p += "/";
			}
			
			p += name;
			
			path = path.replace("//", "/");
			
			return p;
		}

		@Override
		public boolean delete() {
			VDiskAPI mApi = VdiskUtil.getApi();
			// The API call takes a flag telling whether the id names a folder, and type supplies
			// it.
			if (type == 1) 
				return mApi.delete(id, true);
			else
				return mApi.delete(id, false);
		}

		@Override
		public boolean renameTo(String newName) {
			VDiskAPI mApi = VdiskUtil.getApi();
			if (type == 1)
				return mApi.rename(id, newName, true);
			else
				return mApi.rename(id, newName, false);
		}

		@Override
		public boolean create(String name, int mode) {
			// A new child folder goes inside this folder's own full location; entries that are not
			// folders return false.
			if (type == 1) {
				VDiskAPI mApi = VdiskUtil.getApi();
				return mApi.createFolder(path + "/" + this.name, name);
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
			// Creates this entry itself inside its parent path, and on success marks it as an
			// existing folder so later create and listFiles calls treat it as one.
			if (mApi.createFolder(path, name)) {
				exist = true;
				type = 1;
			}else {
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
			VDiskAPI mApi = VdiskUtil.getApi();
			List<VdiskFeLogicFile> list = mApi.getListFiles(path + "/" + name);
			FeLogicFile[] files = null;
			// A null listing from the API gives null; otherwise the entries are copied into an
			// array in the same order.
			if (list != null) {
				files = new FeLogicFile[list.size()];
				for (int i = 0; i < list.size(); i++) {
					files[i] = list.get(i);
				}
			}
			return files;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			VDiskAPI mApi = VdiskUtil.getApi();
			// Only an existing folder is searched, and any other parent gives null. When the
			// server has no such name, the result has exist false and an empty id, and its parent
			// path is this folder's full location, so a caller can still mkdir it or upload to it.
			if (parent.getType() == 1 && parent.exists()) {
				VdiskFeLogicFile file = mApi.getFile((VdiskFeLogicFile) parent, name);
				if (file == null) { // not on the server: return a non-existing file entry
					file = new VdiskFeLogicFile(name, "", "",
							"","","",
							"", "", 
							parent.getPath() + "/" + parent.getName(), "",
							false, false);
				}
						
				return file;
			}
			return null;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			VdiskFeLogicFile file = null;
			// With no segments the parent is the root: a folder with id "0" and empty name and
			// path. Otherwise segments a, b give name "b", path "/a", and an id looked up for
			// "/a/b".
			if (pathWay.empty()) {
				file  = new VdiskFeLogicFile("", "0", "",
						"","","",
						"", "", 
						"", "",
						true, true);
			}else {
				VDiskAPI mApi = VdiskUtil.getApi();
				String[] ret = getParentNameAndPath(pathWay);
				file = new VdiskFeLogicFile(ret[0], mApi.getDirId(ret[2]), "",
						"","","",
						"", "", 
						ret[1], "",
						true, true);
			}
			return file;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return VdiskDataProvider.this;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}
		
		public InputStream getInputStream() {
			VDiskAPI mApi = VdiskUtil.getApi();
			return mApi.download(id);
		}
		
		public String getUploadUrl(boolean share) {
			String pathString = path + "/" + name;
			String pathString2 = pathString.replace("//", "/");
			VDiskAPI mApi = VdiskUtil.getApi();
 			
			// Index 0 is used as the base URL, and indexes 1 and 2 as the token and dologid query
			// values. dir is the URL-encoded full location of this entry.
			String[] ret = mApi.getUploadRetStrings(share);
			
			String content = "&token="+ret[1]+"&dir_id=0&cover=yes&dologid="+ ret[2] + "&dir=" + NetworkUtil.urlEncode(pathString2);
			return ret[0] + content;
		}
		
		public String getUploadUrlForOutputStream(boolean share) {
			// Here dir is only the parent folder path; the file name is sent in the multipart part
			// header that getOutputStream writes.
			String pathString = path;
			String pathString2 = pathString.replace("//", "/");
			VDiskAPI mApi = VdiskUtil.getApi();
			
			String[] ret = mApi.getUploadRetStrings(share);
			
			String content = "&token="+ret[1]+"&dir_id=0&cover=yes&dologid="+ ret[2] + "&dir=" + NetworkUtil.urlEncode(pathString2);
			return ret[0] + content;
		}
		
		/**
		 * Opens a multipart POST and writes only the part header. The caller streams the body and
		 * then flushes or closes it to send the closing boundary and commit. Any failure returns null.
		 */
		public OutputStream getOutputStream() {
			boolean share = false;
			HttpURLConnection conn = null;
			try {
				URL url = new URL(getUploadUrlForOutputStream(share));
				conn = (HttpURLConnection)url.openConnection();    
				 String BOUNDARY = "---------7d4a6d158c9"; 
				 String MULTIPART_FORM_DATA = "multipart/form-data"; 
				// A timeout of zero means the connect attempt waits without limit.
				conn.setConnectTimeout(0);
				conn.setDoInput(true);//设置输入流  
				conn.setDoOutput(true);//设置输出流  
				conn.setUseCaches(false);//设置缓存  
				conn.setRequestMethod("POST");//设置请求方式为POST  
				conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
				
				//开始建立连接
				conn.connect();
				
				DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
				
	            // The part header is the boundary line, then Content-Disposition with the entry
	            // name as both field and filename, then a Content-Type from the extension and a
	            // blank line. getBytes uses the platform default charset, so names that are not
	            // ASCII are encoded with it.
	            String s = "Content-Disposition: form-data;name=\"" + name + "\";filename=\"" + name + "\"\r\n";
	            String s1 = "Content-Type: " + FileOperator.getContentType(FileOperator.getExtendFileName(name)) + "\r\n\r\n";
	            String s2 = "--" + BOUNDARY + "\r\n";
	            byte[] start_data = (s2 + s + s1).getBytes();
	            outStream.write(start_data);
	            return new VdiskOutputStream(outStream,conn);
			} catch (Exception e) {
				if (conn != null)
					conn.disconnect();
			}
			return null;
		}
		
		/**
		 * The first flush(), or close() when nothing flushed before, is the commit point: it ends
		 * the multipart body and reads the response. Later flushes do nothing.
		 */
		private class VdiskOutputStream extends OutputStream {

			private OutputStream parent;
		    private HttpURLConnection conn;
		    /**
		     * Set by the first flush so that the closing boundary and the response check happen
		     * once.
		     */
		    private boolean finished = false;
			
		    VdiskOutputStream(OutputStream parent, HttpURLConnection conn) {
		        this.parent = parent;
		        this.conn = conn;
		    }
			@Override
			public void close() throws IOException {
				try {
					// Flushing first commits the upload when nothing has flushed yet, and
					// disconnect sits in finally so it runs even when the commit throws.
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
				// The CRLF ends the file body before the closing "--boundary--" line. The boundary
				// text must match the one in the Content-Type header set in getOutputStream.
				String s3 = "\r\n";
	            parent.write(s3.getBytes());
	            String BOUNDARY = "---------7d4a6d158c9";
	            byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
	            parent.write(end_data);
	            parent.flush();
	            // getResponseCode sends the request and waits for the reply. Because finished is
	            // already set, a failed commit cannot be retried by flushing again.
	            if (conn.getResponseCode() != 200) {
	                parent.close();
	                throw new IOException("Cannot commit file on remote Vdisk server");
	            }
			}
			
			@Override
			public void write(byte[] buffer, int offset, int count) throws IOException {
				// Body bytes pass straight to the connection stream without buffering or counting.
				parent.write(buffer, offset, count);
			}
			@Override
			public void write(byte[] buffer) throws IOException {
				parent.write(buffer);
			}
			@Override
			public void write(int b) throws IOException {
				parent.write(b);
			}
		}
		
	}

	public VdiskDataProvider(FileLister lister, DataViewProvider viewProvider,
			int mBindTab) {
		super(lister, viewProvider, mBindTab);
	}

	/**
	 * Null until a gotoDir call has fetched a listing.
	 */
	private List<VdiskFeLogicFile> dataFiles;
	/**
	 * One folder name per FORWARD step, bottom to top; an empty stack is the root.
	 */
	private Stack<String> pathWay = new Stack<String>();
	/**
	 * Copies the stack in the same bottom-to-top order and joins the segments with a leading "/"
	 * each, so a, b gives "/a/b" and an empty stack gives "/".
	 */
	public String stack2string(Stack<String> sourceStack) {
		Stack<String> pathStack = new Stack<String>();
		Iterator<String> iterator = sourceStack.iterator();
		while (iterator.hasNext()) {
			String temp = iterator.next();
			pathStack.push(temp);
		}

		String path = "";
		if (!pathStack.isEmpty()) {
			Iterator<String> iterator2 = pathStack.iterator();
			while (iterator2.hasNext()) {
				String tempPath = iterator2.next();
				path += "/";
				path += tempPath;
			}
		} else {
			path += "/";
		}
		return path.replace("//", "/");
	}
	
	/**
	 * Works on a copy, so the caller's stack is left as it is. Segments a, b, c give {"c", "/a/b",
	 * "/a/b/c"}, a single "a" gives {"a", "/", "/a"}, and an empty stack gives three empty
	 * strings.
	 */
	public String[] getParentNameAndPath(Stack<String> pathWayStack) {
		String[] ret = {"","",""};
		if (!pathWayStack.empty()) {
			Stack<String> tempPath = new Stack<String>();
			Iterator<String> iterator = pathWayStack.iterator();
			while (iterator.hasNext()) {
				String p = iterator.next();
				tempPath.push(p);
			}
			String name = tempPath.pop();
			String path = "";
			iterator = tempPath.iterator();
			while (iterator.hasNext()) {
				String p = iterator.next();
				path += "/";
				path += p;
			}
			
			String fullpath = path + "/" + name;
			if (path.equals("")) {
				path = "/";
			}
			
			ret[0] = name;
			ret[1] = path;
			ret[2] = fullpath;
			
		}
				
		return ret;
	}
	
	public String getCurrentPath() {
		return stack2string(pathWay);
	}
	
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		VDiskAPI mApi = VdiskUtil.getApi();
		if (mApi == null)
			return -1;
		
		// Without a token, logs in again with the credentials kept in VdiskUtil before any
		// listing.
		if (mApi.isTokenNull()) {
			mApi.getToken(VdiskUtil.account, VdiskUtil.password, 
					"YOUR_VDISK_APP_KEY", "YOUR_VDISK_APP_SECRET", VdiskUtil.loginType);
		}
		
		boolean flagRefresh = false;
		boolean pushed = false;
		// flagRefresh marks a request whose name equals the top segment, meaning the folder
		// already shown was asked for again.
		if (!pathWay.empty()) {
			String temp = pathWay.get(pathWay.size() - 1);
			if (temp.equals(path)) {
				flagRefresh = true;
			}
		}
		
		// FORWARD pushes any name except null and "/", and BACK pops when possible. Other modes
		// leave the stack alone and only reload.
		if (mode == DIR_ENTER_MODE.FORWARD) {
			if (path != null) {
				if (!path.equals("/")) {
					pathWay.push(path);
					pushed = true;
				}
			}
		} else if (mode == DIR_ENTER_MODE.BACK) {
			if (!pathWay.empty()) {
				pathWay.pop();
			}
		}
		
		String pathString = getCurrentPath();
		
		List<VdiskFeLogicFile> previous = dataFiles;
		dataFiles = mApi.getListFiles(pathString);
		if (dataFiles != null) {
			return dataFiles.size();
		} else {
			// On failure with flagRefresh, one segment is popped and that path is listed instead.
			// When only a FORWARD push failed, the push is undone and the earlier listing is
			// restored, so the view stays on the old folder.
			if (flagRefresh) {
				pathWay.pop();
				String temp = getCurrentPath();
				dataFiles = mApi.getListFiles(temp);
				if (dataFiles != null) {
					return dataFiles.size();
				}
			} else if (pushed) {
				pathWay.pop();
				dataFiles = previous;
			}
			return -1;
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}
	
	@Override
	public void sortResultIfNeeded() {
		// Sorts dataFiles in place, and a null comparator keeps the server's order.
		Comparator<FeLogicFile> tmp = getFeLogicFileComparator();
		if (tmp != null) {
			Collections.sort(dataFiles, tmp);
		}
	}

	@Override
	public int getHandleMode() {
		// The same value is passed to gotoDirGeneric when a folder is clicked.
		return 27;
	}

	@Override
	public List<String> getContentsNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (VdiskFeLogicFile file : dataFiles) {
			names.add(file.getName());
		}
		return names;
	}

	@Override
	public String getName(int index) {
			return dataFiles.get(index).getName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		FeLogicFile file = getWritableLogicFile(position);
		if (file == null)
			return false;
		CloudLongClickListener.popupMenu(file,getLister());
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (dataFiles != null) {
			// Only the folder name is passed, matching the single-segment values that gotoDir
			// pushes, while files are opened through FileOperator.
			if (dataFiles.get(position).getType() == 1) {
				getLister().gotoDirGeneric(this.dataFiles.get(position).getName(), 
						DIR_ENTER_MODE.FORWARD, getHandleMode());
			} else {
				FileOperator.open_cloud_file(getWritableLogicFile(position),getLister());
			}
		}
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public String getPath(int index) {
		// An entry's path by index is just its name, relative to the listed folder.
		return getName(index);
	}

	@Override
	public String getPath(String name) {
		return null;
	}

	@Override
	public String getListingPath() {
		return getCurrentPath();
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		// Null before any listing has been fetched.
		return dataFiles == null ? null : dataFiles.get(index);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object data) {
		// The snapshot objects are expected to be FeLogicFile; anything else throws
		// ClassCastException.
		return (FeLogicFile)data;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		VDiskAPI mApi = VdiskUtil.getApi();
		VdiskFeLogicFile file = null;
		if (pathWay.empty()) {
			file  = new VdiskFeLogicFile("", "0", "",
					"","","",
					"", "", 
					"", "",
					true, true);
		}else {
			String[] ret = getParentNameAndPath(pathWay);
			file = new VdiskFeLogicFile(ret[0], mApi.getDirId(ret[2]), "",
					"","","",
					"", "", 
					ret[1], "",
					true, true);
		}
		return file;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> result = new ArrayList<Object>();
		for (VdiskFeLogicFile file : dataFiles) {
			result.add(file);
		}
		return result;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Object> result = new HashSet<Object>();
		// Each selected index is mapped to its entry, and the HashSet collapses duplicates.
		Set<Integer> selection = getMulResult();
		Iterator<Integer> iterator = selection.iterator();
		while (iterator.hasNext()) {
			result.add(getSinglePasteDataCopy(iterator.next()));
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return getWritableLogicFile(index);
	}

	@Override
	public boolean InternalCopy(Set<?> src,FeLogicFile dest,FileCopyWorker worker) {
		return false;  
	}
	@Override
	public boolean InternalCut(Set<?> src,FeLogicFile dest,FileCopyWorker worker) {
		return false;
	}

	private int getSetCount(Set<?> sets) {
		int count = 0; 
		for (Object item : sets) {
			count ++; 
		}
		
		return count;
	}
	
	@Override
	public boolean performCopy(FeLogicFile src, FeLogicFile dest,
			FeProgressWorker worker) {
		// The copy runs on the server only when both sides are entries of this provider; any other
		// pair returns false.
		if (dest instanceof VdiskFeLogicFile && src instanceof VdiskFeLogicFile) {
			VDiskAPI mApi = VdiskUtil.getApi();
			mApi.copy(((VdiskFeLogicFile)src).getId(), 
					((VdiskFeLogicFile)dest).getId(), src.getName());
			return true;
		}
		return false;
	}

	@Override
	public String getFileLink(int position) {
		VDiskAPI mApi = VdiskUtil.getApi();
		// dataFiles holds only VdiskFeLogicFile entries, so the cast holds, and the share link is
		// requested by id.
		VdiskFeLogicFile file = (VdiskFeLogicFile)getWritableLogicFile(position);
		return mApi.shareFile(file.getId());
	}

	@Override
	public FeLogicFile[] getAllPicsDir() {
		// Reads the provider now active in FileLister rather than this instance, and lists that
		// provider's current folder.
		FeDataProvider provider = FileLister.getCurrentProvider();
		if (provider instanceof VdiskDataProvider) {
			VdiskDataProvider p = (VdiskDataProvider)provider;
			if (p.getCurrentPathLogicFile() != null)
				return p.getCurrentPathLogicFile().listFiles();
		}
		return null;
	}
	
}

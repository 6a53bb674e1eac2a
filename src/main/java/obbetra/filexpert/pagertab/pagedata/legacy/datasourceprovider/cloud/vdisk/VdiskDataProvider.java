/*
 * Presents a cloud disk folder as a browsable list and exposes each remote entry as an FeLogicFile
 * whose operations (delete, rename, mkdir, list, download, upload) call the VDiskAPI from
 * VdiskUtil.getApi(). The provider keeps its location as a stack of folder names in pathWay.
 * gotoDir pushes or pops that stack, rebuilds the path string with stack2string and replaces
 * dataFiles with the new listing, which the list callbacks then read by position. Each
 * VdiskFeLogicFile parses its own path into a separate stack from which parent and readable paths
 * are rebuilt. Uploads go through a multipart POST that VdiskOutputStream completes on flush or
 * close.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.vdisk;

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
import java.util.List;
import java.util.Set;
import java.util.Stack;

import obbetra.filexpert.DIR_ENTER_MODE;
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
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudFileLink;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudGallery;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.progressdlg.FeProgressWorker;
import obbetra.filexpert.util.NetworkUtil;

public class VdiskDataProvider extends LegacyDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider,
		InternalOperationProvider, CopyOperationProvider, CloudFileLink,
		CloudGallery {

	/**
	 * An inner class, so each instance is bound to the provider that made it, and listing calls
	 * pass that outer instance to the API. The path field holds the folder that contains the
	 * entry, not the entry itself: listFiles, create and getUploadUrl append '/' + name to it.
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
		Stack<String> pathWay;
		private int type;// 0 means file, 1 means folder

		public VdiskFeLogicFile(String _name, String _id, String _dir_id,
				String _ctime, String _ltime, String _length, String _md5,
				String _sha1, String _path, String _url, boolean isFolder,
				boolean _exsit) {
			name = _name;
			id = _id;
			dir_id = _dir_id;
			md5 = _md5;
			sha1 = _sha1;
			url = _url;
			length = 0;
			ctime = 0;
			ltime = 0;

			// An empty string leaves the value at 0, while a non-numeric string makes Long.valueOf
			// throw NumberFormatException; none of these arguments may be null, since equals is
			// called on them.
			if (!_length.equals(""))
				length = Long.valueOf(_length);
			if (!_ctime.equals(""))
				ctime = Long.valueOf(_ctime);
			if (!_ltime.equals(""))
				ltime = Long.valueOf(_ltime);
			exist = _exsit;
			// Collapses doubled slashes produced when a parent path of '/' is joined with '/' +
			// name, e.g. '/' + '/' + 'docs' gives '//docs', stored as '/docs'.
			path = _path.replace("//", "/");
			_path = path;
			pathWay = new Stack<String>();
			int i, s;

			if (_path != null) {
				if (!_path.equals("/")) {// 根目录的path就是根目录的名字/，所以根目录的path是空栈
					_path = _path + "/";// 在path的最后补上一个/作为结束，免得下面的循环不好写
					// Worked example: path '/a/b' becomes '/a/b/'; s=0 finds i=2 and pushes 'a',
					// s=2 finds i=4 and pushes 'b', then i equals length-1 and the loop stops,
					// leaving [a, b]. An empty path becomes '/', the loop runs zero times and the
					// stack stays empty, as for the root.
					for (i = 0, s = 0; i < _path.length() - 1; s = i) {
						i = _path.indexOf('/', s + 1);
						pathWay.push(_path.substring(s + 1, i));// 注意这里注意两个端点，即斜杠标志的位置
					}
				}
			}
			type = 0;
			if (isFolder)
				type = 1;
		}

		public void setExist(boolean bool) {
			exist = bool;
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
			// stack2string gives the containing folder ('/' for an empty stack), and a slash is
			// appended only when missing. With stack [a] and name 'x' the result is '/a/x'; with
			// an empty stack it is '/x'.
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
			// The folder flag tells the API whether the id names a directory or a file; the result
			// is the API's boolean.
			if (type == 1) {
				return (mApi.delete(id, true));
			} else {
				return (mApi.delete(id, false));
			}
		}

		@Override
		public boolean renameTo(String newName) {
			VDiskAPI mApi = VdiskUtil.getApi();
			if (type == 1) {
				return (mApi.rename(id, newName, true));
			} else {
				return (mApi.rename(id, newName, false));
			}
		}

		@Override
		public boolean create(String name, int mode) {// 注意，mode没有用！！！
			// Only a folder can receive a child, and the new folder goes under this folder's own
			// full path, path + '/' + name; on a plain file the call returns false.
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
			// Creates this entry itself as a folder inside path; on success the object turns into
			// an existing folder in place, so later listFiles and create treat it as one.
			if (mApi.createFolder(path, name)) {
				exist = true;
				type = 1;
				return true;
			} else
				return false;
		}

		@Override
		public String getPath() {
			return path;
		}

		@Override
		public FeLogicFile[] listFiles() {
			VDiskAPI mApi = VdiskUtil.getApi();
			// Lists this entry's own full path; a null list from the API is passed on as null, not
			// as an empty array.
			List<VdiskFeLogicFile> list = mApi.getListFiles(
					VdiskDataProvider.this, path + "/" + name);
			if (list != null) {
				FeLogicFile[] files = new FeLogicFile[list.size()];

				for (int i = 0; i < list.size(); i++) {
					files[i] = list.get(i);
				}
				return files;
			} else
				return null;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			VDiskAPI mApi = VdiskUtil.getApi();
			// Only an existing folder parent is searched, and anything else yields null. The
			// parent is cast to VdiskFeLogicFile, so a parent from another provider throws
			// ClassCastException.
			if (parent.getType() == 1 && parent.exists()) {
				VdiskFeLogicFile child = mApi.getFile(VdiskDataProvider.this,
						(VdiskFeLogicFile) parent, name);
				if (child == null) {
					// 如果这个file并不存在或者其他什么原因无法取出，
					// 返回一个不存在的、路径是其父目录的VdiskFeLogicFile
					child = new VdiskFeLogicFile(name, "", "", "", "", "", "",
							"", parent.getPath() + "/" + parent.getName(), "",
							false, false);
				}
				return child;
			} else
				return null;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			// Returns the folder that contains this entry. An empty stack means that folder is the
			// root, with id '0' and an empty path. For stack [a, b] the result is folder 'b'
			// located in '/a', with the id the API resolves for '/a/b'.
			if (pathWay.empty()) {
				VdiskFeLogicFile root = new VdiskFeLogicFile("", "0", "", "",
						"", "", "", "", "", "", true, true);
				return root;
			} else {
				VDiskAPI mApi = VdiskUtil.getApi();
				String[] ret = getParentNameAndPath(pathWay);
				VdiskFeLogicFile parent = new VdiskFeLogicFile(ret[0], mApi
						.getDirId(ret[2]), "", "", "", "", "", "", ret[1], "",
						true, true);
				return parent;
			}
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
			// The download is keyed by id alone; path and name play no part.
			return mApi.download(id);
		}

		/**
		 * 获得上传到path/name所在目录的地址
		 */
		public String getUploadUrl(boolean share) {
			// Targets this entry's own full path, URL-encoded, e.g. path '/' and name 'docs' give
			// '/docs'. The three strings from getUploadRetStrings fill the base address, token and
			// dologid, in that order.
			String fullPath = (path + "/" + name).replace("//", "/");
			VDiskAPI mApi = VdiskUtil.getApi();
			String[] ret = mApi.getUploadRetStrings(share);
			String content = "&token=" + ret[1] + "&dir_id=0&cover=yes"
					+ "&dologid=" + ret[2] + "&dir=" + NetworkUtil.urlEncode(fullPath);
			String uploadPath = ret[0] + content;
			return uploadPath;
		}

		public String getUploadUrlForOutputStream(boolean share) {
			// Unlike getUploadUrl, targets path, the folder that holds this entry; the file's own
			// name travels in the multipart part header written by getOutputStream.
			String fullPath = path.replace("//", "/");
			VDiskAPI mApi = VdiskUtil.getApi();
			String[] ret = mApi.getUploadRetStrings(share);
			String content = "&token=" + ret[1] + "&dir_id=0&cover=yes"
					+ "&dologid=" + ret[2] + "&dir=" + NetworkUtil.urlEncode(fullPath);
			String uploadPath = ret[0] + content;
			return uploadPath;
		}

		@Override
		public OutputStream getOutputStream() {
			boolean share = false;// 默认是不共享文件的，如果有需要可以改这里
			URL url;
			HttpURLConnection conn = null;
			DataOutputStream outStream;
			// The same boundary text is repeated in VdiskOutputStream.flush; the two must match or
			// the closing delimiter will not end the part.
			String BOUNDARY = "---------7d4a6d158c9";
			String MULTIPART_FORM_DATA = "multipart/form-data";
			try {
				url = new URL(getUploadUrlForOutputStream(share));
				conn = (HttpURLConnection) url.openConnection();
				// Zero means no connect timeout, so connect waits until the server answers or the
				// connection fails.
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

				outStream = new DataOutputStream(conn.getOutputStream());
				String entityContent = "Content-Disposition: form-data;name=\""
						+ name + "\"" + ";filename=\"" + name + "\"" + "\r\n";
				entityContent += "Content-Type: "
						+ FileOperator.getContentType(FileOperator.getExtendFileName(name)) + "\r\n\r\n";
				// The opening delimiter is prefixed after the headers are built, giving '--' +
				// BOUNDARY + CRLF, the disposition line, the content-type line and a blank line,
				// after which the raw file bytes follow.
				entityContent = "--" + BOUNDARY + "\r\n" + entityContent;
				outStream.write(entityContent.getBytes());
			} catch (Exception e) {
				// Any failure while connecting or writing the part header returns null, so callers
				// must check for it.
				if (conn != null)
					conn.disconnect();
				return null;
			}

			// The caller writes the raw file bytes next, then flushes or closes the stream to finish
			// the upload.
			return new VdiskOutputStream(outStream, conn);
		}

		/**
		 * Passes every write straight into the request body. The finished flag makes the closing
		 * boundary and the response check happen once, whether they are reached by flush, by close
		 * or by both.
		 */
		private class VdiskOutputStream extends OutputStream {
			private OutputStream parent;

			private HttpURLConnection conn;
			private boolean finished = false;

			/**
			 * 
			 * @param parent
			 *            the DataOutputStream as the parent
			 * @param conn
			 *            the connection of http, in order to get the response
			 *            code in flush() method
			 */
			VdiskOutputStream(OutputStream parent, HttpURLConnection conn) {
				this.parent = parent;
				this.conn = conn;
			}

			/**
			 * Closing without an earlier flush() writes the closing boundary first.
			 */
			public void close() throws IOException {
				try {
					flush();
					parent.close();
				} finally {
					// The disconnect sits in finally so the connection is released even when flush
					// throws on a non-200 response.
					conn.disconnect();
				}
			}

			/**
			 * 其实这里的flush方法变相的做了个close的功能，因为微盘是通过http的方式上传，所以这里必须有这个结束行，
			 * 标示文件上传完毕
			 */
			public void flush() throws IOException {
				// Only the first call appends the closing boundary. getResponseCode blocks until the
				// server answers.
				if (finished) return;
				finished = true;
				// This CRLF ends the file bytes before the closing delimiter '--' + BOUNDARY +
				// '--'.
				parent.write("\r\n".getBytes());
				String BOUNDARY = "---------7d4a6d158c9";
				byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();// 定义最后数据分隔线
				parent.write(end_data);
				parent.flush();
				// Any status other than 200 closes the body stream and throws. Because finished is
				// already true, a later flush or close does not retry the upload.
				if (conn.getResponseCode() != 200) {
					parent.close();
					throw new IOException(
							"Cannot commit file on remote Vdisk server");
				}
			}

			public void write(byte[] buffer, int offset, int count)
					throws IOException {
				parent.write(buffer, offset, count);
			}

			public void write(byte[] buffer) throws IOException {
				parent.write(buffer);
			}

			public void write(int oneByte) throws IOException {
				parent.write(oneByte);
			}

		}

	}

	/**
	 * The current listing, indexed by the positions the list callbacks receive; it is null until a
	 * listing succeeds.
	 */
	private List<VdiskFeLogicFile> dataFiles;
	/**
	 * Folder names from the root down to the current folder, with the deepest name on top; an
	 * empty stack means the root.
	 */
	private Stack<String> pathWay = new Stack<String>();

	public VdiskDataProvider(LegacyPageData pageData,
			DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		init();
	}

	private void init() {
		setToolbarClient(new DefaultCloudToobarClient(this));
	}

	/**
	 * A Stack iterates from bottom to top, so names come out root first: [a, b] gives '/a/b', and
	 * an empty stack gives '/'.
	 */
	public String stack2string(Stack<String> _pathStack) {// 借助一个临时栈，不改动传入的栈
		Stack<String> pathStack = new Stack<String>();
		for (String temp : _pathStack) {
			pathStack.push(temp);
		}
		String path = "";
		if (!pathStack.isEmpty()) {
			for (String tempPath : pathStack) {
				path += "/";
				path += tempPath;
			}
		} else
			path += "/";
		return path.replace("//", "/");
	}

	/**
	 * Returns {last name, path of the folders before it, full path}. For [a, b] that is {'b',
	 * '/a', '/a/b'}, for [a] it is {'a', '/', '/a'}, and an empty stack gives three empty strings.
	 */
	public String[] getParentNameAndPath(Stack<String> _pathWay) {
		String[] ret = { "", "", "" };
		if (!_pathWay.empty()) {
			Stack<String> tempPath = new Stack<String>();
			for (String p : _pathWay) {
				tempPath.push(p);
			}
			String name = tempPath.pop();
			String path = "";
			for (String p : tempPath) {
				path += "/";
				path += p;
			}
			String fullpath = path + "/" + name;// 这个变量只为微盘服务使用
			if (path.equals("")) {// 路径为空就代表上级是根目录
				path = "/";
			}
			ret[0] = name;
			ret[1] = path;
			ret[2] = fullpath;
			return ret;
		} else
			return ret;
	}

	public String getCurrentPath() {
		return stack2string(pathWay);
	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE mode) {

		VDiskAPI mApi = VdiskUtil.getApi();
		if (mApi == null)
			return -1;
		// When the token is missing it is fetched again with the account, password and login type
		// kept in VdiskUtil before any listing.
		if (mApi.isTokenNull()) {
			mApi.getToken(VdiskUtil.account, VdiskUtil.password, "YOUR_VDISK_APP_KEY",
					"YOUR_VDISK_APP_SECRET", VdiskUtil.loginType);
		}
		
		
		boolean flagRefresh = false;
		boolean pushed = false;
		// flagRefresh marks a request for the folder already on top of the stack, which is treated
		// as a refresh if the listing fails.
		if (!pathWay.empty()) {
			String temp = pathWay.get(pathWay.size() - 1);

			if (temp.equals(dir))
				flagRefresh = true;
		}

		// FORWARD pushes the name unless it is null or '/', and BACK pops one level; any other
		// mode lists the current path as it is.
		if (mode == DIR_ENTER_MODE.FORWARD) {
			if (dir != null && !dir.equals("/")) {
				pathWay.push(dir);
				pushed = true;
			}
		} else if (mode == DIR_ENTER_MODE.BACK) {
			if (!pathWay.empty())
				pathWay.pop();
		}
		String path = getCurrentPath();
		// Keeps the old listing so that a failed forward step can restore it.
		List<VdiskFeLogicFile> previous = dataFiles;
		dataFiles = mApi.getListFiles(this, path);

		// Returns the number of entries on success and -1 on failure.
		if (dataFiles != null) {
			return dataFiles.size();
		} else if (flagRefresh) {// 刷新当前目录失败时，退回上一级再列一次
			// 如从A到B到D发现D是文件，先返回到B刷了一下，又返回到A刷了一下，最终在顶层刷了一下，这肯定失败
			pathWay.pop();
			dataFiles = mApi.getListFiles(this, getCurrentPath());
			if (dataFiles != null)
				return dataFiles.size();
		} else if (pushed) {
			pathWay.pop();
			dataFiles = previous;
		}
		return -1;
	}

	@Override
	public boolean isNeedBackgroudRunning() {

		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		// Sorts dataFiles in place; a null comparator leaves the order in which the API listed
		// them.
		Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
		if (comparator != null) {
			Collections.sort(dataFiles, comparator);
		}
	}

	@Override
	public int getHandleMode() {
		// This value is also passed to gotoDirGeneric by onItemClick.
		return 27;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> names = new ArrayList<String>();
		for (VdiskFeLogicFile file : dataFiles) {
			names.add(file.getName());
		}
		return names;
	}

	@Override
	public String getName(int position) {

		return dataFiles.get(position).getName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			int position, long id) {
		// With no listing loaded nothing is shown and false is returned; otherwise the cloud popup
		// menu opens for the entry.
		FeLogicFile file = getWritableLogicFile(position);
		if (file == null)
			return false;

		CloudLongClickListener.popupMenu(file, getLister(), mPageData);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {

		if (dataFiles != null) {
			// A folder is entered by name in FORWARD mode; a file is opened through
			// FileOperator.open_cloud_file.
			if (dataFiles.get(position).getType() == 1) {
				mPageData.gotoDirGeneric(dataFiles.get(position).getName(),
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
	public String getPath(int position) {

		// Returns only the entry name, not a full path.
		return getName(position);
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
	public FeLogicFile getWritableLogicFile(String filename) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		// position must fall within the current listing; getSelectedDataSnapshot and getFileLink
		// both reach entries through here.
		return dataFiles == null ? null : dataFiles.get(position);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object shoot) {
		// Pasteboard objects are the VdiskFeLogicFile instances themselves, as
		// getSinglePasteDataCopy returns them, so the cast gets them back.
		return (FeLogicFile) shoot;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Uses the same split as getParentLogicFile, applied to the provider's own stack. At [a,
		// b] it returns folder 'b' with path '/a' and the id resolved for '/a/b'; at the root it
		// returns a folder with id '0' and an empty path.
		VDiskAPI mApi = VdiskUtil.getApi();
		if (pathWay.empty()) {
			VdiskFeLogicFile root = new VdiskFeLogicFile("", "0", "", "", "",
					"", "", "", "", "", true, true);
			return root;
		} else {
			String[] ret = getParentNameAndPath(pathWay);
			VdiskFeLogicFile parent = new VdiskFeLogicFile(ret[0], mApi
					.getDirId(ret[2]), "", "", "", "", "", "", ret[1], "",
					true, true);
			return parent;
		}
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
		// Each selected position maps to its listed file object; the set compares those objects by
		// their own equality.
		Set<Integer> selection = getMulResult();
		for (int i : selection) {
			result.add(getSinglePasteDataCopy(i));
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		return getWritableLogicFile(position);
	}

	@Override
	public boolean InternalCopy(Set<?> fileSet, FeLogicFile destFolder,
			FileCopyWorker worker) {
		return false;
	}

	@Override
	public boolean InternalCut(Set<?> fileSet, FeLogicFile destFolder,
			FileCopyWorker worker) {
		return false;
	}

	private int getSetCount(Set<?> sets) {
		int i = 0;
		for (Object object : sets) {
			i++;
		}
		return i;
	}

	@Override
	public boolean performCopy(FeLogicFile srcFile, FeLogicFile destFolder, FeProgressWorker progressWorker) {
		
		// Only copies between two entries of this provider are handled. The copy runs on the
		// server by id and keeps the source name, and the method returns true once the call
		// completes.
		if ((destFolder instanceof VdiskFeLogicFile)
				&& srcFile instanceof VdiskFeLogicFile) {
			VDiskAPI mApi = VdiskUtil.getApi();
			mApi.copy(((VdiskFeLogicFile) srcFile).getId(),
					((VdiskFeLogicFile) destFolder).getId(), srcFile.getName());
			return true;
		}
		return false;

	}

	@Override
	public String getFileLink(int position) {
		VDiskAPI mApi = VdiskUtil.getApi();
		VdiskFeLogicFile file = (VdiskFeLogicFile) getWritableLogicFile(position);
		// Asks the API for a share link by the entry's id; the position must refer to a loaded
		// entry.
		return mApi.shareFile(file.getId());
	}

	@Override
	public FeLogicFile[] getAllPicsDir() {
		// Works on whichever provider the page shows now, which is not necessarily this instance,
		// and lists its current folder; when that provider is not a VdiskDataProvider the result
		// is null.
		FeDataProvider p = mPageData.getCurrentProvider();
		if (p instanceof VdiskDataProvider) {
			VdiskDataProvider pp = (VdiskDataProvider) p;
			if (pp.getCurrentPathLogicFile() != null) {
				return pp.getCurrentPathLogicFile().listFiles();
			}
		}
		return null;
	}

}

/*
 * Browses a SugarSync account as a file list and supports download, upload, copy, cut, rename and
 * delete for its entries. gotoDir loads a folder's entries through
 * SugarSyncUtil.getCollectionContents into mCurrentFiles. It keeps each loaded list in a static
 * map of soft references keyed by path, so going back to a folder reuses that list unless a
 * pull-to-refresh, the force-reload flag or a reclaimed reference calls for a new request.
 * Operations that change the remote tree set that static flag, so the next navigation in any
 * instance goes to the server. Entries are SugarSyncLogicFile objects carrying the remote URLs
 * each call needs, and clicked folders are remembered statically so gotoDir can recover the folder
 * object from its path alone.
 */
package obbetra.filexpert.dataprovider.cloud.sugarsync;

import android.view.View;
import android.widget.AdapterView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import valvolio.java.multipart.ProgressListener;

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
import obbetra.filexpert.dataprovider.cloud.CloudGallery;
import obbetra.filexpert.dataprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.dataprovider.cloud.sugarsync.util.FileDownloadAPI;
import obbetra.filexpert.dataprovider.cloud.sugarsync.util.FileUploadUtil;
import obbetra.filexpert.dataprovider.cloud.sugarsync.util.SaxHandlers.UserInfoXmlHandler;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.util.FileOperator;

public class SugarSyncDataProvider extends LegacyDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider, CopyOperationProvider,
		InternalOperationProvider, CloudGallery, CloudDataProvider {
	public static final String TAG_SG = "SG";
	private SugarSyncLogicFile mCurrentFolder;
	private List<SugarSyncLogicFile> mCurrentFiles;
	/**
	 * Static and shared by all instances. onItemClick fills it under a folder's contentsUrl, which
	 * is also the path later passed to gotoDir, so the lookup there finds the clicked folder; this
	 * class never removes entries.
	 */
	private static ConcurrentMap<String, SugarSyncLogicFile> sCachedFolders = new ConcurrentHashMap<String, SugarSyncLogicFile>();
	/**
	 * Static per-path cache of listed folders, created lazily on the first three-argument gotoDir
	 * and written after each successful load. Soft references let the VM reclaim lists under
	 * memory pressure; shouldForceReload drops entries whose list has gone.
	 */
	private static Map<String, SoftReference<List<SugarSyncLogicFile>>> historyFiles = null;
	/**
	 * Static, so a change made through one provider invalidates cached lists for every instance;
	 * set by setForceReload and cleared only when a folder loads successfully.
	 */
	private static boolean forceRefresh = false;

	@Override
	public boolean isNeedBackgroudRunning() {

		return true;
	}

	@Override
	public boolean isNeedBackgroudRunning(boolean callFromPullToRefresh) {
		// Background work is needed only when the target path must be fetched over the network; a
		// live cached list can be shown directly.
		return shouldForceReload(pageData.getGotoPath(),
				callFromPullToRefresh);

	}

	private LegacyPageData pageData;

	public SugarSyncDataProvider(LegacyPageData pageData,
			DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		// The list starts empty rather than null, so name and path queries before the first load
		// see an empty folder.
		mCurrentFiles = new ArrayList<SugarSyncLogicFile>();
		init();
		this.pageData = pageData;

	}

	/**
	 * The toolbar client is bound to this provider so its actions act on the current listing.
	 */
	private void init() {
		setToolbarClient(new DefaultCloudToobarClient(this));
	}

	/**
	 * 优先使用历史缓存的页面内容，避免重复请求服务器
	 */
	@Override
	public int gotoDir(String gotoPath, DIR_ENTER_MODE direction,
			boolean callFromPullToRefresh) {
		// Created on first navigation; the two-argument gotoDir writes into it, so this method is
		// the entry point that prepares the cache.
		if (historyFiles == null) {
			historyFiles = new HashMap<String, SoftReference<List<SugarSyncLogicFile>>>();
		}
		int result;
		/**
		 * 历史列表中是否存在相同页面记录
		 * */
		List<SugarSyncLogicFile> cachedFiles = null;
		if (!shouldForceReload(gotoPath, callFromPullToRefresh)) {
			// Reached only after shouldForceReload found an entry for this path. The
			// soft-referenced list may still be reclaimed before it is read here.
			cachedFiles = historyFiles.get(gotoPath).get();
		}
		// Null here means either a reload was required or the cached list was reclaimed between
		// the check and the read; both cases fall back to a network load.
		if (cachedFiles != null) {
			// The cached list itself becomes the current list, so later sorting or removals also
			// change what is cached for this path.
			mCurrentFiles = cachedFiles;
			result = mCurrentFiles.size();
		} else {
			result = gotoDir(gotoPath, direction);
		}
		return result;
	}

	/**
	 * 是否需要通过网络加载当前页面
	 */
	private boolean shouldForceReload(String gotoPath,
			boolean callFromPullToRefresh) {
		// 所有条件均不满足，即返回true,加载默认网路数据
		boolean forceReload = true;
		/**
		 * 仅当存在历史记录、非下拉刷新、未设置强制刷新且历史记录包含当前页面时，
		 * 才可使用缓存内容
		 */
		if (historyFiles != null && !callFromPullToRefresh
				&& (!forceRefresh)
				&& historyFiles != null // 是否存在当前页面记录
				&& (historyFiles.containsKey(gotoPath))) {
			// 设置软引用为当前页面内容
			SoftReference<List<SugarSyncLogicFile>> curFiles = historyFiles
					.get(gotoPath);
			/**
			 * 当前内容是否已被清除，需要重新加载
			 */
			if (curFiles.get() == null) {
				// Dropping the emptied reference stops containsKey from matching a path whose list
				// is gone, so later checks reload straight away.
				historyFiles.remove(gotoPath);
			} else {
				// 以上所有条件满足时，才返回false
				forceReload = false;
			}

		}
		// Example: with a live cached list for the path, no pull-to-refresh and forceRefresh
		// false, this returns false; changing any one of those returns true.
		return forceReload;
	}

	/**
	 * Fetches a folder from the server and returns its entry count, or -1 when the listing fails,
	 * in which case the cache and forceRefresh are left untouched.
	 */
	@Override
	public int gotoDir(String gotoPath, DIR_ENTER_MODE dir) {
		Boolean sugarisRecycFile = false;
		// Paths absent from sCachedFolders leave mCurrentFolder null and the recycle flag false,
		// so getReadablePath and getCurrentPathLogicFile then return null.
		mCurrentFolder = sCachedFolders.get(gotoPath);
		if (mCurrentFolder != null) {
			sugarisRecycFile = mCurrentFolder.getisRecycFile();
		}
		// The root is reached as "/" or "root" in any letter case and is listed from the account's
		// user URL, parsed with a UserInfoXmlHandler; any other path is used as a collection URL.
		if (gotoPath.equals("/") || gotoPath.equalsIgnoreCase("root")) {
			mCurrentFiles = SugarSyncUtil.getCollectionContents(
					SugarSyncUtil.token.userUrl, this,
					new UserInfoXmlHandler(this), sugarisRecycFile);
		} else {
			mCurrentFiles = SugarSyncUtil.getCollectionContents(gotoPath, this,
					null, sugarisRecycFile);
		}
		if (mCurrentFiles == null) {
			return -1;
		}
		// Caching happens only after a successful load, and clearing forceRefresh here is what
		// ends a reload requested through setForceReload.
		historyFiles.put(gotoPath, new SoftReference<List<SugarSyncLogicFile>>(
				mCurrentFiles));
		forceRefresh = false;
		return mCurrentFiles.size();
	}

	/**
	 * 从当前文件列表中移除指定名称的文件
	 * 
	 * @param fname
	 */
	public void removeFromCurrentBoxFolder(String fname) {
		// Only the first entry whose name matches is handed to removeShown, and the method returns
		// straight after, so the list is not iterated again once it has been acted on.
		// SugarSyncLogicFile.delete calls this after a successful remote delete.
		List<SugarSyncLogicFile> mFolderFilesCache = mCurrentFiles;

		if (mFolderFilesCache == null || mFolderFilesCache.size() == 0)
			return;

		for (SugarSyncLogicFile file : mFolderFilesCache) {
			if (fname.equals(file.fname)) {
				removeShown(mFolderFilesCache, file);
				return;
			}
		}
	}

	@Override
	public void setForceReload() {
		forceRefresh = true;
	}

	@Override
	public void sortResultIfNeeded() {
		// Order mode 1 sorts descending by wrapping the base comparator; any other mode sorts
		// ascending. Sorting happens in place, so a cached list shares the order.
		if (mCurrentFiles != null && mCurrentFiles.size() > 0) {
			Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
			if (getOrderMode() == 1) {
				Collections.sort(mCurrentFiles, new ReverseComparator(
						comparator));
			} else {
				Collections.sort(mCurrentFiles, comparator);
			}
		}
	}

	@Override
	public int getHandleMode() {
		return Mode.SugarSyncMode;
	}

	@Override
	public List<String> getContentsNames() {
		// A new list of names in display order; an empty folder gives an empty list, and no
		// listing gives null.
		if (mCurrentFiles != null) {

			List<String> list = new LinkedList<String>();
			for (FeLogicFile file : mCurrentFiles) {
				list.add(file.getName());
			}
			return list;
		} else
			return null;
	}

	@Override
	public String getName(int position) {
		String name;
		if (mCurrentFiles != null)
			name = mCurrentFiles.get(position).getName();
		else
			name = null;
		return name;
	}

	// OnItemClickListener & OnItemLongClickListener
	@Override
	public boolean onItemLongClick(AdapterView<?> l, View v, int position,
			long id) {
		CheckedTextView ctv_select_btn = null;
		// The selection checkbox has a different view id in list mode than in the other layouts,
		// so the lookup follows the current list mode.
		int listmode = getListMode();
		if (listmode == LegacyPageData.LIST_MODE)
			ctv_select_btn = (CheckedTextView) v.findViewById(R.id.ctv_sel);
		else
			ctv_select_btn = (CheckedTextView) v
					.findViewById(R.id.ctv_select);

		// A long press only ever selects: an item already checked stays checked, and returning
		// true consumes the event.
		if (!ctv_select_btn.isChecked()) {
			setChecked(position, true);
			ctv_select_btn.toggle();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		SugarSyncLogicFile file = mCurrentFiles.get(position);
		// Folders are registered under their contentsUrl before navigating because gotoDir
		// receives that URL as its path and looks the folder up again for its recycle flag; any
		// other entry is opened as a cloud file.
		if (file.getType() == FeLogicFile.TYPE_DIR || file.getType() == FeLogicFile.TYPE_SUGAR_DIR) {
			sCachedFolders.put(file.contentsUrl, file);
			getLister().gotoDirGeneric(file.contentsUrl,
					DIR_ENTER_MODE.FORWARD, getHandleMode());
			return;
		}
		FeLogicFile copiedFile = getWritableLogicFile(position);
		FileOperator.open_cloud_file(copiedFile, getLister());

		return;
	}

	// 创建sugarSync文件或文件夹
	public SugarSyncLogicFile createSugarSyncLogicFile(String contentsUrl,
			String refUrl, String name, boolean isRecycFile) {
		return new SugarSyncLogicFile(contentsUrl, refUrl,
				name, isRecycFile);
	}

	/**
	 * The constructor maps rtype 1 to type 0 and any other value to type 1, so the stored type is
	 * not the rtype passed here.
	 */
	public SugarSyncLogicFile createSugarSyncLogicFile(String contentsUrl,
			String refUrl, String name, int type, boolean isRecycFile) {
		return new SugarSyncLogicFile(contentsUrl, refUrl,
				name, type, isRecycFile);
	}

	public SugarSyncLogicFile createSugarSyncLogicFile(String dataUrl,
			String refUrl, String fname, long size, boolean isRecycFile) {
		return new SugarSyncLogicFile(dataUrl, refUrl, fname,
				size, isRecycFile);
	}

	/**
	 * One remote entry. In the checks below type 0 is file-like and type 1 is a folder; exist is
	 * false only for placeholders built by getFile, which carry a parent URL instead of their own
	 * refUrl and act as targets for upload or mkdir.
	 */
	public class SugarSyncLogicFile implements FeLogicFile {
		/**
		 * Set only by the folder constructors; it serves as the navigation path and as the URL for
		 * listing children.
		 */
		private String contentsUrl;
		private String refUrl;
		private boolean isRecycFile;
		/**
		 * Set only by the placeholder constructor; getOutputStream posts to it and mkdir creates
		 * the folder under it.
		 */
		private String parentRefUrl;
		private String fname;

		/**
		 * Set only by the file constructor; getInputStream downloads from it.
		 */
		private String dataUrl;
		private int type;
		private long size;
		private boolean exist;

		public SugarSyncLogicFile(String contentsUrl, String refUrl,
				String name, boolean isRecycFile) {
			super();
			this.type = 1;
			this.contentsUrl = contentsUrl;
			this.refUrl = refUrl;
			this.fname = name;
			this.isRecycFile = isRecycFile;
			exist = true;
		}

		public SugarSyncLogicFile(String contentsUrl, String refUrl,
				String name, int rtype, boolean isRecycFile) {
			super();
			// Example: rtype 0 gives type 1 and rtype 1 gives type 0.
			if (1 == rtype) {
				this.type = 0;
			} else {
				this.type = 1;
			}
			this.contentsUrl = contentsUrl;
			this.refUrl = refUrl;
			this.fname = name;
			this.isRecycFile = isRecycFile;
			exist = true;
		}

		public SugarSyncLogicFile(String dataUrl, String refUrl, String fname,
				long size, boolean isRecycFile) {
			super();
			this.type = 0;
			this.dataUrl = dataUrl;
			this.refUrl = refUrl;
			this.fname = fname;
			this.size = size;
			this.isRecycFile = isRecycFile;
			exist = true;
		}

		// 用于表示父目录下尚不存在的文件或目录
		private SugarSyncLogicFile(String parentRefUrl, String name) {
			super();
			this.parentRefUrl = parentRefUrl;
			this.fname = name;
			this.type = 0;
			this.exist = false;
		}

		@Override
		public InputStream getInputStream() {
			InputStream is = null;
			// Placeholders and folders have no data URL and yield null; a failed download also
			// yields null because the IOException is swallowed.
			if (!exist || type != 0) {
				return null;
			}
			try {
				is = FileDownloadAPI.downloadFileData(dataUrl,
						SugarSyncUtil.token.accessToken);
			} catch (IOException e) {
			}
			return is;
		}

		/**
		 * Wraps the multipart request body opened by getOutputStream. Writes pass straight
		 * through; flush appends the closing boundary and reads the response, so it must be called
		 * once after all content and before close, which releases the stream and the connection.
		 */
		private class SugarSyncOutputStream extends OutputStream {
			private OutputStream parent;
			private HttpURLConnection conn;

			SugarSyncOutputStream(OutputStream parent, HttpURLConnection conn) {
				super();
				this.parent = parent;
				this.conn = conn;
			}

			@Override
			public void close() throws IOException {
				// Closes the stream and disconnects. It writes no trailer and checks no response.
				try {
					parent.close();
				} finally {
					conn.disconnect();
				}
			}

			@Override
			public void flush() throws IOException {
				// The CRLF ends the file part, and the closing boundary must match the one
				// announced in the Content-Type header by getOutputStream.
				parent.write(("\r\n").getBytes());

				String BOUNDARY = "---------7d4a6d158c9";
				byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();

				parent.write(end_data);
				parent.flush();

				// Reading the response code completes the request; any status other than 200
				// closes the body and fails the flush.
				if (conn.getResponseCode() != 200) {
					parent.close();
					throw new IOException(
							"Cannot commit file on remote drop box server");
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

		/**
		 * 以multipart方式向parentRefUrl上传文件内容的输出流
		 */
		@Override
		public OutputStream getOutputStream() {
			try {
				String BOUNDARY = "---------7d4a6d158c9"; // 定义数据分隔线
				String MULTIPART_FORM_DATA = "multipart/form-data";

				// Only placeholders from getFile have a parentRefUrl, so any other entry gets null
				// here.
				if (parentRefUrl != null) {
					URL url = new URL(parentRefUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// A timeout of zero means waiting indefinitely for the connection.
					conn.setConnectTimeout(0);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Charset", "UTF-8");
					// The access token is sent unchanged as the Authorization header value.
					conn.setRequestProperty("Authorization", SugarSyncUtil.token.accessToken);
					conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
							+ "; boundary=" + BOUNDARY);
					// The connection is opened and the part header written at once, so the caller
					// only writes the raw file bytes before flushing.
					conn.connect();

					DataOutputStream outStream = new DataOutputStream(
							conn.getOutputStream());
					// The same fname is used as both the form field name and the filename; the
					// part's content type is looked up from its extension.
					String content_disposition = "Content-Disposition: form-data;name=\""
							+ fname + "\";filename=\"" + fname + "\"\r\n";
					String content_type = "Content-Type: "
							+ FileOperator
									.getContentType(FileOperator
											.getExtendFileName(fname))
							+ "\r\n\r\n"; // 请求部分
					String partHeader = "--" + BOUNDARY + "\r\n"
							+ content_disposition + content_type;
					outStream.write(partHeader.getBytes());

					return new SugarSyncOutputStream(outStream, conn);

				}
				return null;

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public String getName() {
			return fname;
		}

		@Override
		public String getHumanReadablePath() {
			return fname;
		}

		@Override
		public boolean delete() {
			boolean result = true;
			// Only the two recognised types are deleted remotely; on success the entry is also
			// dropped from the provider's current list so the view updates without a reload. Any
			// other type returns false.
			switch (type) {
			case FeLogicFile.TYPE_FILE:
				if (SugarSyncUtil.deleteFile(refUrl, this.isRecycFile)) {
					removeFromCurrentBoxFolder(this.fname);
				} else
					result = false;
				break;
			case FeLogicFile.TYPE_DIR:
				if (SugarSyncUtil.deleteFolder(refUrl, this.isRecycFile)) {
					removeFromCurrentBoxFolder(this.fname);
				} else
					result = false;
				break;
			default:
				result = false;
			}
			return result;
		}

		@Override
		public boolean renameTo(String newFileName) {
			boolean res;

			// Success sets the shared force-reload flag instead of editing the current list, so
			// the new name shows after the next navigation.
			if (!(type == 1 || type == 0)) {
				return false;
			}

			res = SugarSyncUtil.changeName(refUrl, newFileName, type);

			if (res) {
				setForceReload();
			}

			return res;
		}

		@Override
		public boolean create(String fname, int type) {
			boolean res = false;
			// The new item is created under this entry's refUrl; a type other than folder or file
			// returns false without a request.
			if (type == FeLogicFile.TYPE_DIR) {
				res = SugarSyncUtil.createFolder(refUrl, fname);
			} else if (type == FeLogicFile.TYPE_FILE) {
				res = SugarSyncUtil.createEmptyFile(refUrl, fname);
			}
			if (res) {
				setForceReload();
			}
			return res;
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
			boolean res;
			// An existing entry counts as made only when it is a folder; a placeholder creates the
			// folder under its parent URL and forces a reload on success.
			if (exist) {
				res = type == 1 ? true : false;
			} else {
				res = SugarSyncUtil.createFolder(parentRefUrl, fname);
				if (res) {
					setForceReload();
				}
			}
			return res;
		}

		@Override
		public String getPath() {
			// Folders report their contentsUrl, which is the path gotoDir accepts; entries without
			// one report refUrl, and placeholders report null.
			String realPath = refUrl;
			if (exist) {
				if (contentsUrl != null)
					realPath = contentsUrl;
			} else {
				realPath = null;
			}
			return realPath;
		}

		@Override
		public FeLogicFile[] listFiles() {
			FeLogicFile[] rets = null;
			List<SugarSyncLogicFile> files = null;
			// A file lists as a one-element array holding a new copy of itself; a folder fetches
			// its children from the server on every call; a placeholder or a failed fetch gives
			// null.
			if (exist) {
				if (type == 0) {
					FeLogicFile ret = new SugarSyncLogicFile(dataUrl,
							refUrl, fname, size, this.isRecycFile);
					rets = new FeLogicFile[] { ret };
				} else {
					files = SugarSyncUtil.getCollectionContents(contentsUrl,
							SugarSyncDataProvider.this, null, this.isRecycFile);
				}
				if (files != null) {
					rets = files.toArray(new FeLogicFile[files.size()]);
				}
			}
			return rets;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			// Names match ignoring case, so "A.txt" finds "a.txt". When nothing matches, the
			// returned placeholder takes this entry's refUrl as its parent URL and can then be
			// uploaded to or made into a folder.
			if (parent.getType() == FeLogicFile.TYPE_FILE) {
				return null;
			}
			if (parent.equals(this)) {
				FeLogicFile[] ownFiles = parent.listFiles();
				if (ownFiles != null) {
					for (FeLogicFile file : ownFiles) {
						if (file.getName().equalsIgnoreCase(name)) {
							return file;
						}
					}
				}
			} else {
				FeLogicFile[] files = parent.listFiles();
				if (files != null && files.length > 0) {
					for (FeLogicFile file : files) {
						if (file.getName().equalsIgnoreCase(name)) {
							return file;
						}
					}
				}
			}
			// 此处统一返回file对象，无论file是否存在
			return new SugarSyncLogicFile(refUrl, name);
		}

		@Override
		public FeLogicFile getParentLogicFile() {

			return null;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return SugarSyncDataProvider.this;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}

		public String getRefUrl() {
			return refUrl;
		}

		public boolean getisRecycFile() {
			return isRecycFile;
		}

	}

	@Override
	public String getPath(int position) {
		String ret;
		if (mCurrentFiles != null)
			ret = mCurrentFiles.get(position).getPath();
		else
			ret = null;
		return ret;
	}

	@Override
	public String getReadablePath() {
		// The current folder is known only when it was opened by a click, so this returns its
		// contentsUrl or null.
		return mCurrentFolder != null ? mCurrentFolder.getPath() : null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Object> sets;
		// Selected positions from the base class are mapped to the entries themselves, so the
		// snapshot holds SugarSyncLogicFile objects that getWritableLogicFile(Object) passes
		// through unchanged.
		if (mCurrentFiles != null) {
			sets = new HashSet<Object>();
			Set<Integer> poss = getMulResult();
			for (Integer pos : poss) {
				sets.add(mCurrentFiles.get(pos));
			}
		} else {
			sets = null;
		}
		return sets;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		return getWritableLogicFile(position);
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullpath) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return mCurrentFiles != null ? mCurrentFiles.get(position) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object source) {
		return source instanceof FeLogicFile ? (FeLogicFile) source : null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return mCurrentFolder;
	}

	@Override
	public boolean performCopy(FeLogicFile src, FeLogicFile dest,
			CopyProgressTask progressOwner) {
		boolean rntVal = false;

		// Only uploads into SugarSync from another provider: a SugarSync source or a foreign
		// destination returns false at once. The destination's refUrl is the upload target, and
		// any 2xx response counts as success and forces a reload.
		if (!(dest.getAttachedDataProvider() instanceof SugarSyncDataProvider)
				|| (src.getAttachedDataProvider() instanceof SugarSyncDataProvider)) {
			return rntVal;
		}
		SugarSyncLogicFile parent = (SugarSyncLogicFile) dest;
		int responseCode = FileUploadUtil.uploadFile(
				parent.getRefUrl(),
				SugarSyncUtil.token.accessToken, src, new ProgressUpdater(
						progressOwner));
		if (responseCode >= 200 && responseCode <= 299) {
			setForceReload();
			rntVal = true;
		}

		return rntVal;
	}

	/**
	 * Passes the upload library's byte counts to the task's sub-progress bar; totals and counts
	 * are cast to int, and a null task turns every call into a no-op.
	 */
	public class ProgressUpdater implements ProgressListener {
		private CopyProgressTask worker;

		public ProgressUpdater(CopyProgressTask task) {
			super();
			this.worker = task;
			setTotal(0);
		}

		public void setTotal(long total) {
			if (this.worker != null) {
				this.worker.setSubMax((int) total);
				this.worker.setSubProgress(0);
			}
		}

		@Override
		public void onTransffered(long bytesTranssfered) {
			if (this.worker != null) {
				this.worker.setSubProgress((int) bytesTranssfered);
			}
		}
	}

	/**
	 * Counts by iterating, which gives the element count of the set.
	 */
	private int getSetCount(Set<?> sets) {
		int ret = 0;
		for (@SuppressWarnings("unused")
		Object s : sets) {
			ret++;
		}
		return ret;
	}

	@Override
	public boolean InternalCopy(Set<?> src, FeLogicFile directory,
			CopyProgressTask worker) {
		boolean result = false;
		// The sub-progress bar counts items: its maximum is the set size and it advances by one
		// after each top-level copy. The first failed item stops the loop and returns false,
		// leaving earlier copies in place.
		if (worker != null) {
			worker.enableSubProgress(getSetCount(src));
			worker.setSubProgress(0);
		}
		int itemCount = 0;
		for (Object source : src) {
			FeLogicFile srcObject = getWritableLogicFile(source);
			if (!internalCopyImpl(srcObject, directory, worker)) {
				return result;
			}
			if (worker != null) {
				worker.setSubProgress(++itemCount);
			}
		}
		result = true;
		return result;
	}

	@Override
	public boolean InternalCut(Set<?> src, FeLogicFile directory,
			CopyProgressTask worker) {
		boolean result = false;
		if (worker != null) {
			worker.enableSubProgress(getSetCount(src));
			worker.setSubProgress(0);
		}
		int itemCount = 0;
		for (Object source : src) {
			FeLogicFile srcObject = getWritableLogicFile(source);
			// Each source is deleted only after its own copy succeeds; a failure returns before
			// deleting it, so items already moved stay moved and the rest stay where they were.
			if (!internalCopyImpl(srcObject, directory, worker)) {
				return result;
			}
			srcObject.delete();
			if (worker != null) {
				worker.setSubProgress(++itemCount);
			}
		}
		result = true;
		return result;
	}

	private boolean internalCopyImpl(FeLogicFile src, FeLogicFile dst,
			CopyProgressTask progressOwner) {
		// Both arguments are cast to SugarSyncLogicFile, so this works only within one account.
		// Every call, recursive ones included, advances the main progress by one and shows "source
		// -> destination".
		SugarSyncLogicFile srcFile = (SugarSyncLogicFile) src;
		SugarSyncLogicFile destFile = (SugarSyncLogicFile) dst;

		String srcFilePathUrl = srcFile.getRefUrl();
		String srcFileName = srcFile.getName();
		String destPathUrl = destFile.getRefUrl();
		String destFileName = destFile.getName();

		if (progressOwner != null) {
			progressOwner.incrementProgressBy(1);
			progressOwner.setSubProgress(0);
			progressOwner
					.setMessage(new StringBuilder(String.valueOf(srcFileName))
							.append(" -> ").append(destFileName)
							.toString());
		}

		// Files go to SugarSyncUtil.copyFile with the source refUrl, the destination refUrl, the
		// token and the size; an IOException counts as failure.
		if (src.getType() == FeLogicFile.TYPE_FILE) {
			try {
				return SugarSyncUtil.copyFile(srcFileName, srcFilePathUrl,
						destPathUrl, SugarSyncUtil.token.accessToken,
						srcFile.getSize());
			} catch (IOException e) {
				e.printStackTrace();
				if (progressOwner != null) {
					progressOwner.setSubProgress(1);
				}
				return false;
			}
		} else {
			// 在destDirectory中创建当前源目录名相同的子目录
			if (!dst.create(srcFileName, FeLogicFile.TYPE_DIR))
				return false;
			// A folder is copied by creating a same-named folder in dst, listing the source's
			// children and copying each into the new folder, found again through getFile on dst.
			// Child failures do not change the result, which is true once the folder itself
			// exists.
			List<SugarSyncLogicFile> cFiles = SugarSyncUtil
					.getCollectionContents(srcFile.contentsUrl, this, null,
							srcFile.getisRecycFile());
			if (cFiles != null && cFiles.size() > 0) {
				for (FeLogicFile subFile : cFiles) {
					internalCopyImpl(subFile, dst.getFile(dst, srcFileName),
							progressOwner);
				}
			}
			if (progressOwner != null) {
				progressOwner.setSubProgress(1);
			}
			return true;
		}
	}

	@Override
	public FeLogicFile[] getAllPicsDir() {
		// Uses the page's current provider, not necessarily this instance, and lists its current
		// folder; returns null when that provider is not SugarSync or has no current folder.
		FeDataProvider provider = mPageData.getCurrentProvider();
		if (provider instanceof SugarSyncDataProvider) {
			SugarSyncDataProvider sugarSyncProvider = (SugarSyncDataProvider) provider;
			if (sugarSyncProvider.getCurrentPathLogicFile() != null) {
				return sugarSyncProvider.getCurrentPathLogicFile().listFiles();
			}
		}
		return null;
	}

}

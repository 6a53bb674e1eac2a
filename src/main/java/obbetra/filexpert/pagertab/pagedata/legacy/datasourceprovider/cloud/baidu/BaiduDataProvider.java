/*
 * Lists one folder of a cloud drive for a file-browser page and exposes its entries as logical
 * files that can be opened, copied, moved, deleted, renamed, uploaded and downloaded. gotoDir
 * fetches a listing through util and cuts each path up to its first colon. It then keeps two
 * parallel lists: raw FileData entries, which back the BaiduLogicFile objects handed out by
 * position, and BaiduFile rows, which the view provider reads for names and icons. baseData and
 * baseItem describe the folder being shown. Clicks enter folders or open files, and long-presses
 * open a popup menu. Copies between local storage and the cloud are routed to upload or download.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.baidu;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.clouddriveapi.BasicOjbects.FileData;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudGallery;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.baidu.BaiduKeys.FileType;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileDataProvider;
import obbetra.filexpert.progressdlg.FeProgressWorker;

public class BaiduDataProvider extends LegacyDataProviderBase
		implements FeLogicFileDataProvider, PasteboardDataProvider, InternalOperationProvider, CopyOperationProvider,
				CloudGallery {
	// 原始数据对象
	private List<FileData> datas;
	// 自定义对象
	private List<BaiduFile> items;

	/**
	 * Folder being shown. It is built from the requested path for an empty folder, or from the
	 * parent of the first entry otherwise, and stays null until a listing returns data.
	 */
	private FileData baseData;
	private BaiduFile baseItem;

	private BaiduCLoudDiskUtil util;

	public BaiduDataProvider(LegacyPageData pageData, DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		util = new BaiduCLoudDiskUtil();
		init();
	}

	private void init() {
		setToolbarClient(new DefaultCloudToobarClient(this));
	}

	/**
	 * Null when the last listing failed or none has run yet.
	 */
	FileData getFileData(int position) {
		return datas != null ? datas.get(position) : null;
	}

	/**
	 * Returns null for a missing or empty list, so view code can skip the row.
	 */
	BaiduFile getBaiduFile(int position) {
		return (items == null || items.isEmpty()) ? null : items.get(position);
	}

	@Override
	public String getPath(int index) {
		return null;
	}

	@Override
	public String getPath(String name) {
		return null;
	}

	@Override
	public String getListingPath() {
		return baseItem != null ? baseItem.path : null;
	}

	/**
	 * An empty folder has no child to take the parent from, so the base objects are built straight
	 * from the requested path.
	 */
	private void initForEmptyDir(String path, DIR_ENTER_MODE mode) {
		if (datas != null) {
			datas.clear();
		}

		if (items != null) {
			items.clear();
		}

		baseData = new FileData();
		baseData.setPath(path);

		baseItem = new BaiduFile();
		baseItem.path = path;
	}

	/**
	 * Returns -1 when the listing call returns null, 0 for an empty folder, and otherwise the
	 * entry count. For example, three entries give 3, and items then holds three rows in the same
	 * order as datas.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		datas = util.list(path);
		int size = -1;
		if (datas == null) {
			items = null;
			size = -1;
		} else {
			size = datas.size();
			if (size == 0) {// 空目录
				initForEmptyDir(path, mode);
				size = 0;

			} else {
				// Prefix cutting has to run before createBaseData, so the parent folder is taken
				// from the cleaned path.
				initDatas();
				// The base folder is inferred from the first entry's parent, which assumes all
				// entries share that parent.
				baseData = createBaseData(datas.get(0));
				baseItem = createBaiduFile(baseData);
				items = new ArrayList<BaiduFile>(size);
				for (int i = 0; i < size; i++) {
					items.add(createBaiduFile(datas.get(i)));
				}
			}
		}
		return size;
	}

	// 去掉路径中第一个冒号及其之前的前缀
	private void initDatas() {
		for (FileData fileData : datas) {
			String path = fileData.getPath();
			if (path.contains(":")) {
				fileData.setPath(path.substring(path.indexOf(":") + 1));
			}
		}
	}

	/**
	 * The parent folder is always marked as a directory; only its path and directory flag are
	 * filled.
	 */
	private FileData createBaseData(FileData sub) {
		FileData fileData = new FileData();
		fileData.setPath(sub.GetParentDir());
		fileData.setIs_directory(true);
		return fileData;
	}

	private BaiduFile createBaiduFile(FileData data) {
		BaiduFile baiduFile = new BaiduFile();
		baiduFile.name = data.getFilename();
		baiduFile.path = data.getPath();
		baiduFile.parent = data.GetParentDir();
		baiduFile.size = data.getFile_size();
		// Maps is_directory onto the FileType codes, which is what onItemClick and the view
		// provider compare against.
		baiduFile.type = data.is_directory() ? FileType.DIR : FileType.FILE;
		return baiduFile;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
	}

	@Override
	public int getHandleMode() {
		// Same value as BaiduDataViewProvider.getMenuBarId, and passed to gotoDirGeneric when a
		// folder is entered.
		return 29;
	}

	/**
	 * Returns null, not an empty list, when the last listing failed; names keep the listing order.
	 */
	@Override
	public List<String> getContentsNames() {
		List<String> names = null;

		if (items == null) {
			names = null;
		} else {
			names = new ArrayList<String>(items.size());
			for (int i = 0; i < items.size(); i++) {
				names.add(items.get(i).name);
			}
		}

		return names;
	}

	@Override
	public String getName(int index) {
		return items != null ? items.get(index).name : "";
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A fresh wrapper is built for the row; when no listing is loaded this is null, and
		// returning false leaves the event unconsumed.
		FeLogicFile file = getWritableLogicFile(position);
		if (null == file)
			return false;
		LongClickListener.popupMenu(file, getLister(), mPageData);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (items == null || items.isEmpty()) {
			return;
		}

		BaiduFile bf = items.get(position);
		if (bf != null) {
			// Folders are entered through the page data in FORWARD mode; files go to the
			// cloud-file opener as a logic file wrapping the same entry.
			if (bf.type == FileType.DIR) {// 目录则进入
				mPageData.gotoDirGeneric(items.get(position).path, DIR_ENTER_MODE.FORWARD, getHandleMode());
			} else {
				FileOperator.open_cloud_file(getWritableLogicFile(position), getLister());
			}
		}

	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public boolean InternalCopy(Set<?> src, FeLogicFile dest, FileCopyWorker worker) {
		boolean result = false;

		if (src == null || dest == null || src.isEmpty()) {
			return result;
		}

		if (worker != null) {
			worker.updateProgressMax(src.size());
			worker.updateProgressValue(0);
		}

		for (Object obj : src) {
			if (!(obj instanceof BaiduLogicFile)) {
				return false;
			}

			result = util.copy(((BaiduLogicFile) obj).data, dest.getPath(), worker);
			if (!result) {
				break;
			}

			if (worker != null) {
				worker.updateProgressValue();
			}
		}

		return result;
	}

	@Override
	public boolean InternalCut(Set<?> src, FeLogicFile dest, FileCopyWorker worker) {
		boolean result = false;

		if (src == null || dest == null || src.isEmpty()) {
			return result;
		}

		if (worker != null) {
			worker.updateProgressMax(src.size());
			worker.updateProgressValue(0);
		}

		for (Object obj : src) {
			if (!(obj instanceof BaiduLogicFile)) {
				return false;
			}

			result = util.move(((BaiduLogicFile) obj).data, dest.getPath(), worker);
			if (!result) {
				break;
			}

			if (worker != null) {
				worker.updateProgressValue();
			}
		}

		return result;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Each selected position is wrapped from the datas entry at that position, so the
		// positions must come from the current listing.
		Set<Integer> res = getMulResult();
		Set<Object> set = new HashSet<Object>(res.size());
		BaiduLogicFile lf = null;
		for (Integer i : res) {
			int position = i.intValue();
			lf = new BaiduLogicFile(datas.get(position));
			set.add(lf);
		}

		return set;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		// Checks the index against both parallel lists, so an out-of-range index yields null
		// instead of a wrapper.
		return (datas == null) || (items == null) || (index < 0) || (index > datas.size() - 1)
				|| (index > items.size() - 1) ? null : new BaiduLogicFile(datas.get(index));
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		// A new wrapper is made on each call, so two calls for one index give distinct objects
		// that share one FileData.
		return (datas == null) || (items == null) ? null : new BaiduLogicFile(datas.get(index));
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Accepts only objects already of this provider's wrapper type; anything else, null
		// included, gives null.
		return (obj instanceof BaiduLogicFile) ? (FeLogicFile) obj : null;
	}

	/**
	 * exists() reports a flag rather than asking the drive: it is true for wrappers of listed
	 * entries and false for handles made by getFile.
	 */
	class BaiduLogicFile implements FeLogicFile {
		private FileData data;
		private boolean exist = true;

		BaiduLogicFile(FileData data) {
			this.data = data;
		}

		FileData getData() {
			return data;
		}

		@Override
		public InputStream getInputStream() {
			return null;
		}

		@Override
		public OutputStream getOutputStream() {
			return null;
		}

		@Override
		public String getName() {
			return data.getFilename();
		}

		@Override
		public String getHumanReadablePath() {
			return data.getPath();
		}

		@Override
		public boolean delete() {
			return util.delete(data);
		}

		@Override
		public boolean renameTo(String newName) {
			return util.rename(data, newName);
		}

		@Override
		public boolean create(String name, int mode) {
			String path = data.getPath();
			if (!path.endsWith(File.separator)) {
				path = path + File.separator;
			}
			// 只支持创建目录
			return mode == 1 ? util.mkdir(path + name) : false;
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public int getType() {
			return data.is_directory() ? FileType.DIR : FileType.FILE;
		}

		@Override
		public long getSize() {
			return data.getFile_size();
		}

		@Override
		public long lastModified() {
			return data.getLocal_mtime();
		}

		@Override
		public long length() {
			return data.getFile_size();
		}

		@Override
		public boolean isSupported() {
			return data != null;
		}

		@Override
		public boolean mkdir() {
			return util.mkdir(data.getPath());
		}

		@Override
		public String getPath() {
			return data.getPath();
		}

		@Override
		public FeLogicFile[] listFiles() {
			List<FileData> list = util.list(data.getPath());
			FeLogicFile[] ffs = null;
			if (list == null) {
				// pass
			} else {
				ffs = new FeLogicFile[list.size()];
				for (int i = 0; i < ffs.length; i++) {
					FileData data = list.get(i);
					if (data.getPath().contains(":")) {
						data.setPath(data.getPath().substring(data.getPath().indexOf(":") + 1));
					}
					createBaiduFile(data);
					BaiduLogicFile lf = new BaiduLogicFile(data);
					ffs[i] = lf;
				}
			}

			return ffs;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			FileData fileData = new FileData();
			String path = data.getPath();
			if (!path.endsWith(File.separator)) {
				path = path + File.separator;
			}

			fileData.setPath(path + name);
			fileData.setFilename(name);
			BaiduLogicFile newFile = new BaiduLogicFile(fileData);
			newFile.exist = false;
			return newFile;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return BaiduDataProvider.this;
		}

		/**
		 * 支持对目录递归删除.
		 */
		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}
	}

	@Override
	public boolean performCopy(FeLogicFile srcFile, FeLogicFile destDir, FeProgressWorker worker) {
		return srcFile.getAttachedDataProvider() instanceof LocalFileDataProvider ? doUpload(srcFile, destDir, worker)
				: (destDir.getAttachedDataProvider() instanceof LocalFileDataProvider ? doDownload(srcFile, destDir,
						worker) : false);
	}

	/**
	 * 上传处理
	 * 
	 * @param srcFile
	 * @param destDir
	 * @param worker
	 * @return
	 */
	private boolean doUpload(FeLogicFile srcFile, FeLogicFile destDir, FeProgressWorker worker) {
		// Upload needs a cloud folder as its destination; the local source is reached through its
		// path as a java.io.File.
		return !(destDir instanceof BaiduLogicFile) ? false
				: util.upload(destDir.getPath(), new File(srcFile.getPath()), worker);
	}

	/**
	 * 下载处理
	 * 
	 * @param srcFile
	 * @param destDir
	 * @param worker
	 * @return
	 */
	private boolean doDownload(FeLogicFile srcFile, FeLogicFile destDir, FeProgressWorker worker) {
		boolean result = false;

		if (srcFile == null || destDir == null) {
			return result;
		}

		// Type is compared against both constants; any other value leaves result false.
		if (srcFile.getType() == FileType.DIR) {// 目录下载
			result = doDownloadDir(srcFile, destDir, worker);
		} else if (srcFile.getType() == FileType.FILE) { // 文件下载
			result = doDownloadFile(srcFile, destDir, worker);
		}

		return result;
	}

	// 不支持目录下载
	private boolean doDownloadDir(FeLogicFile srcFile, FeLogicFile destDir, FeProgressWorker worker) {
		return false;
	}

	/**
	 * 下载单个文件。
	 * 
	 * @param srcFile
	 * @param destDir
	 * @return
	 */
	private boolean doDownloadFile(FeLogicFile srcFile, FeLogicFile destDir, FeProgressWorker worker) {
		// The target is the destDir path plus separator plus the source name. An existing local
		// file there is deleted first, and the download is then given the target's parent, which
		// is the destination folder. srcFile must be a BaiduLogicFile for the cast.
		File target = new File(new StringBuilder(String.valueOf(destDir.getPath())).append(File.separator)
				.append(srcFile.getName()).toString());
		if (target.exists()) {
			target.delete();
		}
		return util.downloadFile(((BaiduLogicFile) srcFile).getData(), target.getParentFile(), worker);
	}

	/**
	 * 在后台线程中设置文件的公开路径.
	 * 
	 * @param absPath
	 * @param type
	 * @return
	 */
	public String setPublicPath(final String absPath, final int type) {
		// Starts the drive call on a new thread and returns res at once, so the call's outcome is
		// not passed back to the caller.
		String res = "";
		Thread thread = new Thread() {
			public void run() {
				util.setPublicPath(absPath, type);
			};
		};
		thread.start();
		return res;
	}

	/**
	 * 将文件分享给其他人。
	 * 
	 * @param absPath
	 * @param type
	 * @return
	 */
	public boolean shareTo(String absPath, int type) {
		return util.shareTo(absPath, type);
	}

	@Override
	public FeLogicFile[] getAllPicsDir() {
		// Reads the page's current provider rather than this instance. It returns that folder's
		// children only when the provider is of this type and a base folder exists.
		FeDataProvider provider = mPageData.getCurrentProvider();
		if (provider instanceof BaiduDataProvider) {
			BaiduDataProvider baiduProvider = (BaiduDataProvider) provider;
			if (!baiduProvider.getCurrentPathLogicFile().isSupported()) {
				return null;
			} else {
				return baiduProvider.getCurrentPathLogicFile().listFiles();
			}
		} else {
			return null;
		}
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// baseData is null until a listing sets it, giving a wrapper whose isSupported is false.
		return new BaiduLogicFile(baseData);
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return null;
	}
}

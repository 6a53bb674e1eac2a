/*
 * Lists a cloud-drive directory through BaiduCLoudDiskUtil and presents it to the file lister as a
 * data provider. gotoDir fetches the raw FileData list, strips any prefix up to the first colon
 * from each path, and builds a parallel list of BaiduFile records, so index i in datas and index i
 * in items describe the same entry. Accessors read one list or the other by position. Single
 * entries and selections are wrapped as BaiduLogicFile objects, which send delete, rename, mkdir
 * and listing back to the same util. Copy, cut, upload and download also go through util and
 * report progress to the supplied worker.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.baidu;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.clouddriveapi.BasicOjbects;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.ProgressDlg.FeProgressWorker;

public class BaiduDataProvider extends FeDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider,
		InternalOperationProvider, CopyOperationProvider, CloudGallery {
	/**
	 * The one helper that every remote call in this provider and in its inner BaiduLogicFile goes
	 * through.
	 */
	private BaiduCLoudDiskUtil util = new BaiduCLoudDiskUtil();
	/**
	 * Raw entries from the last gotoDir. The field is null after a failed listing and is kept
	 * index-aligned with items.
	 */
	private List<BasicOjbects.FileData> datas;
	/**
	 * Records built one-to-one from datas. List rows and click handling read this list by
	 * position.
	 */
	private List<BaiduFile> items;
	/**
	 * Entry for the directory being shown. It comes from the first child's parent directory, or
	 * from the requested path when the listing is empty.
	 */
	private BasicOjbects.FileData baseData;
	private BaiduFile baseItem;

	public BaiduDataProvider(FileLister lister, DataViewProvider viewProvider,
			int tabIndex) {
		super(lister, viewProvider, tabIndex);
	}

	/**
	 * Returns null only when no listing is loaded. An index outside the list still throws from
	 * List.get.
	 */
	BasicOjbects.FileData getFileData(int index) {
		return (datas != null) ? (datas.get(index)) : null;
	}

	/**
	 * A null or empty list yields null. Otherwise the usual List.get bounds apply.
	 */
	BaiduFile getBaiduFile(int index) {
		return (items == null || items.isEmpty()) ? null : (items.get(index));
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
		// Null until a gotoDir has set baseItem.
		return baseItem != null ? baseItem.path : null;
	}

	/**
	 * Clears both lists in place rather than nulling them, so accessors see an empty listing
	 * instead of a failed one. No child exists to derive the directory from, so the requested path
	 * is used directly. enterMode is not read.
	 */
	private void initForEmptyDir(String path, DIR_ENTER_MODE enterMode) {
		if (datas != null) {
			datas.clear();
		}
		if (items != null) {
			items.clear();
		}

		// init current dir
		baseData = new BasicOjbects.FileData();
		baseData.setPath(path);

		baseItem = new BaiduFile();
		baseItem.path = path;
	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE enterMode) {
		// A null result means the listing failed. Any list, including an empty one, is a valid
		// result.
		datas = util.list(dir);
		int count;
		if (datas == null) {
			// baseData and baseItem keep their earlier values here, so getListingPath still
			// reports the previous directory while the method returns -1.
			items = null;
			count = -1;
		} else if ((count = datas.size()) == 0) {
			initForEmptyDir(dir, enterMode);
			count = 0;
		} else {
			// init datas
			initDatas();
			// init current dir
			baseData = createBaseData(datas.get(0));
			baseItem = createBaiduFile(baseData);
			// Example: three children give a count of 3 and three records in the same order as
			// datas.
			items = new ArrayList<BaiduFile>(count);
			int i = 0;
			while (i < count) {
				BaiduFile f = createBaiduFile(datas.get(i));
				items.add(f);
				i++;
			}
		}
		return count;
	}

	// convert path to normal form
	private void initDatas() {
		for (BasicOjbects.FileData data : datas) {
			String path = data.getPath();
			int index = 0;
			if ((index = path.contains(":") ? (path.indexOf(":")) : (-1)) != -1) {
				data.setPath(path.substring(index + 1));
			}
		}
	}

	/**
	 * Builds a directory entry for the folder holding subFileData. Only the path and the directory
	 * flag are set.
	 */
	private BasicOjbects.FileData createBaseData(
			BasicOjbects.FileData subFileData) {
		BasicOjbects.FileData data = new BasicOjbects.FileData();
		data.setPath(subFileData.GetParentDir());
		data.setIs_directory(true);
		return data;
	}

	/**
	 * Copies the fields that views and clicks need. The directory flag is mapped to a FileType
	 * code, so DIR entries navigate on click.
	 */
	private BaiduFile createBaiduFile(BasicOjbects.FileData data) {
		BaiduFile item = new BaiduFile();
		item.name = data.getFilename();
		item.path = data.getPath();
		item.parent = data.GetParentDir();
		item.size = data.getFile_size();
		item.type = data.is_directory() ? BaiduKeys.FileType.DIR
				: BaiduKeys.FileType.FILE;
		return item;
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
		return 29;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> names = null;
		// A failed listing gives null, not an empty list.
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
		// Returns an empty string only when no listing is loaded.
		return (items != null) ? (items.get(index).name) : ("");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Returns null when no listing is loaded. The method then returns false so the long click
		// is not consumed.
		FeLogicFile file = getWritableLogicFile(position);
		if (file == null) {
			return false;
		}
		LongClickListener.popupMenu(file, getLister());
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long id) {
		if (items == null || items.isEmpty()) {
			return;
		}
		BaiduFile bf = items.get(position);
		if (bf == null) {
			return;
		}
		// Directories open forward under this provider's handle mode. Files are wrapped and passed
		// to FileOperator.open_cloud_file.
		if (bf.type == BaiduKeys.FileType.DIR) {
			getLister().gotoDirGeneric(items.get(position).path,
					DIR_ENTER_MODE.FORWARD, getHandleMode());
			return;
		}
		FeLogicFile writefile = getWritableLogicFile(position);
		FileOperator.open_cloud_file(writefile, getLister());
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	/**
	 * Copies each selected BaiduLogicFile into destFold's path one at a time. Progress runs from 0
	 * to srcFiles.size() and advances by one per success. The loop stops at the first failure or
	 * at the first element of another type, and entries already copied stay copied. Example: with
	 * three files where the second fails, progress stays at 1 of 3 and the method returns false.
	 */
	@Override
	public boolean InternalCopy(Set<?> srcFiles, FeLogicFile destFold,
			FileCopyWorker copyWorker) {
		if (srcFiles == null || destFold == null) {
			return false;
		}
		if (srcFiles.isEmpty()) {
			return false;
		}
		if (copyWorker != null) {
			copyWorker.updateProgressMax(srcFiles.size());
			copyWorker.updateProgressValue(0);
		}

		boolean copysuc = true;
		for (Object obj : srcFiles) {
			if (obj instanceof BaiduLogicFile) {
				boolean cs = util.copy(((BaiduLogicFile) obj).data,
						destFold.getPath(), copyWorker);
				if (cs) {
					if (copyWorker != null) {
						copyWorker.updateProgressValue();
					}
				} else {
					copysuc = false;
					break;
				}
			} else {
				copysuc = false;
				break;
			}
		}
		return copysuc;
	}

	/**
	 * Same flow as InternalCopy, but through util.move. A failure partway through leaves the
	 * earlier entries already moved.
	 */
	@Override
	public boolean InternalCut(Set<?> srcFiles, FeLogicFile destFold,
			FileCopyWorker copyWorker) {
		if (srcFiles == null || destFold == null) {
			return false;
		}
		if (srcFiles.isEmpty()) {
			return false;
		}
		if (copyWorker != null) {
			copyWorker.updateProgressMax(srcFiles.size());
			copyWorker.updateProgressValue(0);
		}

		boolean copysuc = true;
		for (Object obj : srcFiles) {
			if (obj instanceof BaiduLogicFile) {
				boolean cs = util.move(((BaiduLogicFile) obj).data,
						destFold.getPath(), copyWorker);
				if (cs) {
					if (copyWorker != null) {
						copyWorker.updateProgressValue();
					}
				} else {
					copysuc = false;
					break;
				}
			} else {
				copysuc = false;
				break;
			}
		}
		return copysuc;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// The selected positions are read against the current datas list, so they must come from
		// the listing now loaded.
		Set<Integer> result = getMulResult();
		Set<Object> objSet = new HashSet<Object>(result.size());
		for (int index : result) {
			BaiduLogicFile item = new BaiduLogicFile(datas.get(index));
			objSet.add(item);
		}
		return objSet;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		// Bounds-checks the position against both lists and returns null for any position outside
		// them.
		return (datas != null && items != null && position >= 0
				&& position <= datas.size() - 1 && position <= items.size() - 1) ? (new BaiduLogicFile(
				datas.get(position))) : (null);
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
		// Returns null until a listing is loaded. Each call wraps the raw entry in a new
		// BaiduLogicFile.
		return (datas == null || items == null) ? (null)
				: (new BaiduLogicFile(datas.get(position)));
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Accepts only wrappers this class produces and returns null for any other object.
		return !(obj instanceof BaiduLogicFile) ? (null) : ((FeLogicFile) obj);
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Wraps baseData, which is null before the first gotoDir.
		return new BaiduLogicFile(baseData);
	}

	/**
	 * Adapts one remote FileData to FeLogicFile. Because it is an inner class, every remote
	 * operation uses the enclosing provider's util.
	 */
	class BaiduLogicFile implements FeLogicFile {
		private BasicOjbects.FileData data;
		/**
		 * True for entries that came from a listing. getFile sets it to false for paths built
		 * locally.
		 */
		private boolean exist = true;

		BasicOjbects.FileData getData() {
			return data;
		}

		BaiduLogicFile(BasicOjbects.FileData data) {
			this.data = data;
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
		public boolean renameTo(String name) {
			return util.rename(data, name);
		}

		/**
		 * Appends a separator if one is missing. Only type 1, a directory, is created. Example:
		 * path "/a" with name "b" creates "/a/b". Any other type returns false without a remote
		 * call.
		 */
		@Override
		public boolean create(String name, int type) {
			String path = data.getPath();
			if (!path.endsWith(File.separator)) {
				path += File.separator;
			}
			// only directories can be created
			return (type == 1) ? (util.mkdir(path + name)) : (false);
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public int getType() {
			// 1 for a directory and 0 otherwise, matching BaiduKeys.FileType.
			return data.is_directory() ? 1 : 0;
		}

		@Override
		public long getSize() {
			return data.getFile_size();
		}

		@Override
		public long lastModified() {
			// Reads the entry's local_mtime field.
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

		/**
		 * Lists this entry's path remotely and strips the colon prefix as initDatas does. It
		 * returns null when util.list yields null. It does not change the provider's datas or
		 * items.
		 */
		@Override
		public FeLogicFile[] listFiles() {
			List<BasicOjbects.FileData> list = util.list(data.getPath());
			if (list == null) {
				return null;
			}
			FeLogicFile[] files = new FeLogicFile[list.size()];
			for (int i = 0; i < files.length; i++) {
				BasicOjbects.FileData d = list.get(i);
				String p = d.getPath();
				int index = (p != null) ? p.indexOf(":") : -1;
				if (index != -1) {
					d.setPath(p.substring(index + 1));
				}
				createBaiduFile(d);
				BaiduLogicFile f = new BaiduLogicFile(d);
				files[i] = f;
			}
			return files;
		}

		/**
		 * Builds a child entry without any remote call. Its path is this path plus a separator
		 * plus relativePath, its name is relativePath, and it is marked as not existing.
		 */
		@Override
		public FeLogicFile getFile(FeLogicFile self, String relativePath) {
			BasicOjbects.FileData d = new BasicOjbects.FileData();
			String path = data.getPath();
			if (!path.endsWith(File.separator)) {
				path += File.separator;
			}
			d.setPath(path + relativePath);
			d.setFilename(relativePath);
			BaiduLogicFile f = new BaiduLogicFile(d);
			f.exist = false;
			return f;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			// performCopy checks this owner to decide whether a file is local or remote.
			return BaiduDataProvider.this;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}
	}

	/**
	 * Picks the direction from the owners of the two files. A local source means upload into dest,
	 * and a local destination means download from src. Any other pair returns false.
	 */
	@Override
	public boolean performCopy(FeLogicFile src, FeLogicFile dest,
			FeProgressWorker worker) {
		if (src.getAttachedDataProvider() instanceof LocalFileDataProvider) {
			return doUpload(src, dest, worker);
		}
		if (dest.getAttachedDataProvider() instanceof LocalFileDataProvider) {
			return doDownload(src, dest, worker);
		}
		return false;
	}

	/**
	 * dest must be a cloud wrapper, and src's path is opened as a local java.io.File.
	 */
	private boolean doUpload(FeLogicFile src, FeLogicFile dest,
			FeProgressWorker worker) {
		if (!(dest instanceof BaiduLogicFile))
			return false;
		return util.upload(dest.getPath(), new File(src.getPath()), worker);
	}

	/**
	 * Dispatches on getType: 1 for a directory, 0 for a file, and false for anything else.
	 */
	private boolean doDownload(FeLogicFile src, FeLogicFile dest,
			FeProgressWorker worker) {
		if (src == null || dest == null)
			return false;
		if (src.getType() == 1) {
			return doDownloadDir(src, dest, worker);
		}
		if (src.getType() == 0) {
			return doDownloadFile(src, dest, worker);
		}
		return false;
	}

	private boolean doDownloadDir(FeLogicFile src, FeLogicFile dest,
			FeProgressWorker worker) {
		return false;
	}

	/**
	 * Deletes any local file of the same name first, then downloads into the parent of that
	 * target, which is dest's path. Example: dest "/sdcard/Download" and name "a.jpg" give the
	 * target "/sdcard/Download/a.jpg". src must be a BaiduLogicFile because of the cast.
	 */
	private boolean doDownloadFile(FeLogicFile src, FeLogicFile dest,
			FeProgressWorker worker) {
		File file = new File(dest.getPath() + File.separator + src.getName());
		if (file.exists()) {
			file.delete();
		}
		return util.downloadFile(((BaiduLogicFile) src).getData(),
				file.getParentFile(), worker);
	}

	/**
	 * Starts util.setPublicPath on a separate thread and returns before that call finishes.
	 */
	public String setPublicPath(final String absPath, final int op) {
		final String result = "";
		Thread t = new Thread() {
			@Override
			public void run() {
				util.setPublicPath(absPath, op);
			}
		};
		t.start();
		return result;
	}

	/**
	 * Unlike setPublicPath, this calls util on the caller's thread.
	 */
	public boolean shareTo(String absPath, int limit) {
		return util.shareTo(absPath, limit);
	}

	/**
	 * Reads the lister's current provider rather than this instance. Only when that provider is a
	 * BaiduDataProvider does it list the current directory's children remotely. Otherwise it
	 * returns null.
	 */
	@Override
	public FeLogicFile[] getAllPicsDir() {
		FeDataProvider dp = FileLister.getCurrentProvider();

		if (dp instanceof BaiduDataProvider) {
			BaiduDataProvider fdp = (BaiduDataProvider) dp;
			FeLogicFile picdir = fdp.getCurrentPathLogicFile();
			if (picdir != null && picdir.isSupported()) {
				return picdir.listFiles();
			}
		}
		return null;
	}
}

/*
 * Lists a Baidu cloud-disk folder through BaiduCLoudDiskUtil and exposes it to the file browser
 * page as list rows, selections, pasteboard items and copy, cut, upload and download operations.
 * gotoDir fills two index-aligned lists, the raw FileData entries and lightweight BaiduFile rows,
 * plus a base entry for the folder itself, and the position-based methods index these lists, so
 * they only mean something after a successful gotoDir. Operations hand out BaiduLogicFile wrappers
 * around the same FileData objects. performCopy picks upload or download by checking which side is
 * attached to a local provider.
 */
package obbetra.filexpert.dataprovider.cloud.baidu;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.clouddriveapi.BasicOjbects;
import com.baidu.clouddriveapi.BasicOjbects.FileData;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.InternalOperationProvider;
import obbetra.filexpert.dataprovider.base.CopyOperationProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.cloud.CloudGallery;
import obbetra.filexpert.dataprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.util.FileOperator;

public class BaiduDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider,
		PasteboardDataProvider, InternalOperationProvider, CopyOperationProvider, CloudGallery {
	/**
	 * Directory entry for the current folder, wrapped by getCurrentPathLogicFile; it is built from
	 * the first child's parent dir, or from the requested path when the folder is empty.
	 */
	private BasicOjbects.FileData baseData;
	private BaiduFile baseItem;
	/**
	 * Raw listing from the last gotoDir, index-aligned with items; null after a failed listing.
	 */
	private List<BasicOjbects.FileData> datas;
	private BaiduCLoudDiskUtil util = new BaiduCLoudDiskUtil();
	/**
	 * Display rows built one per datas entry in the same order, so a list position names the same
	 * entry in both lists.
	 */
	private List<BaiduFile> items;

	public BaiduDataProvider(LegacyPageData pageData, DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		init();
	}

	private void init() {
		setToolbarClient(new DefaultCloudToobarClient(this));
	}

	/**
	 * No bounds check: a position outside the last listing throws rather than returning null.
	 */
	BasicOjbects.FileData getFileData(int position) {
		return datas != null ? datas.get(position) : null;
	}

	/**
	 * Null when there is no listing or it is empty; a non-empty list still indexes position
	 * unchecked.
	 */
	BaiduFile getBaiduFile(int position) {
		return items == null || items.isEmpty() ? null : items.get(position);
	}

	@Override
	public String getPath(int index) {
		return null;
	}

	@Override
	public String getReadablePath() {
		return baseItem != null ? baseItem.path : null;
	}

	/**
	 * Keeps the lists but empties them, so getContentsNames yields an empty list rather than null,
	 * and sets a base entry whose path is the requested one.
	 */
	private void initForEmptyDir(String path, DIR_ENTER_MODE mode) {
		if (datas != null) {
			datas.clear();
		}
		if (items != null) {
			items.clear();
		}
		this.baseData = new FileData();
		baseData.setPath(path);

		baseItem = new BaiduFile();
		baseItem.path = path;
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		// Returns -1 when util.list gives null, and the previous rows are then dropped with it.
		// Returns 0 for an empty listing, with the base rebuilt from the path argument. Otherwise
		// returns the entry count.
		this.datas = util.list(path);
		int size;

		if (datas == null) {
			items = null;
			return -1;
		}

		size = datas.size();
		if (size == 0) {
			// net failed or empty
			initForEmptyDir(path, mode);

			return 0;
		}
		// Stripping the prefix first means the base entry and rows below are built from the
		// cleaned paths.
		initDatas();
		// The listing holds no entry for the folder itself, so its entry is derived from the first
		// child.
		this.baseData = createBaseData(datas.get(0));
		baseItem = createBaiduFile(baseData);

		items = new ArrayList<BaiduFile>(size);
		for (int i = 0; i < size; i++) {
			items.add(createBaiduFile(datas.get(i)));
		}

		return size;
	}

	/**
	 * Cuts each path after its first colon in place, e.g. "a:/b/c.txt" becomes "/b/c.txt"; paths
	 * without a colon are left unchanged.
	 */
	private void initDatas() {
		for (FileData data : datas) {
			String path = data.getPath();
			if (path.contains(":")) {
				path = path.substring(path.indexOf(":") + 1);// "/ttt/aaa.txt"
				data.setPath(path);
			}
		}

	}

	/**
	 * Synthesizes a directory entry for sub's parent; only the path and the directory flag are
	 * set.
	 */
	private BasicOjbects.FileData createBaseData(BasicOjbects.FileData sub) {
		BasicOjbects.FileData d = new FileData();
		d.setPath(sub.GetParentDir());
		d.setIs_directory(true);

		return d;
	}

	private BaiduFile createBaiduFile(FileData data) {
		BaiduFile f = new BaiduFile();
		f.name = data.getFilename();
		f.path = data.getPath();
		f.parent = data.GetParentDir();
		f.size = data.getFile_size();
		// Rows carry the BaiduKeys.FileType codes, which onItemClick and the view provider test to
		// choose folder handling.
		f.type = data.is_directory() ? BaiduKeys.FileType.DIR : BaiduKeys.FileType.FILE;

		return f;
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
		// Same value as the view provider's getMenuBarId; onItemClick passes it to gotoDirGeneric
		// when entering a subfolder.
		return 29;
	}

	@Override
	public List<String> getContentsNames() {
		// Null when no listing exists, otherwise one name per row in list order.
		List<String> names;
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
		// Empty string, not null, when there is no listing; index is not range-checked.
		return items != null ? items.get(index).name : "";
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		CheckedTextView ctv_select_btn;
		// List mode 1 uses the ctv_sel checkbox id, any other mode ctv_select.
		if (getListMode() == 1) {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		} else {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);
		}

		// Long press only ever selects: an already checked row stays checked. Returning true
		// consumes the event.
		if (!ctv_select_btn.isChecked()) {
			this.setChecked(position, true);
			ctv_select_btn.toggle();
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		if (items == null || items.isEmpty()) {
			return;
		}

		BaiduFile bf = items.get(position);
		if (bf != null) {

			// Folders navigate through the page so a provider is loaded for the child path; files
			// are opened from a fresh BaiduLogicFile for the same position.
			if (bf.type == BaiduKeys.FileType.DIR) {
				this.mPageData.gotoDirGeneric(items.get(position).path, getHandleMode());
			} else {
				// a file
				FileOperator.open_cloud_file(this.getWritableLogicFile(position), this.getLister());
			}
		}

	}

	@Override
	public boolean InternalCopy(Set<?> src, FeLogicFile dest, CopyProgressTask worker) {
		// Copies each BaiduLogicFile on the server into dest's path, stepping progress once per
		// entry. It stops at the first entry that is not a BaiduLogicFile or whose copy fails and
		// returns false, leaving earlier entries copied. Example: three entries with the second
		// failing leave progress at 1 and return false.
		if (src == null || dest == null || src.isEmpty()) {
			return false;
		}

		if (worker != null) {
			worker.setMax(src.size());
			worker.setProgress(0);
		}

		for (Object obj : src) {
			if (!(obj instanceof BaiduLogicFile)) {
				return false;
			}

			boolean b = util.copy(((BaiduLogicFile) obj).data, dest.getPath(), worker);
			if (!b) {
				return false;
			}

			if (worker != null) {
				worker.incrementProgressBy(1);
			}
		}

		return true;
	}

	@Override
	public boolean InternalCut(Set<?> src, FeLogicFile dest, CopyProgressTask worker) {
		// Same loop as InternalCopy but moving entries; a failure part way leaves the earlier
		// entries already moved.
		if (src == null || dest == null || src.isEmpty()) {
			return false;
		}

		if (worker != null) {
			worker.setMax(src.size());
			worker.setProgress(0);
		}

		for (Object obj : src) {
			if (!(obj instanceof BaiduLogicFile)) {
				return false;
			}

			boolean b = util.move(((BaiduLogicFile) obj).data, dest.getPath(), worker);
			if (!b) {
				return false;
			}

			if (worker != null) {
				worker.incrementProgressBy(1);
			}
		}

		return true;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Selected positions index datas, so the snapshot wraps the same FileData objects the
		// listing holds.
		Set<Integer> res = getMulResult();
		Set<Object> set = new HashSet<Object>(res.size());
		for (int p : res) {
			BaiduLogicFile lf = new BaiduLogicFile(datas.get(p));
			set.add(lf);
		}

		return set;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		// Bounds are checked against both lists, so a position missing from either yields null.
		return datas == null || items == null || index < 0 || index > datas.size() - 1
				|| index > items.size() - 1 ? null : new BaiduLogicFile(datas.get(index));
	}

	// ! return a new instance
	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		// Only null checks here; an index outside the listing throws.
		return datas == null || items == null ? null : new BaiduLogicFile(datas.get(index));
	}

	// this actually return itself
	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Any other object type, including null, gives null.
		return !(obj instanceof BaiduLogicFile) ? null : (BaiduLogicFile) obj;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Before any successful gotoDir baseData is null, so the wrapper reports isSupported
		// false.
		return new BaiduLogicFile(baseData);
	}

	@Override
	public boolean performCopy(FeLogicFile srcFile, FeLogicFile destDir, CopyProgressTask worker) {
		// Direction comes from the attached providers: a local source means upload, otherwise a
		// local destination means download. The source check wins when both are local, and cloud
		// to cloud returns false.
		if (srcFile.getAttachedDataProvider() instanceof LocalFileDataProviderBase) {
			return doUpload(srcFile, destDir, worker);
		} else if (destDir.getAttachedDataProvider() instanceof LocalFileDataProviderBase) {
			return doDownload(srcFile, destDir, worker);
		} else {
			return false;
		}
	}

	private boolean doUpload(FeLogicFile srcFile, FeLogicFile destDir, CopyProgressTask worker) {
		// Uploads only into a Baidu folder; the source is read as a local File from its path.
		if (!(destDir instanceof BaiduLogicFile)) {
			return false;
		}

		boolean b = util.upload(destDir.getPath(), new File(srcFile.getPath()), worker);

		return b;

	}

	private boolean doDownload(FeLogicFile srcFile, FeLogicFile destDir, CopyProgressTask worker) {
		if (srcFile == null || destDir == null) {
			return false;
		}

		boolean res = false;
		// getType 1 is a directory and 0 a file; any other value returns false.
		if (srcFile.getType() == 1) {
			res = doDownloadDir(srcFile, destDir, worker);
		} else if (srcFile.getType() == 0) {
			res = doDownloadFile(srcFile, destDir, worker);
		}

		return res;
	}

	private boolean doDownloadDir(FeLogicFile srcFile, FeLogicFile destDir,
			CopyProgressTask worker) {
		return false;
	}

	private boolean doDownloadFile(FeLogicFile srcFile, FeLogicFile destDir,
			CopyProgressTask worker) {
		// Target is destDir/name; an existing local file there is deleted first. The util receives
		// its parent folder, and the cast assumes srcFile is a BaiduLogicFile.
		File f = new File(destDir.getPath() + File.separator + srcFile.getName());
		if (f.exists()) {
			f.delete();
		}

		boolean b = util.downloadFile(((BaiduLogicFile) srcFile).getData(), f.getParentFile(),
				worker);

		return b;
	}

	/**
	 * Starts the update on a new thread and returns the empty string at once, without waiting for
	 * or reporting the util's result.
	 */
	public String setPublicPath(final String absPath, final int type) {
		String res = "";
		Thread t = new Thread() {

			@Override
			public void run() {
				util.setPublicPath(absPath, type);
			}
		};
		t.start();

		return res;
	}

	/**
	 * Unlike setPublicPath, this runs on the calling thread and returns the util's result.
	 */
	public boolean shareTo(String absPath, int type) {
		return util.shareTo(absPath, type);
	}

	@Override
	public FeLogicFile[] getAllPicsDir() {
		// Reads the page's current provider rather than this one and lists its current folder,
		// which calls util.list again.
		FeDataProvider p = this.mPageData.getCurrentProvider();
		if (p instanceof BaiduDataProvider) {
			BaiduDataProvider pp = (BaiduDataProvider) p;
			if (pp.getCurrentPathLogicFile().isSupported()) {
				return pp.getCurrentPathLogicFile().listFiles();
			}
		}
		
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return null;
	}

	/**
	 * FeLogicFile view of one FileData. File operations go straight to the util with that entry,
	 * and the entry object is shared with the listing that created it.
	 */
	class BaiduLogicFile implements FeLogicFile {
		private FileData data;
		/**
		 * True for wrappers of listed entries; getFile sets it false and nothing updates it
		 * afterwards, so exists never queries the cloud.
		 */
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

		/**
		 * Only mode 1 makes anything, a folder at path/name, e.g. "/a" and "b" give "/a/b"; other
		 * modes return false.
		 */
		@Override
		public boolean create(String name, int mode) {
			String path = data.getPath();
			if (!path.endsWith(File.separator)) {
				path += File.separator;
			}

			if (mode == 1) {
				return util.mkdir(path + name);
			}

			return false;
		}

		@Override
		public boolean exists() {
			// it is hard to keep cloud data in cache for use

			return exist;
		}

		@Override
		public int getType() {
			// Directory maps to 1 and file to 0, matching BaiduKeys.FileType and the checks in
			// doDownload.
			return data.is_directory() ? 1 : 0;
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
			// Null when the util gives null; each entry gets the same colon-prefix stripping as
			// initDatas.
			List<FileData> list = util.list(this.data.getPath());
			FeLogicFile[] ffs;

			if (list == null) {
				ffs = null;
			} else {
				ffs = new FeLogicFile[list.size()];
				// XXX: actually, no need to create file object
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
			// Builds a not-yet-existing child under this entry's path, adding a separator when
			// needed; the parent argument is not consulted.
			FileData d = new FileData();
			String path = this.data.getPath();
			if (!path.endsWith(File.separator)) {
				path += File.separator;
			}
			d.setPath(path + name);
			d.setFilename(name);
			BaiduLogicFile newFile = new BaiduLogicFile(d);
			newFile.exist=false;
			return newFile;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			// performCopy tests this provider's type to tell cloud entries from local ones.
			return BaiduDataProvider.this;
		}
	}

}

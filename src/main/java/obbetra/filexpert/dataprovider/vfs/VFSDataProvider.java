/*
 * Lists and manages files reached through Apache Commons VFS, such as ftp, ftps, sftp, smb and
 * archive schemes, for one file-manager page. gotoDir resolves a location into a FeFileObject and
 * loads its children into `files`. It also caches each listing per path in a static map of soft
 * references, so later visits reuse it unless a pull-to-refresh or setForceReload asks for a
 * reload. The current list then drives sorting, names, clicks and selection. LogicInternalFile
 * wraps entries as FeLogicFile for file operations, and its create, rename and mkdir mark the
 * cache stale through setForceReload. Names on ftp-like and zip schemes are re-decoded between the
 * shared src_encode and dest_encode charsets.
 */
package obbetra.filexpert.dataprovider.vfs;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valvolio.java.L;
import com.valvolio.java.task.SyncTask;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.local.LocalFile;
import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.cloud.CloudGallery;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.VFSToolbarClient;
import obbetra.filexpert.util.FileOperator;

public class VFSDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider, PasteboardDataProvider,
		CloudGallery {
	public final static String[] ENCODES = { "UTF-8", "ISO8859-1", "CP1251", "GBK", "BIG5", "GB2312" };
	/**
	 * Codes returned by getCurrentVfsMode. NONE means no base location resolved, and COMPRESS
	 * covers any resolved scheme other than the four network ones.
	 */
	public interface VfsMode {
		public final static int NONE = -1; // 无效
		public final static int SMB = 0;
		public final static int FTP = 1;
		public final static int FTPS = 2;
		public final static int SFTP = 3;
		public final static int COMPRESS = 5;
	}

	/**
	 * Kept so isNeedBackgroudRunning can ask about the page's pending goto path.
	 */
	private LegacyPageData<?> pageData;
	/**
	 * Static, so every provider instance shares it. It is created lazily in the three-argument
	 * gotoDir. Soft references let the listings be collected under memory pressure, and
	 * shouldForceReload drops keys whose list was collected.
	 */
	private static Map<String, SoftReference<List<FeFileObject>>> historyFiles = null;
	/**
	 * Current listing, null until a load succeeds and set back to null when a listing fails.
	 * dataOk is simply a null test on it.
	 */
	private List<FeFileObject> files;
	/**
	 * The location most recently navigated to, even when its listing came from cache.
	 * getCurrentVfsMode reads its scheme.
	 */
	private FeFileObject baseFile;
	/**
	 * Updated only by a successful uncached load in the two-argument gotoDir. A cache hit leaves
	 * the previous value.
	 */
	private String path;
	/**
	 * Static and shared. For ftp-like schemes, a name read from the server is re-encoded with
	 * src_encode and decoded with dest_encode. renameTo and create apply the reverse before
	 * writing.
	 */
	public static String dest_encode = "UTF-8";
	public static String src_encode = "ISO8859-1";
	/**
	 * Set by setForceReload and cleared only after a listing succeeds, so a failed reload keeps
	 * requesting reloads.
	 */
	private boolean forceRefresh = false;

	/**
	 * Used by getSmbLogicFileFromFullPath as a bare outer instance for the inner classes. No
	 * search or toolbar client is set up.
	 */
	public VFSDataProvider() {

	}

	public VFSDataProvider(LegacyPageData<?> pd, DataViewProvider dp) {
		super(pd, (LegacyDataViewProviderBase) dp);
		init();
		pageData = pd;
	}

	private void init() {
		setSearchClient(new DefaultSearchClient(getLister(), this));
		setToolbarClient(new VFSToolbarClient(this));
	}

	/**
	 * Returns the entry count, or -1 when the location cannot be resolved or listed. Cached lists
	 * are reused only when shouldForceReload says so.
	 */
	@Override
	public int gotoDir(String fullPath, DIR_ENTER_MODE in_mode, boolean callFromPullToRefresh) {
		// Must exist before any load, because the two-argument gotoDir writes the new listing into
		// it.
		if (historyFiles == null)
			historyFiles = new HashMap<String, SoftReference<List<FeFileObject>>>();

		int ret = -1;
		if (callFromPullToRefresh || shouldForceReload(fullPath, callFromPullToRefresh)) {
			ret = gotoDir(fullPath, in_mode);
		} else {
			files = historyFiles.get(fullPath).get();
			// Rebuilt even on a cache hit, so getCurrentVfsMode reflects the location just
			// entered.
			baseFile = new FeFileObject(fullPath);
			ret = files.size();
		}
		return ret;
	}

	/**
	 * Returns false only when the map exists, no pull-to-refresh or forced refresh is pending, and
	 * the map still holds a live list for fullPath. Example: a path visited earlier whose list was
	 * garbage-collected has its key removed here and yields true.
	 */
	private boolean shouldForceReload(String fullPath, boolean doPulltorefresh) {
		boolean result = true;
		if (historyFiles == null || doPulltorefresh || forceRefresh)
			return result;
		else if (historyFiles != null && historyFiles.containsKey(fullPath)) {
			SoftReference<List<FeFileObject>> curFiles = historyFiles.get(fullPath);
			if (curFiles.get() == null) {
				historyFiles.remove(fullPath);
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * On failure `files` becomes null, because the result of listVfsFiles is stored before the
	 * null check. Every dataOk-guarded method then treats the page as empty. An empty folder
	 * yields 0, not -1.
	 */
	@Override
	public final int gotoDir(String fullPath, DIR_ENTER_MODE in_mode) {
		int ret = -1;
		baseFile = new FeFileObject(fullPath);
		if (baseFile.isSupported()) {
			files = baseFile.listVfsFiles();

			if (files != null) {
				path = fullPath;
				historyFiles.put(fullPath, new SoftReference<List<FeFileObject>>(files));
				forceRefresh = false;
				ret = files == null ? -1 : files.size();
			}
		}
		return ret;
	}

	/**
	 * The overload below is stricter. It returns false only when a cached listing for the page's
	 * goto path can be reused.
	 */
	@Override
	public final boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public boolean isNeedBackgroudRunning(boolean doPulltorefresh) {
		return shouldForceReload(pageData.getGotoPath(), doPulltorefresh);
	}

	/**
	 * Matches on the raw mName, not the charset-converted name. Only the first match is removed,
	 * and a null or empty listing is a no-op.
	 */
	public void removeFromCurrent(String filename) {
		List<FeFileObject> fefiles = files;
		if (fefiles == null || fefiles.size() == 0)
			return;
		for (FeFileObject feFileObject : fefiles) {
			if (filename.equals(feFileObject.mName)) {
				removeShown(fefiles, feFileObject);
				return;
			}
		}
	}

	/**
	 * Makes the next gotoDir and isNeedBackgroudRunning(boolean) report that a reload is needed,
	 * until a listing succeeds.
	 */
	public void setForceReload() {
		this.forceRefresh = true;
	}

	/**
	 * Sorts `files` in place. Each comparator also checks getOrderMode to place folders. With
	 * order mode 1 it ranks a folder after a file, and the reversal then puts folders first again.
	 * So folders lead in both modes and only the order inside each group flips.
	 */
	@Override
	public final void sortResultIfNeeded() {
		if (dataOk()) {
			Comparator<FeFileObject> mComparator = getComparator();
			if (mComparator != null) {
				if (getOrderMode() == 1)
					Collections.sort(files, new ReverseComparator(mComparator));
				else
					Collections.sort(files, mComparator);
			}
		}
	}

	@Override
	public final int getHandleMode() {
		return Mode.VFS_MODE;
	}

	/**
	 * Raw base names in the current list order, without the ftp or zip charset conversion that
	 * getName applies.
	 */
	@Override
	public final List<String> getContentsNames() {
		List<String> result;
		if (!dataOk()) {
			result = null;
		} else {
			result = new ArrayList<String>(files.size());
			for (int i = 0; i < files.size(); ++i) {
				result.add(files.get(i).getName());
			}
		}
		return result;
	}

	/**
	 * The wrapper is read-only (canWrite false), so its output stream is null and delete does not
	 * update the list.
	 */
	public FeLogicFile getFile(int position) {
		FeLogicFile result;
		if (!dataOk() || position >= files.size()) {
			result = null;
		} else {
			result = new LogicInternalFile(files.get(position), true, false);
		}
		return result;
	}

	/**
	 * Returns the charset-converted name, "" for a null entry, and null when no data is loaded or
	 * index is too large.
	 */
	@Override
	public String getName(int index) {
		String res = null;
		if (dataOk() && files.size() > index) {
			FeFileObject file = files.get(index);
			res = (file == null) ? "" : file.getNameEncoding();
		}
		return res;
	}

	/**
	 * Only ever selects. A row already checked is left checked. The checkbox view id depends on
	 * the list mode. Returns false only when nothing is loaded.
	 */
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean result = true;
		if (!dataOk()) {
			result = false;
		} else {
			CheckedTextView ctv_select_btn;
			if (getListMode() == LegacyPageData.LIST_MODE) {
				ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
			} else {
				ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);
			}
			if (!ctv_select_btn.isChecked()) {
				setChecked(position, true);
				ctv_select_btn.toggle();
			}
		}
		return result;
	}

	/**
	 * Folders navigate the page to the entry's URI. Files go to FileOperator with a writable
	 * wrapper. Entries whose type could not be read are neither, so clicks on them do nothing.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (dataOk()) {
			FeFileObject file = files.get(position);
			if (file != null) {
				if (file.isDirectory()) {
					mPageData.gotoDirGeneric(file.getPath(), Mode.VFS_MODE);
				} else if (file.isFile()) {
					FileOperator.perform_file_operation(getWritableLogicFile(position), getLister());
				}
			}
		}
	}

	/**
	 * The sort mode holds a string resource id. Any unrecognised id falls back to name order.
	 */
	private Comparator<FeFileObject> getComparator() {
		Comparator<FeFileObject> res;
		// 按名称排序
		if (getSortMode() == R.string.sort_by_name) {
			res = new StringComparator();
		}
		// 按后缀名排序
		else if (getSortMode() == R.string.sort_by_type) {
			res = new TypeComparator();
		}
		// 按修改时间排序
		else if (getSortMode() == R.string.sort_by_last_modify) {
			res = new LastModifiedComparator();
		}
		// 按文件大小排序
		else if (getSortMode() == R.string.sort_by_size) {
			res = new SizeComparator();
		}
		// 默认按名称排序
		else {
			res = new StringComparator();
		}
		return res;
	}

	private boolean dataOk() {
		return (files != null);
	}

	// Comparators

	/** 按名称排序 */
	protected class StringComparator implements Comparator<FeFileObject> {

		/**
		 * Folder placement is decided first (see sortResultIfNeeded). Two entries of the same kind
		 * compare by lowercase name, so "b" and "B" tie.
		 */
		@Override
		public int compare(FeFileObject lhs, FeFileObject rhs) {
			final int BEFORE = 1;
			final int AFTER = -1;
			int result;

			// 判断是否目录在前
			if (getOrderMode() == 1) {
				if (lhs.isDirectory() && rhs.isFile())
					return BEFORE;
				else if (lhs.isFile() && rhs.isDirectory())
					return AFTER;
			} else {
				if (lhs.isDirectory() && rhs.isFile())
					return AFTER;
				else if (lhs.isFile() && rhs.isDirectory())
					return BEFORE;
			}

			result = lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
			return result;
		}

	}

	/** 按后缀名排序 */
	protected class TypeComparator implements Comparator<FeFileObject> {

		/**
		 * t1 and t2 rank a folder against a file. For example, in mode 0 a folder gives t=1 and a
		 * file t=0, so t2 - t1 = -1 and the folder sorts first. Two files compare by
		 * case-sensitive extension with no name tie-break. Two folders compare by lowercase name.
		 */
		@Override
		public int compare(FeFileObject f1, FeFileObject f2) {
			int t1;
			int t2;
			// 判断是否目录在前
			if (getOrderMode() == 1) {
				t1 = f1.isDirectory() ? -1 : 0;
				t2 = f2.isDirectory() ? -1 : 0;
			} else {
				t1 = f1.isDirectory() ? 1 : 0;
				t2 = f2.isDirectory() ? 1 : 0;
			}

			if (t2 == t1) {
				if (t2 == 0) {
					return FileOperator.getExtendFileName(f1.getName())
							.compareTo(FileOperator.getExtendFileName(f2.getName()));
				}
				return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
			}
			return t2 - t1;
		}

	}

	/** 按最后修改时间排序 */
	protected class LastModifiedComparator implements Comparator<FeFileObject> {

		/**
		 * After folder placement, entries compare by modification millis. An unreadable time is 0,
		 * so such entries sort as oldest.
		 */
		@Override
		public int compare(FeFileObject f1, FeFileObject f2) {
			long d1;
			long d2;
			int compare = 1;
			// 判断是否目录在前
			if (getOrderMode() == 1) {
				if (f1.isDirectory() && f2.isFile())
					return compare;
				else if (f1.isFile() && f2.isDirectory())
					return -compare;
			} else {
				if (f1.isDirectory() && f2.isFile())
					return -compare;
				else if (f1.isFile() && f2.isDirectory())
					return compare;
			}

			d1 = f1.lastModified();
			d2 = f2.lastModified();

			Date date1 = new Date(d1);
			Date date2 = new Date(d2);

			return date1.compareTo(date2);
		}

	}

	/** 按文件大小排序 */
	protected class SizeComparator implements Comparator<FeFileObject> {

		/**
		 * After folder placement, entries compare by size. length() gives -1 on a read error, so
		 * those sort below empty files.
		 */
		@Override
		public int compare(FeFileObject f1, FeFileObject f2) {
			long size1;
			long size2;
			int result = 0;
			int compare = 1;
			// 判断是否目录在前

			if (getOrderMode() == 1) {
				if (f1.isDirectory() && f2.isFile())
					return compare;
				else if (f1.isFile() && f2.isDirectory())
					return -1;
			} else {
				if (f1.isDirectory() && f2.isFile())
					return -1;
				else if (f1.isFile() && f2.isDirectory())
					return compare;
			}

			size1 = f1.length();
			size2 = f2.length();

			if (size1 > size2)
				result = compare;
			else if (size1 < size2)
				result = -compare;
			return result;
		}

	}

	/** 反转另一个比较器的结果 */
	public class ReverseComparator implements Comparator<FeFileObject>, Serializable {
		private static final long serialVersionUID = -6988984294983986941L;
		private Comparator<FeFileObject> com;

		public ReverseComparator(Comparator<FeFileObject> mComparator) {
			com = mComparator;
		}

		/**
		 * OR-ing in cmp >>> 1 means a negative cmp never stays Integer.MIN_VALUE, so negation
		 * always flips the sign. For example, cmp = MIN_VALUE gives an OR of -1073741824 and a
		 * result of 1073741824. A positive cmp returns a negative value, and 0 returns 0.
		 */
		@Override
		public int compare(FeFileObject o1, FeFileObject o2) {
			int cmp = com.compare(o1, o2);
			return -(cmp >>> 1 | cmp);
		}

	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	// 实现FeFileObject类
	private class FeFileObject {
		/**
		 * Null when the location was empty or could not be resolved. Most accessors then return
		 * false, 0, "" or null, but getFriendlyURI, getScheme, listChildNames, renameTo,
		 * getParentName and getParentFile require it to be set.
		 */
		private FileObject mFileObject = null;
		private boolean mIsDir;
		private boolean mIsFile;
		private String mName;

		public FeFileObject(String location) {
			if (!TextUtils.isEmpty(location))
				vfsProcess(getFileObject(location));
		}

		public FeFileObject(String path, String file) {
			if ((TextUtils.isEmpty(path) || TextUtils.isEmpty(file)))
				return;
			if (path.charAt(path.length() - 1) == File.separatorChar)
				path = path + file;
			else
				path = path + File.separator + file;

			if (path.charAt(path.length() - 1) != File.separatorChar) {
				path = path + File.separator;
			}
			if (!TextUtils.isEmpty(path)) {
				vfsProcess(getFileObject(path));
			}

		}

		public FeFileObject(FileObject file) {
			vfsProcess(file);
		}

		/**
		 * Resolves through the process-wide VFS manager. Any failure is logged and yields null,
		 * which isSupported reports as false.
		 */
		private FileObject getFileObject(String fileUrl) {
			FileObject fo = null;
			try {
				FileSystemManager fsManager = VFS.getManager();
				fo = fsManager.resolveFile(fileUrl);
			} catch (Exception e) {
				L.d("New FileObject failed", "", e);
			}

			return fo;
		}

		/**
		 * The type flags and base name are filled inside a SyncTask runnable. If getType throws
		 * FileSystemException, both flags stay false while the name is still set.
		 */
		protected void vfsProcess(FileObject file) {
			mFileObject = file;
			if (mFileObject != null) {
				new SyncTask(new Runnable() {
					@Override
					public void run() {
						try {
							if (mFileObject.getType() == FileType.FOLDER) {
								mIsDir = true;
							} else if (mFileObject.getType() == FileType.FILE) {
								mIsFile = true;
							}
						} catch (FileSystemException fex) {

						} catch (ExceptionInInitializerError errinit) {
							errinit.printStackTrace();
						} catch (NoClassDefFoundError noerrdef) {
							noerrdef.printStackTrace();
						}
						mName = mFileObject.getName().getBaseName();
					}
				}).execute();
			}
		}

		private boolean isLocalFile(FileObject fileObject) {
			return fileObject == null ? false : fileObject instanceof LocalFile;
		}

		public boolean refresh() {
			try {
				mFileObject.refresh();
			} catch (FileSystemException e) {
				return false;
			}
			return true;
		}

		public String getName() {
			if (mFileObject != null) {
				return mName;
			}
			return "";
		}

		/**
		 * Any scheme containing "ftp" (ftp, ftps, sftp) has the name's src_encode bytes decoded as
		 * dest_encode. Zip names use the configured uncompress charset unless it already equals
		 * dest_encode. An unsupported charset leaves the raw name.
		 */
		public String getNameEncoding() {
			if (mFileObject == null)
				return "";

			String res = getName();
			try {
				String scheme = getScheme();
				if (null != scheme && scheme.contains("ftp")) {
					res = new String(res.getBytes(src_encode), dest_encode);
				} else if (null != scheme && scheme.contains("zip")) {
					String encode = FeApp.getSettings().getUncompressEncode();
					if (!encode.equals(dest_encode)) {
						res = new String(res.getBytes(encode), dest_encode);
					}
				}
			} catch (UnsupportedEncodingException e) {
			}
			return res;
		}

		public String getPath() {
			return (mFileObject != null) ? mFileObject.getName().getURI() : null;
		}

		public String getFriendlyURI() {
			String p = mFileObject.getName().getFriendlyURI();
			String scheme = getScheme();
			if (null != scheme && scheme.contains("ftp")) {
				try {
					p = new String(p.getBytes(src_encode), dest_encode);
				} catch (UnsupportedEncodingException e) {

				}
			}
			return p;
		}

		public String getScheme() {
			return mFileObject.getName().getScheme();
		}

		/**
		 * Returns full child URIs. An empty folder gives an empty array, while an error or an
		 * unresolved file gives null.
		 */
		public String[] list() {
			if (mFileObject != null) {
				FileObject[] files;
				try {
					files = mFileObject.getChildren();
				} catch (FileSystemException e) {
					return null;
				}
				int size = files.length;

				String[] names = new String[files.length];
				for (int i = 0; i < size; i++) {
					names[i] = files[i].getName().getURI();
				}
				return names;
			}
			return null;
		}

		/**
		 * Keeps only the text after the last '/' of each child URI. Unlike list, an empty folder
		 * gives null.
		 */
		public String[] listChildNames() {
			try {
				FileObject[] files = mFileObject.getChildren();
				if (files == null || files.length == 0)
					return null;
				int size = files.length;

				String[] names = new String[size];
				for (int i = 0; i < size; i++) {
					String name = files[i].getName().getURI();
					names[i] = name.substring(name.lastIndexOf('/') + 1);
				}

				return names;
			} catch (FileSystemException e) {
				return null;
			}
		}

		/**
		 * Wraps each child in a new FeFileObject. An empty folder gives an empty list. A listing
		 * error or an unresolved file gives null, which gotoDir treats as failure.
		 */
		public List<FeFileObject> listVfsFiles() {
			List<FeFileObject> feFiles = null;
			if (mFileObject != null) {
				FileObject[] files;
				try {
					files = mFileObject.getChildren();
				} catch (FileSystemException e) {
					return null;
				}
				int size = files.length;
				feFiles = new ArrayList<FeFileObject>(size);
				for (int i = 0; i < size; i++) {
					feFiles.add(new FeFileObject(files[i]));
				}
			}
			return feFiles;
		}

		public boolean isDirectory() {
			return mFileObject != null ? mIsDir : false;
		}

		public boolean isFile() {
			return mFileObject != null ? mIsFile : false;
		}

		public boolean isHidden() {
			try {
				return mFileObject != null ? mFileObject.isHidden() : false;
			} catch (FileSystemException e) {
				return false;
			}
		}

		public boolean delete() {
			try {
				return (mFileObject != null) ? mFileObject.delete() : false;
			} catch (FileSystemException e) {
				return false;
			}
		}

		public boolean renameTo(FeFileObject dest) {
			boolean success = false;
			if (mFileObject.canRenameTo(dest.mFileObject)) {
				try {
					mFileObject.moveTo(dest.mFileObject);
					success = true;
				} catch (FileSystemException e) {
					e.printStackTrace();
				}
			}

			return success;
		}

		public boolean mkdir() {
			try {
				if (mFileObject != null) {
					mFileObject.createFolder();
					return true;
				}
			} catch (FileSystemException e) {

			}
			return false;
		}

		public boolean exists() {
			try {
				if (mFileObject != null) {
					return mFileObject.exists();
				}
			} catch (FileSystemException e) {

			}
			return false;
		}

		/**
		 * 0 when unresolved, -1 when the size cannot be read.
		 */
		public long length() {
			long size = 0;
			if (mFileObject != null) {
				size = -1;
				try {
					size = mFileObject.getContent().getSize();
				} catch (FileSystemException e) {

				}
			}
			return size;
		}

		public long lastModified() {
			long time = 0;
			if (mFileObject != null) {
				try {
					time = mFileObject.getContent().getLastModifiedTime();
				} catch (FileSystemException e) {

				}
			}
			return time;
		}

		public InputStream getInputStream() {
			InputStream stream = null;
			if (mFileObject != null) {
				try {
					stream = mFileObject.getContent().getInputStream();
				} catch (FileSystemException e) {

				}
			}
			return stream;
		}

		public OutputStream getOutputStream() {
			OutputStream stream = null;
			if (mFileObject != null) {
				try {
					stream = mFileObject.getContent().getOutputStream();
				} catch (FileSystemException e) {

				}
			}
			return stream;
		}

		public String getNameOnly() {
			return mFileObject != null ? mFileObject.getName().getBaseName() : null;
		}

		/**
		 * Parent URI, or null at the root or when unresolved.
		 */
		public String getParent() {
			if (mFileObject != null) {
				FileName fn = mFileObject.getName().getParent();
				return fn != null ? fn.getURI() : null;
			}
			return null;
		}

		public String getParentName() {
			FileName fn = mFileObject.getName().getParent();
			return fn == null ? null : fn.getBaseName();
		}

		public String getParentPath() {
			return getParent();
		}

		public FeFileObject getParentFile() {
			try {
				FileObject fo = mFileObject.getParent();
				return fo != null ? new FeFileObject(fo) : null;
			} catch (FileSystemException e) {
				return null;
			}
		}

		public void createNewFile() {
			if (mFileObject != null) {
				try {
					mFileObject.createFile();
				} catch (FileSystemException e) {
				}
			}
		}

		public FileObject getVfsFileObject() {
			return mFileObject;
		}

		public boolean isSupported() {
			return (mFileObject != null);
		}

	}

	/** Vfs模块下的 FeLogicFile 封装类 */
	public class LogicInternalFile implements FeLogicFile {

		private FeFileObject file;
		private boolean canRead;
		private boolean canWrite;

		/**
		 * canRead and canWrite gate the streams. canWrite also decides whether delete prunes the
		 * current listing.
		 */
		protected LogicInternalFile(FeFileObject file, boolean canRead, boolean canWrite) {
			this.file = file;
			this.canRead = canRead;
			this.canWrite = canWrite;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			FeFileObject feFile = new FeFileObject(file.getParent());
			return new LogicInternalFile(feFile, canRead, canWrite);
		}

		@Override
		public InputStream getInputStream() {
			return canRead ? file.getInputStream() : null;
		}

		@Override
		public OutputStream getOutputStream() {
			return canWrite ? file.getOutputStream() : null;
		}

		/**
		 * On success with canWrite, the entry is removed from the shown listing directly instead
		 * of forcing a reload.
		 */
		@Override
		public boolean delete() {
			boolean res = file.delete();
			if (canWrite && res) {
				removeFromCurrent(file.mName);
			}
			return res;
		}

		@Override
		public String getName() {
			return file.getNameEncoding();
		}

		@Override
		public String getHumanReadablePath() {
			return file.getFriendlyURI();
		}

		@Override
		public boolean renameTo(String name) {
			try {
				String scheme = VFSDataProvider.this.getScheme(this);
				if (null != scheme && scheme.contains("ftp")) {
					name = new String(name.getBytes(dest_encode), src_encode);
				}
			} catch (UnsupportedEncodingException e) {

			}
			boolean res = file.renameTo(new FeFileObject(name));
			if (res) {
				setForceReload();
			}
			return res;
		}

		@Override
		public boolean mkdir() {
			boolean res = file.mkdir();
			if (res) {
				setForceReload();
			}
			return res;
		}

		/**
		 * mode 0 creates a file and reports whether it now exists. mode 1 creates a folder. Any
		 * other mode, or canWrite false, returns false. The name gets the same ftp charset
		 * conversion as renameTo.
		 */
		@Override
		public boolean create(String name, int mode) {
			boolean res = false;
			try {
				String scheme = VFSDataProvider.this.getScheme(this);
				if (null != scheme && scheme.contains("ftp")) {
					name = new String(name.getBytes(dest_encode), src_encode);
				}
			} catch (UnsupportedEncodingException e) {

			}
			if (canWrite) {
				FeFileObject newFile = new FeFileObject(file.getPath(), name);
				switch (mode) {
				case 0:
					newFile.createNewFile();
					res = newFile.exists();
					break;
				case 1:
					res = newFile.mkdir();
					break;
				}
			}
			if (res) {
				setForceReload();
			}
			return res;
		}

		@Override
		public boolean exists() {
			return file.exists();
		}

		/**
		 * Anything not known to be a folder is reported as a file, including unresolved entries.
		 */
		@Override
		public int getType() {
			return file.isDirectory() ? FeLogicFile.TYPE_DIR : FeLogicFile.TYPE_FILE;
		}

		@Override
		public long getSize() {
			return file.length();
		}

		@Override
		public boolean isSupportFolderDelete() {
			return false;
		}

		@Override
		public long lastModified() {
			return file.lastModified();
		}

		@Override
		public long length() {
			return file.length();
		}

		/**
		 * Null when this is not a folder or the listing fails. Children are wrapped readable and
		 * writable.
		 */
		@Override
		public FeLogicFile[] listFiles() {
			FeLogicFile[] results = null;
			FeFileObject internalFile = file;
			if (internalFile.isDirectory()) {
				List<FeFileObject> files = internalFile.listVfsFiles();
				if (files != null) {
					results = new FeLogicFile[files.size()];
					for (int index = 0; index < files.size(); ++index) {
						results[index] = new LogicInternalFile(files.get(index), true, true);
					}
				}
			}
			return results;
		}

		/**
		 * The child is built from this wrapper's own path joined with name, with a trailing
		 * separator added by the two-argument FeFileObject constructor.
		 */
		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			FeFileObject newFile = new FeFileObject(getInternalFeFile().getPath(), name);
			return new LogicInternalFile(newFile, true, true);
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return VFSDataProvider.this;
		}

		private FeFileObject getInternalFeFile() {
			return this.file;
		}

		@Override
		public String getPath() {
			return file.getPath();
		}

		@Override
		public boolean isSupported() {
			return (file != null && file.isSupported());
		}

	}

	@Override
	public String getPath(int index) {
		return (files != null && files.size() > index) ? files.get(index).getPath() : null;
	}

	@Override
	public String getReadablePath() {
		return path;
	}

	/**
	 * Each selected index is re-resolved from its URI into a fresh FeFileObject, so the snapshot
	 * does not share wrappers with `files`.
	 */
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Object> result;
		if (!dataOk()) {
			result = null;
		} else {
			Set<Integer> temp = getMulResult();
			result = new HashSet<Object>();
			for (Integer i : temp) {
				result.add(new LogicInternalFile(new FeFileObject(files.get(i).getPath()), true, true));
			}
		}
		return result;
	}

	/**
	 * Returns a bare FeFileObject, which getWritableLogicFile(Object) later accepts and wraps.
	 */
	@Override
	public Object getSinglePasteDataCopy(int index) {
		return files.size() > index ? new FeFileObject(files.get(index).getPath()) : null;
	}

	/**
	 * Only unchecks the selected rows. No file or list entry is removed.
	 */
	public void removeSelected() {
		if (dataOk()) {
			Set<Integer> indexs = getMulResult();
			if (indexs == null || indexs.isEmpty())
				return;
			for (final Iterator<Integer> ite = indexs.iterator(); ite.hasNext();) {
				setChecked((ite.next()).intValue(), false);
			}
		}
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		if (files != null && files.size() > index)
			return new LogicInternalFile(files.get(index), true, true);
		return null;
	}

	/**
	 * Accepts the FeFileObject produced by getSinglePasteDataCopy or an existing
	 * LogicInternalFile. Any other object yields null.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		if (obj == null) {
			return null;
		}

		if (obj instanceof FeFileObject) {
			return new LogicInternalFile((FeFileObject) obj, true, true);
		}

		if (obj instanceof LogicInternalFile) {
			return (FeLogicFile) obj;
		}

		return null;
	}

	/**
	 * Null until a listing has succeeded, because path is set only then.
	 */
	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		if (path != null)
			return new LogicInternalFile(new FeFileObject(path), true, true);
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return new LogicInternalFile(new FeFileObject(path), true, true);
	}

	/**
	 * Resolves any VFS location, whatever its scheme. Two throwaway providers from the no-arg
	 * constructor serve as outer instances.
	 */
	public static FeLogicFile getSmbLogicFileFromFullPath(String path) {
		return new VFSDataProvider().new LogicInternalFile(new VFSDataProvider().new FeFileObject(path), true, true);
	}

	/**
	 * Null for FeLogicFile types other than this provider's wrapper.
	 */
	public String getScheme(FeLogicFile file) {
		String ret = null;
		if (file instanceof LogicInternalFile) {
			LogicInternalFile f = (LogicInternalFile) file;
			ret = f.getInternalFeFile().getScheme();
		}
		return ret;
	}

	/**
	 * Exact scheme match only, so archive schemes count as not remote.
	 */
	public boolean isRemoteFile(FeLogicFile file) {
		String scheme = getScheme(file);
		return scheme != null
				&& ("ftp".equals(scheme) || "ftps".equals(scheme) || "sftp".equals(scheme) || "smb".equals(scheme));
	}

	/**
	 * Any resolved scheme other than the four network ones, such as an archive scheme, is reported
	 * as COMPRESS.
	 */
	public int getCurrentVfsMode() {
		if (baseFile != null && baseFile.isSupported()) {
			String scheme = baseFile.getScheme();
			if ("ftp".equals(scheme))
				return VfsMode.FTP;
			else if ("smb".equals(scheme))
				return VfsMode.SMB;
			else if ("ftps".equals(scheme))
				return VfsMode.FTPS;
			else if ("sftp".equals(scheme))
				return VfsMode.SFTP;
			else
				return VfsMode.COMPRESS;
		}
		return VfsMode.NONE;
	}

	/**
	 * Lists the current path's children, resolving the path twice. Null when no path is set or the
	 * listing fails.
	 */
	@Override
	public FeLogicFile[] getAllPicsDir() {
		return getCurrentPathLogicFile() != null ? getCurrentPathLogicFile().listFiles() : null;
	}
}

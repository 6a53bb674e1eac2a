/*
 * Browses and edits locations reached through Apache Commons VFS for a legacy file page, wrapping
 * each VFS FileObject in an inner FeFileObject that caches its base name and folder/file type when
 * built. gotoDir resolves a location and stores its children in files. sortResultIfNeeded orders
 * that array in place, and clicks, name and path lookups and snapshots then index into it by
 * adapter position. LogicInternalFile adapts an FeFileObject to the FeLogicFile interface, gating
 * streams and deletion on its read and write flags. For schemes containing "ftp", names are
 * re-decoded from src_encode bytes to dest_encode for display and encoded back before renaming or
 * creating, and the toolbar client picks toolbar ids from the scheme of the last location passed
 * to gotoDir.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.vfs;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.local.LocalFile;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.client.toolbar.DefaultLegacyToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;

public class VFSDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider,
		PasteboardDataProvider {

	/**
	 * Every character of an ISO8859-1 string maps to exactly one byte, so getBytes(src_encode)
	 * recovers the raw bytes received, which are then decoded as dest_encode; renameTo and create
	 * apply the reverse step. Both fields are public and mutable, so changing them changes every
	 * later conversion.
	 */
	public static String src_encode = "ISO8859-1";
	public static String dest_encode = "UTF-8";

	public static final String[] ENCODES = new String[] { "UTF-8",

	"ISO8859-1",

	"CP1251",

	"GBK",

	"BIG5",

	"GB2312"

	};

	/**
	 * Codes returned by getCurrentVfsMode; NONE means no resolved base file, and COMPRESS is the
	 * fallback for any scheme not listed.
	 */
	public interface VfsMode {
		public static final int NONE = -1;
		public static final int SMB = 0;
		public static final int FTP = 1;
		public static final int FTPS = 2;
		public static final int SFTP = 3;
		public static final int WEBDAV = 4;
		public static final int COMPRESS = 5;
	}

	/**
	 * Replaced on every gotoDir call, even when listing then fails, so getCurrentVfsMode reflects
	 * the last requested location.
	 */
	private FeFileObject baseFile;

	/**
	 * Children of the current directory, null until a listing succeeds and again after
	 * onProviderExit; dataOk only tests this field, and adapter positions index it directly
	 * without bounds checks.
	 */
	private FeFileObject[] files;
	private String path;
	/**
	 * Path and listing of the last successful gotoDir, kept as the fallback when a later listing
	 * fails.
	 */
	private String oldPath;

	private FeFileObject[] oldFiles;
	private FeFileObject selectedFile;

	/**
	 * Runs no init, so no search or toolbar client is installed by this constructor.
	 */
	public VFSDataProvider(int tab) {

	}

	public VFSDataProvider(LegacyPageData pageData,
			DataViewProvider dataViewProvider) {

		// The view provider must be a LegacyDataViewProviderBase or the cast throws
		// ClassCastException.
		super(pageData, (LegacyDataViewProviderBase) dataViewProvider);
		init();
	}

	private void init() {
		setSearchClient(new DefaultSearchClient(this));
		// The toolbar client receives this provider twice: once as the base provider and once as
		// the VFS provider it queries for the current mode.
		setToolbarClient(new VFSToolbarClient(this, this));
	}

	/**
	 * Oldest first; comparing the two Dates gives the same order as comparing the longs, and
	 * entries whose time could not be read report 0 and sort first.
	 */
	protected class LastModifiedComparator implements Comparator<FeFileObject> {
		@Override
		public int compare(FeFileObject f1, FeFileObject f2) {
			long d1 = f1.lastModified();
			long d2 = f2.lastModified();
			Date date1 = new Date(d1);
			Date date2 = new Date(d2);
			return date1.compareTo(date2);
		}

	}

	/**
	 * Ascending by size; entries whose size lookup failed report -1 and so come before empty
	 * files.
	 */
	protected class SizeComparator implements Comparator<FeFileObject> {
		@Override
		public int compare(FeFileObject f1, FeFileObject f2) {
			long l1 = f1.length();
			long l2 = f2.length();
			return l1 == l2 ? 0 : (l1 > l2 ? 1 : -1);
		}
	}

	protected class TypeComparator implements Comparator<FeFileObject> {
		public int compare(FeFileObject f1, FeFileObject f2) {
			int t1 = f1.isDirectory() ? 1 : 0;
			int t2 = f2.isDirectory() ? 1 : 0;
			// Directories score 1, and returning t2 - t1 puts them first: a directory f1 against a
			// file f2 gives 0 - 1 = -1. Two entries of the same kind are ordered by their
			// extension strings.
			return t2 == t1 ? FileOperator.getExtendFileName(f1.getName())
					.compareTo(FileOperator.getExtendFileName(f2.getName()))
					: (t2 - t1);
		}
	}

	/**
	 * Case-sensitive String.compareTo on the cached raw names, so "B" sorts before "a"; the names
	 * are not re-decoded first.
	 */
	protected class StringComparator implements Comparator<FeFileObject> {

		@Override
		public int compare(FeFileObject lhs, FeFileObject rhs) {
			return lhs.getName().compareTo(rhs.getName());
		}
	}

	/**
	 * When resolution fails mFileObject stays null; most members then return a neutral value
	 * (false, null, empty string or 0), and isSupported reports the failure. The type flags are
	 * set only in the constructors.
	 */
	private class FeFileObject {
		private FileObject mFileObject = null;
		private String mName;
		private boolean mIsDir;
		private boolean mIsFile;

		public FeFileObject(String location) {
			vfsProcess(location);
		}

		public FeFileObject(String path, String file) {
			if (TextUtils.isEmpty(path) || TextUtils.isEmpty(file))
				return;
			String fullpath = path;
			if (path.charAt(path.length() - 1) == File.separatorChar)
				fullpath += file;
			else
				fullpath = path + File.separator + file;
			if (fullpath.charAt(fullpath.length() - 1) != File.separatorChar)
				fullpath = fullpath + File.separator;
			vfsProcess(fullpath);
		}

		/**
		 * Wraps an already resolved FileObject, so no VFS lookup is made.
		 */
		public FeFileObject(FileObject file) {
			mFileObject = file;
			if (mFileObject != null) {
				try {
					if (mFileObject.getType() == FileType.FOLDER) {
						mIsDir = true;
					} else if (mFileObject.getType() == FileType.FILE) {
						mIsFile = true;
					}
				} catch (FileSystemException e) {
				} catch (ExceptionInInitializerError e) {
					e.printStackTrace();
				} catch (NoClassDefFoundError er) {
					er.printStackTrace();
				}
				mName = mFileObject.getName().getBaseName();
			}
		}

		/**
		 * Resolves through the shared VFS manager; any exception is logged and gives null, which
		 * isSupported later reports as false.
		 */
		private FileObject getFileObject(String fileUrl) {
			FileObject object = null;
			try {
				FileSystemManager fsManager = VFS.getManager();
				object = fsManager.resolveFile(fileUrl);
			} catch (Exception e) {
				FeUtil.FeLog("New FileObject failed", "", e);
			}
			return object;
		}

		protected void vfsProcess(String fullpath) {
			if (TextUtils.isEmpty(fullpath))
				return;
			mFileObject = getFileObject(fullpath);
			if (mFileObject != null) {
				try {
					if (mFileObject.getType() == FileType.FOLDER) {
						mIsDir = true;
					} else if (mFileObject.getType() == FileType.FILE) {
						mIsFile = true;
					}
				} catch (FileSystemException e) {
				} catch (ExceptionInInitializerError e) {
					e.printStackTrace();
				} catch (NoClassDefFoundError er) {
					er.printStackTrace();
				}
				mName = mFileObject.getName().getBaseName();

			}

		}

		@SuppressWarnings("unused")
		private boolean isLocalFile(FileObject fileObject) {
			if (fileObject == null)
				return false;
			if (fileObject instanceof LocalFile)
				return true;
			return false;
		}

		/**
		 * Returns true only when refresh did not throw; mIsDir and mIsFile keep their original
		 * values.
		 */
		public boolean refresh() {
			boolean bRet = false;
			try {
				mFileObject.refresh();
				bRet = true;
			} catch (FileSystemException e) {
			}
			return bRet;
		}

		public String getName() {
			return mFileObject != null ? mName : "";
		}

		/**
		 * Any scheme containing "ftp" (ftp, ftps, sftp) is re-decoded: UTF-8 "é" seen as the two
		 * ISO8859-1 chars "Ã©" becomes "é" again. Schemes containing "zip" use the uncompress
		 * encoding from settings and are left alone when it already equals dest_encode; an unknown
		 * charset keeps the raw name.
		 */
		public String getNameEncoding() {
			if (mFileObject == null)
				return "";
			String name = getName();
			try {
				String scheme = getScheme();
				if (scheme != null && scheme.contains("ftp")) {
					name = new String(name.getBytes(src_encode), dest_encode);
				} else if (scheme != null && scheme.contains("zip")) {
					String encode = FeApp.getSettings()
							.getUncompressEncode();
					if (!encode.equals(dest_encode)) {
						name = new String(name.getBytes(encode),
								dest_encode);
					}

				}
			} catch (UnsupportedEncodingException e) {
			}
			return name;
		}

		public String getPath() {
			return mFileObject != null ? mFileObject.getName().getURI() : null;
		}

		/**
		 * Applies the same ftp re-decoding to the full friendly URI; zip names are not converted
		 * here.
		 */
		public String getFriendlyURI() {
			String p = mFileObject.getName().getFriendlyURI();

			String scheme = getScheme();
			if (scheme != null && scheme.contains("ftp")) {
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
		 * Full child URIs; null when unresolved or when listing throws, and an empty array for an
		 * empty directory.
		 */
		public String[] list() {
			String[] vfsUrlArray = null;
			try {
				if (mFileObject != null) {

					FileObject[] files = mFileObject.getChildren();

					int childrenNum = files.length;
					vfsUrlArray = new String[childrenNum];
					for (int i = 0; i < childrenNum; i++) {
						vfsUrlArray[i] = files[i].getName().getURI();
					}
				}
			} catch (FileSystemException e) {
			}
			return vfsUrlArray;
		}

		/**
		 * Keeps the text after the last '/', so a child URI ending in '/' yields "". Unlike list,
		 * an empty directory gives null rather than an empty array.
		 */
		public String[] listChildNames() {
			String[] strings = null;
			try {
				FileObject[] files = mFileObject.getChildren();
				if (files != null && files.length != 0) {
					int size = files.length;
					strings = new String[size];
					for (int i = 0; i < size; i++) {
						String n = files[i].getName().getURI();
						int start = n.lastIndexOf('/') + 1;
						strings[i] = n.substring(start);
					}
				}
			} catch (FileSystemException e) {
			}
			return strings;
		}

		/**
		 * Returns null when unresolved or when getChildren throws, which gotoDir and listFiles
		 * treat as failure; each child is wrapped directly without resolving it again.
		 */
		public FeFileObject[] listVfsFiles() {
			FeFileObject[] vfsArray = null;
			if (mFileObject != null) {
				FileObject[] files;
				try {
					files = mFileObject.getChildren();
				} catch (FileSystemException e) {
					return null;
				}
				int childrenNum = files.length;
				vfsArray = new FeFileObject[childrenNum];
				for (int i = 0; i < childrenNum; i++) {
					vfsArray[i] = new FeFileObject(files[i]);
				}
			}
			return vfsArray;
		}

		public boolean isDirectory() {
			if (mFileObject != null) {
				return mIsDir;
			} else
				return false;
		}

		public boolean isFile() {
			if (mFileObject != null) {
				return mIsFile;
			} else
				return false;
		}

		public boolean isHidden() {
			boolean hidden = false;
			if (mFileObject != null) {
				try {
					hidden = mFileObject.isHidden();
				} catch (FileSystemException e) {
				}
			}
			return hidden;
		}

		public boolean delete() {
			boolean deleted = false;
			if (mFileObject != null) {
				try {
					deleted = mFileObject.delete();
				} catch (FileSystemException e) {
				}
			}
			return deleted;
		}

		/**
		 * The destination must already be resolved; the result is false when VFS refuses the
		 * rename or the move throws.
		 */
		public boolean renameTo(FeFileObject dest) {
			boolean renamed = false;
			if (mFileObject.canRenameTo(dest.mFileObject)) {
				try {
					mFileObject.moveTo(dest.mFileObject);
					renamed = true;
				} catch (FileSystemException e) {
					e.printStackTrace();
				}
			}
			return renamed;
		}

		/**
		 * True when createFolder did not throw.
		 */
		public boolean mkdir() {
			boolean mkdired = false;
			if (mFileObject != null) {
				try {
					mFileObject.createFolder();
					mkdired = true;
				} catch (FileSystemException e) {
				}
			}
			return mkdired;
		}

		public boolean exists() {
			boolean existed = false;
			if (mFileObject != null) {
				try {
					existed = mFileObject.exists();
				} catch (FileSystemException e) {
				}
			}
			return existed;
		}

		/**
		 * Gives -1 when the size lookup throws and 0 when nothing was resolved.
		 */
		public long length() {
			long u = -1;
			if (mFileObject != null) {
				try {
					u = mFileObject.getContent().getSize();
				} catch (FileSystemException e) {
				}
			} else {
				u = 0;
			}
			return u;
		}

		/**
		 * Gives 0 both when nothing was resolved and when the lookup throws.
		 */
		public long lastModified() {
			long lm = 0;
			if (mFileObject != null) {
				try {
					lm = mFileObject.getContent().getLastModifiedTime();
				} catch (FileSystemException e) {
				}
			}
			return lm;
		}

		/**
		 * Returns null on failure; the caller owns and must close the returned stream.
		 */
		public InputStream getInputStream() {
			InputStream dis = null;
			if (this.mFileObject != null) {
				try {
					dis = mFileObject.getContent().getInputStream();
				} catch (FileSystemException e) {
				}
			}
			return dis;
		}

		public OutputStream getOutputStream() {
			OutputStream dos = null;
			if (this.mFileObject != null) {
				try {
					dos = mFileObject.getContent().getOutputStream();
				} catch (FileSystemException e) {
				}
			}
			return dos;
		}

		public String getNameOnly() {
			String name = null;
			if (mFileObject != null)
				name = mFileObject.getName().getBaseName();
			return name;
		}

		public String getParent() {
			String parent = null;
			if (mFileObject != null) {
				FileName name = mFileObject.getName();
				FileName parName = name.getParent();
				if (parName != null) {
					parent = parName.getURI();
				}
			}
			return parent;
		}

		/**
		 * Base name of the parent, or null when the name has no parent.
		 */
		public String getParentName() {
			String parent = null;
			FileName name = mFileObject.getName();
			FileName parName = name.getParent();
			if (parName != null) {
				parent = parName.getBaseName();
			}
			return parent;
		}

		public String getParentPath() {
			return getParent();
		}

		/**
		 * Null when there is no parent or the lookup throws.
		 */
		public FeFileObject getParentFile() {
			FileObject parent;
			FeFileObject parFeFileObject = null;
			try {
				parent = mFileObject.getParent();
				if (parent != null) {
					parFeFileObject = new FeFileObject(parent);
				}
			} catch (FileSystemException e) {
			}
			return parFeFileObject;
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

		/**
		 * True exactly when VFS resolution succeeded.
		 */
		public boolean isSupported() {
			return mFileObject != null;
		}
	}

	@Override
	public final int gotoDir(String path, DIR_ENTER_MODE enterMode) {
		// Returns the child count on success and -1 otherwise. On success the listing becomes both
		// files and the fallback, and this.path takes the new location. When listing fails, files
		// falls back to the previous listing only if it was non-empty, and this.path is left as it
		// was.
		int count = -1;
		baseFile = new FeFileObject(path);
		if (baseFile.isSupported()) {
			files = baseFile.listVfsFiles();
			if (files == null) { // back to last dir for no suchfile
				if (oldFiles != null && oldFiles.length > 0) {
					files = oldFiles;
				}
				if (oldPath != null) {
					path = oldPath;
				}
			} else { // success
				if (oldFiles != null)
					oldFiles = null;
				oldFiles = files;
				oldPath = path;
				this.path = path;
				count = files.length;
			}
		}

		return count;
	}

	@Override
	public final boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public final void sortResultIfNeeded() {
		// Sorts files in place, so positions used afterwards refer to the sorted order;
		// getComparator always returns a comparator.
		if (!dataOk())
			return;
		Comparator<FeFileObject> comp = getComparator();
		if (comp != null)
			Arrays.sort(files, comp);
	}

	@Override
	public final int getHandleMode() {
		// The same value onItemClick passes to gotoDirGeneric.
		return 9;
	}

	@Override
	public final List<String> getContentsNames() {
		if (!dataOk())
			return null;

		List<String> result = new ArrayList<String>(files.length);
		for (int i = 0; i < files.length; i++) {
			result.add(files[i].getName());
		}

		return result;
	}

	public FeLogicFile getFile(int position) {
		if (!dataOk())
			return null;

		// Read-only wrapper: canWrite is false, so output streams and deletion are refused.
		return new LogicInternalFile(files[position], true, false);
	}


	@Override
	public String getName(int index) {
		if (files == null || index >= files.length)
			return null;
		// Returns the decoded display name for the given position.
		return files[index].getNameEncoding();
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!dataOk())
			return false;
		// The long-pressed entry is stored in selectedFile before the menu opens, and the menu
		// receives a writable wrapper.
		selectedFile = files[position];
		FeLogicFile file = getWritableLogicFile(selectedFile);
		VFSLongClickListener.showMenu(getLister(), mPageData, file);
		return true;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if (!dataOk())
			return;
		// Directories are entered forward using their URI, and files are opened through a writable
		// wrapper; an entry whose type could not be read does nothing.
		FeFileObject file = files[position];
		if (file != null) {
			if (file.isDirectory()) {
				mPageData.gotoDirGeneric(file.getPath(),
						DIR_ENTER_MODE.FORWARD, 9);
			}
			else if (file.isFile()) {
				FeLogicFile logicFile = getWritableLogicFile(position);
				FileOperator.perform_file_operation(logicFile, getLister());
			}
		}
	}

	private Comparator<FeFileObject> getComparator() {
		Comparator<FeFileObject> comp = null;
		// The sort mode is a string resource id; any unlisted value falls back to sorting by type,
		// and a new comparator is built on each call.
		switch (getSortMode()) {
		case R.string.sort_by_name:
			comp = new StringComparator();
			break;
		case R.string.sort_by_type:
			comp = new TypeComparator();
			break;
		case R.string.sort_by_last_modify:
			comp = new LastModifiedComparator();
			break;
		case R.string.sort_by_size:
			comp = new SizeComparator();
			break;
		default:
			comp = new TypeComparator();
			break;
		}
		return comp;
	}

	private boolean dataOk() {
		return files != null;
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
		// Clearing files makes dataOk false; oldFiles and path are kept.
		files = null;
	}

	@Override
	public String getPath(int index) {
		// Returns the full URI for the position, or null when there is no listing or the index is
		// too large.
		if (files == null || files.length <= 0 || index >= files.length)
			return null;
		return files[index].getPath();
	}

	@Override
	public String getPath(String name) {
		if (files == null || files.length <= 0)
			return null;
		for (FeFileObject file : files) {
			// Compares against the raw cached name, so an ftp name already decoded by getName(int)
			// may find no match.
			if (file.getName().equals(name))
				return file.getPath();
		}
		return null;
	}

	@Override
	public String getListingPath() {
		return path;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		// Lists path afresh instead of reusing files, so the result is unsorted raw FeFileObjects;
		// with a null path the wrapper stays unresolved and null is returned.
		FeFileObject[] sets = new FeFileObject(path).listVfsFiles();
		if (sets == null)
			return null;
		List<Object> snapshot = new ArrayList<Object>();
		for(FeFileObject filex:sets){
			snapshot.add(filex);
		}

		return snapshot;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		if (!dataOk())
			return null;
		Set<Integer> sets = getMulResult();
		Set<Object> snapshot = new HashSet<Object>();

		for (Integer index : sets) {
			// Each checked index is re-resolved from its URI into a new readable and writable
			// wrapper, so the snapshot does not share objects with files.
			snapshot.add(new LogicInternalFile(new FeFileObject(files[index].getPath()), true ,true));
		}

		return snapshot;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		// A fresh unwrapped FeFileObject; getWritableLogicFile(Object) accepts this type.
		return new FeFileObject(files[index].getPath());
	}

	/**
	 * Only clears the check marks on the selected positions; no file is touched.
	 */
	public void removeSelected() {
		if (!dataOk())
			return;
		Set<Integer> indexs = getMulResult();
		if (indexs == null || indexs.isEmpty())
			return;
		Iterator<Integer> ite = indexs.iterator();
		while (ite.hasNext()) {
			setChecked(ite.next(), false);
		}
	}

	/**
	 * Adapts one FeFileObject to FeLogicFile; canRead gates input streams, and canWrite gates
	 * output streams, deletion and create.
	 */
	public class LogicInternalFile implements FeLogicFile {
		private FeFileObject file;
		private boolean canRead, canWrite;

		protected LogicInternalFile(FeFileObject file, boolean canRead,
				boolean canWrite) {
			this.file = file;
			this.canRead = canRead;
			this.canWrite = canWrite;
		}

		@Override
		public InputStream getInputStream() {
			return canRead ? file.getInputStream() : null;
		}

		@Override
		public OutputStream getOutputStream() {
			return canWrite ? file.getOutputStream() : null;
		}

		@Override
		public boolean delete() {
			return canWrite ? file.delete() : false;
		}

		@Override
		public String getName() {
			return file.getNameEncoding();
		}

		public boolean isSupportFolderDelete() {
			return false;
		}

		@Override
		public String getHumanReadablePath() {
			return file.getFriendlyURI();
		}

		@Override
		public boolean renameTo(String newName) {
			// FileSystem: ftp, rename to UTF-8
			try {
				// Inverse of the ftp decoding: UTF-8 bytes are turned back into ISO8859-1 chars.
				// newName is then resolved as a complete location, so it must be a full URI rather
				// than a bare name.
				String scheme = getScheme(this);
				if (scheme != null && scheme.contains("ftp")) {
					newName = new String(newName.getBytes(dest_encode),
							src_encode);
				}
			} catch (UnsupportedEncodingException e) {
			}
			return file.renameTo(new FeFileObject(newName));
		}

		@Override
		public boolean create(String name, int type) {
			boolean result = false;
			try {
				String scheme = getScheme(this);
				if (scheme != null && scheme.contains("ftp")) {
					name = new String(name.getBytes(dest_encode), src_encode);
				}
			} catch (UnsupportedEncodingException e) {
			}
			if (canWrite) {
				FeFileObject newFile = new FeFileObject(file.getPath(), name);
				switch (type) {
				case 1: // directory
					result = newFile.mkdir();
					break;
				case 0: // file
					newFile.createNewFile();
					result = newFile.exists();
					break;
				}
			}
			return result;
		}

		@Override
		public boolean exists() {
			return file.exists();
		}

		@Override
		public int getType() {
			// Uses the same 1 and 0 codes that create accepts.
			return file.isDirectory() ? 1 : 0;
		}

		@Override
		public long getSize() {
			return file.length();
		}

		@Override
		public FeLogicFile[] listFiles() {
			FeFileObject internalFile = file;
			FeLogicFile[] result = null;
			if (internalFile.isDirectory()) {
				FeFileObject[] _files = internalFile.listVfsFiles();
				if (_files != null) {
					result = new FeLogicFile[_files.length];
					for (int i = 0; i < _files.length; i++) {
						result[i] = new LogicInternalFile(_files[i], true,
								true);
					}
				}
			}
			return result;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			// The child is built from this file's own path through the two-argument constructor,
			// which adds a trailing separator, and it is always writable.
			FeFileObject newFile = new FeFileObject(getInternalFeFile()
					.getPath(), name);
			return new LogicInternalFile(newFile, true, true);
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return VFSDataProvider.this;
		}

		private FeFileObject getInternalFeFile() {
			return file;
		}

		@Override
		public long lastModified() {
			return file.lastModified();
		}

		@Override
		public long length() {
			return file.length();
		}

		@Override
		public String getPath() {
			return file.getPath();
		}

		@Override
		public boolean isSupported() {
			return file != null && file.isSupported();
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			// Re-resolves the parent URI and keeps this wrapper's flags; with no parent the result
			// is unresolved and isSupported returns false.
			return new LogicInternalFile(new FeFileObject(file.getParent()),
					canRead, canWrite);
		}

		@Override
		public boolean mkdir() {
			return file.mkdir();
		}

	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		// Matches the raw cached name in the current listing; null when nothing matches or there
		// is no listing.
		return getLogicFileInternal(name, true, true);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return new LogicInternalFile(files[index], true,true);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Accepts an FeFileObject, which is wrapped as writable, or an existing LogicInternalFile,
		// which is returned unchanged; any other object gives null.
		return obj instanceof FeFileObject ? new LogicInternalFile(
				(FeFileObject) obj, true, true) : obj instanceof LogicInternalFile ? (FeLogicFile)obj : null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Null until a gotoDir call succeeds, otherwise a new writable wrapper for that location.
		return path != null ? new LogicInternalFile(new FeFileObject(path),
				true, true) : null;
	}

	private FeLogicFile getLogicFileInternal(String name, boolean canRead,
			boolean canWrite) {
		if (files == null || files.length <= 0)
			return null;
		FeLogicFile file = null;
		for (FeFileObject file2 : files) {
			if (file2.getName().equals(name)) {
				file = new LogicInternalFile(file2, canRead, canWrite);
				break;
			}
		}
		return file;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullpath) {
		return new LogicInternalFile(new FeFileObject(fullpath), true, true);
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	public String getScheme(FeLogicFile file) {
		String scheme = null;
		// Only wrappers from this provider carry a scheme; any other FeLogicFile gives null.
		if (file instanceof LogicInternalFile) {
			LogicInternalFile f = (LogicInternalFile) file;
			FeFileObject fileObject = f.getInternalFeFile();
			scheme = fileObject.getScheme();
		}
		return scheme;
	}

	public boolean isRemoteFile(FeLogicFile file) {
		String scheme = getScheme(file);
		// Exact scheme matches only, so archive or local schemes count as not remote.
		return (scheme != null && ("ftp".equals(scheme)
				|| "ftps".equals(scheme) || "sftp".equals(scheme)
				|| "smb".equals(scheme) || "webdav"
					.equals(scheme)));
	}

	public int getCurrentVfsMode() {
		int code = VfsMode.NONE;
		// Any resolved scheme not listed, including local files, maps to COMPRESS; for example
		// "zip" gives COMPRESS.
		if (baseFile != null && baseFile.isSupported()) {
			String scheme = baseFile.getScheme();
			if ("ftp".equals(scheme)) {
				code = VfsMode.FTP;
			} else if ("smb".equals(scheme)) {
				code = VfsMode.SMB;
			} else if ("ftps".equals(scheme)) {
				code = VfsMode.FTPS;
			} else if ("sftp".equals(scheme)) {
				code = VfsMode.SFTP;

			} else if ("webdav".equals(scheme)) {
				code = VfsMode.WEBDAV;
			} else {
				code = VfsMode.COMPRESS;
			}
		}
		return code;
	}

	/**
	 * The private constructor used by init sets mProvider, which both overrides read.
	 */
	private static class VFSToolbarClient extends DefaultLegacyToolbarClient {
		VFSDataProvider mProvider;

		private VFSToolbarClient(LegacyDataProviderBase provider,
				VFSDataProvider vfsProvider) {
			this(provider);
			mProvider = vfsProvider;
		}

		public VFSToolbarClient(LegacyDataProviderBase provider) {
			super(provider);
		}

		@Override
		public int getSelectToolbarId() {
			// COMPRESS mode selects the compress toolbar and also makes paste fall back to the
			// superclass toolbar.
			return mProvider.getCurrentVfsMode() == VfsMode.COMPRESS ? R.id.toolbar_compress_file_view
					: R.id.toolbar_file_operate;
		}

		@Override
		public int getPasteToolbarId() {
			return (mProvider.getCurrentVfsMode() == VfsMode.COMPRESS) ? super
					.getPasteToolbarId() : R.id.toolbar_file_paste_operate;
		}
	}


	/**
	 * Collects the URIs of listed entries that FileOperator.isImageFile accepts once trailing
	 * slashes are removed; the stored URI keeps its original form.
	 */
	public String[] getAllPicsDir() {
		List<String> dirs = new ArrayList<>();
		for(FeFileObject fileObject:files){
			if(FileOperator.isImageFile(fileObject.getPath().replaceFirst("/+$", "")))
				dirs.add(fileObject.getPath());
		}
		return dirs.toArray(new String[0]);
	}
	
	
}

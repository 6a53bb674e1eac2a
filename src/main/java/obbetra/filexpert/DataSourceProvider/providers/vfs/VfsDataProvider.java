/*
 * Lists and operates on files reachable through Apache Commons VFS, such as local, archive,
 * FTP-family, SMB and WebDAV locations, for one browser tab. gotoDir resolves a location and lists
 * its children into the files array. It keeps the last good listing in oldFiles so that a failed
 * listing leaves the previous contents in place. Sorting, click handling, name and path lookups,
 * and pasteboard snapshots all index into that same array by position, so they depend on gotoDir
 * having run and on the current sort order. FeFileObject wraps one VFS FileObject and caches its
 * name and folder or file type when it is built. LogicInternalFile adapts it to FeLogicFile, with
 * read and write flags that gate streams, deletion and creation.
 */
package obbetra.filexpert.DataSourceProvider.providers.vfs;

import android.text.TextUtils;
import android.util.Log;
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
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchResultDataSource;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;

public class VfsDataProvider extends FeDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider, SearchResultDataSource {
	
	// Character encodings used to convert file names.
	public static final String[] ENCODES = { "UTF-8", "ISO8859-1", "CP1251", "GBK",
			"BIG5", "GB2312" };
	/**
	 * Charset that displayed names are decoded into, paired with src_encode in getNameEncoding,
	 * getFriendlyURI, renameTo and create; both are public static, so changing either affects
	 * every provider instance.
	 */
	public static String dest_encode = ENCODES[0];
	public static String src_encode = ENCODES[1];

	/**
	 * Location last passed to gotoDir, set even when its listing fails; getCurrentVfsMode reads
	 * its scheme.
	 */
	private FeFileObject baseFile;
	/**
	 * Current listing that adapter positions index into; sortResultIfNeeded reorders it in place,
	 * and it is null until a listing succeeds or after onProviderExit.
	 */
	private FeFileObject[] files;
	/**
	 * Last successful listing, reused by gotoDir when a later listing fails.
	 */
	private FeFileObject[] oldFiles;

	private String oldPath;
	/**
	 * Location of the last successful listing; getAllDataSnapshot and getCurrentPathLogicFile
	 * rebuild their results from it.
	 */
	private String path;
	private FeFileObject selectedFile;

	public VfsDataProvider(FileLister parent, DataViewProvider viewPanel,
			int tabId) {
		super(parent, viewPanel, tabId);
	}

	public VfsDataProvider(int tabId) {
		super(tabId);
	}

	/**
	 * Same code that onItemClick passes to gotoDirGeneric when entering a folder.
	 */
	@Override
	public final int getHandleMode() {
		return 9;
	}

	@Override
	public final void sortResultIfNeeded() {
		// Sorts the array in place, so a position taken before sorting refers to a different entry
		// afterwards.
		if (dataOk()) {
			Comparator<FeFileObject> cmp = getComparator();
			if(cmp != null){
				Arrays.sort(files, cmp);
			}
		}
	}

	@Override
	public final boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public final List<String> getContentsNames() {
		// Uses the raw cached names rather than getNameEncoding, so FTP and archive names are
		// returned without charset conversion here.
		if (!dataOk()) {
			return null;
		}

		List<String> ret = new ArrayList<String>(files.length);
		for (int i = 0; i < files.length; i++) {
			ret.add(files[i].getName());
		}

		return ret;
	}

	public FeLogicFile getFile(int position) {
		if (!dataOk()) {
			return null;
		}

		// Read-only view: canWrite is false, so delete on it returns false and getOutputStream
		// returns null.
		return new LogicInternalFile(files[position], true, false);
	}

    @Override
    public String getName(int index){
        // Returns null when there is no listing or the index is past the end; otherwise the
        // charset-converted name.
        if(files == null || index >= files.length){
            return null;
        }
        return files[index].getNameEncoding();
    }

	@Override
	public final boolean onItemLongClick(final AdapterView<?> parent,
			View view, final int position, long id) {
		if (!dataOk()) {
			return false;
		}

		// Kept so the entry stays known after the menu opens; the menu receives a writable view of
		// it.
		selectedFile = files[position];

		// 转换成FeLogicFile
		FeLogicFile file = getWritableLogicFile(selectedFile);
		// 显示长按菜单.
		VfsLongClickListener.showMenu(getLister(), file);

		return true;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, View v,
			final int position, long id) {
		if (dataOk()) {
			final FeFileObject f = files[position];
			if (f == null) {
				return;
			}

			// Entries that are neither folder nor file, because their type was unknown or its
			// query failed, fall through both branches and the click does nothing.
			if (f.isDirectory()) {
				getLister().gotoDirGeneric(f.getPath(), DIR_ENTER_MODE.FORWARD,
						9);
			} else if (f.isFile()) {
				FeLogicFile file = getWritableLogicFile(position);
				FileOperator.perform_file_operation(file, getLister());
			}
		}
	}

	/**
	 * Maps the sort-mode string resource to a comparator; any unlisted mode falls back to
	 * TypeComparator, so the result is never null.
	 */
	private Comparator<FeFileObject> getComparator() {
		Comparator<FeFileObject> ret;

		switch (getSortMode()) {
		case R.string.sort_by_name:
			ret = new StringComparator();
			break;

		case R.string.sort_by_type:
			ret = new TypeComparator();
			break;

		case R.string.sort_by_last_modify:
			ret = new LastModifiedComparator();
			break;

		case R.string.sort_by_size:
			ret = new SizeComparator();
			break;

		default:
			ret = new TypeComparator();
			break;
		}

		return ret;
	}

	@Override
	public final int gotoDir(String dest, DIR_ENTER_MODE mode) {
		// Example: for a folder with three children, files gets three entries, oldFiles and path
		// take the new listing, and 3 is returned; an unresolvable dest returns -1 and changes
		// only baseFile.
		baseFile = new FeFileObject(dest);
		int ret = -1;
		if (baseFile.isSupported()) {
			// listVfsFiles returns null when listing throws, and an empty array for an empty
			// folder; the empty case counts as success and returns 0.
			files = baseFile.listVfsFiles();
			if (files == null) {
                // 列表失败时，还原或重用之前的列表
				if (oldFiles == null || oldFiles.length <= 0) {
				} else {
					// Falls back to the previous good listing so the view keeps showing it; path
					// stays unchanged and -1 is still returned.
					files = oldFiles;
				}
				if(oldPath == null) {
					
				}else {
					dest = oldPath;
				}
			} else {
				if (oldFiles != null) {
					oldFiles = null;
				}
				// Records this listing as the fallback for the next failed gotoDir.
				oldFiles = files;
				oldPath = dest;
				this.path = dest;

				if (files != null) {
					ret = files.length;
				}
			}
		}

		return ret;
	}
	//check list file null;
	private boolean dataOk() {
		return (files != null);
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
		// Clearing files makes dataOk false, so most accessors return null until the next gotoDir;
		// oldFiles and path are kept.
		files = null;
	}

	@Override
	public String getPath(int index) {
		if (files == null || files.length <= 0) {
			return null;
		}

		if (index < files.length)
			return files[index].getPath();
		else
			return null;
	}

	@Override
	public String getPath(String title) {
		if (files == null || files.length <= 0) {
			return null;
		}

		for (FeFileObject data : files) {
			if (data.getName().equals(title)) {
				return data.getPath();
			}
		}

		return null;
	}

	@Override
	public String getListingPath() {
		return path;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		// Lists path again instead of copying files, so the result reflects the folder as it is
		// now, in VFS order rather than the sorted order; null when the listing fails.
		FeFileObject feFile = new FeFileObject(path);
		FeFileObject[] files = feFile.listVfsFiles();
		if (files == null)
			return null;

		List<Object> results = new ArrayList<Object>();
		for (FeFileObject file : files) {
			results.add(file);
		}

		return results;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		if (!dataOk()) {
			return null;
		}

		Set<Integer> mulResult = getMulResult();
		Set<Object> results = new HashSet<Object>();
		for (Integer selected : mulResult) {
			// Each selected index is re-resolved from its URI into a new object, so the snapshot
			// shares no objects with the listing; FeFileObject has no equals, so the set holds one
			// entry per index.
			FeFileObject data = new FeFileObject(files[selected].getPath());
			results.add(data);
		}

		return results;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
	
		// Re-resolves the entry's URI so the pasteboard gets its own object, independent of later
		// listings.
		return new FeFileObject(files[position].getPath());
	}

	private FeLogicFile getLogicFileInternal(String name, boolean canRead,
			boolean canWrite) {
		if (files == null || files.length <= 0) {
			return null;
		}

		// Matches raw cached names, not converted ones, and returns the first entry whose name
		// matches.
		for (FeFileObject file : files) {
			if (file.getName().equals(name)) {
				return new LogicInternalFile(file, canRead, canWrite);
			}
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return getLogicFileInternal(name, true, true);
	}
	
	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String paramString)
	{
		// The string is resolved through the VFS manager as given; if it cannot be resolved, the
		// result's isSupported returns false.
		return new LogicInternalFile(new FeFileObject(paramString), true, true);
	}
	
	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return new LogicInternalFile(files[position], true, true);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object data) {
		if (data instanceof FeFileObject) {
			return new LogicInternalFile((FeFileObject) data, true, true);
		}

		return null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// path is set only by a successful gotoDir, so this is null before the first good listing.
		if (path != null) {
			FeFileObject currentFile = new FeFileObject(path);
			return new LogicInternalFile(currentFile, true, true);
		} else {
			return null;
		}
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	public String getScheme(FeLogicFile file) {
		// Only LogicInternalFile carries a FeFileObject; any other FeLogicFile yields null, and
		// isRemoteFile then returns false.
		if (file instanceof LogicInternalFile) {
			LogicInternalFile internalFile = (LogicInternalFile) file;
			FeFileObject feFile = internalFile.getInternalFeFile();
			return feFile.getScheme();
		}else{
		    return null;
        }
	}

	public boolean isRemoteFile(FeLogicFile file){
	    String scheme = getScheme(file);
	    // Exact scheme match, unlike the contains("ftp") checks elsewhere, which match ftp, ftps
	    // and sftp alike.
	    if(scheme != null && ("ftp".equals(scheme) || "ftps".equals(scheme)
                || "sftp".equals(scheme) || "smb".equals(scheme) || "webdav".equals(scheme))){
            return true;
        }else{
	        return false;
        }
    }

	/**
	 * Wraps one VFS FileObject. When resolution fails, mFileObject stays null, and most methods
	 * then return null, false, 0 or an empty string instead of touching VFS.
	 */
	private class FeFileObject {
		private FileObject mFileObject = null;
		private String mName;
		private boolean mIsDir;
		private boolean mIsFile;

		public FeFileObject(String fileUrl) {
			vfsProcess(fileUrl);
		}

		public FeFileObject(String path, String file) {
			if (TextUtils.isEmpty(path) || TextUtils.isEmpty(file)) {
				return;
			}

			String fullpath;
			if (path.charAt(path.length() - 1) == File.separatorChar){
				fullpath = path + file;
			}else {
				fullpath = path + File.separator + file;
			}

			if (fullpath.charAt(fullpath.length() - 1) != File.separatorChar){
				fullpath += File.separator;
			}

			vfsProcess(fullpath);
		}

		public FeFileObject(FileObject fileObject) {
			mFileObject = fileObject;
			if (mFileObject != null) {
			    try {
					// Types other than folder and file, or a failed type query, leave both flags
					// false; the flags and mName are cached once and not updated by refresh.
					if(mFileObject.getType() == FileType.FOLDER) {
						mIsDir = true;
					}else if(mFileObject.getType() == FileType.FILE) {
						mIsFile = true;
					}
				} catch (FileSystemException e1) {
				}
				mName = mFileObject.getName().getBaseName();
			}
		}

		private FileObject getFileObject(String fileUrl) {
			FileSystemManager fsManager = null;
			FileObject file = null;
			try {
				// Any exception from the VFS manager is logged and turned into null, which callers
				// detect through isSupported.
				fsManager = VFS.getManager();
				file = fsManager.resolveFile(fileUrl);
			} catch (Exception e) {
				Log.e("New FileObject failed", "", e);
				file = null;
			}
			return file;
		}

		protected void vfsProcess(String fullpath) {
			if (TextUtils.isEmpty(fullpath)) {
				return;
			}

			mFileObject = getFileObject(fullpath);

			if (mFileObject != null) {

                try {
                    if(mFileObject.getType() == FileType.FOLDER) {
                        mIsDir = true;
                    }else if(mFileObject.getType() == FileType.FILE) {
                        mIsFile = true;
                    }
                } catch (FileSystemException e1) {
                }
                mName = mFileObject.getName().getBaseName();
			}
		}

		private boolean isLocalFile(FileObject fileObject) {
			return (fileObject == null ? false
					: (fileObject instanceof LocalFile ? true : false));
		}

		public boolean refresh() {
			boolean result = false;
			try {
				mFileObject.refresh();
				result = true;
			} catch (FileSystemException e) {
				result = false;
			}
			return result;
		}

		public String getName() {
			if (mFileObject == null) {
				return "";
			}

			return mName;
		}

		public String getNameEncoding() {
			String name = "";
			if (mFileObject == null) {
				return name;
			}

			name = getName();
			try {
				String scheme = getScheme();
				if ((scheme != null) && scheme.contains("ftp")) {
                    // Undoes a wrong decoding: UTF-8 bytes C3 A9 read as ISO8859-1 show as "Ã©";
                    // getBytes("ISO8859-1") yields C3 A9 again, and decoding as UTF-8 gives "é".
                    // An unsupported charset keeps the name unchanged.
                    name = new String(name.getBytes(src_encode), dest_encode);
				} else if ((scheme != null) && scheme.contains("zip")) {
					// Archive names use the user's uncompress charset setting instead of
					// src_encode, and no conversion is done when it already equals dest_encode.
					String encode = FileLister.getInstance().mSettings.getUncompressEncode();
					if (! encode.equals(dest_encode))
						name = new String(name.getBytes(encode), dest_encode);
				}
			} catch (UnsupportedEncodingException e) {
			}
			
			return name;
		}

		// return VFS format path.
		public String getPath() {
			// Full VFS URI, which gotoDir, the FeFileObject(String) constructor and the
			// comparators' callers use as the identity of an entry.
			return mFileObject != null ? mFileObject.getName().getURI()
					: null;
		}

		public String getFriendlyURI() {
			// Applies only the FTP-family conversion; archive names are not converted here, unlike
			// in getNameEncoding.
			String p = mFileObject.getName().getFriendlyURI();
			String scheme = getScheme();
			if ((scheme != null) && scheme.contains("ftp")) {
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

		public String[] list() {
			if (mFileObject == null) {
				return null;
			}

			try {
				// Returns full child URIs, and an empty array for an empty folder, whereas
				// listChildNames returns null for that case.
				FileObject[] children = mFileObject.getChildren();
				int len = children.length;

				String[] fileNames = new String[children.length];
				for (int i = 0; i < len; i++) {
					fileNames[i] = children[i].getName().getURI();
				}

				return fileNames;
			} catch (FileSystemException e) {
			}

			return null;
		}

		public String[] listChildNames() {

			try {
				FileObject[] children = mFileObject.getChildren();
				if (children == null || children.length == 0) {
					return null;
				}

				int len = children.length;
				String[] fileNames = new String[len];
				for (int i = 0; i < len; i++) {
					String uri = children[i].getName().getURI();
					// Takes the text after the last '/', so a URI ending in '/' would give an
					// empty name.
					fileNames[i] = uri.substring(uri.lastIndexOf('/') + 1);
				}

				return fileNames;
			} catch (FileSystemException e) {
			}

			return null;
		}

		public FeFileObject[] listVfsFiles() {
			if (mFileObject == null) {
				return null;
			}
			
			FileObject[] files;
			try {
				// Children are wrapped one by one; each wrapper queries its type once in its
				// constructor.
				files = mFileObject.getChildren();
			} catch (FileSystemException e) {
				return null;
			}
			int len = files.length;
			FeFileObject[] feFiles = new FeFileObject[len];
			for (int i = 0; i < len; i++) {
				feFiles[i] = new FeFileObject(files[i]);
			}

			return feFiles;
		}

		// 是否是路径
		public boolean isDirectory() {
			return mFileObject != null ? mIsDir 
					: false;
		}

        // 是否是文件
        public boolean isFile() {
            return mFileObject != null ? mIsFile
                    : false;
        }

		// 是否是隐藏文件
		public boolean isHidden() {
			if (mFileObject == null) {
				return false;
			}

			try {
				return mFileObject.isHidden();
			} catch (FileSystemException e) {
				return false;
			}
		}

		public boolean delete() {
			if (mFileObject == null) {
				return false;
			}

			boolean bSuccess = false;
			try {
				bSuccess = mFileObject.delete();
			} catch (FileSystemException e) {
				bSuccess = false;
			}
			return bSuccess;
		}

		public boolean renameTo(FeFileObject newFile) {
			boolean result = false;

			// Moves only when VFS reports the rename possible; a refused or failed move returns
			// false.
			if (mFileObject.canRenameTo(newFile.mFileObject)) {
				try {
					mFileObject.moveTo(newFile.mFileObject);
					result = true;
				} catch (FileSystemException e) {
					result = false;
					e.printStackTrace();
				}
			}

			return result;
		}

		public boolean mkdir() {
			if (mFileObject == null) {
				return false;
			}

			boolean bSuccess = false;
			try {
				// createFolder raising nothing counts as success.
				mFileObject.createFolder();
				bSuccess = true;
			} catch (FileSystemException e) {
				bSuccess = false;
			}

			return bSuccess;
		}

		public boolean exists() {
			if (mFileObject == null) {
				return false;
			}

			boolean bResult = false;

			try {
				bResult = mFileObject.exists();
			} catch (FileSystemException e) {
				bResult = false;
			}
			return bResult;
		}

		public long length() {
			if (mFileObject == null) {
				return 0;
			}
			// Returns 0 for an unresolved file but -1 when the size query fails, so SizeComparator
			// places failed entries first.
			try {
				return mFileObject.getContent().getSize();
			} catch (FileSystemException e) {
				return -1;
			}
		}

		public long lastModified() {
			if (mFileObject == null) {
				return 0;
			}
			try {
				// Unresolved files and failed queries both give 0.
				return mFileObject.getContent().getLastModifiedTime();
			} catch (FileSystemException e) {
				return 0;
			}
		}

		public InputStream getInputStream() {
			if (mFileObject == null) {
				return null;
			}

			try {
				return mFileObject.getContent().getInputStream();
			} catch (FileSystemException e) {
				return null;
			}

		}

		public OutputStream getOutputStream() {
			if (mFileObject == null) {
				return null;
			}

			try {
				return mFileObject.getContent().getOutputStream();
			} catch (FileSystemException e) {
				return null;
			}
		}

		public String getNameOnly() {
			return mFileObject != null ? mFileObject.getName().getBaseName()
					: null;
		}

		public String getParent() {
			if (mFileObject == null) {
				return null;
			}

			FileName parentName = mFileObject.getName().getParent();
			return parentName == null ? null : parentName.getURI();
		}

		public String getParentName() {
			FileName parentName = mFileObject.getName().getParent();
			return parentName == null ? null : parentName.getBaseName();
		}

		public String getParentPath() {
			return getParent();
		}

		public FeFileObject getParentFile() {
			FeFileObject parent = null;

			try {
				// Wraps the parent directly instead of re-resolving by URI; null at the root or on
				// error.
				FileObject parentObject = mFileObject.getParent();
				parent = parentObject == null ? null : new FeFileObject(
						parentObject);
			} catch (FileSystemException e) {
				parent = null;
			}

			return parent;
		}

		public void createNewFile() {
			if (mFileObject != null) {
				try {
					// Errors are swallowed, so callers such as create check exists afterwards to
					// learn whether it worked.
					mFileObject.createFile();
				} catch (FileSystemException e) {
				}
			}
		}

		public FileObject getVfsFileObject() {
			return (mFileObject != null) ? mFileObject : null;
		}

		public boolean isSupported() {
			return (mFileObject != null) ? true : false;
		}

	}

	/**
	 * Oldest first; going through Date gives the same order as comparing the raw millisecond
	 * values.
	 */
	protected class LastModifiedComparator implements Comparator<FeFileObject> {
		@Override
		public int compare(FeFileObject obj1, FeFileObject obj2) {
			long o1LastMod = obj1.lastModified();
			long o2LastMod = obj2.lastModified();
			Date o1Date = new Date(o1LastMod);
			Date o2Date = new Date(o2LastMod);
			return o1Date.compareTo(o2Date);
		}
	}

	protected class SizeComparator implements Comparator<FeFileObject> {

		@Override
		public int compare(FeFileObject obj1, FeFileObject obj2) {
			long o1Size = obj1.length();
			long o2Size = obj2.length();
			// Ascending by size, spelled out rather than subtracting so large sizes cannot
			// overflow an int.
			return o1Size == o2Size ? 0 : o1Size > o2Size ? 1 : -1;
		}

	}

	protected class StringComparator implements Comparator<FeFileObject> {

		@Override
		public int compare(FeFileObject lhs, FeFileObject rhs) {
			// Ordinary String order, so it is case-sensitive and uppercase sorts before lowercase.
			return lhs.getName().compareTo(rhs.getName());
		}
	}
	protected class TypeComparator implements Comparator<FeFileObject> {
		@Override
		public int compare(FeFileObject lhs, FeFileObject rhs) {
			// Folders first: a folder lhs against a file rhs gives 0 - 1 = -1. Within the same
			// kind, entries are ordered by extension only, so names with equal extensions compare
			// equal.
			int o1Type = lhs.isDirectory() ? 1 : 0;
			int o2Type = rhs.isDirectory() ? 1 : 0;

			if (o2Type == o1Type) {
				String o1Extension = FileOperator
						.getExtendFileName(lhs.getName());
				String o2Extension = FileOperator
						.getExtendFileName(rhs.getName());
				return o1Extension.compareTo(o2Extension);
			} else {
				return o2Type - o1Type;
			}
		}
	}

	/**
	 * Adapts FeFileObject to FeLogicFile; canRead gates the input stream, and canWrite gates the
	 * output stream, delete and create, but not rename or mkdir.
	 */
	public class LogicInternalFile implements FeLogicFile {
		private FeFileObject file;
		private boolean canRead;
		private boolean canWrite;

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

		@Override
		public String getHumanReadablePath() {
			return file.getFriendlyURI();
		}

		@Override
		public boolean isSupportFolderDelete() {
			return false;
		}

		@Override
		public boolean renameTo(String name) {
			try {
				// Reverse of getNameEncoding: the typed name is re-encoded so the server receives
				// the bytes it expects.
				String scheme = VfsDataProvider.this.getScheme(this);
				if ((scheme != null) && scheme.contains("ftp")) {
                    name = new String(name.getBytes(dest_encode), src_encode);
				}
			} catch (UnsupportedEncodingException e) {
			}
			
			// The name is resolved on its own through the VFS manager, not joined to this file's
			// folder, so the target depends on what string is passed.
			return file.renameTo(new FeFileObject(name));
		}

		@Override
		public boolean create(String name, int type) {
			boolean bSuccess = false;
			try {
				String scheme = VfsDataProvider.this.getScheme(this);
				if ((scheme != null) && scheme.contains("ftp")) {
                    name = new String(name.getBytes(dest_encode), src_encode);
				}
			} catch (UnsupportedEncodingException e) {
			}

			if (canWrite) {
				// Builds the child under this file's URI; type 0 creates a file and checks exists,
				// type 1 creates a folder, and any other type returns false.
				FeFileObject newFile = new FeFileObject(file.getPath(), name);
				switch (type) {
				case 0:
					newFile.createNewFile();
					bSuccess = newFile.exists();
					break;
				case 1:
					bSuccess = newFile.mkdir();
					break;
				}
			}

			return bSuccess;
		}

		@Override
		public boolean exists() {
			return file.exists();
		}

		@Override
		public int getType() {
			// 1 for folders and 0 otherwise, the same codes that create accepts.
			return file.isDirectory() ? 1 : 0;
		}

		@Override
		public long getSize() {
			return file.length();
		}

		@Override
		public FeLogicFile[] listFiles() {
			// Null when this is not a folder or its listing fails; the children returned are
			// always writable.
			FeFileObject internalFile = this.file;

			if (internalFile.isDirectory()) {
				FeFileObject[] files = internalFile.listVfsFiles();
				FeLogicFile[] results = null;

				if (files != null) {
					results = new FeLogicFile[files.length];
					for (int i = 0; i < files.length; i++) {
						results[i] = new LogicInternalFile(files[i], true, true);
					}
				}

				return results;
			}

			return null;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile dirFile, String name) {
			// The child is built under this file's own URI with the trailing-separator rule of the
			// two-argument constructor.
			FeFileObject newFile = new FeFileObject(getInternalFeFile()
					.getPath(), name);

			return new LogicInternalFile(newFile, true, true);
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return VfsDataProvider.this;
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
			// Keeps this file's read and write flags; at the root getParent is null, so the
			// wrapper is unresolved and isSupported returns false.
			return new LogicInternalFile(new FeFileObject(file.getParent())
					, canRead, canWrite);
		}

		@Override
		public boolean mkdir() {
			return file.mkdir();
		}
	}

	/**
	 * Integer codes returned by getCurrentVfsMode; SMB is 0 and NONE is -1.
	 */
	public interface VfsMode{
		int NONE = -1;
		int FTP = 1;
		int SMB = 0;
		int FTPS = 2;
		int SFTP = 3;
		int WEBDAV = 4;
        int COMPRESS = 5;
	}

	public int getCurrentVfsMode()
	{
		// Reads baseFile, which gotoDir sets even when listing fails, so the mode follows the last
		// requested location.
		if ((baseFile != null) && (baseFile.isSupported()))
		{
			String scheme = baseFile.getScheme();
			if ("ftp".equals(scheme)){
				return VfsMode.FTP;
			} else if ("smb".equals(scheme)) {
				return VfsMode.SMB;
			} else if ("ftps".equals(scheme)) {
				return VfsMode.FTPS;
			} else if ("sftp".equals(scheme)) {
				return VfsMode.SFTP;
			} else if ("webdav".equals(scheme)) {
				return VfsMode.WEBDAV;
			} else {
                // Every other resolved scheme, including local files and archives, is reported as
                // COMPRESS.
                return VfsMode.COMPRESS;
			}
		}

		return VfsMode.NONE;
	}
}

/*
 * Serves a local directory listing to a paged file browser and turns its entries into logic files
 * that other parts of the app read, write, drag and paste. FeFile wraps java.io.File and falls
 * back to RootShell calls when the plain file cannot be read or written. gotoDir lists, sorts and
 * filters a directory into the files array and records path. The index getters, click handlers,
 * selection snapshot and sortResultIfNeeded all read that array, so positions always refer to its
 * current order. LogicInternalFile adapts an FeFile to FeLogicFile, and the comparators order
 * entries by name, type, time or size.
 */
package obbetra.filexpert.dataprovider.local;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.ArrayAdapter;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFileDragDropListener;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.TitleBarClickListener;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.popupmenu.Listeners.FastBackListener;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.util.SysInfo;

public class LocalFileDataProvider extends LegacyDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider,
		TitleBarClickListener {

	/**
	 * Wraps a java.io.File and routes listing, deleting, renaming and creating through RootShell
	 * whenever the plain File lacks the needed permission.
	 */
	public static class FeFile {
		private File mFile = null;
		public boolean canParentExecute = true;
		public String parentPath = File.separator;
		/**
		 * Computed once from parentPath's initial value, so it equals File.separator's length and
		 * does not follow later changes to parentPath.
		 */
		public int lenParent = parentPath.length();

		public FeFile(File file) {
			mFile = file;
		}

		public FeFile(String location) {
			mFile = new File(location);
		}

		public FeFile(String path, String file) {
			mFile = new File(path, file);
		}

		public File getFile() {
			return mFile;
		}

		public String getName() {
			return mFile.getName();
		}

		public String getPath() {
			return mFile.getPath();
		}

		/**
		 * An unreadable directory is listed through RootShell instead of returning null from
		 * File.list.
		 */
		public String[] list() {
			if (mFile.canRead())
				return mFile.list();
			return RootShell.list(mFile);
		}

		/**
		 * Returns null rather than an empty array when the listing yields null or anything throws,
		 * so callers must null-check; gotoDir treats null as a failure.
		 */
		public FeFile[] listFiles() {
			FeFile[] fefiles = null;
			File[] files = null;
			try {
				if (mFile.canRead()) {
					files = mFile.listFiles();
				} else {
					files = RootShell.listFiles(mFile);
				}
				if (files == null)
					return fefiles;
			} catch (Throwable e) {
				return fefiles;
			}
			fefiles = new FeFile[files.length];
			for (int i = 0; i < files.length; i++) {
				fefiles[i] = new FeFile(files[i]);
			}
			return fefiles;
		}

		public boolean isDirectory() {
			if ((mFile.getPath().startsWith(Environment
					.getExternalStorageDirectory().getPath()))
					|| (mFile.getPath().startsWith("/sdcard")))
				return mFile.isDirectory();
			return mFile.isDirectory();
		}

		public boolean isFile() {
			return !isDirectory();
		}

		public boolean isHidden() {
			return mFile.isHidden();
		}

		/**
		 * Plain delete is used only when both the file and its parent are writable; otherwise
		 * RootShell performs it.
		 */
		public boolean delete() {
			if (mFile.canWrite() && getParentFile().canWrite())
				return mFile.delete();
			return RootShell.delFile(mFile);
		}

		/**
		 * Same permission rule as delete; dest is taken as the complete target file.
		 */
		public boolean renameTo(FeFile dest) {
			if (mFile.canWrite() && getParentFile().canWrite())
				return mFile.renameTo(dest.getFile());
			return RootShell.renameFile(mFile, dest.getFile());
		}

		public boolean mkdir() {
			if (getParentFile().canWrite())
				return mFile.mkdir();
			return RootShell.mkdir(mFile);
		}

		public boolean exists() {
			return mFile.exists();
		}

		public long length() {
			return mFile.length();
		}

		public long lastModified() {
			return mFile.lastModified();
		}

		public String lastModifiedFriendly() {
			DateFormat dateFormat = DateFormat.getDateTimeInstance();
			Date date = new Date(lastModified());
			return dateFormat.format(date);
		}

		/**
		 * Returns null when the file cannot be opened, instead of throwing.
		 */
		public InputStream getInputStream() {
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(mFile);
			} catch (FileNotFoundException e) {
			}
			return stream;
		}

		public OutputStream getOutputStream() {
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(mFile);
			} catch (Exception e) {
				Log.w("LocalFileDataProvider", "cannot open for writing: " + mFile.getPath(), e);
			}
			return stream;
		}

		public String getParent() {
			return mFile.getParent();
		}

		/**
		 * A file with no parent gets the filesystem root, so the canWrite checks in delete,
		 * renameTo and mkdir never see null.
		 */
		public File getParentFile() {
			File file = mFile.getParentFile();
			if (file == null)
				file = new File(File.separator);
			return file;
		}

		/**
		 * Exceptions are swallowed, so success is only visible by calling exists afterwards, as
		 * LogicInternalFile.create does.
		 */
		public void createNewFile() {
			try {
				if (!mFile.getParentFile().canWrite())
					RootShell.createNewFile(mFile);
				else
					mFile.createNewFile();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Current directory contents after hidden-name filtering; every position-based method indexes
	 * into this array.
	 */
	private FeFile[] files = null;
	private boolean showHidden;
	/**
	 * Set only by a successful gotoDir or setCurrentPathLogicFile; null until then.
	 */
	private String path;
	
	public LocalFileDataProvider() {
	}

	private LocalFileDataProvider(String path) {
		super(path);
	}

	public LocalFileDataProvider(LegacyPageData pageData,
			DataViewProvider dataViewProvider) {
		super(pageData, (LegacyDataViewProviderBase) dataViewProvider);
		init();
	}

	/**
	 * Settings are read first so showHidden is in place before the first gotoDir filters entries.
	 */
	private void init() {
		retriveSettings();
		setSearchClient(new DefaultSearchClient(getLister(), this));
		setToolbarClient(new FileOperateToolbarClient(this));
	}

	private void retriveSettings() {
		showHidden = FeApp.getSettings().isShowHiddenDirs();
	}

	@Override
	public void onSettingsChanged() {
		// Only refreshes the cached flag; the current files array is not refiltered until the next
		// gotoDir.
		super.onSettingsChanged();
		retriveSettings();
	}

	/**
	 * Returns the number of visible entries, or -1 when the directory cannot be listed, in which
	 * case path keeps its previous value. With showHidden false, entries such as ".git" are
	 * dropped.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		FeFile dir = new FeFile(path);
		List<FeFile> r = new ArrayList<FeFile>();
		files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files, new StringComparator());
			for (FeFile f : files) {
				if (showHidden || !f.getName().startsWith(".")) { // 显示所有文件或者文件不是以.开头
					r.add(f);

					// 如果菜单中选择了树形结果,且文件是目录类型，则把目录加入到树形视图中
					if (f.isDirectory()
							&& mPageData.getFragment().mTreeClicked
							&& mode != DIR_ENTER_MODE.BACK) {
						mPageData.getFragment().addTreeNode(f.getName(), 0,
								R.drawable.img_folder_icon, f.getPath());
					}
				}
			}
			// Replaces the raw listing with the filtered list so indexes match what the adapter
			// shows.
			files = new FeFile[r.size()];
			r.toArray(files);
			this.path = path;
			return files.length;
		} else
			return -1;
	}

	/**
	 * Ensures the pressed row is selected, then on Honeycomb and later starts a drag carrying
	 * every selected entry. Returns true either way so the press is consumed.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			int position, long id) {
		CheckedTextView ctv_select_btn;
		// List and grid layouts use different ids for the selection check box.
		if (getListMode() == LegacyPageData.LIST_MODE) {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		} else {
			ctv_select_btn = (CheckedTextView) view
					.findViewById(R.id.ctv_select);
		}

		// 长按后，添加对条目的选择标志
		if (!ctv_select_btn.isChecked()) {
			setChecked(position, true);
			ctv_select_btn.toggle();
		}
		// 获取drag功能
		if (SysInfo.getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			LocalFileDataViewProvider localViewprovider = (LocalFileDataViewProvider) (mPageData
					.getCurrentProvider().getViewProvider());
			FeLogicFileDragDropListener listener = (FeLogicFileDragDropListener) localViewprovider
					.getListener();

			List<FeLogicFile> lists = new ArrayList<FeLogicFile>();
			FeLogicFile curFe;
			// The snapshot already holds LogicInternalFile objects, so getWritableLogicFile
			// returns each one unchanged.
			Set<Object> set = getSelectedDataSnapshot();
			
			Iterator<Object> itr = set.iterator();
			Object obj;
			while (itr.hasNext()) {
				obj = itr.next();
				curFe = getWritableLogicFile(obj);
				if (curFe != null) {
					lists.add(curFe);
				}
			}

			if (lists != null && lists.size() > 0) {
				listener.setTarget(lists);
				View.DragShadowBuilder shadowBuilder = listener
						.getDragShadowBulder(view, getLister());
				// The pressed view is passed as local state so the drop side can identify the
				// source row.
				view.startDrag(null, shadowBuilder, view, 0);
			}
			return true;
		}
		return true;
	}

	/**
	 * Out-of-range positions are ignored. In picker mode a plain file is returned to the caller
	 * and the screen closes; directories are opened, and other files are handed to FileOperator.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (files == null || files.length == 0 || position >= files.length) {
			return;
		}

		FeFile file = files[position];

		if (getLister().isFilePickerMode() && file.isFile()) {
			getLister().sendContentBack(file.getFile());
			getLister().finish();
		} else if (file.isDirectory()) {
			mPageData.gotoDirGeneric(file.getPath(), Mode.LOCAL_DIR_MODE);
		} else {
			FileOperator.perform_file_operation(getWritableLogicFile(position),
					getLister());
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public int getHandleMode() {
		return Mode.LOCAL_DIR_MODE;
	}

	/**
	 * Returns null, not an empty list, when there are no entries.
	 */
	@Override
	public List<String> getContentsNames() {
		if (files != null && files.length > 0) {
			List<String> list = new ArrayList<String>(files.length);
			for (FeFile f : files) {
				list.add(f.getName());
			}
			return list;
		}
		return null;
	}

	/**
	 * Order mode 1 wraps the chosen comparator in FeFileReverseComparator. Because each comparator
	 * already flips the directory-versus-file result in that mode, reversal puts directories first
	 * again while their names and values run descending.
	 */
	@Override
	public void sortResultIfNeeded() {
		if (files != null && files.length > 0) {
			Comparator<FeFile> comparator = this.getComparator();
			if (comparator != null) {
				if (this.getOrderMode() == 1) {
					Arrays.sort(files, new FeFileReverseComparator(comparator));
				} else {
					Arrays.sort(files, comparator);
				}
			}
		}
	}

	/**
	 * Out-of-range indexes give null.
	 */
	@Override
	public String getName(int index) {
		return (files != null && files.length > 0 && index < files.length) ? files[index]
				.getName() : null;
	}

	@Override
	public String getPath(int index) {
		return (files != null && files.length > 0 && index < files.length) ? files[index]
				.getPath() : null;
	}

	@Override
	public String getReadablePath() {
		return path;
	}

	/**
	 * Maps the sort-mode string resource id to a comparator; any unrecognised mode falls back to
	 * name order.
	 */
	private Comparator<FeFile> getComparator() {
		return (getSortMode() == R.string.sort_by_name) ? new StringComparator()
				: (getSortMode() == R.string.sort_by_type) ? new TypeComparator()
						: (getSortMode() == R.string.sort_by_last_modify) ? new LastModifiedComparator()
								: (getSortMode() == R.string.sort_by_size) ? new SizeComparator()
										: new StringComparator();
	}

	public File getFile(int index) {
		return (files != null && files.length > 0 && index < files.length) ? files[index]
				.getFile() : null;
	}

	/**
	 * Returns the first entry whose name matches exactly, case included, or null.
	 */
	public File getFile(String fileName) {
		File file = null;
		if (files != null && files.length > 0) {
			for (FeFile f : files) {
				if (f.getName().equals(fileName))
					return f.getFile();
			}
		}
		return file;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return new LogicInternalFile(files[index], true, true);
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return path != null ? new LogicInternalFile(new FeFile(path), true,
				true) : null;
	}
	
	public void setCurrentPathLogicFile(String paths){
		path = paths;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		if (obj instanceof FeFile) {
			return new LogicInternalFile((FeFile) obj, true, true);
		}
		if (obj instanceof File) {
			return new LogicInternalFile(new FeFile((File) obj), true, true);
		}
		if (obj instanceof LogicInternalFile) {
			return (FeLogicFile) obj;
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		FeFile file = new FeFile(path);
		return new LogicInternalFile(file, true, true);
	}

	/**
	 * Builds a provider with the path-only constructor, skipping init, just to wrap the path in a
	 * logic file.
	 */
	public static FeLogicFile getLocalFeLogicFileInstance(String path) {
		LocalFileDataProvider lp = new LocalFileDataProvider(path);
		return lp.getWritableLogicFileFromFullPath(path);
	}

	/**
	 * Each selected index from getMulResult is wrapped around a fresh FeFile built from the
	 * entry's path, so the snapshot does not share FeFile objects with the files array.
	 */
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Integer> sets = getMulResult();
		Set<Object> result = new HashSet<Object>();
		for (Integer i : sets) {
			result.add(getWritableLogicFile(new FeFile(files[i.intValue()]
					.getPath())));
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return new FeFile(files[index].getPath());
	}

	/**
	 * Empties the set returned by getMulResult through its iterator.
	 */
	public void removeSelected() {
		Set<Integer> indexs = getMulResult();
		if (indexs != null && !indexs.isEmpty()) {
			Iterator<Integer> ite = indexs.iterator();
			while (ite.hasNext()) {
				ite.next();
				ite.remove();
			}
		}
	}

	/**
	 * Adapts an FeFile to FeLogicFile; the canRead and canWrite flags gate streams, delete, rename
	 * and create, but not mkdir.
	 */
	private class LogicInternalFile implements FeLogicFile {
		private final FeFile file;
		private final boolean canRead;
		private final boolean canWrite;

		protected LogicInternalFile(FeFile file, boolean canRead,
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

		/**
		 * newName is used as a complete path, not resolved against this file's parent.
		 */
		@Override
		public boolean renameTo(String newName) {
			if (canWrite) {
				FeFile newFile = new FeFile(newName);
				return file.renameTo(newFile);
			}
			return false;
		}

		/**
		 * The new entry is created inside this file's path; any mode other than the two handled
		 * cases returns false.
		 */
		@Override
		public boolean create(String name, int mode) {
			boolean suc = false;
			if (canWrite) {
				FeFile newFile = new FeFile(file.getPath(), name);
				// mode 0 creates a file, mode 1 a folder
				switch (mode) {
				case FeLogicFile.TYPE_FILE:
					newFile.createNewFile();
					suc = newFile.exists();
					break;

				case FeLogicFile.TYPE_DIR:
					suc = newFile.mkdir();
					break;
				}
			}
			return suc;
		}

		@Override
		public int getType() {
			return file.isDirectory() ? FeLogicFile.TYPE_DIR : FeLogicFile.TYPE_FILE;
		}

		@Override
		public FeLogicFile[] listFiles() {
			FeLogicFile[] results = null;
			FeFile internalFile = getInternalFeFile();
			if (internalFile.isDirectory()) {
				FeFile[] files = internalFile.listFiles();
				if (files != null) {
					results = new FeLogicFile[files.length];
					for (int i = 0; i < files.length; i++) {
						results[i] = new LogicInternalFile(files[i],
								true, true);
					}
				}
			}
			return results;
		}

		private FeFile getInternalFeFile() {
			return file;
		}

		@Override
		public String getName() {
			return file.getName();
		}

		@Override
		public String getHumanReadablePath() {
			return file.getPath();
		}

		@Override
		public boolean exists() {
			return file.exists();
		}

		/**
		 * Joins the parent's path and the name with one slash: parent "/" and "sdcard" gives
		 * "/sdcard", parent "/mnt" gives "/mnt/sdcard". This file's own path is not used.
		 */
		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			return parent.getPath().equals("/") ? new LogicInternalFile(new FeFile("/" + name), true, true) : new LogicInternalFile(
							new FeFile(parent.getPath() + "/" + name), true,
							true);

		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return LocalFileDataProvider.this;
		}

		@Override
		public long getSize() {
			return file.length();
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
			return file != null;
		}

		/**
		 * Directories use File's parent, which becomes the root when none exists; files derive
		 * their parent through DirTreeHelper.getPreviousDir.
		 */
		@Override
		public FeLogicFile getParentLogicFile() {
			return getType() == FeLogicFile.TYPE_DIR ? new LogicInternalFile(
					new FeFile(file.getParentFile()), canRead, canWrite)
					: new LogicInternalFile(new FeFile(DirTreeHelper.getPreviousDir(file
							.getPath())), canRead, canWrite);
		}

		@Override
		public boolean mkdir() {
			return file.mkdir();
		}

		@Override
		public boolean isSupportFolderDelete() {
			return false;
		}
	}

	/**
	 * Groups directories before files, or after them in order mode 1, then compares names
	 * case-insensitively.
	 */
	public class StringComparator implements Comparator<FeFile> {
		@Override
		public int compare(FeFile lhs, FeFile rhs) {
			if (getOrderMode() == 1) {
				if (lhs.isDirectory() && rhs.isFile())
					return 1;
				if (lhs.isFile() && rhs.isDirectory())
					return -1;
			}else { 
				if (lhs.isDirectory() && rhs.isFile()) 
					return -1; if (lhs.isFile() && rhs.isDirectory())
					return 1; 
			}

			return (lhs.getName().toLowerCase().compareTo(rhs.getName()
					.toLowerCase()));
		}
	}

	/**
	 * Directories rank ahead of files through t2 - t1: normally a directory gets 1, so directory
	 * against file gives 0 - 1 = -1. Two files compare by extension, case-sensitively; two
	 * directories compare by lowercased name.
	 */
	protected class TypeComparator implements Comparator<FeFile> {
		@Override
		public int compare(FeFile f1, FeFile f2) {
			int t1, t2;
			if (getOrderMode() == 1) {
				t1 = f1.isDirectory() ? -1 : 0;
				t2 = f2.isDirectory() ? -1 : 0;
			} else {
				t1 = f1.isDirectory() ? 1 : 0; 
				t2 = f2.isDirectory() ? 1 : 0; 
			}

			// Files with equal extensions return 0 and keep their prior relative order, since
			// Arrays.sort on objects is stable.
			return (t2 == t1) ? (t2 == 0) ? FileOperator.getExtendFileName(f1.getName())
					.compareTo(FileOperator.getExtendFileName(f2.getName()))
					: f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase())
							: t2 - t1;
		}
	}

	/**
	 * After grouping directories and files as in StringComparator, orders by modification time,
	 * oldest first.
	 */
	protected class LastModifiedComparator implements Comparator<FeFile> {
		@Override
		public int compare(FeFile f1, FeFile f2) {
			if (getOrderMode() == 1) {
				if (f1.isDirectory() && f2.isFile())
					return 1;
				if (f1.isFile() && f2.isDirectory())
					return -1;
			}else {
				if (f1.isDirectory() && f2.isFile())
					return -1;
				if (f1.isFile() && f2.isDirectory())
					return 1;
			}
			long d1 = f1.lastModified();
			long d2 = f2.lastModified();
			Date date1 = new Date(d1);
			Date date2 = new Date(d2);

			return date1.compareTo(date2);
		}
	}

	protected class SizeComparator implements Comparator<FeFile> {
		@Override
		public int compare(FeFile f1, FeFile f2) {
			if (getOrderMode()==1) {
				if (f1.isDirectory() && f2.isFile())
					return 1;
				if (f1.isFile() && f2.isDirectory())
					return -1;
			}else { 
				if (f1.isDirectory() && f2.isFile()) 
					return -1; if (f1.isFile() && f2.isDirectory())
					return 1; 
			}

			long size1 = f1.length();
			long size2 = f2.length();

			// Three-way comparison avoids narrowing the long difference to int.
			return (size1 == size2) ? 0 : (size1 > size2) ? 1 : -1;
		}
	}

	/**
	 * Negates another comparator's result to reverse its order.
	 */
	public class FeFileReverseComparator implements Comparator<FeFile>,
			Serializable {

		private static final long serialVersionUID = 1665905433996074013L;
		private Comparator<FeFile> com;

		public FeFileReverseComparator(Comparator<FeFile> mComparator) {
			com = mComparator;
		}

		@Override
		public int compare(FeFile o1, FeFile o2) {
			int cmp = com.compare(o1, o2);
			// keeps the sign while making sure negating cannot overflow
			cmp = (cmp >>> 1) | cmp;
			return -cmp;
		}

	}

	@Override
	public void onTitleBarClickListener(String title) {
		FastBackListener.showMenu(getLister(), mPageData.getFragment());
	}
	
	/**
	 * Reads the hidden-files setting afresh rather than using the cached field, then skips names
	 * whose first character is a dot.
	 */
	@Override
	public void fillViewData(ArrayAdapter<String> adapter){
		List<String> names = getContentsNames();
		boolean showHidden = FeApp.getSettings().isShowHiddenDirs();
		adapter.clear();
		if (names != null) {
			for (int index = 0; index < names.size(); index++) {
				String name = names.get(index);
				if (showHidden) {
					adapter.add(name);
				} else {
					if (name.charAt(0) != '.') {
						adapter.add(names.get(index));
					}
				}
			}
		}
	}
}

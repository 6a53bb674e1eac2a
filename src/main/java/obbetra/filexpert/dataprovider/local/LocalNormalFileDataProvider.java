/*
 * Lists a local directory with java.io.File, wraps each child in a LogicInternalFile and refills
 * the shared list kept by LocalFileDataProviderBase. gotoDirImp drops dot-named entries unless
 * hidden files are shown, adds directory nodes to the fragment's tree while the tree is active and
 * the move is not a back step, and records the new path only after listing succeeds.
 * LogicInternalFile maps each FeLogicFile operation onto a File call, reporting failure as false
 * or null rather than by throwing, and points back to its provider through
 * getAttachedDataProvider. A static helper builds such a wrapper for any path through a provider
 * made without a page.
 */
package obbetra.filexpert.dataprovider.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.IsLocalFile;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.DirTreeHelper;

public class LocalNormalFileDataProvider extends LocalFileDataProviderBase implements IsLocalFile {

	public LocalNormalFileDataProvider(LegacyPageData<?> tab, DataViewProvider viewProvider) {
		super(tab, (LegacyDataViewProviderBase) viewProvider);
	}

	public LocalNormalFileDataProvider() {
	}

	@Override
	public int gotoDirImp(String path_new, DIR_ENTER_MODE dir_enter_mode) {

		// File.listFiles yields null when the path is not a directory or cannot be read, and the
		// wrapper passes that null on.
		LogicInternalFile dir = new LogicInternalFile(path_new);
		//get file lists in the target dir
		FeLogicFile[] file_listed = dir.listFiles();

        // On failure the method returns -1 and leaves the previous list and path untouched.
        if (file_listed != null) {

			List<FeLogicFile> allfiles = getFilesList();
			// Cleared in place, because the base class and the views hold this same list instance.
			allfiles.clear();
			boolean showHidden = isShowHiddenFiles();

            for (int i = 0; i < file_listed.length; i++) {
                FeLogicFile f = file_listed[i];
                if (!showHidden) {
                    // Names starting with a dot count as hidden; for example ".nomedia" is
                    // skipped.
                    if (!f.getName().startsWith(".")) {
                        //folder
                        if (f.getType() == FeLogicFile.TYPE_DIR
                                && mPageData.getFragment().mTreeClicked
                                && (dir_enter_mode != DIR_ENTER_MODE.BACK)) {
                            mPageData.getFragment().addTreeNode(f.getName(), 0, R.drawable.img_folder_icon, f.getPath());
                        }
                        allfiles.add(f);
                    }
                } else {
                    if (f.getType() == FeLogicFile.TYPE_DIR
                            && (mPageData.getFragment().mTreeClicked)
                            && (dir_enter_mode != DIR_ENTER_MODE.BACK)) {
                        mPageData.getFragment().addTreeNode(f.getName(), 0, R.drawable.img_folder_icon, f.getPath());
                    }
                    allfiles.add(f);
                }
            }

			//everything is ok. Now, update current path.
			setCurrentPath(path_new);
			// The count covers every listed entry, hidden ones included: a directory with 10
			// entries, 3 of them dot-named, leaves 7 in the list but returns 10.
			return file_listed.length;
		}

		return -1;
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
	 * A non-static inner class, so each wrapper is tied to the provider that created it and
	 * returns it from getAttachedDataProvider.
	 */
	private class LogicInternalFile implements FeLogicFile {
		private File logicFile;

		protected LogicInternalFile(File file) {
			this.logicFile = file;
		}

		protected LogicInternalFile(String path) {
			logicFile = new File(path);
		}

		@Override
		public boolean isSupported() {
			return logicFile != null;
		}

		@Override
		public int getType() {
			// Anything that is not a directory, a missing path included, reports TYPE_FILE.
			return logicFile.isDirectory() ? FeLogicFile.TYPE_DIR : FeLogicFile.TYPE_FILE;
		}

		@Override
		public String getName() {
			return logicFile.getName();
		}

		@Override
		public String getPath() {
			return logicFile.getPath();
		}

		@Override
		public long lastModified() {
			return logicFile.lastModified();
		}

		@Override
		public long length() {
			return logicFile.length();
		}

		@Override
		public String getHumanReadablePath() {
			return logicFile.getPath();
		}

		@Override
		public FeLogicFile[] listFiles() {
			File[] files = logicFile.listFiles();
			if (files == null) {
				return null;
			} else {
				FeLogicFile[] internalFiles = new FeLogicFile[files.length];
				for (int i = 0; i < files.length; i++) {
					internalFiles[i] = new LogicInternalFile(files[i]);
				}
				return internalFiles;
			}
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			// Directories use File.getParentFile; for files the parent is taken from the path
			// string by DirTreeHelper.getPreviousDir.
			return getType() == FeLogicFile.TYPE_DIR ? new LogicInternalFile(logicFile.getParentFile())
					: new LogicInternalFile(new File(DirTreeHelper.getPreviousDir(logicFile.getPath())));
		}

		@Override
		public boolean mkdir() {
			return logicFile.mkdir();
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parentFile, String filename) {
			LogicInternalFile file;
			// Avoids a double slash under the root: parent "/" with "etc" gives "/etc", while
			// parent "/sdcard" with "a" gives "/sdcard/a".
			if (parentFile.getPath().equals("/")) {
				file = new LogicInternalFile(new File("/" + filename));
			} else {
				file = new LogicInternalFile(new File(parentFile.getPath() + "/" + filename));
			}
			return file;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return LocalNormalFileDataProvider.this;
		}

		@Override
		public long getSize() {
			return logicFile.length();
		}

		@Override
		public boolean exists() {
			return logicFile.exists();
		}

		@Override
		public boolean isSupportFolderDelete() {
			return false;
		}

		@Override
		public InputStream getInputStream() {
			InputStream is = null;
			// Open failures are printed and give null, so callers must check the stream before
			// use.
			try {
				is = new FileInputStream(logicFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return is;
		}

		@Override
		public OutputStream getOutputStream() {
			OutputStream os = null;
			try {
				// FileOutputStream opened this way replaces any existing content of the file.
				os = new FileOutputStream(logicFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return os;
		}

		@Override
		public boolean delete() {
			return logicFile.delete();
		}

		@Override
		public boolean renameTo(String newName) {
			// newName is taken as a whole path, not as a name inside this file's parent directory.
			File newFile = new File(newName);
			return logicFile.renameTo(newFile);
		}

		@Override
		public boolean create(String fileName, int type) {
			boolean result = false;
			// The new entry is created inside this wrapper's path, so the wrapper is expected to
			// be a directory.
			File newFile = new File(logicFile.getPath(), fileName);
			switch (type) {
			// 0: file
			case FeLogicFile.TYPE_FILE:
				try {
					// An IOException is printed and leaves the result false.
					newFile.createNewFile();
					result = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// 1: folder
			case FeLogicFile.TYPE_DIR:
				// Any type other than file or directory leaves the result false.
				result = newFile.mkdir();
				break;
			}
			return result;
		}

	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// Null before any directory has been loaded; otherwise a fresh wrapper for the current
		// path.
		return getCurrentPath() != null ? new LogicInternalFile(getCurrentPath()) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return new LogicInternalFile(path);
	}

	/**
	 * The provider is made with the no-argument constructor, without a page; it serves only as the
	 * attached provider of the returned wrapper.
	 */
	public static FeLogicFile getLocalFeLogicFileInstance(String path) {
		LocalNormalFileDataProvider lp = new LocalNormalFileDataProvider();
		return lp.getWritableLogicFileFromFullPath(path);
	}
}

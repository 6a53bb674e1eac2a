/*
 * Lists local directories with elevated rights by parsing shell ls output through RootFile, and
 * wraps each entry in an inner FeLogicFile whose operations go through RootFile and shell
 * commands. gotoDirImp lists a path, refills the shared files list and records the current
 * directory object, while onItemClick follows links and passes plain entries to the base class. On
 * the first listing it remounts read-only mounts read-write, and onProviderExit switches them
 * back, using a mount table cached across instances.
 */
package obbetra.filexpert.dataprovider.local;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.CopyOperationProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.util.Exec;
import obbetra.filexpert.util.RootShell;

public class LocalRootFileDataProvider extends LocalFileDataProviderBase implements CopyOperationProvider {

	/**
	 * Shared by all instances. It is set on every item click, and each non-root gotoDirImp to
	 * its path uses it as the current path object instead of building one from the path.
	 */
	private static FeLogicFile lastFile = null;

	/**
	 * Directory object of the last successful listing; gotoDirImp restores the previous value when
	 * ls fails, so a failed navigation leaves it unchanged.
	 */
	private FeLogicFile currentPathLogicFile = null;
	/**
	 * Read on the first remount call that gets a non-null table, then kept for every instance and
	 * later call, so its options reflect the state at that first read.
	 */
	private static List<MountInfo> mounts;

	/**
	 * Per-instance flag, set only when the ro to rw remount reports success; it makes
	 * onProviderExit undo the remount and stops gotoDirImp from repeating it.
	 */
	private boolean remounted = false;

	public LocalRootFileDataProvider() {
		super();
	}

	public LocalRootFileDataProvider(LegacyPageData<?> pagedata, DataViewProvider dataViewProvider) {
		super(pagedata, (LegacyDataViewProviderBase) dataViewProvider);
	}

	@Override
	public int gotoDirImp(String path, DIR_ENTER_MODE gotoDirMode) {
		List<FeLogicFile> filesList = getFilesList();
		FeLogicFile previousPathLogicFile = currentPathLogicFile;
		// The root has no parent directory to list, so a fixed entry is used instead of a lookup.
		if (path.equals(File.separator)) {
			currentPathLogicFile = new RootFeLogicFile(RootFile.getRootFileForRootDir());
		} else if (lastFile != null && path.equals(lastFile.getPath())) {
			// Reusing the clicked entry skips creatRootFileFromFile, which would run ls on the
			// parent directory again.
			currentPathLogicFile = lastFile;
		} else {
			currentPathLogicFile = new RootFeLogicFile(RootFile.creatRootFileFromFile(new File(path)));
		}
		// The failure is detected before filesList is cleared, so the old listing stays in place.
		String[] lsResults = RootFile.getLsResults(path);
		if (lsResults == null) {
			currentPathLogicFile = previousPathLogicFile;
			return -1;
		}
		filesList.clear();
		// Empty output still splits into one empty element, which this check turns into an empty
		// listing instead of a parse.
		if (lsResults.length > 0 && !TextUtils.isEmpty(lsResults[0])) {
			RootFile[] files = RootFile.creatRootFilesFromLs(lsResults, path);
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null) {
						FeLogicFile file = new RootFeLogicFile(files[i]);
						filesList.add(file);
					}
				}
			}
		}
		// Because remounted becomes true only on success, a failed remount is tried again on each
		// later navigation.
		if (!remounted) {
			remounted = remount("ro", "rw");
		}
		setCurrentPath(path);
		return filesList.size();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

		// gotoDirImp adds only RootFeLogicFile entries, which this cast relies on.
		RootFeLogicFile file = (RootFeLogicFile) getFilesList().get(position);
		lastFile = file;
		RootFile rf = file.getRawFile();
		// Any entry parsed with a link target navigates to that target; of the others only
		// FILE_NORMAL entries reach the base handler, so devices, pipes and sockets do nothing on
		// click.
		if (rf.isLinkDir()) {
			mPageData.gotoDirGeneric(rf.getLinkTo(), getHandleMode());
		} else if (rf.getSubType() == RootFile.FILE_NORMAL) {
			super.onItemClick(parent, v, position, id);
		}
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPathName) {
		File f = new File(fullPathName);
		// When the app's own permissions allow reading and writing, a plain local file object is
		// returned and no shell command runs; otherwise the path is resolved through ls.
		if (f.canRead() && f.canWrite())
			return LocalNormalFileDataProvider.getLocalFeLogicFileInstance(fullPathName);
		return new RootFeLogicFile(RootFile.creatRootFileFromPath(fullPathName));
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return currentPathLogicFile;
	}

	public RootFile getRootFile(int positionZeroBased) {
		FeLogicFile file = getFile(positionZeroBased);
		if (file instanceof RootFeLogicFile) {
			RootFeLogicFile rf = (RootFeLogicFile) file;
			return rf.getRawFile();
		}
		return null;
	}

	private class RootFeLogicFile implements FeLogicFile {

		private RootFile file;

		public RootFeLogicFile(RootFile file) {
			this.file = file;
		}

		public RootFile getRawFile() {
			return file;
		}

		@Override
		public InputStream getInputStream() {
			// Only the app process's own read permission is used; when it is lacking or opening
			// fails, null is returned.
			if (file.getFile().canRead()) {
				try {
					return new FileInputStream(file.getFile());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public OutputStream getOutputStream() {
			if (file.getFile().canWrite()) {
				try {
					return new FileOutputStream(file.getFile());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public String getName() {
			return file.getName();
		}

		@Override
		public String getPath() {
			return file.getPath();
		}

		@Override
		public String getHumanReadablePath() {
			return getPath();
		}

		@Override
		public boolean delete() {
			return file.delete();
		}

		@Override
		public boolean renameTo(String newFileName) {
			return file.renameTo(newFileName);
		}

		@Override
		public boolean create(String newFileName, int fileType) {
			boolean res = false;
			// Only the directory and file types are handled; any other fileType leaves res false.
			switch (fileType) {
			case FeLogicFile.TYPE_DIR:
				res = file.mkSubDir(newFileName);
				break;
			case FeLogicFile.TYPE_FILE:
				res = RootShell.createNewFile(new File(file.getPath(), newFileName));
			}
			return res;
		}

		@Override
		public boolean exists() {
			return file.exist();
		}

		@Override
		public int getType() {
			// Directories and links are both reported as directories
			switch (file.getType()) {
			case 1:
			case 2:
				return 1;
			default:
				return file.getType();
			}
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
		public boolean isSupported() {
			return true;
		}

		@Override
		public boolean mkdir() {
			return file.mkdir();
		}

		@Override
		public FeLogicFile[] listFiles() {
			// A regular file has nothing to list, and a failed or empty listing also gives null
			// rather than an empty array.
			if (getType() == FeLogicFile.TYPE_FILE)
				return null;
			RootFile[] files = file.listFiles();
			if (files == null || files.length == 0 || files[0] == null)
				return null;
			FeLogicFile[] rets = new FeLogicFile[files.length];
			for (int i = 0; i < files.length; i++) {
				rets[i] = new RootFeLogicFile(files[i]);
			}
			return rets;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String fileName) {
			// Returns the matching child if one exists, else a placeholder whose exists() is
			// false; the final cast requires parent to be a RootFeLogicFile.
			if (parent.getType() == FeLogicFile.TYPE_FILE)
				return null;
			FeLogicFile[] files = parent.listFiles();
			if (files != null) {
				int cnt = files.length;
				for (int i = 0; i < cnt; i++) {
					FeLogicFile child = files[i];
					if (child.getName().equals(fileName))
						return child;
				}
			}
			return new RootFeLogicFile(RootFile.getNonExistRootFile(((RootFeLogicFile) parent).getRawFile(), fileName));
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return new RootFeLogicFile(RootFile.creatRootFileFromPath(file.getParent()));
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return LocalRootFileDataProvider.this;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}

	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public boolean performCopy(FeLogicFile srcParent, FeLogicFile dstParent, CopyProgressTask opTask) {
		return false;
	}

	@Override
	public int getHandleMode() {
		return Mode.LOCAL_ROOT_MODE;
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
		if (remounted) {
			// The cached mount table still holds the options from its first read, so matching "ro"
			// selects the same mounts that were switched to rw, and they are remounted read-only.
			remount("ro", "ro");
		}
	}

	/**
	 * Remounts every mount whose options contain fromMode as an option. It returns true when no
	 * mount matches, and false if any command returns a negative code. Device and mountpoint are
	 * quoted, while mode and fs are inserted as is: "mount -o rw,remount -t ext4 '<device>'
	 * '<mountpoint>'".
	 */
	public static boolean remount(String fromMode, String toMode) {
		String cmdPattern = "mount -o %s,remount -t %s %s %s";
		String remountCmd;
		// A null read is not cached, so the next call tries again; a non-null table is never
		// refreshed.
		if (mounts == null) {
			mounts = MountInfo.getMounts();
			if (mounts == null)
				return false;
		}
		boolean rt = true;
		for (MountInfo info : mounts) {
			// Options are compared as whole comma-separated tokens: "ro,relatime" matches "ro",
			// but "errors=remount-ro" does not.
			if (TextUtils.isEmpty(info.options) || !Arrays.asList(info.options.split(",")).contains(fromMode)) {
				continue;
			}

			remountCmd = String.format(cmdPattern, toMode, info.fs, RootFile.quoteForShell(info.device),
					RootFile.quoteForShell(info.mountpoint));

			int ret = Exec.getInstance().execute(remountCmd, null);
			// A failed command makes the result false, but the loop goes on, so the remaining
			// mounts are still remounted.
			if (ret < 0)
				rt = false;
		}
		return rt;
	}
}

/*
 * Lists one local directory into an array of FeFile wrappers, filtered by the hidden-files
 * setting, and serves the page's list, clicks, sorting and selection from that array. gotoDir
 * fills the shared files array and path, sortResultIfNeeded then reorders the same array in place,
 * so every index from the view, the selection set or a paste refers to the current sorted order.
 * FeFile wraps java.io.File and switches to RootShell calls when plain read, write or permission
 * checks fail. LogicInternalFile adapts FeFile to FeLogicFile for the rest of the app, and each
 * instance points back to this provider.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local;

import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.batch.WorkItem;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.client.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.TitleBarClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;
import obbetra.filexpert.popupmenu.Listeners.FastBackListener;
import obbetra.filexpert.util.FileUtils;

/**
 * Index-based methods read the files array directly, so they are only meaningful between a
 * successful gotoDir and onProviderExit.
 */
public class LocalFileDataProvider extends LegacyDataProviderBase implements
        FeLogicFileDataProvider, PasteboardDataProvider, TitleBarClickListener {

    /**
     * Null before the first listing, after a listing that failed and after onProviderExit;
     * otherwise the kept entries of path in display order.
     */
    private FeFile[] files = null;

    /**
     * Assigned only by a successful gotoDir, so it stays null in an instance made by the private
     * constructor.
     */
    private String path;

    /**
     * When false, gotoDir drops every entry whose name starts with a dot.
     */
    private boolean showHidden;

    public LocalFileDataProvider(LegacyPageData mPageData,
            DataViewProvider dataViewProvider) {
        // dataViewProvider must be a LegacyDataViewProviderBase, or this cast throws
        // ClassCastException.
        super(mPageData, (LegacyDataViewProviderBase) dataViewProvider);
        init();
    }
    
    /**
     * Called only from getLocalFeLogicFileInstance; init is skipped, so there are no settings,
     * search client or toolbar client, and the instance only serves as the enclosing object for
     * LogicInternalFile.
     */
    private LocalFileDataProvider(String path){
    	super(path);
    }

    private void init() {
        retriveSettings();
        setSearchClient(new DefaultSearchClient(this));
        setToolbarClient(new FileOperateToolbarClient(this));
    }

    private void retriveSettings() {
        showHidden = FeApp.getSettings().isShowHiddenDirs();
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
        // The new showHidden value applies at the next gotoDir; the current array is not
        // refiltered.
        retriveSettings();
    }

    @Override
    public int gotoDir(String path, DIR_ENTER_MODE enterMode) {
        FeFile dir = new FeFile(path);
        List<FeFile> r = new ArrayList<FeFile>();
        // The field is assigned before the null check, so a failed listing also discards the
        // previous listing while path keeps its old value.
        this.files = dir.listFiles();
        if (this.files == null) {
            return -1;
        }
        for (FeFile f : this.files) {
            if (this.showHidden || !f.getName().startsWith(".")) {
                r.add(f);
            }
        }
        // The filtered copy replaces the raw listing so positions match what the view shows.
        this.files = new FeFile[r.size()];
        r.toArray(this.files);
        this.path = path;
        return files.length;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // position must lie inside the current listing; getType gives 0 for a file and 1 for a
        // directory, and each gets its own menu class.
        FeLogicFile file = getWritableLogicFile(position);
        if (file.getType() == 0) {
            new LocalFileLongClickListener(mPageData, file)
                    .showMenu(getLister());
        } else if (file.getType() == 1) {
            new LocalDirLongClickListener(mPageData, file)
                    .showFileMenu(getLister());
        }
        // Always true, so the long click counts as handled even when no menu is shown.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        // Ignores clicks that arrive after the listing was cleared or replaced by a shorter one.
        if (this.files == null || this.files.length == 0
                || position >= this.files.length)
            return;
        FeFile file = files[position];
        // In picker mode a plain file is handed back and the activity finishes; directories are
        // still entered.
        if (getLister().isFilePickerMode() && file.isFile()) {
            getLister().sendContentBack(
                    file.getFile());
            getLister().finish();
        } else {
            if (file.isDirectory()) {
                mPageData.gotoDirGeneric(file.getPath(), DIR_ENTER_MODE.FORWARD,
                        0);
            } else {
                // Any non-directory outside picker mode goes to FileOperator as a writable logic
                // file.
                FileOperator.perform_file_operation(this.getWritableLogicFile(position), getLister());
            }
        }
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return false;
    }

    @Override
    public int getHandleMode() {
        return 0;
    }

    @Override
    public List<String> getContentsNames() {
        // An empty or missing listing gives null, not an empty list.
        if (this.files == null || this.files.length <= 0)
            return null;
        List<String> list = new ArrayList<String>(this.files.length);
        for (FeFile f : this.files)
            list.add(f.getName());
        return list;
    }

    @Override
    public void sortResultIfNeeded() {
        if (this.files == null || this.files.length <= 0)
            return;
        // getComparator assigns a comparator in every branch, so the null check never skips the
        // sort.
        Comparator<FeFile> comparator = getComparator();
        if (comparator != null) {
            Arrays.sort(this.files, comparator);
        }
    }

    @Override
    public String getName(int index) {
        // An index at or past the end, or an empty listing, gives null instead of throwing.
        return (this.files == null || this.files.length <= 0 || index >= this.files.length) ? null
                : this.files[index].getName();
    }

    @Override
    public String getPath(int index) {
        return (this.files == null || this.files.length <= 0 || index >= this.files.length) ? null
                : this.files[index].getPath();
    }

    @Override
    public String getPath(String fileName) {
        // Linear, case-sensitive search; the first entry whose name equals fileName wins.
        if (this.files == null || this.files.length <= 0) {
            return null;
        }
        for (FeFile file : this.files) {
            if (file.getName().equals(fileName)) {
                return file.getPath();
            }
        }
        return null;
    }

    @Override
	public String getListingPath() {
        return path;
    }

    /**
     * Maps the sort mode, a string resource id, to a comparator; any unknown mode falls back to
     * TypeComparator like sort_by_type. Every comparator puts directories ahead of files.
     */
    private Comparator<FeFile> getComparator() {
        Comparator<FeFile> comparator = null;
        switch (getSortMode()) {
        case R.string.sort_by_name:
            comparator = new StringComparator();
            break;
        case R.string.sort_by_type:
            comparator = new TypeComparator();
            break;
        case R.string.sort_by_last_modify:
            comparator = new LastModifiedComparator();
            break;
        case R.string.sort_by_size:
            comparator = new SizeComparator();
            break;
        default:
            comparator = new TypeComparator();
            break;
        }
        return comparator;
    }

    public File getFile(int index) {
        return (this.files == null || this.files.length <= 0 || index >= this.files.length) ? null
                : this.files[index].getFile();
    }

    /**
     * Same name lookup as getPath(String), returning the underlying File.
     */
    public File getFile(String fileName) {
        if (this.files == null || this.files.length <= 0) {
            return null;
        }
        for (FeFile file : this.files) {
            if (file.getName().equals(fileName)) {
                return file.getFile();
            }
        }
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFile(String name) {
        // Null when the listing is empty or no entry has that name.
        return getLogicFileInternal(name, true, true);
    }

    @Override
    public FeLogicFile getWritableLogicFile(int index) {
        // Wraps the entry at index directly, with no range check, so the index must be valid.
        return new LogicInternalFile(files[index], true, true);
    }

    private FeLogicFile getLogicFileInternal(String name, boolean canRead,
            boolean canWrite) {
        if (this.files == null || this.files.length <= 0
                || this.files.length == 0) {
            return null;
        }
        for (FeFile file : this.files) {
            if (file.getName().equals(name)) {
                return new LogicInternalFile(file, canRead, canWrite);
            }
        }
        return null;
    }

    /**
     * Being an inner class lets getAttachedDataProvider return the enclosing provider. The canRead
     * and canWrite flags gate streams, delete, rename and create, and every instance built in this
     * file starts with both true.
     */
    private class LogicInternalFile implements FeLogicFile {

        private FeFile file;

        private boolean canRead, canWrite;

        protected LogicInternalFile(FeFile file, boolean canRead,
                boolean canWrite) {
            this.file = file;
            this.canRead = canRead;
            this.canWrite = canWrite;
        }

        @Override
        public InputStream getInputStream() {
            return canRead ? this.file.getInputStream() : null;
        }

        @Override
        public OutputStream getOutputStream() {
            return canWrite ? this.file.getOutputStream() : null;
        }

        @Override
        public boolean delete() {
            return canWrite ? this.file.delete() : false;
        }

        @Override
        public boolean renameTo(String newName) {
            // newName is used as the whole destination path, not joined to this file's parent
            // directory.
            return canWrite ? this.file.renameTo(new FeFile(newName)) : false;
        }

        /**
         * Type 0 makes a file and type 1 a directory, and any other type gives false. For type 0
         * the result is whether the file exists afterwards, because createNewFile returns nothing.
         */
        @Override
        public boolean create(String name, int type) {
            boolean res = false;
            if (canWrite) {
                // The new entry is placed under this file's path, so this wrapper is expected to
                // be a directory.
                FeFile newFile = new FeFile(file.getPath(), name);
                switch (type) {
                case 0:
                    newFile.createNewFile();
                    res = newFile.exists();
                    break;
                case 1:
                    res = newFile.mkdir();
                    break;
                }
            }
            return res;
        }

        @Override
        public int getType() {
            // Anything that is not a directory, including a path that does not exist, reports type
            // 0.
            return this.file.isDirectory() ? 1 : 0;
        }

        @Override
        public FeLogicFile[] listFiles() {
            // Null for a non-directory or an unlistable one; children are always created readable
            // and writable.
            FeFile file = this.getInternalFeFile();
            FeLogicFile[] res = null;
            if (file.isDirectory()) {
                FeFile[] files = file.listFiles();
                if (files != null) {
                    res = new FeLogicFile[files.length];
                    for (int i = 0; i < files.length; i++) {
                        res[i] = new LogicInternalFile(files[i], true, true);
                    }
                }
            }
            return res;
        }

        private FeFile getInternalFeFile() {
            return this.file;
        }

        @Override
        public String getName() {
            return this.file.getName();
        }

        @Override
        public String getHumanReadablePath() {
            return this.file.getPath();
        }

        @Override
        public boolean exists() {
            return this.file.exists();
        }

        @Override
        public FeLogicFile getFile(FeLogicFile parent, String name) {
            // Builds from parent's path alone; root is handled separately to avoid a double slash,
            // so "/" and "etc" give "/etc" while "/sdcard" and "a.txt" give "/sdcard/a.txt".
            return parent.getPath().equals("/") ? new LogicInternalFile(
                    new FeFile("/" + name), true, true)
                    : new LogicInternalFile(new FeFile(parent.getPath() + "/"
                            + name), true, true);
        }

        @Override
        public FeDataProvider getAttachedDataProvider() {
            return LocalFileDataProvider.this;
        }

        @Override
        public long getSize() {
            return this.file.length();
        }

        @Override
        public long lastModified() {
            return this.file.lastModified();
        }

        @Override
        public long length() {
            return this.file.length();
        }

        @Override
        public String getPath() {
            return this.file.getPath();
        }

        @Override
        public boolean isSupported() {
            // True whenever a wrapped FeFile is present, whatever the path.
            return this.file == null ? false : true;
        }

        @Override
        public FeLogicFile getParentLogicFile() {
            // A directory's parent comes from File.getParentFile, a file's from
            // DirTreeHelper.getPreviousDir on its path; both keep this wrapper's flags.
            return getType() == 1 ? new LogicInternalFile(
                    new FeFile(this.file.getParentFile()), canRead, canWrite)
                    : new LogicInternalFile(new FeFile(DirTreeHelper
                            .getPreviousDir(file.getPath())), canRead, canWrite);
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
     * Plain java.io calls are tried first and RootShell is used when the file or its parent lacks
     * the needed permission. The fields canParentExecute, parentPath and lenParent form a
     * per-instance cache for canParentExecute.
     */
    private class FeFile {
        private File mFile = null;

        /**
         * Cached answer for parentPath; it starts true for the initial root parent.
         */
        public boolean canParentExecute = true;

        public String parentPath = File.separator;

        /**
         * Kept equal to parentPath.length() so canParentExecute can skip past the parent prefix.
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

        public String[] list() {
            // An unreadable directory is listed through RootShell.list instead.
            return mFile.canRead() ? mFile.list() : RootShell.list(mFile);
        }

        /**
         * Any exception from either route returns null, the same as an unlistable directory, which
         * gotoDir turns into -1.
         */
        public LocalFileDataProvider.FeFile[] listFiles() {
            File[] files = null;
            try {
                if (mFile.canRead()) {
                    files = mFile.listFiles();
                } else {
                    files = RootShell.listFiles(mFile);
                }
                if (files == null)
                    return null;
            } catch (Exception e) {
                return null;
            }
            FeFile[] fefiles = new FeFile[files.length];
            for (int i = 0; i < files.length; i++)
                fefiles[i] = new FeFile(files[i]);
            return fefiles;
        }

        public boolean isDirectory() {
            // Paths under the external storage directory or starting with "/sdcard" use
            // File.isDirectory directly; any other path first checks that its parent is executable
            // and asks RootShell otherwise. isFile below follows the same rule.
            return (!mFile.getPath().startsWith(
                    Environment.getExternalStorageDirectory().getPath()) && !mFile
                    .getPath().startsWith("/sdcard")) ? (canParentExecute(this.mFile) ? mFile
                    .isDirectory() : RootShell.isDirectory(this.mFile))
                    : mFile.isDirectory();
        }

        public boolean isFile() {
            return (!mFile.getPath().startsWith(
                    Environment.getExternalStorageDirectory().getPath()) && !mFile
                    .getPath().startsWith("/sdcard")) ? (canParentExecute(this.mFile) ? mFile
                    .isFile() : RootShell.isFile(this.mFile))
                    : mFile.isFile();
        }

        public boolean isHidden() {
            return mFile.isHidden();
        }

        public boolean delete() {
            // RootShell handles the delete when either the file or its parent is not writable
            // according to File.canWrite.
            return (!mFile.canWrite() || !this.getParentFile().canWrite()) ? RootShell.delFile(this.mFile)
                    : mFile.delete();
        }

        public boolean renameTo(FeFile dest) {
                // Uses the same writability test as delete to choose between RootShell and
                // File.renameTo.
                return (!mFile.canWrite() || !this.getParentFile().canWrite()) ? RootShell.renameFile(mFile, dest.getFile()) : mFile.renameTo(dest.getFile());
        }

        public boolean mkdir() {
            // Only the parent's writability is checked, since mkdir creates a new entry inside it.
            return this.getParentFile().canWrite() ? mFile.mkdir() : RootShell.mkdir(this.mFile);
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
            // Formats in the default locale's date and time style.
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            return dateFormat.format(new Date(this.lastModified()));
        }

        public InputStream getInputStream() {
            // A missing or unreadable file yields a null stream; the exception is swallowed.
            InputStream is = null;
            try {
                is = new FileInputStream(this.mFile);
            } catch (FileNotFoundException e) {
            }
            return is;
        }

        public OutputStream getOutputStream() {
            OutputStream os = null;
            try {
                // FileOutputStream truncates an existing file; on failure the error is logged and
                // null returned.
                os = new FileOutputStream(this.mFile);
            } catch (Exception e) {
                Log.w("LocalFileDataProvider", "cannot open for writing: " + this.mFile.getPath(), e);
            }
            return os;
        }

        public String getParent() {
            return this.mFile.getParent();
        }

        /**
         * A relative path with no parent falls back to the root directory so callers always have a
         * File to test canWrite on.
         */
        private File getParentFile() {
            File file = this.mFile.getParentFile();
            if (file == null) {
                file = new File(File.separator);
            }
            return file;
        }

        /**
         * 判断上级目录是否能可执行
         * @param file
         * @return true可执行，否则false
         */
        private boolean canParentExecute(File file) {
            // A null file is treated as not executable and does not touch the cache.
            if (file == null)
                return false;
            // Recomputes only when the path is no longer than the cached parent, or when the part
            // after the parent and its separator still holds a separator. With the cache on
            // "/data" (length 5), "/data/app" leaves "app" and reuses it, while "/data/app/x"
            // leaves "app/x" and recomputes for "/data/app".
            if (this.lenParent >= file.getPath().length()
                    || file.getPath()
                            .substring(this.lenParent == 1 ? 1 : this.lenParent + 1)
                            .contains(File.separator)) {
                this.parentPath = file.getParent();
                this.parentPath = (this.parentPath == null) ? File.separator
                        : this.parentPath;
                this.lenParent = this.parentPath.length();
                try {
                    // If FileUtils.canExecute throws, the permission string from RootShell counts
                    // as executable when it ends in "x".
                    this.canParentExecute = FileUtils
                            .canExecute(this.parentPath);
                } catch (IOException e) {
                    this.canParentExecute = RootShell.getPermission(new File(this.parentPath))
                            .endsWith("x");
                }
            }
            return this.canParentExecute;
        }

        public void createNewFile() {
            try {
                // RootShell creates the file when the parent is not writable; every exception is
                // swallowed, which is why create checks exists afterwards.
                if (!this.mFile.getParentFile().canWrite()) {
                    RootShell.createNewFile(mFile);
                } else {
                    this.mFile.createNewFile();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Within the same kind, entries are ordered oldest first.
     */
    protected class LastModifiedComparator implements Comparator<FeFile> {
        @Override
        public int compare(FeFile f1, FeFile f2) {
            if (f1.isDirectory() && f2.isFile()) {
                return -1;
            } else if (f1.isFile() && f2.isDirectory()) {
                return 1;
            } else {
                final long d1 = f1.lastModified();
                final long d2 = f2.lastModified();
                final Date date1 = new Date(d1);
                final Date date2 = new Date(d2);
                // Date.compareTo orders like the raw millisecond values, so 1000 against 2000
                // gives a negative result.
                return date1.compareTo(date2);
            }
        }
    }

    /**
     * Within the same kind, entries are ordered smallest first.
     */
    protected class SizeComparator implements Comparator<FeFile> {
        @Override
        public int compare(FeFile f1, FeFile f2) {
            if (f1.isDirectory() && f2.isFile()) {
                return -1;
            } else if (f1.isFile() && f2.isDirectory()) {
                return 1;
            } else {
                final long l1 = f1.length();
                final long l2 = f2.length();
                if (l1 == l2) {
                    return 0;
                } else if (l1 > l2) {
                    return 1;
                }
            }
            // Reached when l1 is smaller, and as the fall-through for the mixed cases already
            // handled above; 10 against 20 bytes gives -1.
            return -1;
        }
    }

    /**
     * Within the same kind, names compare ascending after lowercasing both.
     */
    protected class StringComparator implements Comparator<FeFile> {

        @Override
        public int compare(FeFile f1, FeFile f2) {
            if (f1.isDirectory() && f2.isFile()) {
                return -1;
            } else if (f1.isFile() && f2.isDirectory()) {
                return 1;
            }
            return f1.getName().toLowerCase()
                    .compareTo(f2.getName().toLowerCase());
        }

    }

    /**
     * A directory scores 1 and a file 0, so t2 - t1 is -1 when only f1 is a directory, putting
     * directories first.
     */
    protected class TypeComparator implements Comparator<FeFile> {
        @Override
        public int compare(FeFile f1, FeFile f2) {
            int t1 = f1.isDirectory() ? 1 : 0;
            int t2 = f2.isDirectory() ? 1 : 0;
            if (t2 == t1) {
                // notice: directory compare method is diff with file compare method
                return t2 != 0 ? f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase()) :
                    FileOperator.getExtendFileName(f1.getName()).compareTo(FileOperator.getExtendFileName(f2.getName()));
            } else {
                // Files with equal extensions compare as 0, and Arrays.sort on objects is stable,
                // so they keep their listing order.
                return t2 - t1;
            }
        }
    }

    @Override
    public void onProviderExit() {
        super.onProviderExit();
        // After this, index getters return null and clicks are ignored until the next gotoDir;
        // path is kept.
        this.files = null;
    }
    
    @Override
	public List<Object> getAllDataSnapshot()
	{
		// Lists path afresh instead of reading files, so hidden entries are included regardless of
		// showHidden and the order is the raw listing order.
		FeFile feFile = new FeFile(path);
		FeFile[] sets = feFile.listFiles();
		List<Object> result = null;
		// A failed listing returns null, not an empty list.
		if(sets==null)
		{
			//empty
		}
		else
		{
			result = new ArrayList<Object>();
			for(FeFile value : sets)
			{
				result.add(value);
			}
		}
		return result;
	}

    @Override
    public Set<Object> getSelectedDataSnapshot()
    {
        // Selected indexes point into files in its current sorted order, and each entry is
        // rewrapped from its path.
        Set<Integer> sets = getMulResult();
        Set<Object> result = new HashSet<Object>();
        for(Integer each : sets){
            // LogicInternalFile does not override equals, so the set holds one element per index
            // even when two entries share a path.
            result.add(new LogicInternalFile(new FeFile(files[each].getPath()), true, true));
        }
        return result;
    }
    
    public Set<WorkItem> getSelected()
    {
        // Each WorkItem carries only the source name and path of one selected entry.
        Set<Integer> sets = getMulResult();
        Set<WorkItem> result = new HashSet<WorkItem>();
        for(Integer each : sets){
        	WorkItem work = new WorkItem();
        	work.mSrcName = files[each].getName();
        	work.mSrcPath = files[each].getPath();
            result.add(work);
        }
        return result;
    }
    
    @Override
	public Object getSinglePasteDataCopy(int index)
	{
		// A fresh FeFile built from the path, with its own parent-execute cache, rather than the
		// listing's object.
		return new FeFile(this.files[index].getPath());
	}
	
	public void removeSelected()
	{
		// Removes every element from the set getMulResult returns; a null or empty set leaves
		// nothing to do.
		Set<Integer> indexs = this.getMulResult();
		if(indexs==null){
			//do nothing
		}else if(indexs.isEmpty()){
			//do nothing
		}else{
			Iterator<Integer> ite = indexs.iterator();
			while(ite.hasNext()){
				ite.next();
				ite.remove();
			}
		}
	}
	
	@Override
	public boolean isSingleInstance(){
		return false;
	}
	
    @Override
    public void onTitleBarClickListener(String title) {
        // The title argument is not used; the same menu opens for any title.
        FastBackListener.showMenu(this.getLister(),
                mPageData.getFragment());
    }
    
	public static FeLogicFile getLocalFeLogicFileInstance(String path){
		// A temporary provider is needed because LogicInternalFile is an inner class and needs an
		// enclosing instance.
		LocalFileDataProvider lp = new LocalFileDataProvider(path);
		return lp.getWritableLogicFileFromFullPath(path);
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		// The path is wrapped as given, with no existence check, and the result is writable.
		FeFile file = new FeFile(path);
		return new LogicInternalFile(file, true, true);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Accepts a FeFile, a File or an existing LogicInternalFile, which is returned as is; any
		// other object gives null.
		FeLogicFile logicFile = null;
		if (obj instanceof FeFile) {
			FeFile file_ = (FeFile) obj;
			logicFile = new LogicInternalFile(file_, true, true);
		} else if (obj instanceof File) {
			File file_ = (File) obj;
			FeFile file1_ = new FeFile(file_);
			logicFile = new LogicInternalFile(file1_, true, true);
		} else if (obj instanceof LogicInternalFile) {
			logicFile = (FeLogicFile) obj;
		}
		return logicFile;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		FeLogicFile res = null;
		// Null until a gotoDir succeeds, since path is assigned nowhere else.
		if(path!=null){
			res = new LogicInternalFile(new FeFile(path), true, true);
		}
		return res;
	}

}

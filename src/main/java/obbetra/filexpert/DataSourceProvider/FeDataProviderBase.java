/*
 * Provides shared behaviour for data providers. Each instance keeps its tab, the FileLister, a
 * sort mode read from settings for getHandleMode(), the linked view provider and a set of checked
 * list positions. The selection methods edit that set, beforeGotoDir clears it except on refresh,
 * and processPath builds the next path from the previous one. performSearch walks the tree under
 * the current directory and fills searchResult with files whose lowercased name contains the
 * query; getSearchResults later drops any that no longer exist. Every comparator puts directories
 * before files for non-null arguments, and FakeFeLogicFileDir presents selected files as one
 * virtual folder.
 */
package obbetra.filexpert.DataSourceProvider;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

import valvolio.java.BackgroudTask.BackgroudTask;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.providers.app.AppDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileDataProvider;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.EventListener.TabEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.UiPainter.ToolbarPainter;

public abstract class FeDataProviderBase implements FeDataProvider{
	/**
	 * This flag is static, so it is shared by every provider. When it is true, both
	 * isQualifiedDirectory overloads accept any directory, including hidden, blacklisted and
	 * .nomedia ones.
	 */
	private static boolean enableSearchAll = false;

	public static void enableSearchAll(boolean enable){
		enableSearchAll = enable;
	}
	
	private FileLister lister;
	/**
	 * Holds an R.string id taken from settings; getFeLogicFileComparator switches on it, and
	 * onSettingsChanged re-reads it.
	 */
	private int sortMode;
	
	public FileLister getLister(){
		return lister;
	}
	
	public DataViewProvider getViewProvider() {
		return viewProvider;
	}

    /**
     * Sets the link in both directions: the field is set first, and then the view provider
     * receives this object as its data source.
     */
    public void attachViewProvider(DataViewProvider provider){
        this.viewProvider = provider;
        viewProvider.setDataSource(this);
    }
	
	public int getTab(){
		return tab;
	}

	private int tab;                                            // 当前数据源所在的tab
	private DataViewProvider viewProvider = null;       // 当前默认的列表、图标

	/**
	 * getHandleMode() is called here, before any subclass constructor body runs, so an override
	 * must not depend on subclass fields. This constructor does not fill the search blacklist.
	 */
	public FeDataProviderBase(int userTab){
        lister = FileLister.getInstance();
        sortMode = lister.mSettings.getSortMode(getHandleMode());
		tab = userTab;
	}

    /**
     * Every field is left at its default: no lister, no view provider, tab 0, sort mode 0 and an
     * empty blacklist.
     */
    protected FeDataProviderBase(String thatIsIgnored){  // 忽略的构造函数
    }

	/**
	 * The view provider is linked before settings are read, and only this constructor fills the
	 * search blacklist.
	 */
	public FeDataProviderBase(FileLister fl, DataViewProvider vp, int userTab){
		viewProvider = vp;
		viewProvider.setDataSource(this);
		
		lister = fl;
		sortMode = lister.mSettings.getSortMode(getHandleMode());		
		tab = userTab;
		
		getBlacklist();
	}
	
	/**
	 * Looks up the provider for the given mode on the current tab, which need not be this object,
	 * and applies the toolbar id and pinning of that provider's view.
	 */
	public void enterToolbarModeByRunningMode(int mode){
		FeDataProvider p = FileLister.getProvider(mode, TabEventListener.getCurrentTab());
		DataViewProvider vp_ = p.getViewProvider();
		ToolbarPainter.processToolbarState(vp_.getToolbarId(), vp_.isToolbarAlwaysOnTop());
	}

	/**
	 * Checking the same position twice keeps one entry, because the positions are held in a set.
	 */
	public void setChecked(int position, boolean check){
		if(check) {
			mulResult.add(position);
		}else{
			// Set has only remove(Object), so the position is boxed and removed by value;
			// unchecking a position that is absent does nothing.
			mulResult.remove(position);
		}
	}
	
	public Set<Integer> getMulResult(){
		return mulResult;
	}
	
	public boolean isChecked(int position){
		return mulResult.contains(position);
	}
	
	/**
	 * Always clears the set first. With select true and a count of 5, the set becomes {0..4}, or
	 * {3,4} when the global current provider is an AppDataProvider. A count of 3 or less then
	 * gives an empty set, and so does a count of -1.
	 */
	public void selectAll(boolean select){
		selAll = select;
		mulResult.clear();
		if(selAll){
			int count = getDataCount();
			if(count > 0){
				// For the app provider, the first three entries are not selected.
				if(FileLister.getCurrentProvider() instanceof AppDataProvider){
					int last = count;
					for (int i = 3; i < last; i++) {
						mulResult.add(i);						
					}
				}else{
					for (int i = 0; i < count; i++) {
						mulResult.add(i);						
					}
				}
			}
		}
	}

	/**
	 * Returns -1 when the view provider is null or is not a FeDataViewProviderBase.
	 */
	public int getDataCount() {
        return viewProvider instanceof FeDataViewProviderBase ? ((FeDataViewProviderBase) viewProvider).getCount() : -1;
	}
	
	/**
	 * REFRESH.equals(mode) also accepts a null mode, which falls through and clears the selection.
	 */
	public void beforeGotoDir(String dir, DIR_ENTER_MODE mode){
		// 跳转的时候除了刷新选中项不清空	
		if(!DIR_ENTER_MODE.REFRESH.equals(mode))		
		selectAll(false);
	}
	
	public void afterGotoDir(){
		
	}
	
	// 搜索黑名单
	private void getBlacklist(){
		// Each entry is the external storage root plus a lowercase folder name;
		// isQualifiedDirectory compares entries with the lowercased full path of a directory.
		String root = Environment.getExternalStorageDirectory().getPath();
		blackList.add(root + "/lost.dir");
		blackList.add(root + "/android");
		blackList.add(root + "/brut.googlemaps");
        blackList.add(root + "/navione");
        blackList.add(root + "/picstore");
	}
	
	/**
	 * Unless search-all is enabled, this rejects names starting with "." (which covers "." and
	 * ".."), hidden directories, blacklisted paths and directories that contain a .nomedia file.
	 * The cheap name checks run before the file-system checks.
	 */
	private boolean isQualifiedDirectory(File f){
		boolean bRet = true;
		if(!enableSearchAll){
			if(f.getName().equals(".") || f.getName().equals("..")){
				bRet = false;
			}else if(f.getName().startsWith(".")){
				bRet = false;
			}else if(f.isHidden()){
				bRet = false;
			}else if(blackList.contains(f.getPath().toLowerCase())){
				bRet = false;
			}else if(new File(f.getPath(), ".nomedia").exists()){				
				bRet = false;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Unlike the File overload, this one has no hidden-flag or blacklist check. Its .nomedia test
	 * builds a java.io.File from getPath(), so it only finds markers on the local file system.
	 */
	private boolean isQualifiedDirectory(FeLogicFile f){
		boolean bRet = true;
		if(!enableSearchAll){
			if(f.getName().equals(".") || f.getName().equals("..")){
				bRet = false;
			}else if(f.getName().startsWith(".")){
				bRet = false;
			}else if(new File(f.getPath(), ".nomedia").exists()){
				bRet = false;
			}
		}
		
		return bRet;
	}
	
	// 查找本地文件（只收集路径，最后统一转换为FeLogicFile）
	protected void findLocalFiles(final String query, File startDir, List<FeLogicFile> findSets){
		// The LinkedList works as a stack (addFirst plus remove of the head), so the walk is
		// depth-first. Children are scanned in reverse so that the first listed child ends up at
		// the head: for children a, b, c the list becomes a, b, c. Matches are collected as path
		// strings, and query is expected to be lowercase already.
		LinkedList<String> PathList = new LinkedList<String>();
		PathList.addFirst(startDir.getPath());

		Stack<String> pathSet = new Stack<String>();
		while (!PathList.isEmpty()) {
			// 移除第一项并得到
			String parent = PathList.remove();	
			File path = new File(parent);
			// 遍历该文件夹
			File[] child = path.listFiles();
			// listFiles returns null for an unreadable path or a non-directory, which is skipped.
			if(child != null){
				int len = child.length;
				for (int i = len-1; i >= 0; i--) {
					File f = child[i];
					if(f.isDirectory()){
						if(isQualifiedDirectory(f)){
							PathList.addFirst(f.getPath());
						}
					}else{
						if (!f.getName().startsWith(".")) {
							if (f.getName().toLowerCase().contains(query)) {
								// Within one directory, matches are pushed in reverse listing
								// order. Stack iterates in push order, so addAll below keeps that
								// order.
								pathSet.push(f.getPath());
							}
						}
					}
				}			
			}
		}
		
		// Each path is converted through the factory for this tab, so an entry can be null when no
		// suitable provider exists.
		findSets.addAll(createLogicFileFromPathAndTab(pathSet, tab));
	}
	
	/**
	 * Performs the same depth-first walk over FeLogicFile. Here children are scanned forward, so
	 * subdirectories are visited in reverse listing order while matches are added in listing
	 * order. query must already be lowercase.
	 */
	protected void findFiles(final String query, FeLogicFile startDir, List<FeLogicFile> findSets){
		LinkedList<FeLogicFile> PathList = new LinkedList<FeLogicFile>();
		PathList.addFirst(startDir);
		while (!PathList.isEmpty()) {
			// 移除第一项并得到
			FeLogicFile parent = PathList.remove();	
			// 遍历该文件夹
			FeLogicFile[] child = parent.listFiles();
			if(child != null){
				for (FeLogicFile f : child) {
					if(f.getType() == FeLogicFile.TYPE_DIR){
						if(isQualifiedDirectory(f)){
							PathList.addFirst(f);
						}
					}else{
						if (!f.getName().startsWith(".")) {
							if (f.getName().toLowerCase().contains(query)) {
								findSets.add(f);
							}
						}
					}
				}			
			}
		}
	}

	public boolean isSelectAll(){
		return selAll;
	}

	/**
	 * The view provider is notified first, and then the sort mode is re-read so the next
	 * comparator uses the new setting.
	 */
	public void onSettingsChanged(){
        viewProvider.onSettingsChanged();
		sortMode = getLister().mSettings.getSortMode(getHandleMode());
	}

    @Override
    public void onProviderExit() {
    }

    @Override
    public void onProviderCreated() {
    }

    @Override
	public void onProviderChange(DIR_ENTER_MODE enter){
	
	}

    @Override
    public void onOperationDone(int operation) {  // do nothing
    }

    @Override
    public boolean isProcessOperationLifyCycle(){
        return false;
    }
	
	public String getWaitMessage(){
		return getLister().getString(R.string.open_dir_wait_msg);
	}
	
	private boolean selAll;
	private Set<Integer> mulResult = new HashSet<Integer>();
	
	/**
	 * Returns newPath unchanged when prvPath is null, or when newPath is "/" in FORWARD mode. With
	 * FORWARD, prv "/" and new "sdcard" give "/sdcard", and prv "/sdcard" with "DCIM" gives
	 * "/sdcard/DCIM". REFRESH returns prvPath. Any other mode ignores newPath and returns
	 * DirTreeHelper.getPreviousDir(prvPath).
	 */
	public String processPath(String newPath, String prvPath, DIR_ENTER_MODE enterMode) {
		if (prvPath != null && (!newPath.equals("/") || enterMode != DIR_ENTER_MODE.FORWARD)) {
			if (enterMode == DIR_ENTER_MODE.FORWARD) {
				if(prvPath.equals("/")){
					newPath = prvPath + newPath;
				}else{
					newPath = prvPath + "/" + newPath;
				}
			} else if (enterMode == DIR_ENTER_MODE.REFRESH) {
				newPath = prvPath;
			} else {// 返回上一目录
				newPath = DirTreeHelper.getPreviousDir(prvPath);
			}
		}

		return newPath;
	}
	
	public int getSortMode() {
		return sortMode;
	}
	
	/**
	 * Builds a new comparator on each call; a sort mode not listed gets the type comparator, the
	 * same as sort_by_type.
	 */
	public Comparator<FeLogicFile> getFeLogicFileComparator(){
		Comparator<FeLogicFile> ret = null;
		
		switch (getSortMode()) {
		case R.string.sort_by_name:
			ret = new FeLogicFileStringComparator();
			break;
		case R.string.sort_by_type:
			ret = new FeLogicFileTypeComparator();
			break;
		case R.string.sort_by_last_modify:
			ret = new FeLogicFileLastModifiedComparator();
			break;
		case R.string.sort_by_size:
			ret = new FeLogicFileSizeComparator();
			break;
		default:
			ret = new FeLogicFileTypeComparator();
			break;
		}
		
		return ret;
	}

    /**
     * Directories come before files, and names are then compared case-insensitively. A null
     * argument throws, because there is no null check.
     */
    public class FeLogicFileStringComparator implements Comparator<FeLogicFile>{
        @Override
        public int compare(FeLogicFile lhs, FeLogicFile rhs) {
            int i;
            if(lhs.getType() == FeLogicFile.TYPE_DIR && rhs.getType() == FeLogicFile.TYPE_FILE){
                i = -1;
            }else if(lhs.getType() == FeLogicFile.TYPE_FILE && rhs.getType() == FeLogicFile.TYPE_DIR){
                i = 1;
            }else{
                i = lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }
            return i;
        }
    }
	
	protected class FeLogicFileLastModifiedComparator implements Comparator<FeLogicFile>{
		@Override
		public int compare(FeLogicFile arg0, FeLogicFile arg1) {
			// Returns -1 when either argument is null.
			int i = -1;
			if(arg0 != null && arg1 != null){
				if(arg0.getType() == FeLogicFile.TYPE_DIR && arg1.getType() == FeLogicFile.TYPE_FILE){
					i = -1;
				}else if(arg0.getType() == FeLogicFile.TYPE_FILE && arg1.getType() == FeLogicFile.TYPE_DIR){
					i = 1;
				}else{
					long d1 = arg0.lastModified();
					long d2 = arg1.lastModified();
					Date date1 = new Date(d1);
					Date date2 = new Date(d2);
					// Date.compareTo orders by the millisecond value, so older entries come first.
					i = date1.compareTo(date2);
				}
			}
			return i;
		}
	}
	
	protected class FeLogicFileTypeComparator implements Comparator<FeLogicFile>{
		@Override
		public int compare(FeLogicFile arg0, FeLogicFile arg1) {
			// Returns -1 when either argument is null.
			int i = -1;
			if(arg0 != null && arg1 != null){
				int t1 = arg0.getType();
				int t2 = arg1.getType();
				
				// TYPE_DIR is 1 and TYPE_FILE is 0, so a directory on the left gives 0 - 1 = -1
				// and sorts first.
				i = t2 - t1;
				if(i == 0){
					if(t2 == FeLogicFile.TYPE_FILE){
						String ext1 = FileOperator.getExtendFileName( arg0.getName() );
						String ext2 = FileOperator.getExtendFileName( arg1.getName() );
						// Extensions are compared case-sensitively, and equal extensions return 0
						// without any name comparison.
						i = ext1.compareTo(ext2);
					}else{
						i = arg0.getName().toLowerCase().compareTo(arg1.getName().toLowerCase());
					}
				}
			}
			return i;
		}
	}
	
	protected class FeLogicFileSizeComparator implements Comparator<FeLogicFile>{
		@Override
		public int compare(FeLogicFile arg0, FeLogicFile arg1) {
			int i = -1;
			if(arg0.getType() == FeLogicFile.TYPE_DIR && arg1.getType() == FeLogicFile.TYPE_FILE){
				i = -1;
			}else if(arg0.getType() == FeLogicFile.TYPE_FILE && arg1.getType() == FeLogicFile.TYPE_DIR){
				i = 1;
			}else{
				long l1 = arg0.length();
				long l2 = arg1.length();
				
				// i starts at -1, so l1 < l2 keeps -1, which gives ascending order by length.
				if(l1 == l2){
					i = 0;
				}else if(l1 > l2){
					i = 1;
				}
			}
			return i;
		}
	}
	
	/***********************************************************************
	* 本类查询后的缓冲数据集合
	*/
	protected List<FeLogicFile> searchResult = null;
	/**
	 * Only cleared and returned in this class, never filled here.
	 */
	protected List<ApplicationInfo> seachAppResult = null;
	
	// 查询返回结果的回调类
	public abstract class FindFeLogicFilesListener{
		/**
		 * The listener classes are inner (non-static) classes, so each instance needs an enclosing
		 * provider.
		 */
		public abstract void onFindResult(FeLogicFile file);
	}
	
	// 查询返回结果的回调类
	public abstract class FindFilesListener{
		public abstract void onFindResult(File file);
	}
	
	private HashSet<String> blackList = new HashSet<String>(); // 搜索黑名单路径
	
	// 把找到的路径转换为FeLogicFile
	public List<FeLogicFile> createLogicFileFromPathAndTab(List<String> pathSet, int tab) {
		List<FeLogicFile> files = new ArrayList<FeLogicFile>();
		for(String path : pathSet){
			files.add(FeLogicFileFactory.getFeLogicFileFromTab(path, tab));
		}
		return files;
	}
	
	/**
	 * Returns a new list in the same order and leaves the input untouched.
	 */
	public List<FeLogicFile> validateData(List<FeLogicFile> pathSet){
		List<FeLogicFile> leftSets = new ArrayList<FeLogicFile>();
		for(FeLogicFile file : pathSet){
			if(file.exists()){
				leftSets.add(file);
			}
		}
		
		return leftSets;
	}
	
	/**
	 * Checks existence with java.io.File, so only local paths can pass.
	 */
	public List<String> validateData2(List<String> pathSet){
		List<String> retList = new ArrayList<String>();
		for(String path : pathSet){
			File file = new File(path);
			if(file.exists()){
				retList.add(path);
			}
		}
		return retList;
	}
	
	/**
	 * Returns null before the first search, and afterwards a filtered copy without the files that
	 * have since disappeared.
	 */
	public List<FeLogicFile> getSearchResults(){
		List<FeLogicFile> ret = null;
		if(searchResult != null){
			ret = validateData(searchResult);
		}
		
		return ret;
	}
	
	/**
	 * Returns the stored list itself rather than a copy, or null.
	 */
	public List<ApplicationInfo> getSearchAppResults(){
		List<ApplicationInfo> ret = null;
		if(seachAppResult != null){
			ret = seachAppResult;
		}
		
		return ret;
	}
	
	
	/**
	 * Does nothing unless this object is a FeLogicFileDataProvider with a current directory. The
	 * query is lowercased here, and the walk runs on the calling thread; bTask only receives
	 * status text.
	 */
	public void performSearch(String query, BackgroudTask bTask){		
		if(this instanceof FeLogicFileDataProvider){ 
			FeLogicFileDataProvider lfp = (FeLogicFileDataProvider)this;
            if(lfp.getCurrentPathLogicFile() != null){
                if(searchResult == null){
                    searchResult = new ArrayList<FeLogicFile>();
                }else{
                    cleanResult();
                }

                bTask.setText(getLister().getString(R.string.searching), getLister());
                // 本地文件单独处理，其他的都为一种处理方式。
                if(this instanceof LocalFileDataProvider){
                    findLocalFiles(query.toLowerCase(), new File(lfp.getCurrentPathLogicFile().getPath()), searchResult);
                }else{
                    findFiles(query.toLowerCase(), lfp.getCurrentPathLogicFile(), searchResult);
                }
            }
		}
	}
	
	// 为子类扩展额外的结尾处理
	public void endSearch(){
		
	}
	
	/**
	 * Empties both lists but keeps them, so later searches reuse the same objects.
	 */
	public void cleanResult(){
		if(searchResult != null){
			searchResult.clear();
		}
		
		if(seachAppResult != null){
			seachAppResult.clear();
		}
	}
	

	public boolean isSavedOnExit(){
		return false;
	}
	

	public boolean backProcess(){
		return false;
	}

	/**
	 * Reads positions from the global current provider, not from this one; the parameter shadows
	 * the field. Positions that yield no writable file are skipped. The result is null when the
	 * current provider is not a FeLogicFileDataProvider, and the child order follows the set's
	 * iteration.
	 */
	public FeLogicFile getFakeDir(Set<Integer> mulResult) {
		FeDataProvider p = FileLister.getCurrentProvider();
		FakeFeLogicFileDir dir = null;
		if(p instanceof FeLogicFileDataProvider){
			FeLogicFileDataProvider ffp = (FeLogicFileDataProvider)p;
			List<FeLogicFile> files = new ArrayList<FeLogicFile>();
			for (Integer i : mulResult) {
				FeLogicFile file = ffp.getWritableLogicFile(i);
				if (file != null) {
					files.add(file);
				}
			}

			dir = new FakeFeLogicFileDir(files, "Selected_Share_Contents");
		}
		
		return dir;
	}
	
	/**
	 * Stores the list passed in rather than a copy. Every mutating operation returns false, the
	 * streams are null, exists is always true, and the path is "/" plus the name.
	 */
	public class FakeFeLogicFileDir implements FeLogicFile{
		private List<FeLogicFile> childs;
		private String name;

		public FakeFeLogicFileDir(List<FeLogicFile> childs, String name) {
			this.childs = childs;
			this.name = name;
		}

		/**
		 * Duplicates are detected with equals; nothing happens when the list is null.
		 */
		public void addFile(FeLogicFile file){
			if(childs != null){
				if(!childs.contains(file)){
					childs.add(file);
				}
			}
		}
		
		public void removeFile(FeLogicFile file){
			if(childs != null && childs.contains(file)){
				childs.remove(file);
			}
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
			return name;
		}
		
		@Override
		public String getHumanReadablePath() {
			return "/" + name;
		}

		@Override
		public boolean delete() {
			return false;
		}

		@Override
		public boolean renameTo(String newName) {
			return false;
		}

		@Override
		public boolean create(String name, int type) {
			return false;
		}

		@Override
		public boolean exists() {
			return true;
		}

		@Override
		public int getType() {
			return FeLogicFile.TYPE_DIR;
		}

		@Override
		public long getSize() {
			return 0;
		}

		@Override
		public long lastModified() {
			return 0;
		}

		@Override
		public long length() {
			return 0;
		}

		@Override
		public boolean isSupported() {
			return true;
		}

		@Override
		public boolean mkdir() {
			return false;
		}

		@Override
		public String getPath() {
			return getHumanReadablePath();
		}

		@Override
		public FeLogicFile[] listFiles() {
			// The returned array holds the current children, so later addFile or removeFile calls
			// do not change it.
			FeLogicFile[] files = new FeLogicFile[childs.size()];
			return childs.toArray(files);
		}

		@Override
		public FeLogicFile getFile(FeLogicFile file, String name) {
			return null;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		@Override
        public FeDataProvider getAttachedDataProvider(){
            // Uses the first child's provider; an empty child list throws
            // IndexOutOfBoundsException.
            return childs.get(0).getAttachedDataProvider();
        }

		@Override
		public boolean isSupportFolderDelete() {
			return false;
		}
	}
}

/*
 * Lists one local directory into an array of FeFile entries, filtered by the hidden-files setting,
 * and answers the view layer's lookups by position or by name from that array. gotoDir fills
 * `files` and `path`. sortResultIfNeeded then reorders `files` in place, so every later position
 * used by clicks, selections, paste copies and getFile refers to the sorted order. Entries reach
 * other code wrapped in LogicInternalFile, whose read/write flags gate streams, delete, rename and
 * create. FeFile tries plain java.io.File first and falls back to RootShell calls when permissions
 * block it, e.g. an unreadable directory is listed through RootShell.
 */
package obbetra.filexpert.DataSourceProvider.providers.local;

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
import java.util.List;
import java.util.Set;

import obbetra.filexpert.Batch.WorkItem;
import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchResultDataSource;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.utils.FileUtils;

public class LocalFileDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider,PasteboardDataProvider,SearchResultDataSource{

	/**
	 * Filtered listing from the last gotoDir. It is null before any listing, after a failed
	 * listing and after onProviderExit.
	 */
	private FeFile[] files = null;
	/**
	 * Directory of the last successful gotoDir; a failed gotoDir leaves it unchanged.
	 */
	private String path;
	/**
	 * Cached copy of the hidden-files setting, refreshed by the tab-id constructors and by
	 * onSettingsChanged.
	 */
	private boolean showHidden;

	public LocalFileDataProvider(int tabId)
	{
		super(tabId);
		retriveSettings();
	}
	
	/**
	 * Used only by getLocalFeLogicFileInstance; it skips retriveSettings, so showHidden keeps its
	 * default of false.
	 */
	private LocalFileDataProvider(String path)
	{
		super(path);
	}
	
	public LocalFileDataProvider(FileLister lister,DataViewProvider viewProvider,int tabId) {
		super(lister,viewProvider,tabId);
		retriveSettings();
	}
	
	private void retriveSettings()
	{
		showHidden = getLister().mSettings.isShowHiddenDirs();
	}
	
	@Override
	public void onSettingsChanged()
	{
		super.onSettingsChanged();
		retriveSettings();
	}
	

	/**
	 * Returns -1 when the directory cannot be listed, leaving files null. Otherwise returns the
	 * count of kept entries, e.g. entries ".git" and "a.txt" with showHidden false give files =
	 * [a.txt] and a result of 1. No sorting happens here.
	 */
	@Override
	public int gotoDir(String dir,DIR_ENTER_MODE mode) {
		List<FeFile> list; 
		FeFile ff = new FeFile(dir);
		list = new ArrayList<FeFile>();

		files = ff.listFiles();
		if (files == null) {
			return -1;
		}else{
			for(FeFile f : files)
			{
				if(showHidden)
				{
					list.add(f);
				}else{
					if(!f.getName().startsWith("."))
					{
						list.add(f);
					}
				}
			}
		}
		files = new FeFile[list.size()];
		list.toArray(files);
		path = dir;
		return files.length;
	}
	
	
	/**
	 * Type 0 opens the file menu and type 1 the directory menu. Returning true marks the long
	 * click as consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, final int position,long id) 
	{
		FeLogicFile file = getWritableLogicFile(position);
		if(file.getType() == 0)
		{
			new LocalFileLongClickListener(file).showMenu(getLister());
		}else if(file.getType() == 1)
		{
			new LocalDirLongClickListener(file).showMenu(getLister());
		}
		return true;
	}

	/**
	 * Positions outside the current listing are ignored. In picker mode a file is sent back and
	 * the activity finishes, but a directory is still entered.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(files != null && files.length != 0 && position < files.length)
		{
			FeFile file = files[position];
			if((getLister().isFilePickerMode()) && file.isFile())
			{
				getLister().sendContentBack(file.getFile());
				getLister().finish();
			}else{
				if(file.isDirectory())
				{
					getLister().gotoDirGeneric(file.getPath(), DIR_ENTER_MODE.FORWARD,0);
				}else
				{
					FileOperator.perform_file_operation(getWritableLogicFile(position), getLister());
				}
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
	
	/**
	 * Returns null rather than an empty list when there are no entries.
	 */
	@Override
	public List<String> getContentsNames()
	{
		List<String> list = null;
		if(files != null && files.length > 0)
		{
			list = new ArrayList<String>(files.length);
			for(FeFile item : files)
			{
				list.add(item.getName());
			}
		}
		return list;
	}
	
	
	
	/**
	 * Sorts the shared array in place, so any positions taken before this call no longer match the
	 * same entries.
	 */
	@Override
	public void sortResultIfNeeded() {
	   if(files != null && files.length > 0)
	    {
	        Comparator<FeFile> comparator = getComparator();
	        if(comparator != null)
	        {
	            Arrays.sort(files,comparator);
	        }
	    }	    
	}

    @Override
	public String getName(int index) {
		
		// Null when the listing is missing or empty, or index is past its end.
		return (files != null && files.length > 0 && index < files.length) ? files[index].getName() : null;
	}
	
	@Override
	public String getPath(int index) {
		
		return (files != null && files.length > 0 && index < files.length) ? files[index].getPath() : null;
	}
	
	/**
	 * Returns the path of the first entry whose name matches exactly, with case, or null.
	 */
	@Override
	public String getPath(String name)
	{
		String result = null;
		if(files == null || files.length < 1) return result;
		for(FeFile file : files)
		{
			if(file.getName().equals(name))
			{
				return file.getPath();
			}
		}
		return result;
	}
	

	
	@Override
	public String getListingPath() {
		return path;
	}
	
	/**
	 * Unknown sort modes fall back to the same ordering as sort_by_type.
	 */
	private Comparator<FeFile> getComparator()
	{
		Comparator<FeFile> comparator = null;
		switch(getSortMode())
		{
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
		}
		return comparator;
	}
	
	/**
	 * Directories come before files. Within each group, names compare ignoring case.
	 */
	protected class StringComparator implements Comparator<FeFile> {
		
		@Override
		public int compare(FeFile lhs, FeFile rhs) {
			return (lhs.isDirectory() && rhs.isFile()) ? -1 : 
				(lhs.isFile() && rhs.isDirectory()) ? 1 : lhs.getName().toLowerCase()
					.compareTo(rhs.getName().toLowerCase());
		}
	}
	
	/**
	 * i and j are 1 for a directory, and j - i puts directories first: lhs directory, rhs file
	 * gives 0 - 1 = -1. Two directories compare by lowercased name. Two files compare by the
	 * extension string from FileOperator, with case, and equal extensions give 0 without a name
	 * tiebreak.
	 */
	protected class TypeComparator implements Comparator<FeFile>
	{
		@Override
		public int compare(FeFile lhs, FeFile rhs) {
			int i = lhs.isDirectory() ? 1 : 0;
			int j = rhs.isDirectory() ? 1 : 0;
			return i == j ? j == 0 ? FileOperator.getExtendFileName(lhs.getName()).compareTo(FileOperator.getExtendFileName(rhs.getName())):  lhs.getName().toLowerCase()
			.compareTo(rhs.getName().toLowerCase()) : j - i;
		}
	}
	
	/**
	 * Directories first, then ascending length. Explicit comparisons avoid casting a long
	 * difference to int.
	 */
	protected class SizeComparator implements Comparator<FeFile>
	{
		@Override
		public int compare(FeFile lhs, FeFile rhs) {		
			return (lhs.isDirectory() && rhs.isFile()) ? -1 : 
				(lhs.isFile() && rhs.isDirectory()) ? 1 : (lhs.length() == rhs.length() ? 0 : (lhs.length() > rhs.length() ? 1 : -1));
		}
		
	}

	/**
	 * Directories first, then oldest modification time first.
	 */
	protected class LastModifiedComparator implements Comparator<FeFile>
	{
		@Override
		public int compare(FeFile lhs, FeFile rhs) {
			return (lhs.isDirectory() && rhs.isFile()) ? -1 : 
				(lhs.isFile() && rhs.isDirectory()) ? 1 : new Date(lhs.lastModified()).compareTo(new Date(rhs.lastModified()));
		}
		
	}

	
	/**
	 * Exposes the underlying java.io.File, which the view provider uses for size, time and icon
	 * decisions.
	 */
	public File getFile(int index) {
		return (files != null && files.length > 0 && index < files.length) ? files[index].getFile() : null;
	}
	
	public File getFile(String name)
	{
		File result = null;
		if(files == null || files.length < 1) return result;
		for(FeFile file : files)
		{
			if(file.getName().equals(name))
			{
				return file.getFile();
			}
		}
		return result;
	}

	/**
	 * The argument is compared against entry names, not full paths. Returns null when no entry
	 * matches.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(String path) {
		return getLogicFileInternal(path, true, true);
	}
	
	/**
	 * Expects a position inside the current listing; it indexes files without a check.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(int index)
	{
		return new LogicInternalFile(files[index], true, true);
	}

	
	private FeLogicFile getLogicFileInternal(String path,boolean canRead,boolean canWrite)
	{
		FeLogicFile file = null;
		if(files == null || files.length < 1) return file;
		for(FeFile f : files)
		{
			if(f.getName().equals(path))
			{
				file = new LogicInternalFile(f, canRead, canWrite);
				break;
			}
		}
		return file;
	}
	
	/**
	 * Wraps the current directory, or returns null before any successful listing.
	 */
	@Override
	public FeLogicFile getCurrentPathLogicFile()
	{
		FeLogicFile file = null;
		if(path != null)
		{
			file = new LogicInternalFile(new FeFile(path), true, true);
		}
		return file;
	}
	
	
	/**
	 * Accepts an FeFile or a java.io.File; any other object yields null.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(Object raw)
	{
		FeLogicFile file = null;
		if(raw instanceof FeFile)
		{
			file = new LogicInternalFile((FeFile)raw, true, true);
		}
		else if(raw instanceof File)
		{
			file = new LogicInternalFile(new FeFile((File)raw), true, true);
		}
		return file;
	}
	
	/**
	 * Does not consult the listing, so the path need not exist or belong to the current directory.
	 */
	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath)
	{
		FeFile file = new FeFile(fullPath);
		return new LogicInternalFile(file, true, true);
	}
	
	/**
	 * Builds a throwaway provider through the private constructor so a wrapper can be made without
	 * a tab.
	 */
	public static FeLogicFile getLocalFeLogicFileInstance(String fullPath)
	{
		LocalFileDataProvider lp= new LocalFileDataProvider(fullPath);
		return lp.getWritableLogicFileFromFullPath(fullPath);
	}


	/**
	 * Drops the listing but keeps path, so getCurrentPathLogicFile still works afterwards.
	 */
	@Override
	public void onProviderExit() {
		super.onProviderExit();
		files = null;
	}
	
	
	/**
	 * Each operation that reads or writes checks its flag and returns null or false when denied.
	 * mkdir does not consult canWrite.
	 */
	private class LogicInternalFile implements FeLogicFile
	{
		private FeFile file;
		private boolean canRead;
		private boolean canWrite;
		
		protected LogicInternalFile(FeFile file,boolean canRead,boolean canWrite)
		{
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
		 * newName is used as the destination path exactly as given; it is not joined to this
		 * file's parent directory.
		 */
		@Override
		public boolean renameTo(String newName) {
			boolean result = false;
			if(canWrite)
			{
				FeFile newFile = new FeFile(newName);
				result = file.renameTo(newFile);
			}
			return result;
		}

		@Override
		public boolean create(String name,int type) {
			boolean result = false;
			if(canWrite)
			{
				FeFile newFile = new FeFile(file.getPath(), name);
				switch(type)
				{
				case 0:
					newFile.createNewFile();
					// Type 0 reports whether the file exists afterwards, because createNewFile
					// reports no outcome. Types other than 0 and 1 return false.
					result = newFile.exists();
					break;
				case 1:
					result = newFile.mkdir();
					break;
				}
			}
			return result;
		}

		/**
		 * 1 for a directory, 0 for everything else, including entries that FeFile cannot classify.
		 */
		@Override
		public int getType() {
			return file.isDirectory() ? 1 : 0;
		}

		/**
		 * Unlike gotoDir, this applies no hidden-name filter and no sort. Returns null for a
		 * non-directory or an unlistable one.
		 */
		@Override
		public FeLogicFile[] listFiles() {
			FeLogicFile[] result = null;
			FeFile f = getInternalFeFile();
			if(f.isDirectory())
			{
				FeFile[] files = f.listFiles();
				if(files == null) return result;
				result = new FeLogicFile[files.length];
				for(int i = 0;i<files.length;i++)
				{
					result[i] = new LogicInternalFile(files[i], true, true);
				}
			}
			return result;
		}
		
		
		
		private FeFile getInternalFeFile()
		{
			return file;
		}

		@Override
		public String getName() {
			return file.getName();
		}


		@Override
		public boolean exists() {
			return file.exists();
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
		public String getHumanReadablePath() {
			return file.getPath();
		}

		@Override
		public boolean isSupported() {
			return file != null;
		}

		/**
		 * Directories use getParentFile. Other entries derive the parent from the path string
		 * through DirTreeHelper.
		 */
		@Override
		public FeLogicFile getParentLogicFile() {
			if(getType() == 1)
			{
				return new LogicInternalFile(new FeFile(file.getParentFile()),canRead,canWrite);
			}else{
				return new LogicInternalFile(new FeFile(DirTreeHelper.getPreviousDir(file.getPath())),canRead,canWrite);
			}
		}
		
		/**
		 * Builds the child only from the parent argument's path, avoiding a doubled separator at
		 * root: "/" plus "etc" gives "/etc", and "/sdcard" plus "a" gives "/sdcard/a".
		 */
		@Override
		public FeLogicFile getFile(FeLogicFile parent, String fileName) {
			return parent.getPath().equals("/") ? new LogicInternalFile(new FeFile("/"+fileName),true,true) : new LogicInternalFile(new FeFile(parent.getPath()+"/"+fileName),true,true);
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
	 * Relists path from disk instead of using files, so hidden entries are included and the order
	 * is unsorted. Returns null when the listing fails.
	 */
	@Override
	public List<Object> getAllDataSnapshot() {
		FeFile f = new FeFile(path);
		FeFile[] files = f.listFiles();
		List<Object> result = null;
		if(files == null) return result;
		result = new ArrayList<Object>();
		for(FeFile ff : files)
		{
			result.add(ff);
		}
		
		return result;
	}

    /**
     * Indices from getMulResult refer to the current sorted files array. Each one becomes a fresh
     * FeFile built from that entry's path.
     */
    @Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Integer> set = getMulResult();
		Set<Object> result = new HashSet<Object>();
		for(Integer index : set)
		{
			result.add(new FeFile(files[index].getPath()));
		}
		return result;
	}

	/**
	 * Produces one WorkItem per selected position, carrying the entry's name and full path.
	 */
	public Set<WorkItem> getSelected() {
		Set<Integer> set = getMulResult();
		Set<WorkItem> result = new HashSet<WorkItem>();
		for(Integer index : set)
		{
			WorkItem work = new WorkItem();
			work.mSrcName = files[index].getName();
			work.mSrcPath = files[index].getPath();
			result.add(work);
		}
		return result;
	}

	/**
	 * Returns a new FeFile for the entry's path, not the listed instance itself.
	 */
	@Override
	public Object getSinglePasteDataCopy(int index) {
		return new FeFile(files[index].getPath());
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}
	
   private class FeFile
   {
       private File mFile = null;
       /**
        * These three fields cache the last parent directory checked by canParentExecute, its
        * length, and its execute result. They start at the root "/" with length 1.
        */
       public boolean canParentExecute = true;
       public String parentPath = File.separator;
       public int lenParent = parentPath.length();
       public FeFile(File file)
       {
           mFile = file;
       }
       public FeFile(String location)
       {
           mFile = new File(location);
       }
       public FeFile(String path,String file)
       {
           mFile = new File(path,file);
       }
       
       public File getFile()
       {
           return mFile;
       }

       public String getName()
       {
           return mFile.getName();
       }

       public String getPath()
       {
           return mFile.getPath();
       }

       public String[] list()
       {
           // An unreadable directory is listed through RootShell instead.
           return mFile.canRead() ? mFile.list() : RootShell.list(mFile);
       }

       /**
        * Returns null when the listing yields null or when any exception is thrown; the exception
        * is swallowed.
        */
       public FeFile[] listFiles()
       {
           FeFile[] fefiles = null;
           
           try{
        	   File[] files = 
        			   mFile.canRead() ? mFile.listFiles() : RootShell.listFiles(mFile);
        	   if(files == null) return fefiles;
        	   
        	   fefiles = new FeFile[files.length];
        	   for(int i = 0;i<files.length;i++)
        	   {
               	fefiles[i] = new FeFile(files[i]); 
        	   }

           }catch(Exception e)
           {
        	   //ignore...
           }
           
           return fefiles;
       }

       public boolean isDirectory()
       {
           // Paths under the external storage directory, or starting with "/sdcard", ask
           // java.io.File directly. Elsewhere, RootShell decides unless the parent is executable.
           return (mFile.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())
                   || mFile.getPath().startsWith("/sdcard") )? mFile.isDirectory() : 
        	   	   canParentExecute(mFile) ? mFile.isDirectory() : RootShell.isDirectory(mFile);
       }

       public boolean isFile()
       {
          return (mFile.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())
                   || mFile.getPath().startsWith("/sdcard") ) ? mFile.isFile() :
        	   	   canParentExecute(mFile) ? mFile.isFile() : RootShell.isFile(mFile);
       }

       public boolean isHidden()
       {
           return mFile.isHidden();
       }

       public boolean delete()
       {
           // The plain delete is used only when both the file and its parent are writable;
           // otherwise RootShell deletes it.
           return (mFile.canWrite() && this.getParentFile().canWrite()) ? mFile.delete() : RootShell.delFile(mFile);
       }

       public boolean renameTo(FeFile dest)
       {
           return (mFile.canWrite() && this.getParentFile().canWrite()) ? mFile.renameTo(dest.getFile())
                   : RootShell.renameFile(mFile, dest.getFile());
                   
       }

       /**
        * Only the parent's writability decides between java.io and RootShell.
        */
       public boolean mkdir()
       {
           return (this.getParentFile().canWrite()) ? mFile.mkdir() : RootShell.mkdir(mFile);
       }

       public boolean exists()
       {
           return mFile.exists();
       }

       public long length()
       {
           return mFile.length();
       }

       public long lastModified()
       {
           return mFile.lastModified();
       }
       
       public String lastModifiedFriendly()
       {
       	DateFormat fmt = DateFormat.getDateTimeInstance();
    	return fmt.format(new Date(this.lastModified()));
       }

       public InputStream getInputStream()
       {
           InputStream is = null;
           try
           {
               is = new FileInputStream(mFile);
           }catch(FileNotFoundException e)
           {
               //ignore...
           }
           return is;
       }
       
       public OutputStream getOutputStream()
       {
       	OutputStream os = null;
       	try{
       		os = new FileOutputStream(mFile);
       	}catch(Exception e)
       	{
       		Log.w("LocalFileDataProvider", "cannot open for writing: " + mFile.getPath(), e);
       	}
           return os;
       }
       
       public String getParent()
       {
       	return mFile.getParent();
       }
       
       /**
        * Falls back to "/" when the path has no parent, e.g. the bare name "a".
        */
       private File getParentFile()
       {
           File temp = mFile.getParentFile();
           if(temp == null) temp = new File(File.separator);
           return temp;
       }
       
       // Caches the execute permission of the last parent directory checked
       private boolean canParentExecute(File file)
       {
        	boolean result = false;
        	if(file == null) return result;
        	String curPath = file.getPath();
        	// realPath is curPath past the cached parent length, plus one for the separator unless
        	// the cached parent is root. With cache "/data" (length 5), "/data/app" gives "app"
        	// with no separator, so the cached result is reused. "/data/app/x" gives "app/x", so
        	// the cache is recomputed with parent "/data/app".
        	String realPath = lenParent < curPath.length() ? curPath.substring(lenParent != 1 ? lenParent+1 : 1) : "";
        	if(lenParent < curPath.length() && !realPath.contains(File.separator))
        	{
        		result = canParentExecute;
        	}else{
        		parentPath = file.getParent();
        		// A path without a parent is cached with "/" as its parent.
        		parentPath = parentPath == null ? File.separator : parentPath;
        		lenParent = parentPath.length();
        		try {
        			// If FileUtils throws IOException, the answer comes from whether RootShell's
        			// permission string for the parent ends with "x".
        			result = FileUtils.canExecute(parentPath);
        			canParentExecute = result;
        		} catch (IOException e) {
        			result = RootShell.getPermission(new File(parentPath)).endsWith("x");
        			canParentExecute = result;
        		}
        	}
        	return result;
       }

       public void createNewFile() {
           try
        {
           // RootShell creates the file when the parent is not writable. Any exception is ignored,
           // so callers check exists() afterwards.
           if(!mFile.getParentFile().canWrite())
           {
               RootShell.createNewFile(mFile);
           }else
           {
               mFile.createNewFile();
           }

        }catch(Exception e)
        {
            //ignore execption
        }
       }
       
       
   }







}

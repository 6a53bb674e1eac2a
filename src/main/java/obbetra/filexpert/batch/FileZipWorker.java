/*
 * Runs zip, unzip and multi-source zip jobs as a progress worker. The constructor sets the mode,
 * and work uses it to pick the job. Zipping streams files into the shared ZipOutputStream held in
 * out, recursing through folders with zipDir and counting each finished file in the shared
 * zipseekbar field. Unzipping walks the FeZipFile entries, optionally limited to one folder or
 * file inside the archive, and writes each entry under the destination folder. The cancel flag set
 * by onCancel is polled in every copy loop, and clean closes out and removes a cancelled archive;
 * WorkMan builds workers from the current selection and starts each in a progress dialog.
 */
package obbetra.filexpert.batch;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.compressor.FeZipEntry;
import obbetra.filexpert.compressor.FeZipFile;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.progressdlg.FeProgressDialog;
import obbetra.filexpert.progressdlg.FeProgressWorker;
import obbetra.filexpert.util.MessageBox;

public class FileZipWorker extends FeProgressWorker {
	/**
	 * Mode values set by the constructors and switched on in work; ZIP_MODE or UNZIP_MODE may be
	 * passed to the first constructor, while BATCH_ZIP is set only by the array constructor.
	 */
	public final static int ZIP_MODE = 1; 
	public final static int UNZIP_MODE = 2;
	public final static int BATCH_ZIP = 3;
	/**
	 * Buffer size in bytes for every read/write loop and for the buffered streams.
	 */
	private static final int BUFFER = 4096;

	/**
	 * Source path in ZIP_MODE, or the archive path when extracting.
	 */
	private String target;
	/**
	 * Entry prefix inside the archive to extract; null extracts every entry.
	 */
	private String from = null;
	private String zipname;
	/**
	 * Destination folder for extraction.
	 */
	private String path;
	private String[] paths;
	/**
	 * Archive stream being written, kept as a field so clean can close it after a cancel or
	 * failure.
	 */
	private ZipOutputStream out;
	/**
	 * Logic file for the archive being created; clean deletes it after a cancelled job.
	 */
	private FeLogicFile zipfile;
	/**
	 * Archive opened by unzip, kept so work can close it in its finally block.
	 */
	private FeZipFile unzipfile;

	/**
	 * Set by onCancel and polled in every copy loop; AtomicBoolean makes the write visible across
	 * threads.
	 */
	private AtomicBoolean cancel = new AtomicBoolean(false);
	private int mode;
	/**
	 * Count of files written so far, shared by nested zipDir calls and the batch loop so progress
	 * keeps rising over all sources.
	 */
	private int zipseekbar = 0;
	/**
	 * Name encoding applied to each entry before its name is read during unzip.
	 */
	private String encode = "utf8";
	private final static char separator = File.separatorChar;
	
	/**
	 * In ZIP_MODE the second argument is the archive to create; in any other mode it is the
	 * destination folder and from stays null, so the whole archive is extracted.
	 */
	public FileZipWorker(String taget,String zipname,int mode,Context context){
		this.mode = mode;
		this.target = taget;
		if(mode == ZIP_MODE){
			this.zipname = zipname;
			zipfile = FeLogicFileFactory.getFeLogicFile(zipname);
		}else{
			this.path = zipname;
		}
	}
	
	public FileZipWorker(String [] paths,String destname,Context con){
		this.mode = BATCH_ZIP;
		this.paths = paths;
		this.zipname = destname;
		zipfile = FeLogicFileFactory.getFeLogicFile(zipname);
	}
	
	/**
	 * Extracts only the entries under from, a folder ending in "/" or a single file entry, from
	 * zipFile into to.
	 */
	public FileZipWorker(String zipFile,String from,String to,Context context){
		mode = UNZIP_MODE;
		this.target = zipFile;
		this.from = from;
		this.path = to;
	}
	
	/**
	 * Writes every path in oldFiles into one archive at destFile. Folders go through zipDir with
	 * an empty parent, so each keeps its own name as the top entry, and plain files become
	 * top-level entries named after the file. The loop stops early on cancel or when zipDir
	 * returns false.
	 */
	public void batchZip(String [] oldFiles,String destFile)throws IOException{
		// An existing archive goes through alertZipWarning, and skip, read afterwards, decides
		// whether the job ends here.
		if(zipfile.exists()){
			alertZipWarning(destFile);
			if(skip){
				return;
			}
		}else{
			skip = false;
		}
		out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));  
    	out.setMethod(ZipOutputStream.DEFLATED); 

    	String path;
    	// Progress max is the file total over all sources; for example, a folder holding 3 files
    	// plus 2 plain files gives 5.
    	int max = batchNum(oldFiles);
    	super.updateProgressMax(max);
    	for(int i = 0; ; i++){
    		if(i >= oldFiles.length){
    			super.updateProgressMax(max);
    			break;
    		}
    		if(cancel.get()){
    			break;
    		}
    		
    		path = oldFiles[i];
    		File dir = new File(path);
    		if(dir.isDirectory()){
    			boolean b = zipDir(dir, "", out,zipseekbar,false,true);
    			if(b == false){
    				break;
    			}
    		}else{
    			super.updateProgressText(dir.getName());
    			FileInputStream fi = null;
    			BufferedInputStream origin = null;
    	    	byte data[] = new byte[BUFFER];   
    	    	boolean stopped = false;
    	    	try{   	    		
    	    		fi = new FileInputStream(dir);
    	    		origin = new BufferedInputStream(fi, BUFFER);
    	    		ZipEntry entry = new ZipEntry(dir.getName());
    	    		out.putNextEntry(entry);
    	    		int count;
    	    		while ((count = origin.read(data, 0, BUFFER)) != -1) { 
    	        		if(cancel.get()){
    	        			clean();
    	        			stopped = true;
    	            		break;
    	            	}
    	        		out.write(data, 0, count);
    	        	}     	    		
    	    	}finally{
    	    		try{
    	    			if(fi != null){
    	    				fi.close();
    	    			}
    	    			if(origin != null){
    	    				origin.close();
    	    			}
    	    		}catch(Exception e){
    	    			
    	    		}finally{
    	    			// Runs even when the copy throws, so progress advances once per source
    	    			// file.
    	    			zipseekbar++;
    	    			super.updateProgressValue(zipseekbar);
    	    		}
    	    	}
    	    	// A cancel mid-copy has already closed out and removed the archive through clean,
    	    	// so nothing more is written.
    	    	if(stopped){
    	    		break;
    	    	}
    		}
    	}
	}

	/**
	 * Counts files, not folders: a plain path adds 1 and a folder adds every file under it at any
	 * depth, matching the one-step-per-file progress in zipDir.
	 */
	private int batchNum(String [] oldFiles){
		int num = 0;
		for(int i = 0; i != oldFiles.length;i++){
			File dir = new File(oldFiles[i]);
			if(dir.isDirectory()){
				num += countDirFile(dir);
			}else{
				num += 1;
			}
		}
		return num;
	}
	
	/**
	 * Extracts entries of zip_file into destPath, renaming each path relative to srcPath under
	 * srcRoot. With srcPath "docs/img/", the entry "docs/img/x.png" lands at destPath/img/x.png.
	 * With srcPath "docs/a.txt", the match lands at destPath/a.txt and the method returns after
	 * it.
	 */
	private void unzip(String zip_file, String srcPath, String destPath) throws Exception{   
		BufferedOutputStream dest = null;   
		BufferedInputStream is = null;      
		
		File target_folder = new File(destPath);
		if(target_folder.exists()){
			
		}else{
			// Only one level is created; if the parent of destPath is missing, the method returns
			// without extracting.
			if(!target_folder.mkdir()){
				return;
			}
		}
		
		FeZipFile zipfile = unzipfile = new FeZipFile(zip_file);
		Enumeration< ? > e = zipfile.entries();  
		// Progress max counts all entries, including folders and entries filtered out by srcPath.
		int seekbarmax = zipfile.size();
		int i = 0;
		super.updateProgressMax(seekbarmax);
		String srcRoot = srcPath;
		boolean isFileSingle = false;
		if(srcPath != null){
			// For "docs/img/", srcRoot becomes "img/" with its trailing slash kept, and that
			// folder is made under destPath before any entry is written.
			if(srcPath.endsWith("/")){
				srcRoot = srcPath.substring(0, srcPath.length() - 1);
				int dot = srcRoot.lastIndexOf("/");
				srcRoot = srcPath.substring(dot + 1); // srcPath == rootDir + "/"
				File rootFile = new File(destPath + "/" + srcRoot);
				if(!rootFile.exists()){
					if(!rootFile.mkdir()){
						return;
					}
				}
			}else{
				// For a single file, srcRoot is its bare name, e.g. "a.txt" for "docs/a.txt".
				srcRoot = srcPath.substring(srcPath.lastIndexOf("/")+1); // srcPath == rootDir + "/a.xxx"
				isFileSingle = true;
			}
		}
		while (e.hasMoreElements()) {
			if(cancel.get()){
				return;
			}
			
			FeZipEntry entry = (FeZipEntry)e.nextElement();
			entry.setEncode(encode);
			String name = entry.getName();
			// Entries outside srcPath are skipped without moving progress.
			if(srcPath != null){
				if(!name.startsWith(srcPath)){
					continue;
				}
			}
    		super.updateProgressText(name);
    		String newPath = name;
    		if(srcPath != null){
    			newPath = srcRoot + name.substring(srcPath.length());
    		}
			if(entry.isDirectory()){
				String dir;
				// A destPath of "/" already ends in the separator, so no second slash is added.
				if(destPath.compareTo("/") == 0){
					dir = destPath + newPath;
				}else{
					dir = destPath+"/"+ newPath;
				}
				// Canonical paths reject entries whose names resolve outside target_folder, such
				// as names containing "../".
				if(!isWithinFolder(target_folder, new File(dir))){
					continue;
				}
				createAllMissingDirs(dir);
				continue;
			}
			
			boolean done = false;
			File partial = null;
			try{
				int count;   
				byte data[] = new byte[BUFFER];   
				
				String out_file;
				if(destPath.compareTo("/") == 0){
					out_file = destPath + newPath;
				}else{
					out_file = destPath+"/" +newPath;
				}
				
				if(!isWithinFolder(target_folder, new File(out_file))){
					continue;
				}
				createAllMissingDirs(out_file);
				File of = new File(out_file);
				// An existing file goes through alertZipWarning unless apply_2_all is already set;
				// a cancel during the prompt ends the whole extraction, and skip leaves the file
				// untouched.
				if (of.isFile() && of.exists()) {
					if (!apply_2_all) {
						alertZipWarning(of.getName());
						if (cancel.get()) {
							return;
						}
					}
					if (skip) {
						continue;
					}
				}
				
				dest = new BufferedOutputStream(new FileOutputStream(of), BUFFER);  
				partial = of;
				is = new BufferedInputStream(zipfile.getInputStream(entry));  
				
				while ((count = is.read(data, 0, BUFFER))!= -1)  
				{     
					dest.write(data, 0, count);   
				}   
				// done is set only after a full copy. Exceptions are logged, the incomplete file is
				// removed and the loop moves on to the next entry.
				done = true;
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				// Runs on every path out of the try, including its continue statements, so skipped
				// and out-of-folder files still advance progress while folder entries do not.
				i++;
				try{
					super.updateProgressValue(i);
					if(is != null){
						is.close();
					}
					if(dest != null){
						dest.close();
					}
				}catch(Exception ex){
					
				}
				// partial is set only after the output stream opens, so a skipped entry's existing
				// file is never deleted here.
				if(!done && partial != null){
					partial.delete();
				}
			}	
			// In single-file mode, the first complete copy ends the job and fills the bar.
			if(done && isFileSingle){
				super.updateProgressValue(seekbarmax);
				return;
			}
		}
		super.updateProgressValue(seekbarmax);
	} 
	
	/**
	 * Compares canonical paths, so symlinks and ".." segments are resolved first. The separator is
	 * added to basePath before the prefix test, so with base /sd/out a file /sd/out2/x is rejected
	 * while /sd/out/x passes; the base itself also passes.
	 */
	private static boolean isWithinFolder(File base, File file) throws IOException{
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if(filePath.equals(basePath)){
			return true;
		}
		if(!basePath.endsWith(File.separator)){
			basePath += File.separator;
		}
		return filePath.startsWith(basePath);
	}
	
	/**
	 * When not in background, posts a message carrying m under "zip_alert" and blocks in
	 * waitUntilFinish; in background it sets skip without asking. Callers read skip afterwards.
	 */
	private void alertZipWarning(String m){
		if(!isBackgroud()){
			setState(1);
			Bundle bdl = new Bundle();
			bdl.putString("zip_alert",m);
			Message msg = super.getHandler().obtainMessage();
			msg.setData(bdl);
			getHandler().sendMessage(msg);
			waitUntilFinish();
		}else{
			skip = true;
		}
	}
	
	/**
	 * Writes one file or one folder tree to zip_name. A plain file uses a fixed 10-step bar, set
	 * to 1 before copying and to 10 after.
	 */
	private void zip(String target_name,String zip_name)throws Exception{   
		if(zipfile.exists()){
			alertZipWarning(zip_name);
			if(skip){
				return;
			}
		}else{
			skip = false;
		}

		out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip_name)));  
		out.setMethod(ZipOutputStream.DEFLATED); 

		File dir = new File(target_name);
		if(dir.isDirectory()){
			// hasup true with batch false makes zipDir set the progress max from this folder's
			// file count.
			zipDir(dir, "", out,zipseekbar,true,false);
		}else{
			super.updateProgressText(target_name);
			FileInputStream fi = null;
			BufferedInputStream origin = null;

			byte data[] = new byte[BUFFER];   
			try{   


				fi = new FileInputStream(dir);

				origin = new BufferedInputStream(fi, BUFFER);

				ZipEntry entry = new ZipEntry(dir.getName());
				out.putNextEntry(entry);

				int count;

				int seekbarMax = 10;
				super.updateProgressMax(seekbarMax);
				super.updateProgressValue(1);
				while ((count = origin.read(data, 0, BUFFER)) != -1) { 
					if(cancel.get()){
						clean();
						break;
					}
					out.write(data, 0, count);
				} 
				super.updateProgressValue(seekbarMax);

			}finally{
				try{
					if(fi != null){
						fi.close();
					}
					if(origin != null){
						origin.close();
					}
				}catch(Exception e){

				}
			}
		}
	}
	
	/**
	 * Adds an entry named parent plus the folder name plus the separator, then every child under
	 * that prefix, recursing for subfolders. Returns false when it sees cancel. Each file entry is
	 * closed in finally even when the copy is cut short.
	 */
	private boolean zipDir(File dir, String parent, ZipOutputStream zos,int seekbar,boolean hasup,boolean batch)throws IOException {   
    	if(!cancel.get()){
    		String dirEntryThis = parent + dir.getName() + separator;   
    		ZipEntry dirEntry = new ZipEntry(dirEntryThis);   
    		zos.putNextEntry(dirEntry);   
    		zos.closeEntry();       
    		
    		// Only the top-level call in ZIP_MODE sets the max; nested calls pass hasup false, and
    		// batch mode sets the max in batchZip.
    		if(hasup && !batch){
    			int seekbarmax = countDirFile(dir);
    			super.updateProgressMax(seekbarmax);
    		}
    		
    		File[] files = dir.listFiles();
    		// listFiles gives null for an unreadable folder; its entry stays in the archive and
    		// the call reports success.
    		if (files == null) {
    			return true;
    		}
    		for (File f : files) {   
    			if(cancel.get()){
    				return false;
    			}
    			String entryName = dirEntryThis + f.getName();   
    			if (f.isDirectory()) {   
    				// A cancel inside the nested call is caught by the check at the top of this
    				// loop on its next pass.
    				zipDir(f, dirEntryThis, zos,zipseekbar,false,batch); 
    				
    			} else { 
    				FileInputStream in = null;  
    				
    				super.updateProgressText(f.getName());
    				byte[] buffer = new byte[BUFFER]; 
    				try { 
    					in = new FileInputStream(f);   
    					ZipEntry entry = new ZipEntry(entryName);   
    					zos.putNextEntry(entry);   
    					int read;   
    					while (-1 != (read = in.read(buffer))) {   
    						if(cancel.get()){
    							return false;
    						}
    						zos.write(buffer, 0, read);   
    					}   
    				} finally {   
    					if (in != null) {   
    						in.close();   
    					}   
    					zos.closeEntry(); 
    				}    
    				zipseekbar ++;
    				super.updateProgressValue(zipseekbar);
    			}   
    		}   
    		return true;
    	}else{
    		return false;
    	}
	}    
	
    /**
     * Counts regular files recursively; folders add only their contents, so an empty or unreadable
     * tree counts 0.
     */
    public static int countDirFile(File dir) {
        int num = 0;
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return 0;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                num += countDirFile(f);
            } else {
                num++;
            }
        }
        return num;
    }
	
	/**
	 * Creates getPreviousDir(path) and any missing folders above it. It climbs with getPreviousDir
	 * until the grandparent exists, then makes each missing level as the recursion unwinds.
	 */
	public static void createAllMissingDirs(String path){  
        String prevDir = DirTreeHelper.getPreviousDir(path);  
        String prevOfprevDir = DirTreeHelper.getPreviousDir(prevDir);  
        File pp = new File(prevOfprevDir);  
        File pd = new File(prevDir);  
          
        if (pp.exists()) {  
            if (!pd.exists()) {  
                pd.mkdir();  
            }
        	FeUtil.gc();
        } else {  
            createAllMissingDirs(prevDir);  
            if (pp.exists() && !pd.exists()) {  
                pd.mkdir();
            }
            FeUtil.gc();
        }               
    }
 
	/**
	 * Closes out and, after a cancel, deletes the archive unless skip is set, so an existing
	 * archive kept at the prompt is left alone. It can run twice, from work and onFinish; errors
	 * from the second close are caught.
	 */
	private void clean(){
		if(out != null){
			try{
				out.close();
			}catch(Exception e){
				
			}
		}
		if(zipfile != null && cancel.get() && !skip){
			zipfile.delete();
		}
	}

	@Override
	public void work(Context context) {
		try{
			if(mode == ZIP_MODE){
				zip(target, zipname);
			}else if(mode == UNZIP_MODE){
				unzip(target, from,path);
			}else if(mode == BATCH_ZIP){
				batchZip(paths,zipname);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mode == FileZipWorker.ZIP_MODE||mode == BATCH_ZIP){
				clean();
			}
			if(unzipfile != null){
				try{
					unzipfile.close();
				}catch(Exception e){
					
				}
			}
		}
		super.updateView();
	}

	@Override
	public void onCancel() {
		cancel.set(true);
	}
	@Override
	public void onFinish() {
		clean();
	}
	@Override
	public void onBackgroud() {
		
	}
	/**
	 * Takes effect only if set before work runs, since unzip applies it to each entry as the entry
	 * is read.
	 */
	public void setEncode(String encode){
		this.encode = encode;
	}

	/**
	 * Builds FileZipWorker jobs from the files selected in a provider and starts each in an
	 * FeProgressDialog.
	 */
	public static class WorkMan{
    	private static final String wrong = "\n \" / : * ? \" < > |"  ;
    	/**
    	 * A valid name has first and last characters that are neither whitespace nor one of \ / :
    	 * * ? " < > |, and the last is also not a dot; inner characters may also be plain spaces.
    	 * The name must be at least two characters, so "a" fails while "ab" and "my file" pass.
    	 */
    	public static final String expr = "[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$";

    	/**
    	 * Set by batchZip for the click listener and cleared after Okay is handled.
    	 */
    	private static EditText et;
    	private static final String suffix = ".zip";
    	
    	/**
    	 * Starts one worker and progress dialog per selected item, each writing name.zip into the
    	 * current folder. The first name that fails expr stops the loop with a toast, and jobs
    	 * already started keep running.
    	 */
    	public static void bacthEachZip(final FileLister fl,final BaseFragment baseFragment,final FeDataProvider provider){ // 每item单独压缩
    		List<WorkItem> item = new ArrayList<WorkItem>();
            if(provider instanceof PasteboardDataProvider||provider instanceof FeLogicFileDataProvider){

	            PasteboardDataProvider oprateProvider = (PasteboardDataProvider) provider;
	            FeLogicFileDataProvider fileProvider = (FeLogicFileDataProvider) provider ;
	            Set<Object> sets = oprateProvider.getSelectedDataSnapshot();
	            FeLogicFile f ;
	            
	            for(Object o :sets){
	            	f = fileProvider.getWritableLogicFile(o);
	            	WorkItem w = new WorkItem();
            		w.mSrcPath = f.getPath();
            		w.mSrcName = f.getName();
            		item.add(w);
	            }
            }
            if(item == null || item.isEmpty()){
            	return ;
            }
            String [] arr = null;

            int size = item.size();
            for(int i = 0; i < size ; i++){

            	WorkItem wi = item.get(i);
            	String text = wi.mSrcName;
            	if(text != null){
                	if(!text.matches(expr)){ //文件名非法
                		FeUtil.showToast(fl,fl.getString(R.string.wrong_file_name) + wrong);
                		return;
                	}           	
                	// ".zip" is always appended, so "docs" becomes "docs.zip" and "a.zip" becomes "a.zip.zip".
                	if(text.length() != 0){
                		text += ".zip";
                	}
                	arr = new String[1];
                	arr[0] = item.get(i).mSrcPath;
        			String dname = baseFragment.getCurrentPath()+separator+text;
        			FileZipWorker w = new FileZipWorker(arr, dname, fl);
        			FeProgressDialog dlg = new FeProgressDialog(fl, w);
        			dlg.start();
            	}
            }
    	}   	
    	/**
    	 * Asks for an archive name prefilled from the current folder; for example, /sdcard/Docs
    	 * gives "Docs.zip". On Okay it validates the name, adds ".zip" if missing and zips every
    	 * selected item into that one archive.
    	 */
    	public static void batchZip(final FileLister fileLister,final BaseFragment baseFragment,final FeDataProvider provider) {
				et = new EditText(fileLister);
				final String p = baseFragment.getCurrentPath();
				final FileLister con = fileLister;
				et.setText(p.substring(p.lastIndexOf(separator)+1,p.length())+suffix);
				final MessageBox.DefineDialog b = MessageBox.showEditInfo(fileLister,
						fileLister.getString(R.string.zip_name), et);
				b.setLeftButtonLst(fileLister.getString(R.string.Okay), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						b.dismiss();
						String text = et.getText().toString();
						
                    	if(text != null){
                        	if(!text.matches(expr)){ //文件名非法
                        		warning(fileLister.getString(R.string.wrong_file_name) + wrong);
                        		return;
                        	
                        	}
                        	
                        	// Unlike bacthEachZip, a name that already ends in .zip is kept as is.
                        	if(text.length() != 0 && !text.endsWith(suffix)){
                        		text += ".zip";
                        	}
                        	batchZip(text,con,baseFragment,provider);
                        }
                    	et = null;  
					}
					private void warning(String msg) {
						FeUtil.showToast(con, msg);
						
					}

				});
				b.setRightButtonLst(fileLister.getString(R.string.cancel), null);
				b.show();			
    	}
    	
    	/**
    	 * Collects the selected paths into one array so a single BATCH_ZIP worker writes them all
    	 * into destName in the current folder.
    	 */
    	private static void batchZip(String destName,final FileLister con, BaseFragment baseFragment, FeDataProvider srcProvider ){
    		List<WorkItem> items = new ArrayList<WorkItem>();
    		if(srcProvider instanceof PasteboardDataProvider||srcProvider instanceof FeLogicFileDataProvider){

                PasteboardDataProvider oprateProvider = (PasteboardDataProvider) srcProvider;
                FeLogicFileDataProvider fileProvider = (FeLogicFileDataProvider) srcProvider ;
                Set<Object> sets = oprateProvider.getSelectedDataSnapshot();
                FeLogicFile f ;
    			for(Object o : sets){
    				f = fileProvider.getWritableLogicFile(o);
    				WorkItem w = new WorkItem();
    				w.mSrcPath = f.getPath();
    				w.mSrcName = f.getName();
    				items.add(w);
    			}
    		}
    		
    		if(items == null || items.isEmpty())return;
    		int size = items.size();
    		String[] arr = new String[size];
    		for(int i = 0; i < size; i ++){
    			WorkItem wi = items.get(i);
    			arr[i] = wi.mSrcPath;
    		}
			String dname = baseFragment.getCurrentPath()+separator + destName;
			FileZipWorker w = new FileZipWorker(arr, dname, con);
			FeProgressDialog dlg = new FeProgressDialog(con, w);
			dlg.start();
    	}
	}
}

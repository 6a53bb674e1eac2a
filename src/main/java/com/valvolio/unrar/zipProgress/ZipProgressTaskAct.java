/*
 * Zips one file or directory, zips a list of paths into one archive, or extracts all or part of an
 * archive into a directory, reporting progress and asking about overwrites through the inherited
 * OverwriteProgressTaskAct. The constructor used fixes the mode, and doInBackground dispatches on
 * it to zip, batchZip or unzip. Those methods keep the open ZipOutputStream and FeZipFile in the
 * os and unzipFile fields, so onFinished can close them however the work ended. On failure or
 * cancellation, clean deletes a partly written archive unless the user chose skip. The nested
 * WorkMan builds destination names from the current selection and launches ZipProgressTask
 * instances.
 */
package com.valvolio.unrar.zipProgress;

import android.app.Activity;
import android.content.DialogInterface;

import com.valvolio.unrar.OverwriteProgressTaskAct;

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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.compressor.FeZipEntry;
import obbetra.filexpert.compressor.FeZipFile;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.task.ZipProgressTask;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class ZipProgressTaskAct extends OverwriteProgressTaskAct {
    
    /**
     * Size in bytes of the copy buffers and of the BufferedInputStream and BufferedOutputStream
     * instances used for file data.
     */
    private static final int BUFFER = 4096;
    
    /**
     * Values for mode; doInBackground picks zip, unzip or batchZip by comparing against these.
     */
    public static final int ZIP_MODE = 1;
    public static final int UNZIP_MODE = 2;
    public static final int BATCH_ZIP = 3;

    private ZipOutputStream os;
    private FeZipFile unzipFile;
    private Activity context;
    
    private int mode; // 1 zip 2 unzip
    private String target;
    /**
     * Archive-internal prefix to extract; null means the whole archive is extracted.
     */
    private String from = null;
    private String path;
    private List<String> paths;
    private String zipname;
    /**
     * Charset name applied to each entry via FeZipEntry.setEncode before its name is read.
     */
    private String encode = "utf8";
    private FeLogicFile zipfile;

    /**
     * In ZIP_MODE the third argument is the archive to create; in any other mode it is stored as
     * the extraction directory and from stays null, so the whole archive is extracted.
     */
    public ZipProgressTaskAct(Activity lister,String targetName,String zipname,int mode) {
	super(lister);
	this.context = lister;
	this.mode = mode;
	this.target = targetName;
	if (mode == ZIP_MODE) {
	    this.zipname = zipname;
	    zipfile = FeLogicFileFactory.getFeLogicFile(zipname, new LocalNormalFileDataProvider());
	}else
	    this.path = zipname;
    }
    
    /**
     * Extracts only entries under from; a value ending in "/" selects a folder, anything else a
     * single file.
     */
    public ZipProgressTaskAct(Activity lister,String zipFile,String from,String to) {
	super(lister);
	this.context = lister;
	this.mode = UNZIP_MODE;
	this.target = zipFile;
	this.from = from;
	this.path = to;
    }
    
    /**
     * The destination archive's FeLogicFile is resolved here so that clean can delete it on
     * failure.
     */
    public ZipProgressTaskAct(Activity lister,List<String> filepaths,String destname){
	super(lister);
	this.context = lister;
	mode = BATCH_ZIP;
	this.paths = filepaths;
	this.zipname = destname;
	zipfile = FeLogicFileFactory.getFeLogicFile(zipname);
    }
    
    /**
     * Any exception is printed and turned into false, so onPostExecute shows the failure toast; a
     * mode matching no constant returns true.
     */
    @Override
    protected Boolean doInBackground(Void... arg0) {
	try {
	    if (mode == ZIP_MODE) {
		return zip(target,zipname);
	    }else if(mode == UNZIP_MODE){
		return unzip(target, from, path);
	    }else if(mode == BATCH_ZIP){
		return batchZip(paths, zipname);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
	return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
	// The activity is finished in both branches; only the failure branch calls clean to remove the
	// incomplete archive.
	super.onPostExecute(result);
	if (result) {
	    FeUtil.showToast(context, R.string.operate_ok);
	    context.finish();
	}else{
	    FeUtil.showToast(context, R.string.operate_failed);
	    clean();
	    context.finish();
	}
    }

    @Override
    protected void onFinished() {
	super.onFinished();
	// The fields are non-null only if a zip stopped before its explicit close or an extraction
	// opened an archive; close failures are ignored.
	if (os != null) {
	    try {
		os.close();
	    } catch (Exception e) {}						
	}        
	if (unzipFile != null) {
	    try {
		unzipFile.close();
	    } catch (Exception e) {}
	}
	FileOperator.releaseClipboard();
    }

    @Override
    protected void onCancelled() {
	super.onCancelled();
	clean();
    }
    
    /**
     * Only archives this task creates are deleted; extraction output is left in place. Skip means
     * the user kept an existing file, so it must not be removed.
     */
    private void clean() {
	if ((mode == ZIP_MODE || mode == BATCH_ZIP) && zipfile != null
		&& !isSkip()) {
	    zipfile.delete();
	}
    }
    
    /**
     * Returns false if the destination directory can't be created; otherwise it returns success,
     * which becomes false when any entry fails or is rejected.
     */
    private boolean unzip(String zipFilename,String srcSubPath, String dstDirName) throws Exception{
	File dstDir = new File(dstDirName);
	if(dstDir.exists() || dstDir.mkdir()){
	    FeZipFile zipArchive = unzipFile = new FeZipFile(zipFilename);
	    Enumeration<?> enumer = zipArchive.entries();
	    setMax(zipArchive.size());
	    boolean success = true;
	    String dstRootName = srcSubPath;
	    boolean isFileSingle = false;
	    if(srcSubPath != null){
		String rootFilePath;
		// Folder case, e.g. srcSubPath "docs/img/": searchName "docs/img", idx 5, dstRootName
		// "img/", and "img/" is created under dstDirName.
		if(srcSubPath.endsWith("/")){
		    String searchName = srcSubPath.substring(0,srcSubPath.length()-1);
		    int idx = searchName.lastIndexOf("/")+1;
		    dstRootName = srcSubPath.substring(idx);
		    rootFilePath = dstDirName + "/" + dstRootName;
		    File rootFile = new File(rootFilePath);
		    if(!rootFile.exists() && !rootFile.mkdir()){
			return false;
		    }
		}else{  //单个文件
		    // File case, e.g. "docs/a.txt" gives dstRootName "a.txt", so that entry is written as
		    // dstDirName/a.txt.
		    isFileSingle = true;
		    int idx = srcSubPath.lastIndexOf("/")+1;
		    dstRootName = srcSubPath.substring(idx);
		}
	    }
	    while(enumer.hasMoreElements()){
		if(isCancelled())
		    return false;
		FeZipEntry zipEntry = (FeZipEntry)enumer.nextElement();
		zipEntry.setEncode(encode);
		String zipEntryName = zipEntry.getName();
		
		//过滤器
		if(srcSubPath != null && !zipEntryName.startsWith(srcSubPath)){
		    continue;
		}
		setMessage(zipEntryName);
		String newPath =zipEntryName;
		if(srcSubPath != null){
		    // Swaps the archive prefix for dstRootName, e.g. "docs/img/x/a.png" becomes
		    // "img/x/a.png".
		    newPath = dstRootName + zipEntryName.substring(srcSubPath.length());
		}
		if(zipEntry.isDirectory()){
		    String dir;
		    // Avoids a doubled slash when extracting into the filesystem root.
		    if(dstDirName.compareTo("/") == 0){//根目录
			dir = dstDirName + newPath;
		    }else{
			dir = dstDirName + "/" + newPath;
		    }
		    // An entry name such as "../x" resolves outside dstDir, so it is skipped and counts as
		    // a failure instead of being written.
		    if(!isInsideDir(dstDir, new File(dir))){
			success = false;
			continue;
		    }
		    createAllMissingDirs(dir);
		    new File(dir).mkdir();
		    continue;
		}
		BufferedOutputStream os = null;   
		BufferedInputStream is = null; 
		try{
		    String dstFilename;
		    if(dstDirName.compareTo("/") == 0){//根目录
			dstFilename = dstDirName + newPath;
		    }else{
			dstFilename = dstDirName + "/" + newPath;
		    }
		    File dstFile = new File(dstFilename);
		    if(!isInsideDir(dstDir, dstFile)){
			success = false;
			continue;
		    }
		    createAllMissingDirs(dstFilename);
		    // With apply-to-all set, the last answer is reused without a new prompt; cancel ends
		    // the extraction and skip keeps the existing file.
		    if(dstFile.isFile() && dstFile.exists()){
			if(!isApply2All()){
			    ask4Overwrite(dstFile.getName());
			}			
			if(isCancelled())
			    return false;
			else if(isSkip())
			    continue;
		    }
		    os = new BufferedOutputStream(new FileOutputStream(dstFile), BUFFER);
		    is = new BufferedInputStream(zipArchive.getInputStream(zipEntry));
		    byte[] data = new byte[BUFFER];
		    int b ;
		    while ((b=is.read(data, 0, BUFFER)) != -1) {
			if(isCancelled()){
			    return false;
			}
			os.write(data,0,b);
		    }
		} catch(Exception e){
		    success = false;
		} finally{
		    // Runs in finally, so each processed file entry advances the bar, even a failed one.
		    // Directory and filtered entries don't, which is why setProgressUpToMax fills the bar
		    // at the end.
		    incrementProgressBy(1);
		    try{
			if(is != null){
			    is.close(); 
			}
			if(os != null){
			    os.close(); 
			}
		    } catch(Exception e){}
		    // In single-file mode only the first matching file entry is extracted.
		    if(isFileSingle){ //如果是单文件则退出
			break;
		    }
		}			
	    }
	    setProgressUpToMax();
	    return success;
	}
	return false;
    }
    
    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The trailing
     * separator stops "/sdcard/out2" from counting as inside "/sdcard/out".
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
	String base = baseDir.getCanonicalPath();
	String target = file.getCanonicalPath();
	if (target.equals(base)) {
	    return true;
	}
	if (!base.endsWith(File.separator)) {
	    base += File.separator;
	}
	return target.startsWith(base);
    }
    
    private boolean zip(String srcName,String zipName) throws Exception{
	boolean result = false;
	// Skip returns true with nothing written; the existing archive is kept and clean won't delete
	// it.
	if(zipfile.exists()){
	    ask4Overwrite(zipName);
	    if(isCancelled())
		return result;
	    else if(isSkip())
		return true;
	}
	os = new ZipOutputStream(
		new BufferedOutputStream(new FileOutputStream(zipName)));
	os.setMethod(ZipOutputStream.DEFLATED);
	File srcFile = new File(srcName);
	if (srcFile.isDirectory()) {
	    // The root directory gets an entry with no parent prefix, and hasup=true makes zipDir set
	    // the progress maximum from the file count.
	    result = zipDir(srcFile, "", os, true,false);
	} else {
	    result = zipFile(srcFile, srcFile.getName(), os);
	}
	// Nulling os after a successful close stops onFinished from closing it again; after a failure
	// the stream stays open for onFinished.
	if (result) {
	    os.close();
	    os = null;
	}
	return result;
    }
    
    private boolean batchZip(List<String> filepaths, String zipName)
	    throws IOException {
	boolean result = false;
	if (zipfile.exists()) {
	    ask4Overwrite(zipName);
	    if (isCancelled())
		return result;
	    else if (isSkip())
		return true;
	}
	os = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(
		zipName)));
	os.setMethod(ZipOutputStream.DEFLATED);
	//设置进度总数
	setMax(batchNum(filepaths));
	for(String path : filepaths){
	    if(isCancelled()){
		return false;
	    }
	    File srcFile = new File(path); 
	    if (srcFile.isDirectory()) {
		// hasup=false and batch=true keep zipDir from resetting the maximum already set from all
		// paths.
		result = zipDir(srcFile, "", os, false,true);
		if (!result)
		    return false;
	    } else {
		result = zipFile(srcFile, srcFile.getName(), os);
		if (!result)
		    return false;
	    }
	}
	os.close();
	os = null;
	setProgressUpToMax();
	return true;
    }
    
    /**
     * Writes an entry for the directory itself, named with a trailing separator, then recurses
     * with that name as the parent. Any child failure or a cancellation returns false at once.
     */
    private boolean zipDir(File srcDir,String parent,ZipOutputStream zos,boolean hasup,boolean batch) throws IOException{
	boolean success = false;
	if(!isCancelled()){
	    String dirEntryName = parent + srcDir.getName() + File.separator;												
	    ZipEntry entry = new ZipEntry(dirEntryName);
	    zos.putNextEntry(entry);    
	    zos.closeEntry();
	    // Only the top-level call of a single-directory zip sets the maximum; recursive calls pass
	    // hasup=false.
	    if(hasup && !batch){
		setMax(countDirFile(srcDir));
	    }
	    File[] files = srcDir.listFiles();
	    // listFiles returns null for unreadable directories; those are stored as empty directory
	    // entries.
	    if (files == null) {
		files = new File[0];
	    }
	    for (int i = 0; i < files.length; i++) {
		if(isCancelled())
		    return false;
		File file = files[i];
		String fileEntryName = dirEntryName + file.getName();
		if(file.isDirectory()){
		    if(!zipDir(file,dirEntryName,zos,false,batch)){
			return false;
		    }
		}else{
		    success = zipFile(file, fileEntryName, zos);
		    if(!success)
			return false;
		}
	    }
	    success = true;
	}
	return success;
    }
    
    /**
     * Streams one file into a new entry; read errors become false, and cancellation returns false
     * mid-copy.
     */
    private boolean zipFile(File srcFile, String fileEntryName, ZipOutputStream zos) {
	boolean success = false;
	setMessage(srcFile.getName());
	FileInputStream fis = null;
	BufferedInputStream is = null;
	try {
	    fis = new FileInputStream(srcFile);
	    is = new BufferedInputStream(fis,BUFFER);
	    ZipEntry entry = new ZipEntry(fileEntryName);
	    zos.putNextEntry(entry);
	    byte[] data = new byte[BUFFER];
	    int b;
	    while((b=is.read(data,0,BUFFER)) != -1){
		if(isCancelled()){
		    return false;
		}
		zos.write(data,0,b);
	    }
	    success = true;
	} catch (Exception e) {
	    success = false;
	} finally{
	    // Counted in finally, so a failed file still advances progress by one.
	    incrementProgressBy(1);
	    try {
		if (fis != null) {
		    fis.close();
		}
		if (is != null) {
		    is.close();
		}
		// The entry is closed even after a failure so the next putNextEntry starts cleanly; errors
		// here are swallowed.
		zos.closeEntry();
	    } catch (Exception e) {}
	}
	return success;
    } 

    /**
     * Creates each directory level of the path's parent, from the root down; mkdir results are
     * ignored, so existing levels are harmless.
     */
    public static void createAllMissingDirs(String path) {
	String dirname = DirTreeHelper.getPreviousDir(path);
	String[] dirs = dirname.split("/");
	if (dirs != null) {
	    String tempPath = "";
	    for (String dir : dirs) {
		tempPath += File.separator + dir;
		new File(tempPath).mkdir();
	    }
	}
    }
    
    private int batchNum(List<String> filepaths){
	int num = 0;
	for(String path : filepaths){
	    File f = new File(path);
	    if(f.isDirectory()){
		num += countDirFile(f);
	    }else{
		num++;
	    }
	}
	return num;
    }
    
    /**
     * Counts regular files recursively, without counting directories, to size the progress bar;
     * empty or unreadable directories count 0.
     */
    public int countDirFile(File dir){
	int count = 0;
	File[] files = dir.listFiles();
	if(files == null || files.length == 0){
	    return 0;
	}
	for (File f : files) {
	    if (f.isDirectory()) {
		count += countDirFile(f);
	    } else {
		count++;
	    }
	}
	return count;
    }
    
    /**
     * Takes effect only if called before the task runs, since unzip applies it to each entry as it
     * reads it.
     */
    public void setEncode(String encode) {
	this.encode = encode;
    }

    public static class WorkMan {
	
	/**
	 * Names must be at least two characters long, may not start or end with whitespace, may not
	 * contain \ / : * ? " < > |, and may not end with a dot; e.g. "a.zip" matches, "ab." does not.
	 */
	public static final String expr = "[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$";
	/**
	 * Static so the dialog callbacks can read the field; cleared on confirm and on dismiss so the
	 * view isn't kept.
	 */
	private static EditText et;
	private static final String suffix = ".zip";
	/**
	 * Appended to the invalid-name toast in bacthEachZip.
	 */
	private static final String wrong = "\n \" / : * ? \" < > |";

	// 批量压缩
	private static void batchZip(String destName, FileLister con,
		BaseFragment baseFragment, FeDataProvider srcProvider) {

	    // Silently does nothing unless the provider supports both selection snapshots and file
	    // lookup.
	    if (!(srcProvider instanceof PasteboardDataProvider
		    && srcProvider instanceof FeLogicFileDataProvider)) {
		return;
	    }
	    
	    PasteboardDataProvider oprateProvider = (PasteboardDataProvider) srcProvider;
	    FeLogicFileDataProvider fileProvider = (FeLogicFileDataProvider) srcProvider;
	    
	    Set<Object> sets = oprateProvider.getSelectedDataSnapshot();

	    List<String> paths = new ArrayList<String>();
	    FeLogicFile f;
	    for(Object o : sets){
		f = fileProvider.getWritableLogicFile(o);
		paths.add(f.getPath());
	    }
	    
	    // The archive goes into the directory shown by the current fragment.
	    String dname = baseFragment.getCurrentPath() + "/"
		    + destName;
	    ZipProgressTask pro = new ZipProgressTask(con, paths, dname);
	    pro.execute();
	}
	
	/**
	 * Starts one ZIP_MODE task per selected item, each writing a ".zip" named after that item into
	 * the current directory.
	 */
	public static void bacthEachZip(FileLister fl,BaseFragment baseFragment, FeDataProvider provider){
	    List<String> paths = new ArrayList<String>();
	    
	    if (!(provider instanceof PasteboardDataProvider
		    && provider instanceof FeLogicFileDataProvider)) {
		return;
	    }
	    
	    PasteboardDataProvider oprateProvider = (PasteboardDataProvider) provider;
	    FeLogicFileDataProvider fileProvider = (FeLogicFileDataProvider) provider;
	    
	    Set<Object> sets = oprateProvider.getSelectedDataSnapshot();
	    FeLogicFile f;
	    for(Object o : sets){
		f = fileProvider.getWritableLogicFile(o);
		paths.add(f.getPath());
	    }
	    
	    if(paths == null || paths.isEmpty()){
		return;
	    }
	    for(String path : paths){
		String text = DirTreeHelper.getNameFromPath(path);
		if(text != null){
		    // Stops at the first invalid name; tasks already started for earlier items keep
		    // running.
		    if (!text.matches(expr)) {
			FeUtil.showToast(fl, fl.getString(R.string.wrong_file_name) + wrong);
			return;
		    }
		    // ".zip" is always appended, so "a" becomes "a.zip" and "a.zip" becomes
		    // "a.zip.zip".
		    if (text.length() != 0) {
			text += suffix;
		    }
		    String dname = baseFragment.getCurrentPath()+ File.separator + text;
		    ZipProgressTask zipTask = new ZipProgressTask(fl, path, dname, ZipProgressTaskAct.ZIP_MODE);
		    zipTask.execute();
		}
	    }
	    
	}

	public static void batchZip(FileLister fileLister,BaseFragment baseFragment, FeDataProvider provider) {
	    et = new EditText(fileLister);
	    String p = baseFragment.getCurrentPath();
	    // Default name is the last path segment plus ".zip", e.g. "/sdcard/photos" gives
	    // "photos.zip".
	    et.setText(p.substring(p.lastIndexOf(File.separator) + 1, p.length()) + suffix);
	    new AlertDialog.Builder(fileLister)
		    .setTitle(R.string.zip_name)
		    .setView(et)
		    .setPositiveButton(R.string.Okay,
			    new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
					int which) {
				    String text = et.getText().toString();
				    if (text != null) {
					if (!text.matches(expr)) {
					    FeUtil.showToast(fileLister,
						    R.string.wrong_file_name);
					    return;
					}
					// Unlike bacthEachZip, the suffix is added only when it isn't already there,
					// so "x.zip" stays "x.zip".
					if (text.length() != 0
						&& !text.endsWith(suffix)) {
					    text += suffix;
					}
					batchZip(text,fileLister,baseFragment,provider);
				    }
				    et = null;
				}
			    })
		    .setNegativeButton(R.string.cancel, null).show()
		    .setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			    et = null;
			}
		    });
	}
    }

}

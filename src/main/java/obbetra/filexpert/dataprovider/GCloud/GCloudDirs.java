/*
 * Resolves and creates the hidden cache directories for cloud storage under
 * .FileExpert/.feCloudBackUp on external storage, and deletes them or thumbnails on request. Each
 * getter builds its path from getCloudDirFile and creates the directory with mkdirs when it is
 * missing, so a later call recreates a directory that cleanGCloudTemporaryDirs removed.
 */
package obbetra.filexpert.dataprovider.GCloud;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * @see  manage files dir
 * 
 */
public class GCloudDirs {
	
	/**
	 * @see 获取offlineDownLoadTemporaryFile文件
	 * 
	 * @return offlineDownLoadTemporaryFile
	 */
	public static File getTemporaryFile(){
		
		File temporaryFile =  new File(getCloudDirFile().getPath() + File.separator + ".temporaryFile");
		if(!temporaryFile.exists()){
			temporaryFile.mkdirs();
		}
		return temporaryFile;
	}

	/**
	 * @see 获取downLoadApktemporaryFile文件
	 * 
	 * @return downLoadApktemporaryFile
	 */
	public static File getDownLoadApkTemporaryFile(){
		File downLoad = new File(getCloudDirFile().getPath() + File.separator + ".downLoadApktemporaryFile");
		if(!downLoad.exists()){
			downLoad.mkdirs();
		}
		return downLoad;
	}
	
	
	/**
	 * @see 获取网盘文件
	 * 
	 * @return feCloudBackUp
	 */
	public static File getCloudDirFile(){
		// Stays null when the external storage path is empty; otherwise the directory is created
		// if it is absent.
		File gCloudFile = null;
		String exSdcardPath=Environment.getExternalStorageDirectory().getPath();
		if(!TextUtils.isEmpty(exSdcardPath)){
			String pathOfFeCloudBackUp= exSdcardPath+ File.separator + ".FileExpert" + File.separator + ".feCloudBackUp";
			gCloudFile = new File(pathOfFeCloudBackUp);
			if (!gCloudFile.exists()) {
				gCloudFile.mkdirs();
			}
			
		}
		return gCloudFile;
	}
	/**
	 * @see 获取安装APK的dat缓存数据的文件
	 * 
	 * @return ApkDatFile
	 */
	public static File getCloudApkDataFile(){
		
		File apkDatFile =  new File(getCloudDirFile().getPath() + File.separator + ".apkData");
		
		if(!apkDatFile.exists()){
			apkDatFile.mkdirs();
		}
		
		return apkDatFile;
	}
	
	/**
	 * @see Delete all files under the file
	 * 
	 * @param file
	 */
	private static void deleteFile(File file){
		// Depth-first: files and subdirectories are removed before the directory itself, since a
		// non-empty directory cannot be deleted.
		if(file.exists()) {
			File[] childFile =	file.listFiles();
			for (File f: childFile) {
				if (f.isDirectory()) {
					deleteFile(f);
				} else {
					f.delete();
				}
			}
			file.delete();
		}
	}
	
	/**
	 * @see clean GCloudTemporaryDirs
	 * 
	 */
	public static void cleanGCloudTemporaryDirs(){
		
		// Runs on a new thread so the caller does not wait on disk work; any exception is ignored,
		// and each getter recreates its directory just before it is deleted.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					deleteFile(getCloudApkDataFile());
					deleteFile(getDownLoadApkTemporaryFile());
					deleteFile(getTemporaryFile());
				 }catch (Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * delete thumbnial files 
	 * @param names
	 */
	public static void deleteThumbIcon(ArrayList<String> names) {
		
		File dir = getThumbIcon();
		if (dir.exists()) {
			for (String string : names) {
				// Each name is joined to the directory as given, with no suffix added; names with
				// no matching file are skipped.
				File file = new File(dir.getPath() + File.separator + string);
				if (file.exists()) {
					file.delete();
				}
			}
			
		}
	}
	
	public static File getThumbIcon() {
		
		File file = new File(getCloudDirFile().getPath() + File.separator + ".thumbIcon");
		
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
}

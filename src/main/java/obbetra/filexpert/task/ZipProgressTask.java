/*
 * Runs zip and unzip jobs as a background progress task. A constructor picks one of three modes,
 * and doInBackground dispatches to zip, unzip or batchZip. The recursive helpers zipDir and
 * zipFile write entries into the one ZipOutputStream held in os. The progress max is set before
 * work starts, and each written or extracted file adds one step. When a target already exists,
 * ask4Overwrite from the parent class decides between cancel, skip and overwrite. onFinished
 * closes any streams still open and refreshes the listing, while a failed or cancelled archive
 * build deletes its partial output.
 */
package obbetra.filexpert.task;

import android.content.DialogInterface;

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

import obbetra.filexpert.DIR_ENTER_MODE;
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
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class ZipProgressTask extends OverwriteProgressTask {

	/**
	 * Static, so it is shared by all tasks; it is reset at the start of each run and set true once
	 * any single file has been fully written into an archive.
	 */
	public static boolean zipSuccess = false;

	private static final int BUFFER = 4096;

	public static final int ZIP_MODE = 1;
	public static final int UNZIP_MODE = 2;
	public static final int BATCH_ZIP = 3;
	/**
	 * Holds ZIP_MODE, UNZIP_MODE or BATCH_ZIP; any other value makes doInBackground return true
	 * without doing any work.
	 */
	private int mode;

	private String target;
	private String zipname;
	private ZipOutputStream os;
	private FeZipFile unzipFile;

	private List<String> paths;

	private String from = null;
	private String path;

	private String encode = "utf8";

	/**
	 * Output archive for both zip modes, deleted by clean when the job fails or is cancelled; it
	 * stays null in UNZIP_MODE.
	 */
	private FeLogicFile zipfile;

	/**
	 * 
	 * 
	 * @param taget
	 *            目标文件(待压缩或者已有压缩文件）
	 * @param zipPath
	 *            zip生成路径（包含zip文件名）
	 */

	public ZipProgressTask(FileLister lister, String taget, String zipPath, int mode) {
		super(lister);
		this.mode = mode;
		target = taget;
		// In ZIP_MODE the second path is the archive to create; in any other mode it is kept as
		// the extraction directory.
		if (mode == ZIP_MODE) {
			zipname = zipPath;
			zipfile = FeLogicFileFactory.getFeLogicFile(zipname,
					new LocalNormalFileDataProvider());
		} else {
			path = zipPath;
		}
	}

	/**
	 * Extracts zipFile into the directory to; a non-null from limits extraction to entries under
	 * that inner path.
	 */
	public ZipProgressTask(FileLister lister, String zipFile, String from,
			String to) {
		super(lister);
		mode = UNZIP_MODE;
		target = zipFile;
		this.from = from;
		path = to;
	}
	
	public ZipProgressTask(FileLister lister,List<String> paths,String destname) {
		super(lister);
		mode = BATCH_ZIP;
		this.paths = paths;
		zipname = destname;
		// Unlike ZIP_MODE, the archive file here is resolved through the factory's default
		// provider.
		zipfile = FeLogicFileFactory.getFeLogicFile(zipname);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Reset because the flag is static and may still hold the result of an earlier task.
		zipSuccess = false;
		try {
			if (mode == ZIP_MODE)
				return zip(target, zipname);
			else if (mode == UNZIP_MODE)
				return unzip(target, from, path);
			else if(mode == BATCH_ZIP)
				return batchZip(paths, zipname);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result)
			FeUtil.showToast(mLister, R.string.operate_ok);
		else {
			FeUtil.showToast(mLister, R.string.operate_failed);
			// For unzip, clean does nothing, so files extracted before the failure stay on disk.
			clean();
		}
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		// Streams are closed here too, because zip and unzip leave them open when they return
		// early on failure or cancel.
		if (os != null)
			try {
				os.close();
			} catch (Exception e) {
			}
		if (unzipFile != null)
			try {
				unzipFile.close();
			} catch (Exception e) {
			}
		FileOperator.releaseClipboard();
		refresh();
		FileLister.getInstance().getCurrentFragment().getPageData().refreshToolbar();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		clean();
	}

	private void clean() {
		// isSkip means the user chose to keep an existing archive, so that file must not be
		// deleted.
		if ((mode == ZIP_MODE||mode == BATCH_ZIP) && zipfile != null && !isSkip()) {
			zipfile.delete();
		}
	}

	private boolean unzip(String zipFilename, String srcSubPath,
			String dstDirName) throws Exception {
		File dstDir = new File(dstDirName);
		if (!dstDir.exists())
			if (!dstDir.mkdir())
				return false;

		// Also stored in unzipFile so that onFinished can close it however this method exits.
		FeZipFile zipfile = unzipFile = new FeZipFile(zipFilename);
		Enumeration<?> enumer = zipfile.entries();
		FeZipEntry zipEntry = null;
		String zipEntryName;
		BufferedOutputStream os = null;
		BufferedInputStream is = null;
		int currentByte;
		byte data[] = new byte[BUFFER];
		boolean success = true;
		boolean isFileSingle = false;
		// The max counts every entry in the archive, including those filtered out by srcSubPath,
		// so setProgressUpToMax at the end fills the bar.
		setMax(zipfile.size());
		String dstRootName = srcSubPath;
		if (srcSubPath != null) {
			// For a folder, dstRootName is its last segment with the trailing slash: "docs/img/"
			// cuts to "docs/img", lastIndexOf("/") is 4, so the name is "img/". For a file,
			// "docs/a.txt" gives "a.txt".
			if (srcSubPath.endsWith("/")) {
				// is folder
				dstRootName = srcSubPath.substring(srcSubPath.substring(0,
						srcSubPath.length() - 1).lastIndexOf("/") + 1);
				File rootFile = new File(dstDirName + "/" + dstRootName);
				if (!rootFile.exists())
					if (!rootFile.mkdir()) {
						return false;
					}
			} else {
				// is single file
				dstRootName = srcSubPath
						.substring(srcSubPath.lastIndexOf("/") + 1);
				isFileSingle = true;
			}
		}
		while (enumer.hasMoreElements()) {
			if (isCancelled())
				return false;
			zipEntry = (FeZipEntry) enumer.nextElement();
			zipEntry.setEncode(encode);
			zipEntryName = zipEntry.getName();
			if (srcSubPath != null
					&& !zipEntryName.startsWith(srcSubPath)) {
				continue;
			}
			setMessage(zipEntryName);
			String newPath = zipEntryName;
			// Rebases the entry under dstRootName: the entry "docs/img/a.png" with srcSubPath
			// "docs/img/" becomes "img/a.png".
			if (srcSubPath != null)
				newPath = dstRootName
						+ zipEntryName.substring(srcSubPath.length());

			if (zipEntry.isDirectory()) {
				// make the directory
				String dir;
				// Avoids a doubled slash when extracting into the root directory.
				if (dstDirName.compareTo("/") == 0)
					dir = dstDirName + newPath;
				else
					dir = dstDirName + "/" + newPath;
				// A directory entry that resolves outside dstDir, for example through "..", is
				// skipped and marks the whole result as failed.
				if (!isInsideDir(dstDir, new File(dir))) {
					success = false;
					continue;
				}
				createAllMissingDirs(dir);
				File fd = new File(dir);
				fd.mkdir();
				continue;
			}
			boolean cancelled = false;
			try {
				// create the file
				String dstFilename;
				if (dstDirName.compareTo("/") == 0)
					dstFilename = dstDirName + newPath;
				else
					dstFilename = dstDirName + "/" + newPath;

				// The same containment check applies to files; the thrown exception lands in the
				// catch below, sets success to false, and the loop moves on to the next entry.
				if (!isInsideDir(dstDir, new File(dstFilename)))
					throw new IOException("Invalid entry name: " + zipEntryName);

				createAllMissingDirs(dstFilename);
				File dstFile = new File(dstFilename);
				boolean skip = false;
				// The user is asked only when apply-to-all is not set; otherwise the earlier
				// decision held by the parent class is reused.
				if (dstFile.isFile() && dstFile.exists()) {
					if (!isApply2All())
						ask4Overwrite(dstFile.getName());
					if (isCancelled())
						cancelled = true;
					else if (isSkip())
						skip = true;
				}

				if (!cancelled && !skip) {
					os = new BufferedOutputStream(new FileOutputStream(dstFile),
							BUFFER);
					is = new BufferedInputStream(zipfile.getInputStream(zipEntry));
					while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
						if (isCancelled()) {
							cancelled = true;
							break;
						}
						os.write(data, 0, currentByte);
					}
				}

			} catch (Exception e) {
				success = false;
			} finally {
				// The entry counts toward progress even when it was skipped or failed.
				incrementProgressBy(1);
				try {
					if (is != null)
						is.close();
					if (os != null)
						os.close();
				} catch (Exception e) {
				}
			}

			// cancelling while extracting several entries fails at once
			if (cancelled && !isFileSingle)
				return false;
			// In single-file mode only the first matching entry is extracted.
			if (isFileSingle)
				break;

		}

		setProgressUpToMax();
		return success;
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The separator is
	 * appended so that base "/sdcard/out" does not accept "/sdcard/outside".
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String base = baseDir.getCanonicalPath();
		String target = file.getCanonicalPath();
		if (target.equals(base))
			return true;
		if (!base.endsWith(File.separator))
			base += File.separator;
		return target.startsWith(base);
	}

	private boolean zip(String srcName, String zipName) throws Exception {
		if (zipfile.exists()) {
			// Cancel returns false, which leads to clean; skip returns true and leaves the
			// existing archive untouched.
			ask4Overwrite(zipName);
			if (isCancelled())
				return false;
			else if (isSkip())
				return true;
		}
		os = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipName)));
		os.setMethod(ZipEntry.DEFLATED);
		File srcFile = new File(srcName);
		boolean success;
		// A directory is stored under its own name as the top-level folder; a single file becomes
		// one entry named after the file.
		if (srcFile.isDirectory())
			success = zipDir(srcFile, "", os, true,false);
		else
			success = zipFile(srcFile, srcFile.getName(), os);
		// On failure the stream stays open, and onFinished closes it.
		if (success) {
			os.close();
			os = null;
		}
		return success;
	}
	
	private boolean  batchZip(List<String> paths,String zipName) throws IOException {
		if (zipfile.exists()) {
			ask4Overwrite(zipName);
			if (isCancelled())
				return false;
			else if (isSkip())
				return true;
		}
		os = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipName)));
		os.setMethod(ZipEntry.DEFLATED);
		boolean success;	
		// The max is the total of regular files across all selected paths, with directories
		// counted recursively.
		setMax(batchNum(paths));
		for (String path : paths) {
			if (isCancelled())
				return false;
			File srcFile = new File(path);
			if (srcFile.isDirectory()) {
				// Passing batch as true stops zipDir from resetting the progress max that covers
				// all paths.
				success = zipDir(srcFile, "", os,false,true);
				if (!success)
					return false;
			}else{
				success = zipFile(srcFile, srcFile.getName(), os);
				if (!success)
					return false;
			}
		}
		os.close();
		os = null;
		setProgressUpToMax();
		return true;
	}
	

	private boolean zipDir(File srcDir, String parent, ZipOutputStream zos,boolean hasup,boolean batch)
			throws IOException {

		if (isCancelled())
			return false;

		// Each directory gets its own entry ending in the separator: zipping "photos" holding
		// "a.jpg" yields "photos/" and then "photos/a.jpg", and a subfolder "sub" adds
		// "photos/sub/".
		String dirName = parent + srcDir.getName() + File.separator;
		ZipEntry zipEntry = new ZipEntry(dirName);
		zos.putNextEntry(zipEntry);
		zos.closeEntry();

		// Only the top-level call of a single-directory zip sets the max, to its recursive file
		// count.
		if (hasup&&!batch)
			setMax(countDirFile(srcDir));

		String fileName;
		boolean success = true;
		File[] files = srcDir.listFiles();
		// listFiles returns null when the directory can't be read; it is then treated as empty.
		if (files == null)
			files = new File[0];
		for (int i = 0; i < files.length; i++) {
			if (isCancelled())
				return false;
			File file = files[i];
			fileName = dirName + file.getName();
			if (file.isDirectory())
				success = zipDir(file, dirName, zos,false,batch);
			else
				success = zipFile(file, fileName, zos);

			// The first failing child stops the loop, and its false result propagates up through
			// the recursion.
			if (!success)
				break;
		}
		return success;
	}

	private boolean zipFile(File srcFile, String fileName, ZipOutputStream zos) {
		setMessage(srcFile.getName());
		boolean success = false;
		FileInputStream fis = null;
		BufferedInputStream is = null;
		int currentByte;
		byte[] data = new byte[BUFFER];
		try {
			fis = new FileInputStream(srcFile);
			is = new BufferedInputStream(fis, BUFFER);
			ZipEntry entry = new ZipEntry(fileName);
			zos.putNextEntry(entry);
			// Cancelling returns false from inside the try; the finally block still counts
			// progress and closes the entry.
			while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
				if (isCancelled()) {
					return false;
				}
				zos.write(data, 0, currentByte);
			}
			success = true;
			zipSuccess = true;
		} catch (Exception e) {

		} finally {
			incrementProgressBy(1);
			try {
				if (fis != null)
					fis.close();
				if (is != null)
					is.close();
				zos.closeEntry();
			} catch (Exception e) {
			}
		}
		return success;
	}

	/**
	 * Creates each ancestor directory of path in turn, from the root down; mkdir on a directory
	 * that already exists just returns false.
	 */
	public static void createAllMissingDirs(String path) {
		String previous = DirTreeHelper.getPreviousDir(path);
		String[] names = previous.split("/");
		if (names != null) {
			String tempPath = "";
			for (String name : names) {
				tempPath += File.separator + name;
				File dir = new File(tempPath);
				dir.mkdir();
			}
		}
	}
	
	/**
	 * Counts regular files only, so empty directories add nothing: one file plus a directory
	 * holding two files and an empty subfolder gives 3.
	 */
	private int batchNum(List<String> paths) {
		int num = 0;
		for (String path : paths) {
			File f = new File(path);
			if (f.isDirectory())
				num += countDirFile(f);
			else
				num++;
		}
		return num;
	}

	public int countDirFile(File dir) {
		int num = 0;
		File[] files = dir.listFiles();
		if (files == null || files.length == 0)
			return 0;
		for (File f : files) {
			if (f.isDirectory())
				num += countDirFile(f);
			else
				num++;
		}
		return num;
	}

	/**
	 * 
	 * @param encode
	 *            设置编码 
	 */
	public void setEncode(String encode) {
		this.encode = encode;
	}

	public static class WorkMan{
		
		/**
		 * A name must be at least two characters long. It must not start or end with whitespace or
		 * any of \ / : * ? " < > |, may contain spaces in between, and must not end with a dot.
		 * matches() tests the whole string, so "a" and "ab." both fail.
		 */
		public static final String expr = "[^\\s\\\\/:\\*\\?\\\"<>\\|]"
				+ "(\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*"
				+ "[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$";
		/**
		 * Appended to the error toast to list the forbidden characters.
		 */
		private static final String wrong = "\n \" / : * ? \" < > |";
		private static final String suffix = ".zip";
		/**
		 * Static field shared with the dialog listeners; it is cleared on OK and on dismiss.
		 */
		private static EditText et;
		
		/**
		 * 从文件浏览器批量压缩，每个所选文件各自生成一个zip
		 */
		public static void bacthEachZip(FileLister fl,BaseFragment baseFragment,FeDataProvider provider) {
			List<String> paths = new ArrayList<String>();
			// Only providers that are both pasteboard and logic-file providers are handled; any
			// other provider returns without action.
			if(provider instanceof PasteboardDataProvider&&
					provider instanceof FeLogicFileDataProvider){
				PasteboardDataProvider oprateProvider = (PasteboardDataProvider) provider;
				FeLogicFileDataProvider fileProvider = (FeLogicFileDataProvider) provider;
				Set<Object> sets = oprateProvider.getSelectedDataSnapshot();
				for (Object o : sets) {
					FeLogicFile f = fileProvider.getWritableLogicFile(o);
					paths.add(f.getPath());
				}
			}else
				return;
			
			if (paths == null||paths.isEmpty())
				return;
			String text;
			for (String path : paths) {
				text = DirTreeHelper.getNameFromPath(path);
				if (text == null)
					continue;
				// The first invalid name aborts the loop, so later paths are not zipped and the
				// selection is kept.
				if(!text.matches(expr)){
					FeUtil.showToast(fl,	fl.getString(R.string.wrong_file_name)+wrong);
					return;
				}
				if (text.length() == 0) {
  
				} else {
					text += suffix;
				}
				// Each archive is placed in the same parent directory as its source, named after
				// the source with ".zip" appended.
				String dir = new File(path).getParent();
				String dname = dir + File.separator + text;
				// Mode 1 is ZIP_MODE; one task is started per selected path, so each archive is
				// built independently.
				new ZipProgressTask(fl, path, dname, 1)
						.execute(new Void[0]);
			}
			provider.deselectAll();
			provider.getLister().refresh();
		}
		
		/**
		 * 从文件浏览器批量压缩
		 */
		public static void batchZip(final FileLister fileLister,BaseFragment baseFragment,final FeDataProvider provider) {
			et = new EditText(fileLister);
			// The default archive name is the last segment of the current folder plus ".zip".
			String p = baseFragment.getCurrentPath();
			et.setText(p.substring(p.lastIndexOf(File.separator) + 1, p.length())
					+ suffix);

			// Paths are captured before the selection is cleared below, because the dialog
			// callback runs later.
			final List<String> paths = new ArrayList<String>();
			{
				PasteboardDataProvider oprateProvider = (PasteboardDataProvider) provider;
				FeLogicFileDataProvider fileProvider = (FeLogicFileDataProvider) provider;
				Set<Object> sets = oprateProvider.getSelectedDataSnapshot();
				for (Object o : sets) {
					FeLogicFile f = fileProvider.getWritableLogicFile(o);
					paths.add(f.getPath());
				}
			}
			
			provider.deselectAll();
			provider.getLister().refresh();
			
			
			new AlertDialog.Builder(fileLister)
					.setTitle(R.string.zip_name)
					.setView(et)
					.setPositiveButton(R.string.Okay,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String text = et.getText().toString();
									if (text == null)
										;
									else {
										if(!text.matches(expr)){
											FeUtil.showToast(fileLister,	R.string.wrong_file_name);
											return;
										}
										// ".zip" is appended only when the name doesn't already
										// end with it.
										if (text.length() == 0
												|| text.endsWith(suffix)) {
			
										} else {
											text += suffix;
										}
										// The archive is written into the parent of the first
										// selected path, and the listing then navigates there.
										String parent = new File(paths.get(0)).getParent();
										String dname = parent+ "/" + text;
										new ZipProgressTask(fileLister, paths,dname).execute(new Void[0]);
										FileLister.getInstance().gotoDirGeneric(parent,DIR_ENTER_MODE.FORWARD,0);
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

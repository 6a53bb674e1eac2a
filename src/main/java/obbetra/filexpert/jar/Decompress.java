package obbetra.filexpert.jar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.compressor.FeZipEntry;
import obbetra.filexpert.compressor.FeZipFile;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.task.OverwriteProgressTask;
import obbetra.filexpert.util.DirTreeHelper;

public class Decompress extends OverwriteProgressTask {
	public static final int ZIP_MODE = 1;
	public static final int UNZIP_MODE = 2;
	public static final int BATCH_ZIP = 3;

	private String from = null; // 解压的相对目录

	private ZipOutputStream os;
	private List<String> paths; // 要压缩的文件列表
	private FeLogicFile zipfile;
	private String zipname;
	private int mode;
	private String target;
	private String path;
	private static final int BUFFER = 4096;
	private String encode = "utf8";

	public Decompress(FileLister lister, String taget, String zipname, int mode) {
		super(lister);
		this.mode = mode;
		this.target = taget;
		this.path = zipname;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean success;
		try {
			success = unzip(path, from, target);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		if (os != null)
			try {
				os.close();
			} catch (Exception e) {
			}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		clean();
	}

	private void clean() {
		if ((mode == ZIP_MODE || mode == BATCH_ZIP) && zipfile != null
				&& !isSkip()) {
			zipfile.delete();
		}
	}

	public static boolean unzip(String zipFilename, String srcSubPath,
			String dstDirName) throws Exception {
		File dstDir = new File(dstDirName);
		if (!dstDir.exists() && !dstDir.mkdir()) {
			return false;
		}
		FeZipFile zipfile = new FeZipFile(zipFilename);
		try {
		Enumeration<?> enumer = zipfile.entries();
		String dstRootName = srcSubPath;
		boolean isFileSingle = false;
		if (srcSubPath != null) {
			// 解压缩某文件夹
			if (srcSubPath.endsWith("/")) {
				dstRootName = srcSubPath.substring(srcSubPath.substring(0,
						srcSubPath.length() - 1).lastIndexOf("/") + 1);
				File rootFile = new File(dstDirName + "/" + dstRootName);
				if (!rootFile.exists()) {
					if (!rootFile.mkdir()) {
						return false;
					}
				}
			} else {
				dstRootName = srcSubPath.substring(srcSubPath.lastIndexOf("/") + 1);
				isFileSingle = true;
			}
		}
		boolean allOk = true;
		while (enumer.hasMoreElements()) {
			FeZipEntry zipEntry = (FeZipEntry) enumer.nextElement();
			zipEntry.setEncode("UTF8");
			String zipEntryName = zipEntry.getName();
			// 解压非指定文件夹内容
			if (srcSubPath != null && (!zipEntryName.startsWith(srcSubPath))) {
				continue;
			}
			// 调整解压的路径
			String newPath = zipEntryName;
			if (srcSubPath != null) {
				newPath = dstRootName + zipEntryName.substring(srcSubPath.length());
			}

			if (zipEntry.isDirectory()) {
				String dir;
				if (dstDirName.compareTo("/") == 0)
					dir = dstDirName + newPath;
				else
					dir = dstDirName + "/" + newPath;
				if (!isWithinDir(dstDir, new File(dir))) {
					allOk = false;
					continue;
				}
				createAllMissingDirs(dir);
				File dstFile = new File(dir);
				dstFile.mkdir();
				continue;
			}
			BufferedOutputStream os = null;
			BufferedInputStream is = null;
			try {
				String dstFilename;
				if (dstDirName.compareTo("/") == 0)
					dstFilename = dstDirName + newPath;
				else
					dstFilename = dstDirName + "/" + newPath;
				File dstFile = new File(dstFilename);
				if (!isWithinDir(dstDir, dstFile)) {
					throw new IOException("Entry is outside of the target dir: "
							+ zipEntryName);
				}
				createAllMissingDirs(dstFilename);
				if (dstFile.isFile()) {
					if (dstFile.exists()) {
					}
				}
				os = new BufferedOutputStream(new FileOutputStream(dstFile),
						BUFFER);
				is = new BufferedInputStream(zipfile.getInputStream(zipEntry));
				int length;
				byte[] data = new byte[BUFFER];
				while ((length = is.read(data, 0, data.length)) != -1) {
					os.write(data, 0, length);
				}
			} catch (Exception e) {
				allOk = false;
			} finally {
				try {
					if (is != null)
						is.close();
					if (os != null)
						os.close();
				} catch (Exception e) {
				}
				if (isFileSingle) {
					break;
				}
			}
		}
		return allOk;
		} finally {
			zipfile.close();
		}
	}

	private static boolean isWithinDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(base)) {
			return true;
		}
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return filePath.startsWith(base);
	}

	private boolean zipDir(File srcDir, String parent,
						   ZipOutputStream zos, boolean hasup, boolean batch) throws IOException {
		if (isCancelled()) {
			return false;
		}
		String dirEntryName = parent + srcDir.getName() + File.separator;
		zos.putNextEntry(new ZipEntry(dirEntryName));
		zos.closeEntry();
		if (hasup && !batch) {
			setMax(countDirFile(srcDir));
		}
		File[] files = srcDir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		for (int i = 0; i < files.length; i++) {
			if (isCancelled()) {
				return false;
			}
			File file = files[i];
			String fileEntryName = dirEntryName + file.getName();
			boolean result;

			if (file.isDirectory()) {
				result = zipDir(file, dirEntryName, zos, false, batch);
			} else {
				// 输出压缩
				result = zipFile(file, fileEntryName, zos);
			}
			if (!result) {
				return false;
			}
		}
		return true;
	}

	private boolean zipFile(File srcFile, String fileEntryName,
						    ZipOutputStream zos) {
		setMessage(srcFile.getName());
		FileInputStream fis = null;
		BufferedInputStream is = null;
		try {
			fis = new FileInputStream(srcFile);
			is = new BufferedInputStream(fis, BUFFER);
			ZipEntry entry = new ZipEntry(fileEntryName);
			zos.putNextEntry(entry);
			int length;
			byte[] data = new byte[BUFFER];
			while ((length = is.read(data, 0, data.length)) != -1) {
				if (isCancelled()) {
					return false;
				} else {
					zos.write(data, 0, length);
				}
			}
			return true;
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
		return false;
	}

	public static void createAllMissingDirs(String path) {
		String dstPreviousdir = DirTreeHelper.getPreviousDir(path);
		String[] dirstrs = dstPreviousdir.split("/");
		if (dirstrs == null) {
			return;
		}
		String tempPath = "";
		for (String dirstr : dirstrs) {
			tempPath += File.separator + dirstr;
			File dir = new File(tempPath);
			dir.mkdir();
		}
	}

	public int countDirFile(File dir) {
		int count = 0;
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return count;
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

	public void setEncode(String encode) {
		this.encode = encode;
	}


}

package obbetra.filexpert.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valvolio.java.rijndael.AES;
import com.valvolio.saveTo.CopyProgressTaskAct;

import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.CloudDataProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.base.CopyOperationProvider;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.dataprovider.recyclebin.ManagerRecycleBin;
import obbetra.filexpert.dataprovider.safebox.SafeBoxProvider;
import obbetra.filexpert.dialog.FileDialog;
import obbetra.filexpert.pagertab.pagedata.fileShredder.FileSherrederDialog;
import obbetra.filexpert.settings.AppSettings2;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.task.DeleteProgressTask;
import obbetra.filexpert.util2.FileUtils;

/**
 * The lister's file operations and file-type rules.
 * <p>
 * Copy and cut put the selection of a provider on the clipboard (the paste board and the provider
 * it came from); paste copies or moves it into the current folder of another provider with a
 * CopyProgressTask, which releases the clipboard when done. Delete asks first and then runs a
 * DeleteProgressTask.
 * <p>
 * File types are told by the extension (lower case, without the dot): the *_extend_name lists
 * below, and getContentType gives the MIME type.
 */
public class FileOperator {

	public static final String[] image_extend_name = { "jpg", "jpeg", "png", "gif", "bmp", "webp", "wbmp" };
	public static final String[] audio_extend_name = { "mp3", "wav", "ogg", "wma", "aac", "m4a", "amr", "flac",
			"mid", "midi", "ape", "ra" };
	public static final String[] video_extend_name = { "mp4", "3gp", "avi", "mkv", "wmv", "flv", "mov", "rmvb",
			"rm", "mpg", "mpeg", "m4v", "asf", "ts", "webm" };
	public static final String[] apk_extend_name = { "apk" };
	public static final String[] compressedFormats = { "zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "jar" };
	public static final String[] doc_doc_extend_name = { "doc", "docx" };
	public static final String[] doc_xls_extend_name = { "xls", "xlsx" };
	public static final String[] doc_ppt_extend_name = { "ppt", "pptx", "pps" };
	public static final String[] doc_pdf_extend_name = { "pdf" };
	public static final String[] doc_other_extend_name = { "txt", "rtf", "csv", "xml", "html", "htm", "wps", "et",
			"dps" };
	public static final String[] doc_extend_name = { "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pps", "pdf",
			"txt", "rtf", "csv", "xml", "html", "htm", "wps", "et", "dps" };
	public static final String[] ebook_txt_extend_name = { "txt" };
	public static final String[] ebook_chm_extend_name = { "chm" };
	public static final String[] ebook_epub_extend_name = { "epub" };
	public static final String[] ebook_pdb_extend_name = { "pdb" };
	public static final String[] ebook_umd_extend_name = { "umd" };
	public static final String[] ebook_pdf_extend_name = { "pdf" };
	public static final String[] ebook_ebk2_extend_name = { "ebk2" };
	public static final String[] ebook_other_extend_name = { "mobi", "fb2", "azw", "ebk2" };
	public static final String[] ebook_extend_name = { "txt", "chm", "epub", "pdb", "umd", "pdf", "ebk2", "mobi",
			"fb2", "azw" };

	private static final Set<Object> pasteBoard = new LinkedHashSet<Object>();
	private static final Set<Object> deleteBoard = new LinkedHashSet<Object>();
	private static FeDataProvider srcProvider;
	private static boolean isCut;
	private static boolean onPerformFileOperation;

	// ---- file-type rules ----

	/** The extension of a name or path, lower case, without the dot; "" when it has none. */
	public static String getExtendFileName(String name) {
		return FileUtils.getExtension(name);
	}

	public static String getExtendFileName(File file) {
		return getExtendFileName(file.getName());
	}

	public static String getExtendFileName(FeLogicFile file) {
		return getExtendFileName(file.getName());
	}

	/** Whether the file's extension is ext, in any case. */
	public static boolean extendFileNameCompare(File file, String ext) {
		return ext != null && getExtendFileName(file.getName()).equalsIgnoreCase(ext);
	}

	public static boolean extendFileNameCompare(FeLogicFile file, String ext) {
		return ext != null && getExtendFileName(file.getName()).equalsIgnoreCase(ext);
	}

	private static boolean hasExtension(String path, String[] exts) {
		String e = getExtendFileName(path);
		for (String x : exts) {
			if (x.equals(e)) return true;
		}
		return false;
	}

	/** The MIME type by the extension; "*&#47;*" for an unknown one. */
	public static String getContentType(String name) {
		return FileUtils.getMimeType(name);
	}

	public static String getContentType(File file) {
		return getContentType(file.getName());
	}

	public static String getContentType(FeLogicFile file) {
		return getContentType(file.getName());
	}

	public static boolean isImageFile(String path) {
		return hasExtension(path, image_extend_name);
	}

	public static boolean isAudioFile(String path) {
		return hasExtension(path, audio_extend_name);
	}

	public static boolean isVideoFile(String path) {
		return hasExtension(path, video_extend_name);
	}

	public static boolean isApkPackage(String path) {
		return hasExtension(path, apk_extend_name);
	}

	public static boolean isZipFile(String path) {
		return "zip".equals(getExtendFileName(path));
	}

	public static boolean isRarFile(String path) {
		return "rar".equals(getExtendFileName(path));
	}

	public static boolean isPdfFile(String path) {
		return hasExtension(path, doc_pdf_extend_name);
	}

	public static boolean isWordFile(String path) {
		return hasExtension(path, doc_doc_extend_name);
	}

	public static boolean isExcelFile(String path) {
		return hasExtension(path, doc_xls_extend_name);
	}

	public static boolean isExcel07File(String path) {
		return "xlsx".equals(getExtendFileName(path));
	}

	public static boolean isPowerPointFile(String path) {
		return hasExtension(path, doc_ppt_extend_name);
	}

	/** Files the lister opens itself, in place, rather than through a chooser. */
	public static boolean isSupportedDirectlyOpenFormat(FeLogicFile file) {
		String path = file.getPath();
		return isZipFile(path) || isRarFile(path);
	}

	// ---- clipboard ----

	public static Set<Object> getPasteBoard() {
		return pasteBoard;
	}

	public static FeDataProvider getSrcProvider() {
		return srcProvider;
	}

	public static boolean isClipBoardEmpty() {
		return pasteBoard.isEmpty();
	}

	public static void releaseClipboard() {
		pasteBoard.clear();
		srcProvider = null;
		isCut = false;
	}

	public static void releaseDeleteClipboard() {
		deleteBoard.clear();
	}

	/** Puts the provider's selection on the clipboard (cut: it moves on paste) and clears the selection. */
	public static void CopyCutProcess(FeDataProvider provider, boolean cut) {
		if (!(provider instanceof PasteboardDataProvider)) return;
		Set<Object> selected = ((PasteboardDataProvider) provider).getSelectedDataSnapshot();
		putOnClipboard(provider, selected, cut);
		provider.deselectAll();
	}

	/** Puts the one item at position on the clipboard. */
	public static void CopyCutProcess(FeDataProvider provider, int position, boolean cut) {
		if (!(provider instanceof PasteboardDataProvider)) return;
		Set<Object> one = new LinkedHashSet<Object>();
		Object item = ((PasteboardDataProvider) provider).getSinglePasteDataCopy(position);
		if (item != null) one.add(item);
		putOnClipboard(provider, one, cut);
	}

	public static void CopyCutProcess(FeLogicFile file, boolean cut) {
		Set<Object> one = new LinkedHashSet<Object>();
		one.add(file);
		putOnClipboard(file.getAttachedDataProvider(), one, cut);
	}

	private static void putOnClipboard(FeDataProvider provider, Set<Object> items, boolean cut) {
		pasteBoard.clear();
		if (items != null) pasteBoard.addAll(items);
		srcProvider = provider;
		isCut = cut;
	}

	private static FileLister lister(FeDataProvider provider) {
		FileLister l = provider == null ? null : provider.getLister();
		return l != null ? l : FileLister.getInstance();
	}

	/** Pastes the clipboard into the provider's current folder. */
	public static void PasteProcess(FeDataProvider dst) {
		if (!(dst instanceof FeLogicFileDataProvider) || isClipBoardEmpty()) return;
		FeLogicFile folder = ((FeLogicFileDataProvider) dst).getCurrentPathLogicFile();
		new CopyProgressTask(lister(dst), isCut, folder, new LinkedHashSet<Object>(pasteBoard)).execute();
	}

	public static void PasteProcess(FeLogicFile folder) {
		PasteProcess(folder, null);
	}

	/** Pastes the clipboard into folder; after runs once the copy is done. */
	public static void PasteProcess(FeLogicFile folder, Runnable after) {
		if (folder == null || isClipBoardEmpty()) return;
		new CopyProgressTask(lister(folder.getAttachedDataProvider()), isCut, folder,
				new LinkedHashSet<Object>(pasteBoard), after).execute();
	}

	/** Moves the clipboard into a safe box folder, whose provider encodes the names. */
	public static void pasteProcessToSafebox(FeLogicFile folder, Runnable after, FeDataProvider src,
			FeDataProvider safeBox) {
		if (folder == null || isClipBoardEmpty()) return;
		new CopyProgressTask(lister(src), true, folder, new LinkedHashSet<Object>(pasteBoard), after, src, safeBox)
				.execute();
	}

	/** Asks where the clipboard goes (a folder chooser), then pastes it there. */
	public static void openandroidDialog(Activity activity) {
		Intent intent = new Intent(activity, FileDialog.class);
		intent.putExtra("IS_FILE_OPEN", true);
		activity.startActivity(intent);
	}

	/** Asks where the downloads with these ids go. */
	public static void openDownloadDialog(Activity activity, ArrayList<String> downloadIds) {
		Intent intent = new Intent(activity, FileDialog.class);
		intent.putExtra("IS_FILE_OPEN", true);
		intent.putStringArrayListExtra("downloadFileId", downloadIds);
		activity.startActivity(intent);
	}

	/** Hands the provider's selection to the save-to-PDF dialog. */
	public static void CopyToPdfProcess(FeDataProvider provider) {
		if (!(provider instanceof PasteboardDataProvider)) return;
		SelectionHolder.getSelection().clear();
		SelectionHolder.getSelection().addAll(((PasteboardDataProvider) provider).getSelectedDataSnapshot());
		provider.deselectAll();
	}

	/** Asks where the PDF of the selection handed over by CopyToPdfProcess goes. */
	public static void save_to_pdf_dialog(Activity activity) {
		Intent intent = new Intent(activity, com.valvolio.saveTo.FileDialogActivity.class);
		intent.putExtra("SAVE_TO_PDF", true);
		activity.startActivity(intent);
	}

	public static void openFilesherrederDialog(Activity activity) {
		activity.startActivity(new Intent(activity, FileSherrederDialog.class));
	}

	// ---- delete ----

	/** Asks, then deletes the provider's selection. */
	public static void deleteProcessFirstStep(FeDataProvider provider) {
		if (!(provider instanceof PasteboardDataProvider)) return;
		deleteBoard.clear();
		deleteBoard.addAll(((PasteboardDataProvider) provider).getSelectedDataSnapshot());
		confirmDelete(provider);
	}

	/** Asks, then deletes the one item at position. */
	public static void deleteProcessFirstStep(FeDataProvider provider, int position) {
		if (!(provider instanceof PasteboardDataProvider)) return;
		deleteBoard.clear();
		Object item = ((PasteboardDataProvider) provider).getSinglePasteDataCopy(position);
		if (item != null) deleteBoard.add(item);
		confirmDelete(provider);
	}

	private static void confirmDelete(final FeDataProvider provider) {
		if (deleteBoard.isEmpty()) return;
		final FileLister lister = lister(provider);
		new AlertDialog.Builder(lister).setTitle(R.string.delete).setMessage(R.string.delete_confirm)
				.setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// the delete setting's second choice moves the items to the recycle bin
						if (new AppSettings2(lister).getDeleteOption() == 1) {
							provider.deselectAll();
							ManagerRecycleBin.addFelogicToRecycleBin(new LinkedHashSet<Object>(deleteBoard));
							return;
						}
						new DeleteProgressTask(lister, new LinkedHashSet<Object>(deleteBoard)).execute();
						provider.deselectAll();
						releaseDeleteClipboard();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Deletes a file or a whole folder. */
	public static boolean delete(File file) {
		return file != null && FileUtils.delete(file.getPath());
	}

	// ---- local copy ----

	/** Makes folder name under parent; true when it exists afterwards. */
	public static boolean localCreateFolder(String name, String parent) {
		File dir = new File(parent, name);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Copies (or with cut, moves) srcDir/name into dstDir. overwrite false keeps an existing target.
	 *
	 * @throws IOException when the copy fails
	 */
	public static void localCopyTo(Context context, String srcDir, String name, String dstDir, boolean cut,
			boolean overwrite, boolean scan) throws IOException {
		File src = new File(srcDir, name);
		File dst = new File(dstDir, name);
		if (!src.exists()) throw new IOException("no such file: " + src);
		if (dst.exists()) {
			if (!overwrite) return;
			delete(dst);
		}
		// a move within one volume is a rename
		if (!(cut && src.renameTo(dst))) {
			copyLocal(src, dst);
			if (cut) delete(src);
		}
		if (scan) VfsFileOperator.scan(dst.getPath(), context);
	}

	private static void copyLocal(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			if (!dst.isDirectory() && !dst.mkdirs()) throw new IOException("cannot make " + dst);
			String[] names = src.list();
			if (names != null) {
				for (String n : names) {
					copyLocal(new File(src, n), new File(dst, n));
				}
			}
			return;
		}
		File parent = dst.getParentFile();
		if (parent != null && !parent.isDirectory()) parent.mkdirs();
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[64 * 1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		dst.setLastModified(src.lastModified());
	}

	/**
	 * Copies a folder that only root may read (cp -r through su) into dstDir.
	 *
	 * @return false when root is not there or the copy failed
	 */
	public static boolean localRootCopyTo(String src, String dstDir, boolean cut, Object listener,
			boolean keepPermission) {
		if (!RootShell.canExecRoot()) return false;
		String cmd = (cut ? "mv " : keepPermission ? "cp -rp " : "cp -r ") + "\"" + src + "\" \"" + dstDir + "\"";
		return RootShell.exec(cmd);
	}

	/**
	 * Copies (cut: moves) one logic file into the folder dst, with the task's progress. A move within
	 * one local volume is a rename.
	 */
	public static boolean copyToUsingLogicFile(CopyProgressTask task, FileLister lister, FeLogicFile src,
			FeLogicFile dst, boolean cut, boolean skip, FeDataProvider srcProvider, FeDataProvider dstProvider) {
		if (src == null || dst == null) return false;
		boolean ok;
		if (isCloud(dstProvider) && ((CopyOperationProvider) dstProvider).performCopy(src, dst, task)) {
			ok = true;
		} else if (isCloud(dstProvider) || dstProvider instanceof CloudDataProvider) {
			// an upload the page leaves undone is streamed to the child its folder names (a drive path may start with "/")
			ok = VfsFileOperator.copyTo(src, dst.getFile(dst, src.getName()), dst.getPath(), task, true);
		} else if (isCloud(srcProvider) && ((CopyOperationProvider) srcProvider).performCopy(src, dst, task)) {
			ok = true;
		} else {
			// out of the safe box an entry takes back its clear name (the one CopyProgressTask scans)
			boolean outOfBox = srcProvider instanceof SafeBoxProvider && !(dstProvider instanceof SafeBoxProvider);
			String name = outOfBox ? safeboxClearName(src.getName()) : src.getName();
			if (cut && isLocal(src) && isLocal(dst)) {
				File to = new File(dst.getPath(), name);
				if (to.exists() && skip) return true;
				if (new File(src.getPath()).renameTo(to)) {
					if (outOfBox) safeboxClearNamesBelow(to);
					if (task != null) task.setProgressUpToMax();
					return true;
				}
			}
			ok = name.equals(src.getName()) ? VfsFileOperator.copyTo(src, dst.getPath(), task, true)
					: VfsFileOperator.copyTo(src, FeLogicFileFactory.getFeLogicFile(dst.getPath() + File.separator + name),
							dst.getPath(), task, true);
			if (ok && outOfBox) safeboxClearNamesBelow(new File(dst.getPath(), name));
		}
		if (ok && cut) {
			ok = src.delete();
		}
		return ok;
	}

	/** copyToUsingLogicFile for a copy started outside the lister (save-to screens). */
	public static boolean copyToUsingLogicFileAct(CopyProgressTaskAct task, Activity activity, FeLogicFile src,
			FeLogicFile dst, boolean cut, boolean skip) {
		if (src == null || dst == null) return false;
		File from = new File(src.getPath());
		File to = new File(dst.getPath(), src.getName());
		if (to.exists() && skip) return true;
		try {
			if (!(cut && from.renameTo(to))) {
				copyLocal(from, to);
				if (cut) delete(from);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A cloud page uploads to and downloads from its drive itself; a transfer it leaves undone is streamed. */
	private static boolean isCloud(FeDataProvider provider) {
		return provider instanceof CopyOperationProvider && !(provider instanceof LocalFileDataProviderBase);
	}

	private static boolean isLocal(FeLogicFile f) {
		String p = f.getPath();
		return p != null && p.startsWith("/");
	}

	/** The selected items of the provider as local files (for installing or sending). */
	public static List<File> getSelecteFiles(FeDataProvider provider) {
		List<File> files = new ArrayList<File>();
		if (!(provider instanceof PasteboardDataProvider) || !(provider instanceof FeLogicFileDataProvider)) {
			return files;
		}
		for (Object o : ((PasteboardDataProvider) provider).getSelectedDataSnapshot()) {
			FeLogicFile f = ((FeLogicFileDataProvider) provider).getWritableLogicFile(o);
			if (f != null) files.add(new File(f.getPath()));
		}
		return files;
	}

	/** Adds the provider's selected files and folders to the favourites. */
	public static void addFileToFavour(FeDataProvider provider) {
		if (!(provider instanceof PasteboardDataProvider) || !(provider instanceof FeLogicFileDataProvider)) return;
		for (Object o : ((PasteboardDataProvider) provider).getSelectedDataSnapshot()) {
			FeLogicFile f = ((FeLogicFileDataProvider) provider).getWritableLogicFile(o);
			if (f != null) FeBookmarkMgr.addFeLogicFile(f);
		}
		provider.deselectAll();
		FeUtil.showToast(lister(provider), R.string.operate_ok);
	}

	/** Installs every selected package, one installer screen after another. */
	public static void batchExecuteProcess(FeDataProvider provider) {
		FileLister lister = lister(provider);
		for (File f : getSelecteFiles(provider)) {
			if (isApkPackage(f.getPath())) {
				openWith(lister, Uri.fromFile(f), getContentType(f));
			}
		}
		provider.deselectAll();
	}

	// ---- open ----

	private static boolean openWith(Context context, Uri uri, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/** Opens a file in the app that views its type; an unknown type goes to the format check. */
	public static boolean perform_file_operation(FeLogicFile file, Activity activity) {
		if (file == null) return false;
		onPerformFileOperation = true;
		String type = getContentType(file);
		if ("*/*".equals(type)) {
			FormatChecker.startFormatCheckProcess(file, activity);
			return true;
		}
		return openWith(activity, Uri.fromFile(new File(file.getPath())), type);
	}

	public static boolean perform_file_operation(FeLogicFile file, FileLister lister) {
		return perform_file_operation(file, (Activity) lister);
	}

	/** Opens the file as the given MIME type ("open as"). */
	public static boolean open_file_with_type(FeLogicFile file, String type, FileLister lister) {
		return openWith(lister, Uri.fromFile(new File(file.getPath())), type);
	}

	/**
	 * Opens a remote (cloud) file: its content is copied into the temp folder first and the copy is
	 * opened.
	 */
	public static boolean open_cloud_file(FeLogicFile file, FileLister lister) {
		if (isLocal(file)) return perform_file_operation(file, lister);
		File tmp = new File(FeUtil.getTempDirName(), file.getName());
		try {
			InputStream in = file.getInputStream();
			if (in == null) return false;
			try {
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buf = new byte[64 * 1024];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		return perform_file_operation(FeLogicFileFactory.getFeLogicFile(tmp.getPath()), lister);
	}

	/** Files reached through Commons VFS (ftp, sftp) are fetched and opened like cloud files. */
	public static boolean open_vfs_format(FeLogicFile file, FileLister lister) {
		return open_cloud_file(file, lister);
	}

	/**
	 * Opens a safe box file: a copy under its clear name goes to the temp folder and is opened.
	 */
	public static boolean opensafeboxFile(FeLogicFile file, FileLister lister) {
		File tmp = new File(FeUtil.getTempDirName(), safeboxClearName(file.getName()));
		try {
			copyLocal(new File(file.getPath()), tmp);
		} catch (IOException e) {
			return false;
		}
		return perform_file_operation(FeLogicFileFactory.getFeLogicFile(tmp.getPath()), lister);
	}

	/** A safe box name decoded: the part before the extension was coded, the extension was kept. */
	private static String safeboxClearName(String name) {
		String ext = getExtendFileName(name);
		String base = ext.length() == 0 ? name : name.substring(0, name.length() - ext.length() - 1);
		return AES.decode4Filename("FileXpert", base) + (ext.length() == 0 ? "" : "." + ext);
	}

	/** The entries below a folder moved out of the safe box (coded when it moved in) take back their clear names. */
	private static void safeboxClearNamesBelow(File folder) {
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				File clear = new File(folder, safeboxClearName(child.getName()));
				child.renameTo(clear);
				safeboxClearNamesBelow(clear);
			}
		}
	}

	/** Installs a package that came over QuickSend (it is already in the received-files folder). */
	public static boolean install_remote_apk(FeLogicFile file, FileLister lister) {
		return open_cloud_file(file, lister);
	}

	public static boolean isOnPerformFileOperation() {
		return onPerformFileOperation;
	}

	/** The file that was opened has come back: the lister may refresh again. */
	public static void endRunFile() {
		onPerformFileOperation = false;
	}
}

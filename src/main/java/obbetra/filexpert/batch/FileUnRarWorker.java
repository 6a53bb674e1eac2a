/*
 * Extracts the entries of a RAR archive into a destination folder as a background job that reports
 * progress. work opens the archive once to count headers for the progress maximum, closes it, then
 * reopens it and walks the headers again. For each entry it creates a directory, or creates a file
 * and streams the entry's data into it. Every entry path is normalized to forward slashes and
 * checked against the destination's canonical path before anything is written. onCancel sets a
 * shared flag that the loop and createFile poll.
 */
package obbetra.filexpert.batch;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.progressdlg.FeProgressWorker;

public class FileUnRarWorker extends FeProgressWorker {

	private File archive, destination;

	/**
	 * Set by onCancel and read by the extraction loop and createFile, so an AtomicBoolean lets
	 * another thread stop the work between entries.
	 */
	private AtomicBoolean cancel = new AtomicBoolean(false);

	/**
	 * Creates a missing destination with mkdir, which makes only the last level and no missing
	 * parents.
	 */
	public FileUnRarWorker(File src, File dest) {
		archive = src;
		destination = dest;
		if (!dest.exists()) {
			dest.mkdir();
		}
	}

	@Override
	public void work(Context ctx) {

		Archive arc;
		try {
			arc = new Archive(archive);
		} catch (RarException e) {
			return;
		} catch (IOException e) {
			return;
		}

		// An encrypted archive is closed and abandoned; if the check itself throws, the message
		// goes to the progress text instead.
		try {
			if (arc.isEncrypted()) {
				FeUtil.FeLog("FE",
						"archive is encrypted cannot extreact");
				arc.close();
				return;
			}
		} catch (Exception e1) {
			updateProgressText("archive is encrypted cannot extreact");
			return;
		}

		int sum = 0;
		updateProgressText("Preparing to start UnRAR process...");
		// Counting consumes the header iterator, which is why the archive is closed and reopened
		// below.
		sum = getFileCount(arc);
		updateProgressMax(sum);

		try {
			arc.close();
		} catch (IOException e) {
		}

		int n = 0;
		FeUtil.gc();

		// reopen the archive so the headers can be walked again from the start
		try {
			arc = new Archive(archive);

		} catch (RarException e) {
			return;
		} catch (IOException e) {
			return;
		}

		while (true) {
			FileHeader fh = arc.nextFileHeader();
			if (fh == null) {
				break;
			}

			// Cancel is checked after a header is read, so a cancelled run stops before touching
			// that entry.
			if (cancel.get()) {
				break;
			}

			if (fh.isEncrypted()) {
				FeUtil.FeLog("FE", "file is encrypted cannot extract: "
						+ fh.getFileNameString());
				continue;
			}

			FeUtil.FeLog("FE", "extracting: " + fh.getFileNameString());
			if (fh.isUnicode()) {
				updateProgressText(fh.getFileNameW());
			} else {
				updateProgressText(fh.getFileNameString());
			}

			// A failure on one entry is logged and the loop moves on, and the progress count still
			// advances.
			try {

				if (fh.isDirectory()) {
					createDirectory(fh, destination);
				} else {
					File fos = createFile(fh, destination);
					if (null != fos) {
						OutputStream s = new FileOutputStream(fos);
						// Closing in finally keeps the file handle from staying open when
						// extraction throws.
						try {
							arc.extractFile(fh, s);
						} finally {
							s.close();
						}
					}
				}
			} catch (Throwable e) {
				FeUtil.FeLog("FE", "error extracting: " + fh.getFileNameString());
				FeUtil.gc();
			}

			n++;
			updateProgressValue(n);
		}

		// finally, we should close archive
		try {
			arc.close();
		} catch (IOException e) {
		}

		// Forces progress to full even when entries were skipped or the loop was cancelled.
		updateProgressValue(sum);
	}

	/**
	 * Counts every header, directories and encrypted entries included.
	 */
	private int getFileCount(Archive arc) {
		int cnt = 0;
		while (true) {
			FileHeader fh = arc.nextFileHeader();
			if (fh == null) {
				break;
			}
			cnt++;
		}
		return cnt;
	}

	@Override
	public void onCancel() {
		cancel.set(true);
	}

	@Override
	public void onFinish() {
		updateView();
		FeUtil.gc();
	}

	@Override
	public void onBackgroud() {
		
	}

	/**
	 * Posts the name under "rar_alert" to the handler and blocks until the dialog finishes; in
	 * background mode it marks the entry as skipped instead.
	 */
	private void alertRarWarning(String name) {
		if (!this.isBackgroud()) {
			setState(1);
			Bundle data = new Bundle();
			data.putString("rar_alert", name);
			Message m = this.getHandler().obtainMessage();
			m.setData(data);
			this.getHandler().sendMessage(m);
			this.waitUntilFinish();
		} else {
			this.skip = true;
		}
	}

	private File createFile(FileHeader fh, File destination) {
		String name = "";
		if (fh.isFileHeader() && fh.isUnicode()) {
			name = fh.getFileNameW();
		} else {
			name = fh.getFileNameString();
		}

		// One separator lets the split in makeFile and the containment check agree; for example
		// "docs\a.txt" becomes "docs/a.txt".
		name = name.replace("\\", "/");

		File f = new File(destination, name);
		if (!isInsideDestination(destination, f)) {
			FeUtil.FeLog("FE", "entry outside destination, not extracted: " + name);
			return null;
		}
		// Prompts only when no apply-to-all answer is set; a skip answer or a cancel returns null,
		// so the caller writes nothing.
		if (f.exists()) {
			if (!apply_2_all) {
				alertRarWarning(name);
				if(skip) {
					return null;
				}
			}
			
			if(skip || cancel.get()) {
				return null;
			}

		}

		try {
			f = makeFile(destination, name);
		} catch (IOException e) {
			FeUtil.FeLog("FE", "error creating the new file: " + f.getName());
		}
		return f;
	}

	/**
	 * Makes each parent level with one mkdir at a time, then creates the empty file; for example
	 * "a/b/c.txt" makes a, then a/b, then creates a/b/c.txt.
	 */
	private File makeFile(File destination, String name) throws IOException {
		String[] dirs = name.split("/");
		if (dirs == null) {
			return null;
		}

		String path = "";
		int size = dirs.length;
		if (size == 1) {
			return new File(destination, name);
		} else if (size > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				path = path + File.separator + dirs[i];
				new File(destination, path).mkdir();
			}
			path = path + File.separator + dirs[dirs.length - 1];
			File f = new File(destination, path);
			f.createNewFile();
			return f;
		} else {
			return null;
		}
	}

	private boolean createDirectory(FileHeader fh, File destination){
		String name = "";
		if (fh.isUnicode()) {
			name = fh.getFileNameW();
		} else {
			name = fh.getFileNameString();
		}

		name = name.replace("\\", "/");

		if (!isInsideDestination(destination, new File(destination, name))) {
			FeUtil.FeLog("FE", "entry outside destination, not extracted: " + name);
			return false;
		}

		makeDirectory(destination, name);
		return true;
	}

	private boolean isInsideDestination(File destination, File f) {
		try {
			String base = destination.getCanonicalPath();
			String target = f.getCanonicalPath();
			// The trailing separator stops a sibling such as /out2 from passing as inside /out,
			// and canonical paths resolve "..", so "../x" fails.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	/**
	 * Creates each level in turn; for example "a/b" makes a, then a/b.
	 */
	private void makeDirectory(File destination, String fileName) {
		String[] dirs = fileName.split("/");
		if (dirs == null) {
			return;
		}
		String path = "";
		for (String dir : dirs) {
			path = path + File.separator + dir;
			new File(destination, path).mkdir();
		}
	}

}

/*
 * Extracts a RAR archive into a destination directory in the background, updating a progress bar
 * and per-entry message. doInBackground takes one of two paths, depending on whether pass is
 * empty. Each path opens the archive once to count entries for the progress maximum, then reopens
 * it and walks the headers again, creating directories via createDirectory and files via
 * createFile/makeFile, and streaming each entry into its file. Every target is resolved against
 * the destination and checked with isInsideDir, so entries whose names lead outside it are not
 * written. Existing files go through the superclass's overwrite state (ask4Overwrite, isApply2All,
 * isSkip), and onPostExecute/onFinished report the result and refresh the host.
 */
package obbetra.filexpert.task;

import android.widget.Toast;

import com.valvolio.java.L;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;
import de.innosystec.unrar.rarfile.MainHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.utils.IOUtils;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class UnRarProgressTask extends OverwriteProgressTask {

	private File mSrc;
	private File mDstDir;
	private String pass;

	public UnRarProgressTask(Activity lister, File src, File dstDir, String pass) {
		super(lister);
		this.mSrc = src;
		this.mDstDir = dstDir;
		this.pass = pass;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// An empty pass selects the branch without a password; a null pass throws
		// NullPointerException here.
		if (pass.equals("")) {
			// unPassword
			Archive arch = null;
			try {
				arch = new Archive(mSrc,"",false);

			} catch (RarException e) {

				return false;
			} catch (IOException e) {

				return false;
			}

			try {
				// Without a password, an archive with encrypted headers can't be listed, so the
				// task fails before any output is created.
				if (arch.isEncrypted()) {
					L.d("FE", "archive is encrypted cannot extreact");

					arch.close();
					return false;
				}
			} catch (Exception e1) {

				return false;
			}

			this.setMessage("Preparing to start UnRAR process...");
			// getFileCount consumes the header iteration, so the archive is closed and reopened
			// below to start again from the first entry.
			this.setMax(this.getFileCount(arch));

			try {
				arch.close();
			} catch (IOException e1) {

				return false;
			}

			FeUtil.gc();
			try {
				arch = new Archive(mSrc,"",false);
			} catch (RarException e) {

				return false;
			} catch (IOException e) {

				return false;
			}

			if (!mDstDir.exists()) {
				mDstDir.mkdir();
			}

			boolean allOK = true;
			FileHeader fh = arch.nextFileHeader();
			for (; null != fh; fh = arch.nextFileHeader()) {
				// An encrypted entry still counts toward progress, but it makes the whole task
				// report failure while the remaining entries are extracted.
				if (fh.isEncrypted()) {
					L.d("FE",
							"file is encrypted cannot extract: "
									+ fh.getFileNameString());
					allOK = false;
					this.incrementProgressBy(1);
					continue;
				}
				if (fh.isUnicode()) {
					this.setMessage(fh.getFileNameW());
				} else {
					this.setMessage(fh.getFileNameString());
				}

				try {
					if (fh.isDirectory()) {
						createDirectory(fh, mDstDir);
					} else {
						File f = createFile(fh, mDstDir, this);
						// A null result means the target is outside the destination, the user
						// chose skip, the task was cancelled, or creation failed. Skip keeps
						// allOK, cancel stops the loop, and anything else marks failure and moves
						// on.
						if (null == f) {
							// we failed to create output file, or user pressed
							// quit
							if (!this.isCancelled()) {
								if (!this.isSkip()) {
									allOK = false;
								}
								this.incrementProgressBy(1);
								continue;
							} else {
								break;
							}
						}
						OutputStream stream = new FileOutputStream(f);
						try {
							// The finally closes the output even if extraction throws; the outer
							// catch then closes the archive and fails the whole task.
							arch.extractFile(fh, stream);
						} finally {
							stream.close();
						}
					}
				} catch (Throwable e) {
					IOUtils.closeQuietly(arch);
					return false;
				}
				this.incrementProgressBy(1);
			}

			try {
				arch.close();
			} catch (IOException e) {

			}

			// The bar is filled even when entries were skipped or the loop broke on cancel, and
			// the result then depends only on allOK.
			this.setProgressUpToMax();

			return allOK;

		} else {
			// with Password

			Archive arch = null;
			try {
				arch = new Archive(mSrc,pass,false);
			} catch (RarException e) {

				return false;
			} catch (IOException e) {

				return false;
			}

			try {
				if (arch.isEncrypted()) {
					L.d("FE", "archive is encrypted cannot extreact");
					arch.close();
				}
			} catch (Exception e1) {
			}

			this.setMessage("Preparing to start UnRAR process...");
			this.setMax(this.getFileCount(arch));

			try {
				arch.close();
			} catch (IOException e1) {
				return false;
			}

			FeUtil.gc();
			try {
				arch = new Archive(mSrc,pass,false);
			} catch (RarException e) {
				return false;
			} catch (IOException e) {
				return false;
			}

			if (arch != null) {
				MainHeader mh = arch.getMainHeader();
				if (mh != null) {
					mh.print();
				}

				if (!mDstDir.exists()) {
					mDstDir.mkdir();
				}
				FileHeader fh = arch.nextFileHeader();
				// In this branch an archive with no entries is a failure, whereas the branch
				// without a password returns true for it.
				if (null == fh) {
					IOUtils.closeQuietly(arch);
					return false;
				}
				while (fh != null) {
					try {
						if (fh.isDirectory()) {
							createDirectory(fh, mDstDir);
						} else {
							File f = createFile(fh, mDstDir, this);
							if (null == f) {
								// we failed to create output file, or user
								// pressed quit
								if (!this.isCancelled()) {
									// Here any null from createFile other than a skip aborts the
									// whole task at once, instead of marking failure and
									// continuing.
									if (!this.isSkip()) {
										IOUtils.closeQuietly(arch);
										return false;
									}
									this.incrementProgressBy(1);
									fh = arch.nextFileHeader();
									continue;
								} else {
									break;
								}
							}
							OutputStream stream = new FileOutputStream(f);
							try {
								arch.extractFile(fh, stream);
							} finally {
								stream.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						IOUtils.closeQuietly(arch);
						return false;
					}
					this.incrementProgressBy(1);
					fh = arch.nextFileHeader();
				}
				IOUtils.closeQuietly(arch);
			}

			this.setProgressUpToMax();
			// Reaching here reports success, including after a break on cancellation.
			return true;

		}

	}

	// can't get progress max, so count the entries before the real decompress
	private int getFileCount(Archive arch) {
		// Walks headers until nextFileHeader returns null, e.g. three entries give 3, and leaves
		// the archive past its last header.
		int count = 0;
		FileHeader fh = arch.nextFileHeader();
		while (true) {
			if (null == fh)
				break;
			else
				count++;
			fh = arch.nextFileHeader();
		}
		return count;
	}

	private void createDirectory(FileHeader fh, File dstDir) {
		String fn = "";
		if (fh.isUnicode()) {
			fn = fh.getFileNameW();
		} else {
			fn = fh.getFileNameString();
		}
		// RAR names may use backslashes; converting "a\b" to "a/b" lets File and split("/") treat
		// the name as nested directories.
		fn = fn.replace("\\", "/");
		if (!isInsideDir(dstDir, new File(dstDir, fn))) {
			return;
		}
		makeDirectory(dstDir, fn);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
	 * stops a sibling from matching: with base /sd/out, /sd/out2/x fails because it doesn't start
	 * with "/sd/out/". If canonicalization throws, the target counts as outside.
	 */
	private boolean isInsideDir(File dstDir, File target) {
		try {
			String base = dstDir.getCanonicalPath();
			String path = target.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * mkdir makes only one level, so the path grows one segment at a time: "a/b/c" makes /a, then
	 * /a/b, then /a/b/c, each checked against the destination.
	 */
	private void makeDirectory(File dstDir, String fn) {
		String[] dirs = fn.split("/");
		if (null != dirs) {
			String path = "";
			for (String dir : dirs) {
				path += File.separator + dir;
				File d = new File(dstDir, path);
				if (isInsideDir(dstDir, d)) {
					d.mkdir();
				}
			}
		}
	}

	private File createFile(FileHeader fh, File dstDir, UnRarProgressTask task) {

		String fn = "";
		if (fh.isFileHeader() && fh.isUnicode()) {
			fn = fh.getFileNameW();
		} else {
			fn = fh.getFileNameString();
		}
		fn = fn.replace("\\", "/");
		File f = new File(dstDir, fn);
		if (!isInsideDir(dstDir, f)) {
			return null;
		}
		// If apply-to-all isn't set the user is asked; the skip flag and cancellation then decide
		// whether to return null instead of overwriting.
		if (f.exists()) {
			if (!this.isApply2All())
				ask4Overwrite(fn);
			if (this.isSkip())
				return null;
			if (task.isCancelled()) {
				return null;
			}
		}

		try {
			f = makeFile(dstDir, fn);
		} catch (IOException e) {

			return null;
		}
		return f;
	}

	/**
	 * A single-segment name returns an uncreated File, which the FileOutputStream later creates.
	 * For "d/e/f.txt" it makes d and d/e, then creates f.txt. A leading separator in path still
	 * resolves under dstDir because it is passed as the child.
	 */
	private File makeFile(File dstDir, String fn) throws IOException {
		File f = null;
		String[] dirs = fn.split("/");
		if (null != dirs) {
			String path = "";
			int size = dirs.length;
			if (size == 1) {
				f = new File(dstDir, fn);
			} else if (size > 1) {
				for (int i = 0; i < dirs.length - 1; i++) {
					path += File.separator + dirs[i];
					File d = new File(dstDir, path);
					if (isInsideDir(dstDir, d)) {
						d.mkdir();
					}
				}
				path = path + File.separator + dirs[dirs.length -1];
				f = new File(dstDir, path);
				f.createNewFile();
			}
		}
		return f;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// A FileLister host only gets a toast; any other host also has its activity finished,
		// whether or not the task succeeded.
		if (mLister instanceof FileLister) {
			if (result == true) {
				FeUtil.showToast(mLister, R.string.operate_ok);
			} else {
				FeUtil.showToast(mLister, R.string.operate_failed);
			}
		} else {
			if (result == true) {
				Toast.makeText(mActivity, R.string.operate_ok, Toast.LENGTH_SHORT).show();
				mActivity.finish();
			} else {
				Toast.makeText(mActivity, R.string.operate_failed, Toast.LENGTH_SHORT).show();
				mActivity.finish();
			}
		}

	}

	@Override
	protected void onFinished() {
		super.onFinished();
		FileOperator.releaseClipboard();
		// The list and toolbar are refreshed only when the task was started from FileLister.
		if (mLister instanceof FileLister) {
			refresh();
			FileLister.getInstance().getCurrentFragment().getPageData().refreshToolbar();
		}
	}

}

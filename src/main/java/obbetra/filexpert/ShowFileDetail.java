/*
 * Shows a properties dialog for one or more logical files and fills in the slow values from
 * background threads. Each display first calls init, which replaces the shared static dialog and
 * cancel flag. The helpers read those statics when they start, so init must run before them.
 * Directory and multi-item sizes come from a DirSizeCipher thread, and a single file's MD5 comes
 * from its own thread. Both post their text back with runOnUiThread and skip the update once the
 * dialog has been dismissed.
 */
package obbetra.filexpert;

import obbetra.filexpert.util.FileOperator;

import obbetra.filexpert.util.FeUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.util.MessageBox;
import obbetra.filexpert.util.SecurityUtil;

public class ShowFileDetail {

	private static final String enter = "\n";
	/**
	 * The dialog and cancel flag of the most recent display; init replaces both on every
	 * showDetail call.
	 */
	static MessageBox.DefineDialog dialog;
	static AtomicBoolean cancel = new AtomicBoolean(false);

	/**
	 * Creates a new dialog for the given context on every call. Each display gets its own cancel
	 * flag, which its dismiss listener sets.
	 */
	private static void init(Context con) {
		dialog = MessageBox.showSimpleInfo(con);
		final AtomicBoolean flag = new AtomicBoolean(false);
		cancel = flag;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				flag.set(true);
			}
		});
		dialog.setLeftButtonLst(null, null);
		dialog.setRightButtonLst(con.getString(R.string.Okay), null);
	}

	/**
	 * 显示多个item的属性
	 */
	public static void showDetail(FeLogicFile[] files, FileLister fl) {
		init(fl);
		dialog.setTitle(fl.getString(R.string.detail));
		dialog.setContent(fl, fl.getString(R.string.computing_dir_size), false);
		// The size label is the prefix: when the thread finishes, the whole content becomes that
		// label followed by the summed size, replacing the computing text.
		new DirSizeCipher(dialog, files, fl.getString(R.string.detail_size), fl).start();
		dialog.show();
	}

	public static void showDetail(FeLogicFile file, FileLister fl) {
		init(fl);
		dialog.setTitle(file.getName());
		// createDetail must run after init, because the threads it starts read the new dialog and
		// cancel flag.
		dialog.setContent(fl, createDetail(file, fl), false);
		dialog.show();
	}

	/**
	 * 从provider中显示多个文件的属性,若provider不为传统provider,或选中结果为空,均不做操作
	 */
	public static void showDetail(FeDataProvider provider, FileLister lister) {
		if ((provider instanceof LegacyDataProviderBase) && (provider instanceof FeLogicFileDataProvider)) {
			// Indices of the selected items; the files array follows the set's iteration order.
			Set<Integer> res = ((LegacyDataProviderBase) provider).getMulResult();
			if (res != null && !res.isEmpty()) {
				FeLogicFileDataProvider lp = (FeLogicFileDataProvider) provider;
				FeLogicFile[] files = new FeLogicFile[res.size()];
				Iterator<Integer> ite = res.iterator();
				int i = 0;
				while (ite.hasNext()) {
					files[i] = lp.getWritableLogicFile(ite.next());
					i++;
				}
				showDetail(files, lister);
			}
		}
	}

	private static String createDetail(FeLogicFile file, FileLister fl) {
		final StringBuffer sb = new StringBuffer();

		boolean isFile = false;
		// Type 0 is treated as a regular file; any other value is shown and sized as a directory.
		if (file.getType() == 0) {
			isFile = true;
		}

		if (isFile) {
			// file type
			sb.append(fl.getString(R.string.detail_type)).append(" ").append(fl.getString(R.string.file));
		} else {
			// dir type
			sb.append(fl.getString(R.string.detail_type)).append(" ").append(fl.getString(R.string.directory));
		}
		sb.append(enter);

		// last modified
		Date lmDate = new Date(file.lastModified());
		sb.append(fl.getString(R.string.detail_lm)).append(" ").append(lmDate.toLocaleString());
		sb.append(enter);

		// size
		sb.append(fl.getString(R.string.detail_size)).append(" ");

		if (isFile) {
			sb.append(FeUtil.getFileSizeShowStr(file.length()));
			sb.append("\nMIME: "+FileOperator.getContentType(file));
		} else {
			// compute directory size in background

			new DirSizeCipher(dialog, new FeLogicFile[] { file }, sb.toString(), fl).start();
			// The thread was handed the text up to the size label, before this placeholder, so its
			// update shows type, date and size without the computing text.
			sb.append(fl.getString(R.string.computing_dir_size));
		}

		// md5
		if (isFile) {
			// Gets a copy of the text so far (type, date, size, MIME); when the hash is done the
			// dialog text becomes that copy plus an MD5 line, dropping the placeholder appended
			// below.
			md5(fl, new StringBuffer(sb), file);
			sb.append(enter);
			sb.append("MD5: " + fl.getString(R.string.computing) + "...");
		}

		return sb.toString();
	}

	private static void md5(final FileLister act, final StringBuffer result, final FeLogicFile file) {
		// Captured now so that a later init for another display neither redirects nor cancels this
		// thread's update.
		final AtomicBoolean cancel = ShowFileDetail.cancel;
		final MessageBox.DefineDialog dialog = ShowFileDetail.dialog;
		Thread t = new Thread() {
			@Override
			public void run() {
				final StringBuffer md5str = new StringBuffer(SecurityUtil.md5String(file.getInputStream(), cancel));
				// An empty digest or a dismissed dialog leaves the computing placeholder in place.
				if (!cancel.get() && md5str.length() != 0) {
					// Splits the digest text over two lines, five characters before its end.
					md5str.insert(md5str.length() - 5, enter);
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.updateMsg(result.append(enter).append("MD5: ").append(md5str).toString());
						}
					});
				}
			}
		};
		t.start();
	}

	private static class DirSizeCipher extends Thread {
		private long size;
		private FeLogicFile[] files;
		private String sb;
		private FileLister fl;
		private MessageBox.DefineDialog dialog;
		private AtomicBoolean cancel;

		public DirSizeCipher(final MessageBox.DefineDialog dfd, FeLogicFile[] files, String sb, FileLister fl) {
			this.dialog = dfd;
			// Takes the flag current at construction, so dismissing this display stops only this
			// computation.
			this.cancel = ShowFileDetail.cancel;
			this.files = files;
			this.sb = sb;
			this.fl = fl;
		}

		@Override
		public void run() {
			size = computeFilesSize(files);
			if (!cancel.get()) {
				// size is written on this thread and read by updateAgent on the UI thread after
				// the post.
				fl.runOnUiThread(new updateAgent());
			}
		}

		private long computeFilesSize(FeLogicFile[] files) {
			long size = 0;
			for (int i = 0; i < files.length; i++) {
				// Cancelling discards the partial sum and returns 0; run then sees the flag and
				// posts nothing.
				if (cancel.get()) {
					size = 0;
					break;
				}
				size += computeFileSize(files[i]);
			}
			return size;
		}

		private long computeFileSize(FeLogicFile file) {
			long size = 0;

			if (file.getType() == 0) {
				size = file.length();
			} else {
				try {
					FeLogicFile[] items = file.listFiles();

					if (items != null) {
						for (int index = 0; index < items.length; index++) {
							if (cancel.get()) {
								return 0;
							}

							if (items[index].getType() == 0) {
								size += items[index].length();
							} else {
								// Recurses into subdirectories; a cancel deep in the tree returns
								// 0 for that branch, and run still drops the result because the
								// flag is set.
								size += computeFileSize(items[index]);
							}
						}
					} else {
						// A null listing counts as an empty directory.
						size = 0;
					}
				} catch (Exception e) {
					// A directory whose listing throws counts as 0.
					Log.w("ShowFileDetail", "Failed to list directory", e);
					size = 0;
				}
			}

			return size;
		}

		private class updateAgent implements Runnable {
			@Override
			public void run() {
				// Appends the formatted total directly to the prefix given at construction.
				dialog.updateMsg(new StringBuilder(sb).append(FeUtil.getFileSizeShowStr(size)).toString());
			}
		}
	}
}

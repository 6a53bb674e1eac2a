/*
 * Shows a details dialog for one or several files, filling in slow values later from background
 * threads. Each showDetail call first runs init, which replaces the shared dialog and cancel flag.
 * Worker threads capture both at the moment they are created, so a worker only updates the dialog
 * it was started for. Dismissing the dialog sets that flag, which stops size and MD5 work and
 * blocks late UI updates, and it also clears the selection and refreshes the list. Directory sizes
 * come from a recursive walk in DirSizeCipher, and file MD5 comes from a separate thread in md5.
 */
package obbetra.filexpert.util;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;

public class ShowFileDetail {
	/**
	 * Replaced by each init call; workers keep their own reference, so this always points at the
	 * newest dialog.
	 */
	static AlertDialog mDialog;
	private final static String enter = "\n";
	static AtomicBoolean sCancel = new AtomicBoolean(false);

	private static void init(Context context) {
		mDialog = new AlertDialog.Builder(context)
				.create();
		// A new flag per dialog, so dismissing an older dialog cannot cancel the work of a newer
		// one.
		final AtomicBoolean cancel = new AtomicBoolean(false);
		sCancel = cancel;
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				cancel.set(true);
				FeDataProvider provider = FileLister.getInstance().getCurrentProvider();
				provider.deselectAll();
				FileLister.getInstance().refresh();
			}
		});
	}

	/**
	 * The message starts as a placeholder; the size thread later overwrites it with the label
	 * followed by the summed size of all entries.
	 */
	public static void showDetail(FeLogicFile[] fs, FileLister fl) {
		init(fl);
		mDialog.setTitle(R.string.detail);
		mDialog.setMessage(fl.getString(R.string.computing_dir_size));
		new DirSizeCipher(fs, fl.getString(R.string.detail_size), fl).start();
		mDialog.show();
	}

	public static void showDetail(FeLogicFile f, FileLister fl) {
		init(fl);
		mDialog.setTitle(f.getName());
		mDialog.setMessage(createDetail(f, fl));
		mDialog.show();
	}

	/**
	 * Only providers that are both legacy and logic-file based are handled; the selected indices
	 * are turned into files, and the selection is cleared before the dialog opens.
	 */
	public static void showDetail(FeDataProvider provider, FileLister lister) {
		if (provider instanceof LegacyDataProviderBase && provider instanceof FeLogicFileDataProvider) {
			Set<Integer> res = ((LegacyDataProviderBase) provider)
					.getMulResult();
			if (null != res && !res.isEmpty()) {
				FeLogicFileDataProvider lp = (FeLogicFileDataProvider) provider;
				FeLogicFile fs[] = new FeLogicFile[res.size()];
				Iterator<Integer> ite = res.iterator();
				int i = 0;
				while (ite.hasNext()) {
					fs[i++] = lp.getWritableLogicFile((int) ite.next());
				}
				lister.getCurrentProvider().deselectAll();
				lister.refresh();
				showDetail(fs, lister);
			}
		}
	}


	private static class DirSizeCipher extends Thread {
		private FeLogicFile[] files;
		private String sb;
		private long size;
		private FileLister fl;
		/**
		 * These read the statics when the thread object is built, so it must be constructed after
		 * init.
		 */
		private AlertDialog mDialog = ShowFileDetail.mDialog;
		private AtomicBoolean sCancel = ShowFileDetail.sCancel;

		public DirSizeCipher(FeLogicFile[] allfs, String sb, FileLister fl) {
			this.files = allfs;
			this.sb = sb;
			this.fl = fl;
		}

		public void run() {
			size = computeFilesSize(files);
			// On cancel the result is dropped, so a dismissed dialog is not written to.
			if (!sCancel.get()) {
				fl.runOnUiThread(new updateAgent());
			}
		}

		private class updateAgent implements Runnable {

			@Override
			public void run() {
				mDialog.setMessage(new StringBuilder(sb)
						.append(FeUtil.getPrettyFileSize(
								size)).toString());
			}

		}

		/**
		 * Sums the entries in order; a cancel resets the total to 0 and stops.
		 */
		private long computeFilesSize(FeLogicFile[] files) {
			long size = 0;
			for (int i = 0; i < files.length; i++) {
				if (sCancel.get()) {
					size = 0;
					break;
				}

				size += computeFileSize(files[i]);
			}

			return size;
		}

		/**
		 * Type 0 is taken as a plain file and its length is used; any other type is listed and
		 * walked recursively. A listing that throws counts as 0, and a cancel returns 0 for that
		 * subtree.
		 */
		private long computeFileSize(FeLogicFile f) {
			if (f.getType() == 0) {
				return f.length();
			} else {
				try {
					long size = 0;

					FeLogicFile[] files = f.listFiles();

					if (files != null) {
						for (int index = 0; index < files.length; index++) {
							if (sCancel.get()) {
								return 0;
							}

							if (files[index].getType() == 0) {
								size += files[index].length();
							} else {
								size += computeFileSize(files[index]);
							}
						}
					}

					return size;
				} catch (Exception ex) {
					Log.w("ShowFileDetail", "Failed to list directory", ex);
					return 0;
				}
			}
		}
	}

	/**
	 * Builds the text shown at once, and starts threads that later replace the pending parts. For
	 * a directory the size thread gets a snapshot that ends at the size label, so its result
	 * replaces the computing text. For a file the MD5 thread gets a copy taken before the MD5
	 * placeholder line is added.
	 */
	private static String createDetail(FeLogicFile f, FileLister fl) {
		StringBuffer sb = new StringBuffer();
		boolean isFile = (f.getType() == 0);
		if (isFile)
			sb.append(fl.getString(R.string.detail_type)).append(" ")
					.append(fl.getString(R.string.file));
		else
			sb.append(fl.getString(R.string.detail_type)).append(" ")
					.append(fl.getString(R.string.directory));
		sb.append(enter);
		Date lmDate = new Date(f.lastModified());
		sb.append(fl.getString(R.string.detail_lm)).append(" ")
				.append(lmDate.toLocaleString());
		sb.append(enter);
		sb.append(fl.getString(R.string.detail_size)).append(" ");
		if (isFile) {
			sb.append(FeUtil.getPrettyFileSize(f.length()));
			sb.append("\nMIME: " + FileOperator.getContentType(f));
		} else {
			new DirSizeCipher(new FeLogicFile[] { f }, sb.toString(), fl)
					.start();
			sb.append(fl.getString(R.string.computing_dir_size));
		}

		if (isFile) {
			md5(fl, new StringBuffer(sb), f);
			sb.append(enter);
			sb.append("MD5: " + fl.getString(R.string.computing) + "...");
		}
		return sb.toString();
	}

	/**
	 * Hashes the file off the UI thread while passing the cancel flag down, then appends the MD5
	 * line to the copied prefix and sets it as the message.
	 */
	private static void md5(final FileLister act, final StringBuffer result,
			final FeLogicFile file) {
		final AtomicBoolean sCancel = ShowFileDetail.sCancel;
		final AlertDialog mDialog = ShowFileDetail.mDialog;
		Thread t = new Thread() {
			public void run() {
				final StringBuffer md5str = new StringBuffer(
						SecurityUtil.md5String(
								file.getInputStream(),
								sCancel));
				if (!sCancel.get()) {
					if (md5str.length() != 0) {
						// Splits the digest over two lines, five characters before its end; a
						// 32-character string breaks after character 27.
						md5str.insert(md5str.length() - 5, "\n");
						act.runOnUiThread(new Runnable() {
							public void run() {
								mDialog.setMessage(result.append("\n")
										.append("MD5: ").append(md5str)
										.toString());
							}
						});
					}
				}
			}
		};
		t.start();
	}
}

/*
 * Copies or moves a set of selected items into a destination folder as a background progress task,
 * then notifies both data providers and refreshes the UI. doInBackground rejects missing input and
 * otherwise calls copy. When both providers share a handle mode, copy hands the whole set to the
 * source provider's internal copy or cut. Otherwise it walks the items one by one through
 * FileOperator, running follow-up for cut music, apk, ebook and doc items and rescanning files
 * moved out of the safe box. onPostExecute reports the result and triggers a gallery scan if an
 * image was seen. onFinished releases the clipboard and refreshes the lists.
 */
package obbetra.filexpert.task;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.valvolio.java.L;
import com.valvolio.java.rijndael.AES;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.CloudDataProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.InternalOperationProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocItemDataProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookItemDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.Medias;
import obbetra.filexpert.dataprovider.safebox.SafeBoxProvider;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class CopyProgressTask extends OverwriteProgressTask {

	/**
	 * Static, so copy and onOperDone read the value written by the most recently constructed task.
	 */
	private static boolean mCut; // copy or cut
	private FeDataProvider mSrcProvider, mDstProvider;
	private String errorToast;
	private FeLogicFile mDst;
	private Set<?> mItems;
	private boolean hasMedia = false; // Update gallery after copy
	private Runnable afterProcess;

	public CopyProgressTask(FileLister lister, boolean isCut,
			FeLogicFile dst, Set<?> items) {
		super(lister);
		mCut = isCut;
		// Taken from FileOperator's current state, whereas the seven-argument constructor receives
		// the source provider explicitly.
		mSrcProvider = FileOperator.getSrcProvider();
		mDstProvider = dst.getAttachedDataProvider();
		mDst = dst;
		mItems = items;
		errorToast = lister.getString(R.string.operate_failed);
	}

	public CopyProgressTask(FileLister lister, boolean isCut,
			FeLogicFile dst, Set<?> items, Runnable after,
			FeDataProvider srcProvider, FeDataProvider dstProvider) {
		super(lister);
		mCut = isCut;
		mSrcProvider = srcProvider;
		mDstProvider = dstProvider;
		mDst = dst;
		mItems = items;
		errorToast = lister.getString(R.string.operate_failed);
		afterProcess = after;
	}

	public CopyProgressTask(FileLister lister, boolean isCut,
			FeLogicFile dst, Set<?> items, Runnable after) {
		// Delegates so the source provider comes from FileOperator, then adds the callback that
		// onPostExecute runs only on success.
		this(lister, isCut, dst, items);
		afterProcess = after;
	}

	public void setErrorToast(int errorStringId) {
		errorToast = mLister.getString(errorStringId);
	}

	public void setErrorToast(String error) {
		errorToast = error;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean b;
		// Empty or missing input fails without touching any file.
		if (mItems == null || mItems.size() == 0) {
			b = false;
		} else if (mDst == null) {
			b = false;
		} else if (mSrcProvider == null) {
			b = false;
		} else {
			try {
				boolean res = copy();
				// Only a successful run forces a cloud destination to reload; any exception from
				// copy is logged and turned into false.
				if (res) { setForceReload(); }
				b = res;
			} catch (Exception e) {
				L.wFrank(e);
				b = false;
			}
		}
		return b;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			FeUtil.showToast(mLister, R.string.operate_ok);
			if (hasMedia) {
				// The scan targets the destination folder path, not each copied file.
				Medias.allScan(mLister, mDst.getPath());
			}
		} else {
			FeUtil.showToast(mLister, errorToast);
		}
		if (result && afterProcess != null) {
			afterProcess.run();
		}
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		// Runs in this order: free the clipboard, clear the current selection, reload the
		// destination, then redraw the toolbar.
		FileOperator.releaseClipboard();
		// 重置ActionbarItene
		FileLister.getInstance().getCurrentProvider().deselectAll();
		refresh(); // 刷新目标目录
		FileLister.getInstance().getCurrentFragment().getPageData().refreshToolbar();
	}

	private boolean copy() throws Exception {
		boolean b;

		setMessage("Preparing to copy...");
		enableSubProgress(100);
		setMax(mItems.size());

		// Fast path for providers that can operate internally with the same handle mode. If the
		// internal call returns false, control falls through to the per-item loop below, so the
		// items are tried one by one.
		if ((mSrcProvider instanceof InternalOperationProvider)
				&& (mSrcProvider.getHandleMode() == mDstProvider.getHandleMode())) {
			InternalOperationProvider internalOper = (InternalOperationProvider) mSrcProvider;

			boolean r;
			if (mCut) {
				r = internalOper.InternalCut(mItems, mDst, this);
			} else {
				r = internalOper.InternalCopy(mItems, mDst, this);
			}
			if (r) {
				onOperDone(mSrcProvider, mDstProvider);
				setProgressUpToMax();
				b = true;
				return b;
			}
		}
		for (Iterator<?> iterator = mItems.iterator(); iterator.hasNext();) {
			Object item = iterator.next();

			// Checked before each item, so a cancel stops at the next item boundary and returns
			// false without calling onOperDone.
			if (isCancelled()) {
				b = false;
				return b;
			}

			// Only logic-file sources are copied here; for any other provider the item only
			// advances the sub-progress.
			if (mSrcProvider instanceof FeLogicFileDataProvider) {
				FeLogicFileDataProvider readSrc = (FeLogicFileDataProvider) mSrcProvider;
				FeLogicFile f = readSrc.getWritableLogicFile(item);

				// ---- Gallery ----
				if (FileOperator.isImageFile(f.getPath())) {
					hasMedia = true;
				}
				// Passes this task's current skip flag along with the cut mode.
				boolean isSuccess = FileOperator.copyToUsingLogicFile(this,
						mLister, f, mDst, mCut, isSkip(), mSrcProvider,
						mDstProvider);

				// The first failing item stops the batch; the providers are still notified for the
				// items already done.
				if (!isSuccess) {
					onOperDone(mSrcProvider, mDstProvider);
					b = false;
					return b;
				}

				// Copy done, then database manipulation
				File newFile = new File(mDst.getPath() + File.separator
						+ f.getName());

				// If the src is music and it was cut, refresh the database
				if ((mSrcProvider instanceof MusicItemDataProvider) && mCut) {
					updateMusic(mLister,
							(MusicItemDataProvider.LogicMusicFile) f, newFile);
				}
				// If the src is an apk file and it was cut, notify the provider
				else if ((mSrcProvider instanceof ApkItemDataProvider) && mCut) {
					ApkItemDataProvider apkItemDataProvider = (ApkItemDataProvider) mSrcProvider;
					apkItemDataProvider.onCutDone(f, newFile);
				} else if ((mSrcProvider instanceof EbookItemDataProvider)
						&& mCut) {
					EbookItemDataProvider ebookItemDataProvider = (EbookItemDataProvider) mSrcProvider;
					ebookItemDataProvider.onCutDone(f, newFile);
				} else if ((mSrcProvider instanceof DocItemDataProvider)
						&& mCut) {
					DocItemDataProvider docItemDataProvider = (DocItemDataProvider) mSrcProvider;
					docItemDataProvider.onCutDone(f, newFile);
				}
				// 如果移出冰箱,重新扫描文件名
				else if ((mSrcProvider instanceof SafeBoxProvider)
						&& !(mDstProvider instanceof SafeBoxProvider)) {
					// The name is split at its last dot: "abc.x.txt" gives base "abc.x" and a type
					// of "." plus FileOperator's extension. A name without a dot keeps the whole
					// name as base and an empty type. Only the base is decoded, and the decoded
					// name plus type is scanned in the destination.
					String srcName = f.getName();
					String dstType = "";
					String dstNamsSafebox = "";

					if (!srcName.contains(".")) {
						dstNamsSafebox = srcName;
					} else {
						dstType = "." + FileOperator.getExtendFileName(srcName);
						dstNamsSafebox = srcName.substring(0,
								srcName.lastIndexOf("."));
					}

					String dstName = AES.decode4Filename(
							"FileXpert", dstNamsSafebox)
							+ dstType;
					File ff = new File(mDst.getPath() + File.separator + dstName);
					Medias.scanFileAsync(mLister, ff.getPath());
				}
			}
			// Filled once per item, including items the loop does not copy.
			setSubProgressUpToMax();
		}
		setProgressUpToMax();
		onOperDone(mSrcProvider, mDstProvider);
		b = true;
		return b;
	}

	/**
	 * Rewrites the row by id with the new path and name, then removes any remaining MediaStore row
	 * for the old path only if exactly one row was updated. Errors are printed and swallowed.
	 */
	public static void updateMusic(Context context,
			MusicItemDataProvider.LogicMusicFile mFile, File newFile) {
		try {
			// The row id comes from the logic file, so the update addresses the existing
			// MediaStore row instead of searching by path.
			long filesID = mFile.getId();

			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, newFile.getPath());
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, newFile.getName());

			// form Uri
			Uri updateUri = null;
			updateUri = ContentUris.withAppendedId(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, filesID);

			// get the database
			ContentResolver cresolver = context.getContentResolver();

			// Refresh the database, then delete any stale row for the old path
			int returnCount = cresolver.update(updateUri, values, null, null);

			// A count of one means the id matched; the delete then clears any other row still
			// pointing at the old path. Zero updates leaves the table untouched.
			if (returnCount == 1) {
				context.getContentResolver().delete(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Audio.Media.DATA + "=?",
						new String[] { mFile.getPath() });
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forces a cloud destination to reload its data.
	 */
	private void setForceReload() {
		// Non-cloud destinations are left unchanged.
		if (mDstProvider instanceof CloudDataProvider) {
			CloudDataProvider cp = (CloudDataProvider) mDstProvider;
			cp.setForceReload();
		}
	}

	// Operation code: 1 for cut, 0 for copy
	public static void onOperDone(FeDataProvider src, FeDataProvider dst) {
		// Both providers get the same code, read from the static cut flag.
		if (mCut) {
			src.onOperationDone(1);
			dst.onOperationDone(1);
		} else {
			src.onOperationDone(0);
			dst.onOperationDone(0);
		}
	}
}

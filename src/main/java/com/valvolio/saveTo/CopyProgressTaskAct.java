/*
 * Copies or moves (when isCut is true) a set of selected files into a destination in the
 * background with progress, then toasts the outcome and finishes the calling activity.
 * doInBackground checks its input and calls copy(), which hands each item to FileOperator with the
 * cut and skip flags, stopping at the first failure or cancellation. The clipboard is released
 * once the task finishes.
 */
package com.valvolio.saveTo;

import android.app.Activity;

import com.valvolio.java.L;
import com.valvolio.unrar.OverwriteProgressTaskAct;

import java.util.Set;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class CopyProgressTaskAct extends OverwriteProgressTaskAct {

	private Activity context;
	private boolean mCut;
	private FeLogicFile mDst;
	private Set<?> mItems;
	private String errorToast;

	public CopyProgressTaskAct(Activity lister, boolean isCut,
			FeLogicFile dst, Set<?> items) {
		super(lister);
		context = lister;
		mCut = isCut;
		mDst = dst;
		mItems = items;
		errorToast = lister.getString(R.string.operate_failed);
	}

	public void setErrorToast(int errorStringId) {
		this.errorToast = context.getString(errorStringId);
	}

	public void setErrorToast(String error) {
		this.errorToast = error;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// An empty or null selection, or a null destination, fails without touching any files.
		if (null == mItems || 0 == mItems.size()) {
			return false;
		}

		if (null == mDst) {
			return false;
		}

		try {
			return copy();
		} catch (Exception e) {
			L.wFrank(e);
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			FeUtil.showToast(context, R.string.operate_ok);
			context.finish();
		} else {
			FeUtil.showToast(context, errorToast);
			context.finish();
		}
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		FileOperator.releaseClipboard();
	}

	private boolean copy() throws Exception {

		boolean ok = true;
		this.setMessage("Preparing to copy...");
		enableSubProgress(100);
		setMax(mItems.size());

		for (Object obj : mItems) {

			if (this.isCancelled()) {
				return false;
			}

			// Each item is cast to FeLogicFile, so the set must hold only those.
			ok = FileOperator.copyToUsingLogicFileAct(this, context,
					(FeLogicFile) obj, mDst, mCut, this.isSkip());
			if (!ok) {
				return false;
			}
			setSubProgressUpToMax();
		}

		setProgressUpToMax();
		return ok;
	}

}

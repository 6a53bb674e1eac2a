package obbetra.filexpert.progressdlg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * A job that runs on a worker thread under an FeProgressDialog. The worker reports its progress
 * through the update* methods, which post to the dialog's handler on the UI thread.
 * State 0: working; 1: waiting for the user (an alert is shown); 2: finished.
 */
public abstract class FeProgressWorker {

	public static final String KEY_TEXT = "text";
	public static final String KEY_MAX = "max";
	public static final String KEY_VALUE = "value";
	public static final String KEY_SUB_MAX = "sub_max";
	public static final String KEY_SUB_VALUE = "sub_value";
	public static final String KEY_SUB_ENABLE = "sub_enable";
	public static final String KEY_UPDATE_VIEW = "update_view";
	public static final String KEY_ALERT = "alert";
	public static final String KEY_TOAST = "toast";

	/** The user's answer to the last overwrite alert: skip the item. */
	public boolean skip = false;
	/** The user's answer applies to every later conflict of this job. */
	public boolean apply_2_all = false;

	private volatile int mState = 0;
	private volatile boolean mCancel = false;
	private FeProgressDialog mDialog;
	private final Object mLock = new Object();

	public abstract void work(Context ctx);

	public abstract void onCancel();

	public abstract void onBackgroud();

	public void onFinish() {
	}

	void attach(FeProgressDialog dlg) {
		mDialog = dlg;
	}

	public FeProgressDialog getDialog() {
		return mDialog;
	}

	public Handler getHandler() {
		return mDialog.getHandler();
	}

	public int getState() {
		return mState;
	}

	/** Leaving state 1 wakes a worker blocked in waitUntilFinish. */
	public void setState(int state) {
		synchronized (mLock) {
			mState = state;
			mLock.notifyAll();
		}
	}

	/** Blocks the worker thread while the user answers an alert (state 1). */
	public void waitUntilFinish() {
		synchronized (mLock) {
			while (mState == 1) {
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public boolean isBackgroud() {
		return mDialog != null && mDialog.isBackgroud;
	}

	public boolean isCancel() {
		return mCancel;
	}

	void cancel() {
		mCancel = true;
		setState(mState == 1 ? 0 : mState);
		onCancel();
	}

	/** Asks the user whether the existing item name is overwritten; sets skip and apply_2_all. */
	public void alertUserAndWait(String name) {
		if (isBackgroud() || mDialog == null) {
			skip = true;
			return;
		}
		setState(1);
		post(KEY_ALERT, name);
		waitUntilFinish();
	}

	public void updateProgressText(String text) {
		post(KEY_TEXT, text);
	}

	public void updateProgressMax(int max) {
		post(KEY_MAX, max);
	}

	public void updateProgressValue(int value) {
		post(KEY_VALUE, value);
	}

	public void updateSubProgressMax(int max) {
		post(KEY_SUB_MAX, max);
	}

	public void updateSubProgressValue(int value) {
		post(KEY_SUB_VALUE, value);
	}

	public void enableSubProgressValue(int max) {
		post(KEY_SUB_ENABLE, max);
	}

	public void updateToastMessage(int resId) {
		post(KEY_TOAST, resId);
	}

	/** Tells the user that the job failed, with msg. */
	public void sendErrorInfoMessage(String msg) {
		post(KEY_TOAST, msg);
	}

	/** Asks the lister to show the data the worker has added to its page. */
	public void updateView() {
		post(KEY_UPDATE_VIEW, 0);
	}

	private void post(String key, Object value) {
		if (mDialog == null) {
			return;
		}
		Bundle bdl = new Bundle();
		if (value instanceof String) {
			bdl.putString(key, (String) value);
		} else {
			bdl.putInt(key, (Integer) value);
		}
		Message msg = getHandler().obtainMessage();
		msg.setData(bdl);
		getHandler().sendMessage(msg);
	}
}

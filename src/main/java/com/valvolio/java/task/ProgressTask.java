/*
 * A background task paired with a FeProgressDialog. Its setters can be called from any thread,
 * because each one is routed through runSafe to the UI thread before it touches the dialog. The
 * dialog is shown when the task starts (unless the flag says otherwise) and dismissed on both
 * completion and cancellation.
 */
package com.valvolio.java.task;

import android.os.AsyncTask;

import com.valvolio.java.dialog.FeProgressDialog;

import org.holoeverywhere.app.Activity;

public abstract class ProgressTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	private Activity mActivity;
	private FeProgressDialog mDialog;
	private Thread mUiThread;
	private boolean mWifiReciverFlag;

	/**
	 * Must be constructed on the UI thread, since that thread is recorded as mUiThread and the
	 * dialog is created here.
	 */
	public ProgressTask(Activity activity) {
		mActivity = activity;
		mUiThread = Thread.currentThread();
		// The dialog holds this task so its Cancel button can cancel it.
		mDialog = new FeProgressDialog(mActivity, this);
		mDialog.setCanceledOnTouchOutside(false);
		// This constructor always shows the dialog in onPreExecute.
		mWifiReciverFlag=true;
	}
	
	public ProgressTask(Activity activity,boolean wifiReciverFlag) {
		mActivity = activity;
		mUiThread = Thread.currentThread();
		mDialog = new FeProgressDialog(mActivity, this);
		mDialog.setCanceledOnTouchOutside(false);
		mWifiReciverFlag=wifiReciverFlag;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public FeProgressDialog getFeProgressDialog() {
		return mDialog;
	}

	public ProgressTask<Params, Progress, Result> setTitle(int titleId) {
		return setTitle(mActivity.getString(titleId));
	}

	/**
	 * Returns this so calls can be chained, as in setTitle(id).setMessage(id).
	 */
	public ProgressTask<Params, Progress, Result> setTitle(final String title) {
		runSafe(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.setTitle(title);
				}
			}
		});
		return this;
	}

	public ProgressTask<Params, Progress, Result> setMessage(int messageId) {
		return setMessage(mActivity.getString(messageId));
	}

	public ProgressTask<Params, Progress, Result> setMessage(final String message) {
		runSafe(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.setMessage(message);
				}
			}
		});
		return this;
	}

	public void enableSubProgress(final int max) {
		runSafe(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.enableSubProgress(max);
				}
			}
		});
	}

	public void setMax(final int max) {
		runSafe(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.setMax(max);
				}
			}
		});
	}

	public void setSubMax(final int max) {
		runSafe(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.setSubMax(max);
				}
			}
		});
	}

	public void setProgress(final int progress) {
		runSafe(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.setProgress(progress);
				}
			}
		});
	}

	public void setSubProgress(final int progress) {
		runSafe(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.setSubProgress(progress);
				}
			}
		});
	}

	public void incrementProgressBy(final int diff) {
		runSafe(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.incrementProgressBy(diff);
				}
			}
		});
	}

	public void incrementSubProgressBy(final int diff) {
		runSafe(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.incrementSubProgressBy(diff);
				}
			}
		});
		
	}

	public void setProgressUpToMax() {
		runSafe(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.setProgressUpToMax();;
				}
			}
		});
	}

	public void setSubProgressUpToMax() {
		runSafe(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.setSubProgressUpToMax();
				}
			}
		});
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// When the flag is false the dialog is never shown, and onFinished's isShowing check skips
		// the dismiss.
		if(mWifiReciverFlag)
			mDialog.show();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		onFinished();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		onFinished();
	}

	protected void onFinished() {
		// Any exception thrown by dismiss is dropped, so finishing never propagates an error from
		// the dialog.
		if (mDialog != null && mDialog.isShowing()) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Calls from doInBackground are posted and return at once, so a setter called from the worker
	 * may not have reached the dialog yet when the worker continues. Calls made on the
	 * constructing thread run synchronously.
	 */
	protected void runSafe(Runnable runnable) {
		if (Thread.currentThread() != mUiThread) {
			mActivity.runOnUiThread(runnable);
		} else {
			runnable.run();
		}
	}
}

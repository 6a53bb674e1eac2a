/*
 * Runs a runnable on an activity's UI thread and blocks the caller until goOn is called or the
 * optional timeout passes.
 */
package com.valvolio.java.task;

import android.app.Activity;

public class UiSyncTask {
	private Activity mActivity;
	private Runnable mRunnable;
	/**
	 * A value of 0, the default when no millis constructor is used, means wait with no timeout.
	 */
	private long mMillis;

	public UiSyncTask(Activity activity) {
		mActivity = activity;
	}

	public UiSyncTask(Activity activity, long millis) {
		mActivity = activity;
		mMillis = millis;
	}

	public UiSyncTask(Activity activity, Runnable runnable) {
		mActivity = activity;
		mRunnable = runnable;
	}

	public void setRunnable(Runnable runnable) {
		mRunnable = runnable;
	}

	/**
	 * goOn is synchronized, so it runs only after wait has released the caller's monitor. An
	 * interrupt ends the wait silently.
	 */
	public synchronized void execute() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mRunnable.run();
				goOn();
			}
		});

		try {
			if (mMillis > 0) {
				wait(mMillis);
			} else {
				wait();
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The runnable is posted as-is, so it must call goOn itself, or else the wait ends only at the
	 * timeout.
	 */
	public synchronized void waitFor() {
		mActivity.runOnUiThread(mRunnable);
		try {
			if (mMillis > 0) {
				wait(mMillis);
			} else {
				wait();
			}
		} catch (InterruptedException e) {
		}
	}

	public synchronized void goOn() {
		notify();
	}
}

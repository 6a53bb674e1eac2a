/*
 * Adds to ProgressTask a typed reference to the host when it is a FileLister, so a task can ask
 * that host to refresh on the UI thread.
 */
package com.valvolio.java.task;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.FileLister;

public abstract class FeProgressTask<Params, Progress, Result> extends ProgressTask<Params, Progress, Result> {

	public Activity mActivity;
	protected FileLister mLister;

	public FeProgressTask(Activity lister) {
		super(lister);
		// Exactly one of mLister and mActivity is set, depending on whether the host is a
		// FileLister.
		if (lister instanceof FileLister) {
			mLister = (FileLister) lister;
		} else {
			mActivity = lister;
		}
	}
	
	public FeProgressTask(Activity lister,boolean wifiReciverFlag) {
		super(lister,wifiReciverFlag);
		if (lister instanceof FileLister) {
			mLister = (FileLister) lister;
		} else {
			mActivity = lister;
		}
	}

	/**
	 * Posts the refresh to the UI thread through runSafe; it does nothing for hosts that are not
	 * FileLister.
	 */
	public void refresh() {
		runSafe(new Runnable() {
			
			@Override
			public void run() {
				if (mLister != null) {
					mLister.refresh();
				}
			}
		});
		
	}

}

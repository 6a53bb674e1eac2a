package com.valvolio.downloader;

import android.content.DialogInterface;

import org.holoeverywhere.app.Activity;

/** The cancel button of DownloaderActivity's login prompt: ends the activity. */
class CancelClickListener implements DialogInterface.OnClickListener {
	private final Activity mActivity;

	CancelClickListener(Activity activity) {
		mActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		mActivity.finish();
	}
}

package com.valvolio.downloader;

import android.content.DialogInterface;

import org.holoeverywhere.app.Activity;

/**
 * The login button of DownloaderActivity's login prompt: opens the login screen, whose return
 * ends the activity.
 */
class LoginClickListener implements DialogInterface.OnClickListener {
	private final Activity mActivity;

	LoginClickListener(Activity activity) {
		mActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		DownloaderActivity.startLoginForResult(mActivity);
	}
}

package com.valvolio.quicksend;

import android.content.Context;

import com.valvolio.java.BackgroudTask.BackgroudTask;

import java.io.IOException;
import java.io.InputStream;

import obbetra.filexpert.notificationbar.NotificationProgressInterface;

/**
 * Shows a transfer's progress in a background task's dialog; cancelling it closes the stream
 * being read.
 */
public class BackgroudTaskProgressListerner implements NotificationProgressInterface {
	private final BackgroudTask mTask;
	private final InputStream mIn;
	private final Context mContext;

	public BackgroudTaskProgressListerner(BackgroudTask task, int max, InputStream in, Context context) {
		mTask = task;
		mIn = in;
		mContext = context;
		mTask.setMax(max, context);
	}

	public void cancelNotification() {
		try {
			mIn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void changeProgress(long maxLength, long current) {
		mTask.setProgress((int) current, mContext);
	}

	public void changeProgress(long current) {
		mTask.setProgress((int) current, mContext);
	}

	public void setMaxLength(long length) {
		mTask.setMax((int) length, mContext);
	}

	public void changeContextTitle(String contextTitle) {
		mTask.setDlgTitle(contextTitle, mContext);
	}
}

package com.valvolio.java.task;

import android.content.Context;

import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;

/**
 * A BackgroudTask under the names the account, backup and download code calls it by. run, execute
 * and start all start it; with setAsync(false) the callbacks run one after another on the caller's
 * thread.
 */
public class ActionRunner extends BackgroudTask {
	private final BackgroudCallbacks mCallbacks;
	private boolean mAsync = true;

	public ActionRunner(BackgroudCallbacks callbacks, boolean showDlg) {
		super(callbacks, showDlg);
		mCallbacks = callbacks;
	}

	public ActionRunner(BackgroudCallbacks callbacks, boolean showDlg, boolean showStopBtn) {
		super(callbacks, showDlg, showStopBtn);
		mCallbacks = callbacks;
	}

	public void setAsync(boolean async) {
		mAsync = async;
	}

	@Override
	public void start(Context parent) {
		if (mAsync) {
			super.start(parent);
			return;
		}
		mCallbacks.onStart(this);
		mCallbacks.doWork(this);
		mCallbacks.onEnd(this);
	}

	public void run(Context parent) {
		start(parent);
	}

	public void execute(Context parent) {
		start(parent);
	}
}

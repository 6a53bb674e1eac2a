/*
 * Runs a BackgroundWorker on a new thread. Afterwards it calls an EndCallback with the dialog
 * field, then dismisses that dialog if it is showing.
 */
package obbetra.filexpert.ProgressDlg;

import android.view.View;

import obbetra.filexpert.FEAlertDialog;

public class WaitWorker {
	private FEAlertDialog dlg;
	private View dlgContentView;
	private EndCallback back;
	private BackgroundWorker worker;
	private String dlgTitle;
	private String dlgMsg;

	public WaitWorker(BackgroundWorker worker, EndCallback back) {
		this.back = back;
		this.worker = worker;
	}

	public WaitWorker(BackgroundWorker worker, EndCallback back, String title, String msg) {
		this(worker, back);
		dlgTitle = title;
		dlgMsg = msg;
	}

	public void alertWaitAndWork() {
		alert();
		work();
	}

	private void alert() {
	}

	private void work() {
		// start a thread to do the work
		DoWork w = new DoWork();
		w.start();
	}

	public static interface EndCallback {
		/**
		 * the dialog return by callback will auto dismiss after callback called
		 * 
		 * @param dlg
		 */
		public void callback(FEAlertDialog dlg);
	}

	public static interface BackgroundWorker {
		public void workQuietly();
	}

	private class DoWork extends Thread {

		@Override
		public void run() {
			// A null worker or a null callback is skipped. The callback runs on this background
			// thread, not the UI thread.
			if (worker != null) {
				worker.workQuietly();
			}
			if (back != null) {
				back.callback(dlg);
			}
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}

		}

	}
}

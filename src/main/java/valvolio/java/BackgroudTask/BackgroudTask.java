/*
 * Runs a job off the UI thread behind a wait dialog. start calls onStart, builds the dialog and
 * spawns a thread that runs doWork. That thread then posts back to the UI thread to dismiss the
 * dialog and call onEnd. Cancelling the dialog sets a flag read through isCancelByUser and calls
 * onCancel, then onEnd. Cancelling does not stop the worker thread, so doWork can only end early
 * by polling that flag.
 */
package valvolio.java.BackgroudTask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;
import obbetra.filexpert.util.MessageBox;

public class BackgroudTask {
	/**
	 * Set by the first start call; every later call returns without doing anything.
	 */
	private AtomicBoolean started = new AtomicBoolean(false);
	private MessageBox.DefineDialog dialog;
	private TextView tv;
	/**
	 * Set only by the dialog's cancel listener and never reset.
	 */
	private boolean isCanceled = false;
	/**
	 * When false the dialog is still built, so setText and setDlgTitle still apply, but it is
	 * never shown.
	 */
	private boolean showDlg;
	private BackgroudCallbacks callbacks;
	private Object tag;

	public BackgroudTask(BackgroudCallbacks callbacks) {
		this.callbacks = callbacks;
		showDlg = true;
	}

	public BackgroudTask(BackgroudCallbacks callbacks, boolean showwait) {
		this.callbacks = callbacks;
		this.showDlg = showwait;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return this.tag;
	}

	public void start(final Activity parent) {
		if (!started.get()) {
			started.set(true);
			callbacks.onStart(this);
			// The dialog is created in a post to the UI thread. If start is called from another
			// thread, dialog stays null until that post runs.
			popupWaitDlg(parent);
			new Thread() {
				public void run() {
					callbacks.doWork(BackgroudTask.this);
					parent.runOnUiThread(new Runnable() {
						public void run() {
							// Skips dismissing a dialog that was never shown because showDlg was
							// false, or that was already closed by a cancel.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							callbacks.onEnd(BackgroudTask.this);
						}
					});

				}
			}.start();
		}
	}

	public void setText(final String text, final Activity act) {
		// Does nothing before the dialog exists. The view is changed through runOnUiThread because
		// Android views may only be touched on the UI thread, and this may be called from doWork.
		if (dialog != null) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					tv.setText(text);
				}
			});
		}

	}

	public void setDlgTitle(final String title, final Activity act) {
		if (dialog != null) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					dialog.setTitle(title);
				}
			});
		}
	}

	private void popupWaitDlg(final Activity parent) {
		LayoutInflater flater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The progress view is inflated and given skin colours on the calling thread, then
		// attached to the dialog on the UI thread.
		final View v = flater.inflate(R.layout.searchwait, null);
		v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_content_bg));
		tv = (TextView) v.findViewById(R.id.wait_progresstext);
		tv.setText("");
		String colorStr = SkinUtil.getColor("alertDlgContentTextColor");
		tv.setTextColor(Color.parseColor(colorStr));
		parent.runOnUiThread(new Runnable() {
			public void run() {
				dialog = MessageBox.showSimpleInfo(parent, parent.getString(R.string.wait_title), "");
				dialog.addExtraView(v);
				// With every button removed, cancelling is the only way to close the dialog before
				// doWork finishes.
				dialog.removeAllBtn();
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						isCanceled = true;
						dialog.dismiss();
						callbacks.onCancel(BackgroudTask.this);
						// onEnd runs here at once, so the caller's cleanup runs on cancel without
						// waiting for doWork.
						callbacks.onEnd(BackgroudTask.this);
					}
				});
				if (showDlg)
					dialog.show();
			}
		});

	}

	public boolean isCancelByUser() {
		return isCanceled;
	}

}

/*
 * Runs a TaskListener's doInBackground on one worker thread while a dialog with a message and a
 * NumberProgressBar shows its state. View changes are posted to the main thread through
 * runOnMainThread, so the worker can call the setters directly. After doInBackground returns, the
 * dialog is dismissed, and onFailure or onCancel follows on the main thread. The cancelled flag is
 * shared with the worker, and finishNotified keeps onCancel to one call.
 */
package obbetra.filexpert.download;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.view.customview.NumberProgressBar;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class ProgressTask {

	private TaskListener listener;

	/**
	 * start runs its body only while this is false, so a second start on the same task does
	 * nothing.
	 */
	private AtomicBoolean started = new AtomicBoolean(false);
	private AtomicBoolean cancelled = new AtomicBoolean(false);
	private boolean showDialog = false;
	/**
	 * Set once onCancel has been delivered, so the worker's completion step doesn't deliver it
	 * again.
	 */
	private boolean finishNotified = false;
	private Thread worker = null;
	/**
	 * Stays null until the posted showDialog runnable runs on the main thread; setProgress and
	 * setMax drop updates made before then.
	 */
	private OperationDialog.Builder dialog;
	/**
	 * Kept so that a message set before the dialog exists is shown when its view is built.
	 */
	private String message = "";
	private TextView messageView;
	private NumberProgressBar progressBar;

	public ProgressTask(TaskListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置对话框信息
	 * **/
	private void showDialog(final Context context) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				View view = LayoutInflater.from(context).inflate(
						R.layout.ed, null);
				messageView = (TextView) view
						.findViewById(R.id.tu);
				progressBar = (NumberProgressBar) view
						.findViewById(R.id.ig);
				messageView.setText(message);
				// dialog is assigned after progressBar, so a non-null dialog means progressBar is
				// already set.
				dialog = new OperationDialog.Builder(context);
				dialog.setCustomView(view);
				if (context != null) {
					DialogManager.showDialog(context, dialog.create(), false);
					DialogManager.getInstance().getCurrent()
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// finishNotified is set before onCancel is called below, so
									// when the interrupted worker finishes, its completion step
									// skips a second onCancel.
									cancelled.set(true);
									if (worker != null) {
										worker.interrupt();
									}
									DialogManager.dismissCurrent();
									finishNotified = true;
									listener.onCancel(ProgressTask.this);
								}
							});
				}
			}
		});
	}

	/**
	 * 线程post
	 * **/
	private static void runOnMainThread(final Runnable runnable) {
		try {
			// observeOn delivers the single item on the Android main thread, so the runnable is
			// queued there rather than run on the calling thread.
			Observable.just(0).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Integer>() {
						@Override
						public void call(Integer t) {
							runnable.run();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setProgress(final int progress) {
		if (dialog != null) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setProgress(progress);
				}
			});
		}
	}

	/**
	 * 设置Dialog消息
	 * **/
	public void setMessage(final int resId, final Context context) {
		message = context.getString(resId);
		if (DialogManager.getInstance() != null) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (messageView != null) {
						messageView.setText(resId);
					}
				}
			});
		}
	}

	/**
	 * 设置进度的最大值
	 * */
	public void setMax(final long max) {
		if (dialog != null) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setMax(max);
				}
			});
		}
	}

	/**
	 * 开始
	 * */
	public void start(final Context context) {
		try {
			if (!started.get()) {
				started.set(true);
				showDialog(context);
				finishNotified = false;
				listener.onStart(this);

				worker = new Thread() {
					@Override
					public void run() {
						try {

							// Exceptions from doInBackground are printed, so the completion step
							// below still runs.
							try {
								listener.doInBackground(ProgressTask.this);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// With a null context no completion step is posted, and neither
							// onFailure nor onCancel is called.
							if (context != null) {
								runOnMainThread(new Runnable() {
									public void run() {
										DialogManager.dismissCurrent();
										// onFailure is the path for every run that ended without a
										// cancel, including a successful one.
										if (!isCancelled()) {
											listener.onFailure(ProgressTask.this);
										} else {
											if (!finishNotified) {
												listener.onCancel(ProgressTask.this);
												finishNotified = true;
											}
										}
									}
								});
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				worker.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public boolean getShowDialog() {
		return showDialog;
	}

	public boolean isCancelled() {
		return cancelled.get();
	}

	/**
	 * 取消
	 * */
	public void cancel() {
		try {
			cancelled.set(true);
			DialogManager.dismissCurrent();
			if (worker != null) {
				worker.interrupt();
				// worker is cleared after the interrupt, so a later cancel or the dialog's cancel
				// listener finds no thread to interrupt.
				worker = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

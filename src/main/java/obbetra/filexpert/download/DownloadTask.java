/*
 * Runs one download on a worker thread while a progress dialog is shown, and reports each stage
 * through a DownloadListener. start shows the dialog, calls onPrepare on the caller's thread, and
 * then runs onDownload on a new thread. When onDownload returns, a main-thread step dismisses the
 * dialog and calls onComplete, or onCancel if the task was cancelled. The cancelled flag, the
 * worker handle and finishNotified are shared by the worker, the dialog's cancel listener and
 * cancel(). Both onCancel paths run on the main thread and check finishNotified first, so they
 * notify at most once between them.
 */
package obbetra.filexpert.download;

import android.content.Context;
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

/**
 * 下载任务定义 
 */
public class DownloadTask {

	private AtomicBoolean started;		// 任务已经启动
	private AtomicBoolean cancelled;	// 任务已经取消
	private NumberProgressBar progressBar;			// 进度条
	private OperationDialog.Builder dialog;		// 进度条容器
	private TextView messageView;	 	// 进度条提示消息 
	private String message;				// 提示消息
	private DownloadListener listener;	// 下载监听器
	private boolean visible = false;	// 是否需要可见 
	private boolean finishNotified = false;// 已告知下载完成
	private Thread worker = null;		// 下载线程句柄

	/**
	 * 构造函数
	 */
	public DownloadTask(DownloadListener listener) {
		this.started = new AtomicBoolean(false);
		this.cancelled = new AtomicBoolean(false);
		this.message = "";
		this.listener = listener;
	}

	/**设置下载后是否可见**/
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**是否需要可见**/
	public boolean isVisible() {
		return this.visible;
	}

	/**启动异步下载线程**/
	public void start(final Context context) {
		try {
			// Only the first call does anything; started is never cleared, so one task object runs
			// at most once.
			if (!this.started.get()) {
				// 显示下载提示框
				this.started.set(true);
				showDialog(context);
				// 是否已告知下载完成
				this.finishNotified = false;
				// 下载容器准备
				this.listener.onPrepare(this);
				// 启动异步线程
				this.worker = new Thread() {
					@Override
					public void run() {
						try {
							// 下载内容
							listener.onDownload(DownloadTask.this);
							// 切换UI线程处理结果
							if (context != null) {
								// With a null context this result step is skipped, so neither
								// onComplete nor onCancel comes from the worker.
								runOnMainThread(new Runnable() {
									@Override
									public void run() {
										DialogManager.dismissCurrent();
										// A download stopped through cancel() reaches here with
										// cancelled set, so its onCancel comes from this branch;
										// cancel() itself does not notify the listener.
										if (!isCancelled()) {
											// 下载完成
											listener.onComplete(DownloadTask.this);
										} else {
											// 已被取消
											if (!finishNotified) {
												listener.onCancel(DownloadTask.this);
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
				// 启动线程
				this.worker.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**显示下载提示框**/
	private void showDialog(final Context context) {
		// messageView, progressBar and dialog are assigned inside this queued runnable, so they
		// stay null until the main thread runs it; progress calls made before then are dropped by
		// their dialog null check.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 显示progressbar
				View view = LayoutInflater.from(context).inflate(R.layout.e9, null);
				messageView = (TextView) view.findViewById(R.id.tj);
				progressBar = (NumberProgressBar) view.findViewById(R.id.ib);
				messageView.setText(message);
				// 设定dialog
				dialog = new OperationDialog.Builder(context);
				dialog.setView(view);
				dialog.setCancelListener(new OperationDialog.OnCancelListener() {
					@Override
					public void onCancel(OperationDialog dialog) {
						// Set before interrupting, so the worker's result step sees the
						// cancellation and takes the onCancel branch, where finishNotified then
						// blocks a second notification.
						cancelled.set(true);
						if (worker != null) {
							worker.interrupt();
						}
						DialogManager.dismissCurrent();
						if (!finishNotified) {
							finishNotified = true;
							listener.onCancel(DownloadTask.this);
						}
					}
				});
				if (context != null) {
					DialogManager.showDialog(context, dialog.create(), false);
				}
			}
		});
	}

	/**修改进度条提示消息**/
	public void setMessage(final int resId, Context context) {
		// The stored text is also what showDialog puts in the view, so a message set before the
		// dialog exists still appears once it is built.
		message = context.getString(resId);
		if (DialogManager.getInstance().getCurrent() != null) {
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

	/**修改进度条的最大进度值**/
	public void setMaxProgress(final long max) {
		if (dialog != null) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setMax(max);
				}
			});
		}
	}

	/**增加进度值**/
	public void setProgress(final int progress) {
		if (dialog != null) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// Adds to the current value instead of replacing it; e.g. three calls with 100
					// leave the bar 300 higher.
					progressBar.incrementProgressBy(progress);
				}
			});
		}
	}

	/**下载任务已被取消?**/
	public boolean isCancelled() {
		return this.cancelled.get();
	}

	/**取消下载**/
	public void cancel() {
		try {
			// 取消进度框
			DialogManager.dismissCurrent();
			// Like the dialog's cancel button, this sets the cancelled flag; clearing
			// worker makes a repeated call skip the interrupt.
			this.cancelled.set(true);
			if (this.worker != null) {
				this.worker.interrupt();
				this.worker = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**切换到主线程执行**/
	private static void runOnMainThread(final Runnable runnable) {
		try {
			// Emitting one dummy value and observing it on the main-thread scheduler queues the
			// runnable there instead of running it inline on the calling thread.
			Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
				@Override
				public void call(Integer integer) {
					runnable.run();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows a titled wait dialog and, on a new thread, runs a background worker followed by an end
 * callback, then dismisses the dialog on the UI thread. Every constructor path requires a non-null
 * Activity and builds the dialog through init, which subclasses override to change the body.
 * Because the dialog exists once construction ends, the listener and button setters can be called
 * before alertWaitAndWork. The worker and callback are both optional; with neither, the dialog is
 * shown and dismissed almost at once.
 */
package obbetra.filexpert.progressdlg;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;
import obbetra.filexpert.util.MessageBox;

/**
 * 一个有title 有内容文字 提示等待的Dialog
 * 并且在后面接着执行一个任务
 *
 */
public class WaitDlgWorker {

	// 用来执行具体的工作任务
	private BackgroundWorker worker;
	// 在执行完worker的任务后紧接着执行的动作
	private OnEndCallback back;
	// 对话框所在的Activity
	protected Activity act;
	// 对话框title和内容
	protected String dlgTitle;
	protected String dlgMsg;
	// 承载的对话框
	protected MessageBox.DefineDialog dlg;

	public WaitDlgWorker(BackgroundWorker worker, OnEndCallback back,
			Activity act) {
		// Checked first because init uses act immediately.
		if (act == null) {
			throw new NullPointerException("The Activity is null!");
		}
		this.worker = worker;
		this.back = back;
		this.act = act;
		this.dlgTitle = act.getString(R.string.wait_title);
		this.dlgMsg = act.getString(R.string.wait_title);
		// Called from the constructor, so an overriding init runs before subclass field
		// initializers.
		init();
	}

	/**
	 * @param worker
	 *            用来执行具体的工作任务
	 * @param back
	 *            执行完worker的任务后紧接着执行的动作
	 * @param act
	 *            对话框所在的Activity
	 * @param dlgTitle
	 *            对话框的title
	 * @param dlgMsg
	 *            对话框的内容
	 */
	public WaitDlgWorker(BackgroundWorker worker, OnEndCallback back,
			Activity act, String dlgTitle, String dlgMsg) {
		if (act == null) {
			throw new NullPointerException("The Activity is null !");
		}
		this.worker = worker;
		this.back = back;
		this.act = act;
		this.dlgTitle = dlgTitle;
		this.dlgMsg = dlgMsg;
		init();
	}

	/**
	 * @param act
	 *            对话框所在的Activity
	 * @param dlgTitle
	 *            对话框的title
	 * @param dlgMsg
	 *            对话框的内容
	 */
	public WaitDlgWorker(Activity act, String dlgTitle, String dlgMsg) {
		this(null, null, act, dlgTitle, dlgMsg);
	}

	/**
	 * @param act
	 *            对话框所在的Activity
	 * @param worker
	 *            后台工作
	 * @param dlgTitle
	 *            对话框的title
	 * @param dlgMsg
	 *            对话框的内容
	 */
	public WaitDlgWorker(Activity act, BackgroundWorker worker, String dlgTitle,
			String dlgMsg) {
		this(worker, null, act, dlgTitle, dlgMsg);
	}

	/**
	 * The base dialog comes from MessageBox with title and message, and the inflated, skin-colored
	 * content view is appended to it.
	 */
	protected void init() {
		dlg = MessageBox.showSimpleInfo(act, dlgTitle, dlgMsg);
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.wait_dlg, null);
		v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_content_bg));
		TextView tv = (TextView) v.findViewById(R.id.wait_dlg_txt);
		tv.setTextColor(Color.parseColor(SkinUtil.getColor("alertDlgContentTextColor")));
		tv.setText(dlgMsg);
		dlg.addExtraView(v);
	}

	/**
	 * The thread reads this field when it runs, so set it before alertWaitAndWork.
	 */
	public void setBackgroundWorker(BackgroundWorker w) {
		this.worker = w;
	}

	public void setOnDlgDismissListener(DialogInterface.OnDismissListener listener) {
		dlg.setOnDismissListener(listener);
	}

	public void setOnDlgCancelListener(DialogInterface.OnCancelListener listener) {
		dlg.setOnCancelListener(listener);
	}

	public void setOnDlgShowListener(DialogInterface.OnShowListener listener) {
		dlg.setOnShowListener(listener);
	}

	public void setDlgLeftBtn(String btnTxt, View.OnClickListener listener) {
		dlg.setLeftButtonLst(btnTxt, listener);
	}

	public void setDlgMiddleBtn(String btnTxt, View.OnClickListener listener) {
		dlg.setMiddleLst(btnTxt, listener);
	}

	public void setDlgRightBtn(String btnTxt, View.OnClickListener listener) {
		dlg.setRightButtonLst(btnTxt, listener);
	}
	

	/**
	 * 该方法用来显示等待对话框并在后台执行相关工作
	 */
	public void alertWaitAndWork() {
		// Runs on the caller's thread: the dialog is shown first, then the work thread is started.
		alert();
		work();
	}

	private void alert() {
		dlg.show();
	}

	private void work() { // 通过线程来执行具体工作
		new DoWork().start();
	}

	private class DoWork extends Thread {
		@Override
		public void run() {
			// If workQuietly throws, the callback is skipped and control goes to the catch.
			try {
				if (worker != null) {
					worker.workQuietly();
				}
				if (back != null) {
					back.callback();
				}
			} catch (Throwable e) {
				// Any Throwable is only printed, so the finally block still closes the dialog.
				e.printStackTrace();
			} finally {
				// 工作结束后在UI线程关闭对话框
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed only if it is still showing, so one already
						// closed by the user is left alone.
						if (dlg != null && dlg.isShowing()) {
							dlg.dismiss();
						}
					}
				});
			}
		}
	}

	/**
	 * 在后台线程执行的工作,不能让该Worker内部出现UI线程操作！
	 */
	public interface BackgroundWorker {
		/**
		 * Runs on the DoWork thread, not the UI thread.
		 */
		public void workQuietly();
	}

	/**
	 * 工作完成后需要善后的动作，此时使用该接口来做完成动作
	 */
	public interface OnEndCallback {
		/**
		 * Also runs on the DoWork thread, after the worker, so any UI changes must be posted to
		 * the UI thread.
		 */
		public void callback();
	}

}

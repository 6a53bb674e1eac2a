/*
 * A wait dialog whose body holds a progress bar instead of plain text. It reuses the parent's
 * worker thread and dismissal, overriding only init to build the body. setMax and setProgress post
 * their changes to the UI thread, so the background worker may call them while it runs.
 */
package obbetra.filexpert.progressdlg;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;
import obbetra.filexpert.util.MessageBox;

public class ProgressDlgWorker extends WaitDlgWorker {

	private ProgressBar mPb;

	/**
	 * @param worker
	 *            用来执行具体的工作任务
	 * @param back
	 *            执行完worker的任务后紧接着执行的动作
	 * @param act
	 *            对话框所在的Activity
	 * @param dlgTitle
	 *            对话框的标题
	 * @param dlgMsg
	 *            对话框的内容
	 */
	public ProgressDlgWorker(BackgroundWorker worker, OnEndCallback back,
			Activity act, String dlgTitle, String dlgMsg) {
		super(worker, back, act, dlgTitle, dlgMsg);
	}

	/**
	 * @param act
	 *            对话框所在的Activity
	 * @param dlgTitle
	 *            对话框的标题
	 * @param dlgMsg
	 *            对话框的内容
	 */
	public ProgressDlgWorker(Activity act, String dlgTitle, String dlgMsg) {
		super(act, dlgTitle, dlgMsg);
	}

	/**
	 * @param act
	 *            对话框所在Activity
	 * @param worker
	 *            工作
	 * @param back
	 *            工作完成后的动作
	 */
	public ProgressDlgWorker(BackgroundWorker worker, OnEndCallback back,
			Activity act) {
		super(worker, back, act);
	}

	@Override
	protected void init() {
		// init runs from the superclass constructor, before this class's constructor body, so mPb
		// must keep having no initializer or this assignment would be overwritten.
		dlg = MessageBox.showSimpleInfo(act, dlgTitle, dlgMsg);
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.progress_dlg, null);
		v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_content_bg));
		TextView tv = (TextView) v.findViewById(R.id.progress_dlg_txt);
		// A null or empty message hides the text line, leaving only the bar.
		if (dlgMsg == null || dlgMsg.length() == 0) {
			tv.setVisibility(View.GONE);
		}
		tv.setTextColor(Color.parseColor(SkinUtil.getColor("alertDlgContentTextColor")));
		tv.setText(dlgMsg);
		dlg.addExtraView(v);
		// Kept for setMax and setProgress, which run later on the UI thread.
		this.mPb = (ProgressBar) v.findViewById(R.id.progress_dlg_pb);
	}

	/**
	 * Posted with runOnUiThread, so it is callable from the worker thread; posted updates apply in
	 * the order they were sent.
	 */
	public void setMax(final int max) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPb.setMax(max);
			}
		});
	}

	/**
	 * Same posting as setMax, so a value sent before the matching max is applied against the old
	 * max.
	 */
	public void setProgress(final int value) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPb.setProgress(value);
			}
		});
	}

}

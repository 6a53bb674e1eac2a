/*
 * Builds an alert dialog around an inflated layout that holds a main progress bar, a sub bar and a
 * text line, and exposes setters for their max, value and message. It keeps the owning task so the
 * Cancel button can cancel it. If a static flag on FileLister is set when the dialog is built, the
 * dialog becomes a non-cancelable update dialog with no Cancel button, and the flag is cleared, so
 * only one dialog uses it.
 */
package com.valvolio.java.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.valvolio.java.task.ProgressTask;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class FeProgressDialog extends AlertDialog {
	private Activity mContext;
	private ProgressTask<?, ?, ?> mTask;

	private View mProgressView;
	private ProgressBar mProgressBar;
	private ProgressBar mSubProgressBar;
	private TextView mMessage;

	public FeProgressDialog(Activity context, ProgressTask<?, ?, ?> task) {
		super(context);
		this.mContext = context;
		mTask = task;
		
		initView();
	}

	private void initView() {
		setTitle(R.string.deal_with);

		// 动态加载ProgressDialog界面
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because setView attaches the view to the dialog later.
		mProgressView = inflater.inflate(R.layout.progress_dialog,
				null);

		mProgressBar = (ProgressBar) mProgressView
				.findViewById(R.id.progress_bar);
		mSubProgressBar = (ProgressBar) mProgressView
				.findViewById(R.id.sub_progress_bar);
		mMessage = (TextView) mProgressView.findViewById(R.id.progress_text);
		
		// The shadow colour 0 is fully transparent black.
		mMessage.setShadowLayer(mContext.getResources().getDimensionPixelSize(R.dimen.dialog_content_shadow_size), 
								mContext.getResources().getDimensionPixelSize(R.dimen.shadow_Dx), 
								mContext.getResources().getDimensionPixelSize(R.dimen.shadow_Dy), 
								0);
		mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dialog_content_text_small_size));

		// The main bar starts at 0 of 1 until a task calls setMax.
		mProgressBar.setMax(1);
		mProgressBar.setProgress(0);
		mMessage.setText("");

		/* 设置ProgressDialog的View */
		this.setView(mProgressView);

		if (FileLister.isForceUpdateProgressDialog) {
			/* Set Force */
			setTitle(R.string.is_update);

			setCancelable(false);
			// Clearing the flag here means any later dialog is built cancelable unless the flag is
			// set again.
			FileLister.isForceUpdateProgressDialog = false;
		} else {
			/* 设置ProgressDialog的取消按钮 */
			this.setButton(BUTTON_NEGATIVE,
					mContext.getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancels the task and allows its thread to be interrupted; any host
							// activity other than FileLister is also finished.
							mTask.cancel(true);
							if(!(mContext instanceof FileLister))
								mContext.finish();
						}
					});
		}
	}

	public void setMessage(int messageId) {
		mMessage.setText(messageId);
	}

	@Override
	public void setMessage(CharSequence message) {
		mMessage.setText(message);
	}

	/**
	 * Sets the sub bar's max and makes it visible; no other method here changes its visibility.
	 */
	public void enableSubProgress(int max) {
		mSubProgressBar.setMax(max);
		mSubProgressBar.setVisibility(View.VISIBLE);
	}

	public void setMax(int max) {
		mProgressBar.setMax(max);
	}

	public void setSubMax(int max) {
		mSubProgressBar.setMax(max);
	}

	public void setProgress(int progress) {
		mProgressBar.setProgress((progress));
	}

	public void setSubProgress(int progress) {
		mSubProgressBar.setProgress(progress);
	}

	public void incrementProgressBy(int diff) {
		mProgressBar.incrementProgress(diff);
	}

	public void incrementSubProgressBy(int diff) {
		mSubProgressBar.incrementProgress(diff);
	}

	/**
	 * Adds the whole max instead of setting the value: with max 10 and value 3 the bar is asked
	 * for 13, so the bar ends full if it caps values at its max.
	 */
	public void setProgressUpToMax() {
		mProgressBar.incrementProgressBy(mProgressBar.getMax());
	}

	public void setSubProgressUpToMax() {
		mSubProgressBar.incrementProgressBy(mSubProgressBar.getMax());
	}
}

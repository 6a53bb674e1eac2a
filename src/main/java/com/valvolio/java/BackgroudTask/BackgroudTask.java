/*
 * Runs one BackgroudCallbacks job on a single-thread executor and can show a wait dialog with a
 * progress bar and a notification updater. start calls onStart on the caller's thread and runs
 * doWork on the pool thread. It then posts to the main looper to close the dialog and call onEnd,
 * or onCancel if the task was canceled and onCancel has not already run. Cancelling sets a flag
 * that doWork must poll through isCancelByUser, and the dialog's cancel and CancelByUser(Context)
 * also shut the pool down. The text and progress setters post their changes to the main looper,
 * and an instance runs only once.
 */
package com.valvolio.java.BackgroudTask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.notificationbar.NotifyProgressUiUpdater;

public class BackgroudTask {
	private BackgroudCallbacks callbacks;
	private TextView tv_msg;
	private ProgressBar pro_bar;
	private boolean showDlg, showStopBtn, showHideBtn, showNotify;
	private AlertDialog.Builder mBuilder;
	private AlertDialog mDialog;
	/**
	 * Set on the first start and never cleared, so any later start call returns at once.
	 */
	private AtomicBoolean started = new AtomicBoolean(false);
	private AtomicBoolean isCanceled = new AtomicBoolean(false);
	private boolean isDeamon = false;
	/**
	 * Set by whichever path calls onCancel first, so the end path and CancelByUser(Context) do not
	 * call it a second time.
	 */
	private boolean onCancelCalled = false;
	private Thread mainThread = null;
	/**
	 * Kept so that a dialog built after setText still shows the latest text.
	 */
	private String tv_text = "";
	private NotifyProgressUiUpdater notifyUiUpdater = null;
	private ExecutorService threadPool;
	
	private Object tag;
	
	public BackgroudTask(BackgroudCallbacks callbacks) {
		this.callbacks = callbacks;
		this.showDlg = true;
		this.showStopBtn = false;
		this.showHideBtn=false; 
		this.showNotify = false;
		threadPool = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * Leaves showNotify at its default false, so no notification updater is created.
	 */
	public BackgroudTask(BackgroudCallbacks callbacks,boolean showDlg) {
		this.callbacks = callbacks;
		this.showDlg = showDlg;
		this.showStopBtn = false;
		this.showHideBtn=false; 
		threadPool = Executors.newSingleThreadExecutor();
	}
	
	public BackgroudTask(BackgroudCallbacks callbacks,boolean showDlg,boolean showStopBtn) {
		this.callbacks = callbacks;
		this.showDlg = showDlg;
		this.showStopBtn = showStopBtn;
		this.showHideBtn=false; 
		threadPool = Executors.newSingleThreadExecutor();
	}
	
	public BackgroudTask(BackgroudCallbacks callbacks,boolean showDlg,boolean showStopBtn, boolean showNotify) {
		this.callbacks = callbacks;
		this.showDlg = showDlg;
		this.showStopBtn = showStopBtn;
		this.showHideBtn=false; 
		this.showNotify = showNotify;
		threadPool = Executors.newSingleThreadExecutor();
	}
	
	public BackgroudTask(BackgroudCallbacks callbacks,boolean showDlg,boolean showStopBtn,boolean showHideBtn, boolean showNotify) {
		this.callbacks = callbacks;
		this.showDlg = showDlg;
		this.showStopBtn = showStopBtn;
		this.showHideBtn=showHideBtn; 
		this.showNotify = showNotify;
		threadPool = Executors.newSingleThreadExecutor();
	}
	
	public BackgroudCallbacks getCallback(){
		return this.callbacks;
	}
	
	public void setTag(Object tag){
		this.tag = tag;
	}
	
	public Object getTag(){
		return this.tag;
	}
	
	public void setDeamon(boolean isDeamon){
		this.isDeamon = isDeamon;
	}
	
	public void start(final Context parent){
		if(started.get()){
			return;
		}
		
		started.set(true);
		
		// The dialog is built later through a post to the main looper, so mDialog and mBuilder can
		// still be null when setters run soon after start, and those setters then do nothing.
		if(showDlg && parent instanceof Activity){
			popupWaitDlg((Activity)parent);
		}
		
		if (showNotify)
			notifyUiUpdater = new NotifyProgressUiUpdater(parent);
		
		onCancelCalled = false;
		// Runs synchronously on the caller's thread before the work is queued.
		callbacks.onStart(BackgroudTask.this);
		
		mainThread = new Thread(){
			@Override
			public void run() {
				callbacks.doWork(BackgroudTask.this);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The dialog is dismissed before the result callback, so the callback sees
						// it closed.
						if(mDialog != null && mDialog.isShowing()){
							mDialog.dismiss();
						}
						// The cancel flag is read only after doWork returns, so a cancel during
						// the work turns onEnd into onCancel.
						if(!isCancelByUser()){
							callbacks.onEnd(BackgroudTask.this);
						}
						else if (!onCancelCalled) {
							callbacks.onCancel(BackgroudTask.this);
							onCancelCalled = true;
						}
					}
				}, parent);
			}
		};
		mainThread.setDaemon(isDeamon);
		mainThread.setName("BackgroudTask Main Thread");
		threadPool.execute(mainThread);
		// shutdown still lets the queued work run but accepts no further tasks, which ties each
		// executor to one run.
		threadPool.shutdown();
	}
	
	private void popupWaitDlg(final Context parent){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				View view = FileLister.getInstance().getLayoutInflater().inflate(R.layout.progress_upload, null);
				tv_msg = (TextView)view.findViewById(R.id.progress_text);
				pro_bar = (ProgressBar)view.findViewById(R.id.progress_bar);
				tv_msg.setText(tv_text);
				tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						parent.getResources().getDimension(R.dimen.dialog_content_text_size));
				mBuilder = new AlertDialog.Builder(parent)
				.setTitle(R.string.wait_title)
				.setView(view);
				
				if(showStopBtn)
					mBuilder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							});
				if(showHideBtn)
					mBuilder.setPositiveButton(R.string.backgroud,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Dismissing rather than cancelling hides the dialog while the
									// work goes on, so onEnd still fires later.
									dialog.dismiss();
								}
							});
				mDialog = mBuilder.create();
				// Fired by the Stop button's dialog.cancel() or the back key, because touches
				// outside are turned off below. shutdownNow interrupts the worker, and onCancel
				// runs at once, so the end path later skips it.
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

					public void onCancel(DialogInterface dialog) {
						isCanceled.set(true);
						if (mainThread != null) {
							threadPool.shutdownNow();
						}
						dialog.dismiss();
						onCancelCalled = true;
						callbacks.onCancel(BackgroudTask.this);
					}
				});
				mDialog.setCanceledOnTouchOutside(false);
				// Any exception from show is swallowed, and the task runs without a visible
				// dialog.
				if(showDlg && parent!=null){
					try{
						mDialog.show();
					}
					catch(Exception e){
						
					}
				}
			}
		}, parent);
	}
	
	public boolean isStarted(){
		return started.get();
	}
	
	/**
	 * The text is stored even before the dialog exists, so popupWaitDlg can use it once it builds
	 * the dialog.
	 */
	public void setText(final String text, Activity act){
		tv_text = text;
		if(mDialog != null)
			act.runOnUiThread(new Runnable() {
				public void run() {
					tv_msg.setText(text);
				}
			});
	}
	
	public void setText(final String text, Context act){
		tv_text = text;
		if(mDialog != null)
			runOnUiThread(new Runnable() {
				public void run() {
					tv_msg.setText(text);
				}
			}, act);
	}
	
	public void setText(final int text, Context act){
		tv_text = act.getString(text);
		if(mDialog != null)
			runOnUiThread(new Runnable() {
				public void run() {
					tv_msg.setText(text);
				}
			}, act);
	}
	
	public void setDlgTitle(final String title, Context act){
		if(mDialog != null)
			runOnUiThread(new Runnable() {
				public void run() {
					mDialog.setTitle(title);
				}
			}, act);
	}
	
	public void setDlgTitle(final int title, Context act){
		if(mDialog != null)
			runOnUiThread(new Runnable() {
				public void run() {
					mDialog.setTitle(title);
				}
			}, act);
	}
	
	/**
	 * These progress setters check mBuilder rather than mDialog. Both are set in the same posted
	 * runnable, so pro_bar is set whenever this check passes.
	 */
	public void enableProgress(final boolean isShow, Context act){
		if(mBuilder != null)
			runOnUiThread(new Runnable() {
				public void run() {
					if (isShow)
						pro_bar.setVisibility(View.VISIBLE);
					else
						pro_bar.setVisibility(View.GONE);
				}
			}, act);
	}
	
	public void setMax(final int max, Context act){
		if(mBuilder != null)
			runOnUiThread(new Runnable() {
				public void run() {
					pro_bar.setMax(max);
				}
			}, act);
	}
	
	public void setProgress(final int progress, Context act){
		if(mBuilder != null)
			runOnUiThread(new Runnable() {
				public void run() {
					pro_bar.setProgress(progress);
				}
			}, act);
	}
	
	public void incrementProgressBy(final int diff, Context act){
		if(mBuilder != null)
			runOnUiThread(new Runnable() {
				public void run() {
					pro_bar.incrementProgressBy(diff);
				}
			}, act);
	}
	
	public void setProgressUpToMax(Context act){
		if(mBuilder != null)
			runOnUiThread(new Runnable() {
				public void run() {
					// ProgressBar clamps progress to its max, so adding the whole max fills the
					// bar from any starting value: 30 of 100 goes to 100.
					pro_bar.incrementProgressBy(pro_bar.getMax());
				}
			}, act);
	}

	/**
	 * Interrupts the worker through shutdownNow and raises the cancel flag. Without a dialog,
	 * onCancel is posted here. With a dialog, the end path in start calls onCancel once doWork
	 * returns.
	 */
	public void CancelByUser(final Context context){
		if (!threadPool.isTerminated()) {
			threadPool.shutdown();
			threadPool.shutdownNow();
		}
		isCanceled.set(true);
		if (!showDlg) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (!onCancelCalled) {
						callbacks.onCancel(BackgroudTask.this);
						onCancelCalled = true;
					}
				}
			}, context);
		}
	}
	
	/**
	 * Only raises the flag, with no interrupt, so doWork must poll isCancelByUser, and onCancel
	 * then replaces onEnd when the work returns.
	 */
	public void CancelByUser(){
		isCanceled.set(true);
	}
	
	public boolean isCancelByUser(){
		return isCanceled.get();
	}
	
	public NotifyProgressUiUpdater getNotifyUiUpdater(){
		// Null unless showNotify was set, and also null before start creates the updater.
		return showNotify ? notifyUiUpdater : null;
	}
	
	/**
	 * Posts to the context's main looper, and any exception is swallowed: a null context throws
	 * NullPointerException here, so the runnable is dropped without a sign.
	 */
	private void runOnUiThread(Runnable runnable, Context context){
		try {
			Handler mainHandler = new Handler(context.getMainLooper());
			mainHandler.post(runnable);
		} catch (Exception e) {
			
		}
	}
}

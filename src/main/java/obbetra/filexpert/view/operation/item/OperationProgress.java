/*
 * Links a background file operation, found by task id in OperationCache's pending map, to a
 * bottom-sheet dialog and a system notification that both show its progress. Each instance takes a
 * fresh id from a static counter and registers itself in a static map, so getTask can find it
 * until logOperation removes it. While running is false, refreshView writes task data into the
 * dialog views; after start() it writes them to the notification instead. Subclasses set their
 * buttons in their constructors, then call buildDialog, and must implement bindState to copy task
 * state into the fields.
 */
package obbetra.filexpert.view.operation.item;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.view.customview.LineView;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.DialogWrapper;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public abstract class OperationProgress implements OperationListener {
    
    /**
     * Shared by every instance, so the first progress gets id 201 and each later one the next
     * number.
     */
    private static int nextTaskId = 200;
	// Live progress items, keyed by task id
	private static SparseArray tasksById = new SparseArray();
	protected int taskId;
	protected Activity activity;
	private int actionIcon; //操作图标
	private NotificationManager notificationManager;
	protected Notification.Builder builder;
	private Notification notification = null;
	private PendingIntent contentIntent = null;
	private PendingIntent actionIntent = null;
	private int smallIcon = 0;
	private int actionTextRes;
	/**
	 * True from start() until stopRunning(); isIdle and isNotifying read it to choose between the
	 * dialog and the notification as the target of updates.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	private DialogWrapper dialogWrapper;
	private String leftButtonText;
	private DialogView dialog;
	private OperationDialog.OnCancelListener cancelListener;
	private String middleButtonText;
	private OperationDialog.OnButtonClickListener leftButtonListener;
	private OperationDialog.OnButtonClickListener middleButtonListener;
	private OperationDialog.OnButtonClickListener rightButtonListener;
	private String rightButtonText;
	protected String name;
	protected String subtitle;
	protected String description;
	private String title = "";
	
	protected LineView progressBar;
	
	protected RelativeLayout headerLayout;
	
	protected LinearLayout detailLayout;
	
	protected LinearLayout infoLayout;
	
	protected LinearLayout statusLayout;
	
	protected LinearLayout buttonLayout;
	
	protected RelativeLayout footerLayout;
	
	protected TextView titleView;
	
	protected TextView subtitleView;
	
	protected TextView speedView;
	
	protected TextView percentView;
	
	protected TextView sizeView;
	
	protected TextView timeView;
	
	protected long totalSize = 0;
	
	protected long doneSize = 0;
	
	/**
	 * A value of -1 means unknown, and refreshView then leaves the time text unchanged; speed uses
	 * the same rule.
	 */
	protected long timeLeft = -1;
	
	protected long speed = -1;
	
	protected int processedCount = 0;
	
	protected int totalCount = 0;
	
	/**
	 * Copied from the task. 0 makes the bar animate points in, and any other value makes
	 * refreshView report the totals as reached.
	 */
	protected int mode = 0;
	
	protected long startTime;
	
	/**
	 * The instance registers itself before the content intent is built, so a tap on the
	 * notification, which carries progress_task_id, can be resolved through getTask.
	 */
	public OperationProgress(Activity activity) {
		this.activity = activity;
		this.taskId = ++nextTaskId;
		if(tasksById == null){
			tasksById = new SparseArray();
		}
		tasksById.put(taskId, this);
		Intent contentIntent = new Intent(activity, MainActivity.class);
		contentIntent.putExtra("operation_progress", true);
		contentIntent.putExtra("progress_click_notify", true);
		contentIntent.putExtra("progress_task_id", taskId);
		this.setContentIntent(contentIntent);
	}
	
	/**
	 * Gives null for an id that was never made or that logOperation has already removed.
	 */
	public static OperationProgress getTask(int taskId) {
	    return tasksById == null ? null : (OperationProgress)tasksById.get(taskId);
	}
	
	/**
	 * Hook run at the end of buildDialog, after bindViews, so subclasses can hide sections of the
	 * bound layout; the base version hides nothing.
	 */
	public void hideViews(View view) {
	    
	}
	
	public abstract void bindState(OperationTask task);
	
	public void setProgressTotals(long totalSize, long doneSize) {
        this.totalSize = totalSize;
        this.doneSize = doneSize;
    }
	
	/**
	 * Needs buildDialog to have run first. The focus request is delayed 300 ms through a Handler
	 * on the calling thread's Looper, so this must be called from a thread that has one.
	 */
	public void focusDialog() {
		dialogWrapper.show();
		OperationTask task = (OperationTask) OperationCache.getPending().get(taskId);
		if(task != null) {
			task.setState(2);
		}
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.setFocusable(true);
                dialog.requestFocus();
            }
        }, 300);
	}
	
	public void setAction(int icon, int textId, Intent intent) {
        if (intent != null) {
            // An icon of -1 selects the default R.color.fc. An odd request code per task keeps this
            // PendingIntent apart from the content intent (even code) and from other tasks, since
            // both target MainActivity and extras alone do not tell PendingIntents apart.
            actionIcon = icon == -1 ? R.color.fc : icon;
            actionTextRes = textId;
            actionIntent = PendingIntent.getActivity(activity, taskId * 2 + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
	
	/**
	 * The even request code keeps this PendingIntent apart from the action intent (odd code) set
	 * in setAction.
	 */
	public void setContentIntent(Intent intent) {
        if (intent != null) {
            contentIntent = PendingIntent.getActivity(activity, taskId * 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
	
	/**
	 * When the activity is null or finishing, the runnable is dropped without running.
	 */
	public void runOnUiThread(Runnable runnable) {
	    if(activity != null && !activity.isFinishing()){
	        activity.runOnUiThread(runnable);
	    }
	}
	
	public void setTitle(String title) {
        this.title = title;
    }
	
	public void setLeftButton(String text, OperationDialog.OnButtonClickListener listener) {
        leftButtonText = text;
        leftButtonListener = listener;
    }
	
	public void setCancelListener(OperationDialog.OnCancelListener listener) {
        cancelListener = listener;
    }
	
	/**
	 * The notification is built here only if buildNotification ran before; otherwise notification
	 * stays null, and updateProgress and isNotifying do nothing useful.
	 */
	public void start() {
        running.set(true);
        OperationTask task = (OperationTask) OperationCache.getPending().get(taskId);
        if (task != null) {
            task.setState(1);
        }
        if (builder != null && notificationManager != null) {
            notification = builder.build();
            updateProgress(totalSize, doneSize);
        }
    }
	
	public void setSmallIcon(int iconRes) {
        smallIcon = iconRes;
    }
	
	/**
	 * Sizes above Integer.MAX_VALUE are scaled down so they fit in an int. Any failure from notify
	 * is printed and swallowed.
	 */
	protected void updateProgress(long max, long progress) {
        if (builder != null && notification != null && running.get()) {
            try {
                // For a max of 5,000,000,000, the scale is 5,000,000,000 / 2,147,483,647 + 1 = 3,
                // so the bar max becomes 1,666,666,666, which fits in an int.
                long scale = max > Integer.MAX_VALUE ? max / Integer.MAX_VALUE + 1 : 1;
                builder.setProgress((int) (max / scale), (int) (progress / scale), false);
                notificationManager.notify(taskId, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Fills title and subtitle from name and subtitle, so bindTask must run before buildDialog for
	 * them to appear; speed and size start at placeholder text until refreshView runs.
	 */
	protected void bindViews(View view) {
		headerLayout = (RelativeLayout)view.findViewById(R.id.ha);
		buttonLayout = (LinearLayout)view.findViewById(R.id.hh);
		detailLayout = (LinearLayout)view.findViewById(R.id.hk);
		statusLayout = (LinearLayout)view.findViewById(R.id.hn);
		infoLayout = (LinearLayout)view.findViewById(R.id.hp);
		progressBar = (LineView)view.findViewById(R.id.hg);
		titleView = (TextView)view.findViewById(R.id.hj);
		subtitleView = (TextView)view.findViewById(R.id.hm);
		speedView = (TextView)view.findViewById(R.id.hc);
		percentView = (TextView)view.findViewById(R.id.he);
		sizeView = (TextView)view.findViewById(R.id.h1);
		timeView = (TextView)view.findViewById(R.id.hr);
		this.progressBar.startAnimation(1000L);
		this.titleView.setText(name);
		this.subtitleView.setText(subtitle);
		this.speedView.setText("0 KB/s");
		this.sizeView.setText("0/0");
	}
	
	public void setRightButton(String text, OperationDialog.OnButtonClickListener listener) {
        rightButtonText = text;
        rightButtonListener = listener;
    }
	
	public void setProcessedCount(int count) {
        processedCount = count;
    }
	
	/**
	 * Leaves totalSize and doneSize alone; those are set only through setProgressTotals.
	 */
	protected void bindTask(OperationTask task) {
		this.name = task.getName();
		this.subtitle = task.getPath();
		this.description = task.getDescription();
		this.processedCount = task.getProcessedCount();
		this.totalCount = task.getTotalCount();
		this.timeLeft = task.getTimeLeft();
		this.speed = task.getSpeed();
		this.startTime = task.getStartTime();
		this.mode = task.getMode();
	}
	
	/**
	 * The point is placed at the bar's current width, so the bar must already be laid out for the
	 * position to make sense.
	 */
	private void updateBar(long percent) {
        if (mode == 0) {
            progressBar.pushPoint(percent, speed, progressBar.getWidth());
        } else {
            progressBar.addPointInstantly(percent, speed, progressBar.getWidth());
        }
    }
	
	/**
	 * Unless mode is 2, a new dialog is inflated and shown, because stopRunning has already
	 * removed the notification.
	 */
	@Override
	public void cancel() {
		this.stopRunning();
		if(this.mode != 2){
			this.buildDialog();
			this.focusDialog();
		}
	}
	
	/**
	 * Inside the runnable, mode is this parameter, which hides the field. A value of 2 takes the
	 * percent from bytes, and any other value takes it from item counts.
	 */
	protected void refreshView(final int mode) {
		// Once out of the first mode, show the totals as reached
		if(this.mode != 0){
			this.doneSize = this.totalSize;
			this.processedCount = this.totalCount;
		}
		// Dialog views change only while idle, and then on the UI thread.
		if(isIdle()){
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(name != null){
						titleView.setText(name);
					}
					if(subtitle != null){
						subtitleView.setText(subtitle);
					}
					if(timeLeft != -1){
						timeView.setText(DateUtils.formatClock(timeLeft));
					}
					String speedS = StorageUtils.formatSize(speed);
					if (speed != -1){
						speedView.setText(speedS.concat("/S"));
					}
					if(mode == 2){
						if(totalSize > 0 && doneSize > 0){
							// The product is a long, so 100 * doneSize does not overflow an int.
							// With totalSize 400 and doneSize 100, the percent is 25. Both values
							// must be positive, so nothing is drawn at 0.
							long percent = 100*doneSize/totalSize;
							percentView.setText(String.valueOf(percent).concat("%"));
							updateBar(percent);
						}
					}else{
						if(totalCount > 0 && processedCount > 0){
							long percent = 100*processedCount/totalCount;
							percentView.setText(String.valueOf(percent).concat("%"));
							updateBar(percent);
						}
					}
					if (totalSize != -1) {
						String size = StorageUtils.formatSize(doneSize).concat("/").concat(StorageUtils.formatSize(totalSize));
						sizeView.setText(size);
					}
				}
			});
		}
		// While notifying, the notification shows the title field, not name, and the bar uses
		// bytes whatever the mode.
		if(isNotifying()){
			builder.setContentTitle(title);
			builder.setContentText(description);
			updateProgress(totalSize, doneSize);
		}
	}
	
	/**
	 * Adds a notification action that opens MainActivity with progress_finish_notify and the task
	 * id; -1 selects the default action icon.
	 */
	protected void addFinishAction() {
	    Logger.d("addFinishListener taskId="+taskId);
        Intent intent = new Intent(activity, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("operation_progress", true);
        bundle.putBoolean("progress_finish_notify", true);
        bundle.putInt("progress_task_id", taskId);
        intent.putExtras(bundle);
        this.setAction(-1, R.string.o0, intent);
    }
	
	@Override
	public void logOperation() {
	    // After this, getTask returns null for the id; subclasses call this first, then do their
	    // own teardown.
	    tasksById.remove(taskId);
	}
	
	public int getTaskId() {
        return taskId;
    }
	
	/**
	 * Button listeners are read when this runs, so the set*Button calls must come before it. Only
	 * buttons with non-empty text are added, with left as positive, middle as negative and right
	 * as neutral.
	 */
	protected void buildDialog() {
		View contentView = View.inflate(activity, R.layout.as, null);
		this.bindViews(contentView);
		DialogView.Builder builder = new DialogView.Builder(activity);
		builder.setCustomView(contentView);
		builder.setTitle3(title);
		if (!TextUtils.isEmpty(leftButtonText)){
			builder.setPositiveButton(leftButtonText, leftButtonListener);
		}
		if (!TextUtils.isEmpty(middleButtonText)){
			builder.setNegativeButton(middleButtonText, middleButtonListener);
		}
		if (!TextUtils.isEmpty(rightButtonText)){
			builder.setNeutralButton(rightButtonText, rightButtonListener);
		}
		this.dialog = builder.create();
		this.dialog.setCanceledOnTouchOutside(false);
		// The cancel listener is read only when the dialog is cancelled, so it can be set or
		// changed after the dialog is built.
		this.dialog.setOnCancelListener(new OperationDialog.OnCancelListener() {
			@Override
			public void onCancel(OperationDialog dialog) {
				if (cancelListener != null) {
					cancelListener.onCancel(dialog);
				}
			}
		});
		this.dialog.setFocusable(true);
		this.dialog.requestFocus();
		dialogWrapper = new DialogWrapper(activity, R.style.ei, this.dialog);
		dialogWrapper.setAnimationStyle(R.style.eh);
		dialogWrapper.createDialog(false);
		// The wrapper is pushed onto DialogManager's stack before subclasses hide views through
		// hideViews.
		DialogManager.getInstance().push(dialogWrapper);
		this.hideViews(contentView);
	}
	
	/**
	 * Must run before start() for progress to go to the notification. The small icon, content
	 * intent and action are applied only if they were set before this call.
	 */
	public void buildNotification() {
		notificationManager = (NotificationManager)activity.getSystemService(activity.NOTIFICATION_SERVICE);
		builder = new Notification.Builder(activity);
		builder.setContentTitle(this.title);
		builder.setContentText(this.description);
		builder.setTicker(this.title);
		if (smallIcon != 0) {
			builder.setSmallIcon(smallIcon);
		}
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setPriority(Notification.PRIORITY_MAX);
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		if (actionIntent != null){
			builder.addAction(actionIcon, activity.getString(actionTextRes), actionIntent);
		}
		// These casts are not scaled, unlike the ones in updateProgress.
		builder.setProgress((int)totalSize, (int)doneSize, false);
		notification = builder.build();
	}
	
	public DialogWrapper getDialogWrapper() {
		return dialogWrapper;
	}
	
	/**
	 * Drops focus before dismissing; needs dialog and dialogWrapper from buildDialog.
	 */
	public void hideDialog() {
		this.dialog.setFocusable(false);
		this.dialog.requestFocus();
		dialogWrapper.dismiss();
	}
	
	public boolean isIdle() {
        return !this.running.get();
    }
	
	public boolean isNotifying() {
		// Both a built notification and running must hold, so updates stop as soon as stopRunning
		// runs.
		return this.notification != null && this.running.get();
	}
	
	/**
	 * The notification is cancelled by task id only if one was built, and notification is cleared
	 * first so no later refresh posts it again.
	 */
	public void stopRunning() {
		this.running.set(false);
		if (this.notification != null) {
			this.notification = null;
			this.cancelNotification();
		}
	}
	
	/**
	 * Any failure here, including when no manager was obtained, is printed and then ignored.
	 */
	public void cancelNotification() {
	    try {
	        this.notificationManager.cancel(taskId);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Closes the dialog, posts a selection event with value 1 for the task, then asks
	 * OperationIntents to resume the operation with the same id.
	 */
	protected void cancelTask() {
		this.hideDialog();
        UiEvents.postOperationSelection(taskId, 1);
        OperationIntents.startResumeOperation(taskId);
	}
	
	public void onCancelClick() {
		this.cancelTask();
	}
	
	/**
	 * Passes null to bindState once the task has left the pending map, so bindState must handle
	 * null.
	 */
	public void syncFromTask() {
		OperationTask operationTask = (OperationTask) OperationCache.getPending().get(taskId);
		this.bindState(operationTask);
	}
}

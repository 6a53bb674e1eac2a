/*
 * Shows and updates a progress notification under one caller-chosen id. Flags are set first, then
 * startNotification builds the notification and posts it. Below SDK 11 it is built from a
 * RemoteViews layout; otherwise a Notification.Builder is used. Every update method relies on what
 * that call built, so it must come after startNotification. changeProgress(current) adds the
 * lengths of earlier segments to reach one total against maxLength. Once progress reaches the
 * maximum or the notification is cancelled, further updates are ignored until resetProgress.
 */
package obbetra.filexpert.notificationbar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import obbetra.filexpert.R;
import obbetra.filexpert.util.SysInfo;

public class NotificationProgress implements NotificationProgressInterface {

	// notification id
	private int notification_id = 0;
	private int iconId = 0;
	private String contentTitle = "";
	private String contentText = "";
	private Notification notification;
	private Context con;
	private PendingIntent contentIntent;
	private PendingIntent deleteIntent;
	private NotificationManager mNotificationManager;
	private long maxLength = 0;
	/**
	 * Running total of earlier segments, added to each value passed to changeProgress(long).
	 */
	private long historyLength = 0;
	/**
	 * Set through isEnd; a finished bar counts as the end of the whole job in isEndFinishOrCancel
	 * only when this is true.
	 */
	private boolean idEnd = false;
	private boolean isProgressFinish = false;
	private boolean isCancel = false;
	private RemoteViews mRemoteViews;
	/**
	 * Read only in createNotification, like autoCancel below, so both must be set before
	 * startNotification to take effect.
	 */
	private boolean needAlwaysShow = false;
	private boolean autoCancel = false;
	private android.app.Notification.Builder builder;

	@SuppressWarnings("deprecation")
	public NotificationProgress(int notification_id, int iconId,
			String contentTitle, String contentText,
			PendingIntent mContentIntent, PendingIntent deleteIntent,
			Context con) {
		this.iconId = iconId;
		this.contentTitle = contentTitle;
		this.contentText = contentText;
		this.contentIntent = mContentIntent;
		this.deleteIntent = deleteIntent;
		this.con = con;
		this.notification_id = notification_id;
		mNotificationManager = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	public void setNeedAlwaysShow(boolean needAlwaysShow) {
		this.needAlwaysShow = needAlwaysShow;
	}
	
	public void setAutoCancel(boolean autoCancel){
		this.autoCancel = autoCancel;
	}

	public void isEnd(boolean isEnd) {
		this.idEnd = isEnd;
	}

	/**
	 * retrieve notification id
	 */
	public int getId() {
		return notification_id;
	}

	/**
	 * start notification
	 */
	public void startNotification() {
		createNotification();
		mNotificationManager.notify(notification_id, notification);

	}

	@Override
	public void setMaxLength(long maxLength) {

		this.maxLength = maxLength;

	}

	public void addHistoryLength(long length) {
		historyLength += length;
	}

	@SuppressWarnings("deprecation")
	private void createNotification() {
		
		// Below SDK 11 the builder stays null and updates go through mRemoteViews instead. Every
		// update method repeats this same version check to pick the matching object.
		if (SysInfo.getSDKVersion() >= 11) {

			
			builder = new android.app.Notification.Builder(con);
			
			

			builder.setContentTitle(contentTitle).setContentText(contentText)
					.setContentIntent(contentIntent).setSmallIcon(iconId)
					.setAutoCancel(autoCancel).setDeleteIntent(deleteIntent).setOngoing(needAlwaysShow);
			notification = builder.getNotification();

		} else {
			notification = new Notification();
			notification.icon = iconId;

			

				// Ongoing takes precedence: when both flags are set, the old-style notification
				// gets no auto-cancel flag.
				if (needAlwaysShow){
					notification.flags = Notification.FLAG_ONGOING_EVENT
							| Notification.FLAG_NO_CLEAR;
				}
				else if(autoCancel){
					notification.flags = Notification.FLAG_AUTO_CANCEL;
				}

			notification.deleteIntent = deleteIntent;
			notification.contentIntent = contentIntent;

			mRemoteViews = new RemoteViews(con.getPackageName(),
					R.layout.progressbar_notification);

			mRemoteViews.setImageViewResource(R.id.image, iconId);

			mRemoteViews.setTextViewText(R.id.tip, contentTitle);

			mRemoteViews.setTextViewText(R.id.tv_progress_tip, contentText);
			notification.contentView = mRemoteViews;
		}

	}

	/**
	 * App with unknown progress
	 */
	public void showLoading() {
		if (SysInfo.getSDKVersion() >= 11) {
			builder.setProgress(0, 0, true);
			mNotificationManager.notify(notification_id, builder.getNotification());
		} else {
			mRemoteViews.setProgressBar(R.id.progressBar, 0, 0, true);
			notification.contentView = mRemoteViews;
			mNotificationManager.notify(notification_id, notification);
		}
	}

	@Override
	public void changeContextTitle(String conTitle) {
		if (SysInfo.getSDKVersion() >= 11) {
			builder.setContentTitle(conTitle);
			mNotificationManager.notify(notification_id, builder.getNotification());

		} else {
			mRemoteViews.setTextViewText(R.id.tip, conTitle);
			notification.contentView = mRemoteViews;
			mNotificationManager.notify(notification_id, notification);
		}

	}
	
	public void changeContextText(String conText) {
		if (SysInfo.getSDKVersion() >= 11) {
			builder.setContentText(conText);
			mNotificationManager.notify(notification_id, builder.getNotification());

		} else {
			mRemoteViews.setTextViewText(R.id.tv_progress_tip, conText);
			notification.contentView = mRemoteViews;
			mNotificationManager.notify(notification_id, notification);
		}

	}

	/**
	 * set progress to notification
	 */
	@Override
	public synchronized void changeProgress(long maxLength, long current) {
		
		// Ignoring calls after finish or cancel keeps a late update from posting the notification
		// again after cancelNotification removed it.
		if (isProgressFinish) {
			return;
		}

		// Lengths above Integer.MAX_VALUE are scaled down so they fit in an int.
		long scale = maxLength > Integer.MAX_VALUE ? maxLength / Integer.MAX_VALUE + 1 : 1;
		if (SysInfo.getSDKVersion() >= 11) {
			
			builder.setProgress((int) (maxLength / scale), (int) (current / scale), false);
			// The percentage uses the unscaled values: current 250 of 1000 shows "25%". A
			// maxLength of 0 skips the division and takes the finished branch.
			if (current < maxLength && maxLength != 0) {
				builder.setContentInfo(100 * current / maxLength + "%");
				
			} else {
				// At completion the ongoing flag is cleared, so the user can swipe the
				// notification away.
				builder.setOngoing(false);
				builder.setContentInfo("");
			}
			mNotificationManager.notify(notification_id, builder.getNotification());

		} else {
			mRemoteViews.setProgressBar(R.id.progressBar, (int) (maxLength / scale),
					(int) (current / scale), false);
			
			
			
			// auto cancel the notification once finished
			if(current >= maxLength){
				notification.flags = Notification.FLAG_AUTO_CANCEL;
			}
			
			notification.contentView = mRemoteViews;
			mNotificationManager.notify(notification_id, notification);
		}
		
		// Any current at or above the maximum marks the bar finished, including 0 of 0.
		if (current >= maxLength)
			isProgressFinish = true;
		
	}

	/**
	 * cancel notification
	 */
	@Override
	public synchronized void cancelNotification() {
		isCancel = true;
		isProgressFinish = true;
		mNotificationManager.cancel(notification_id);
	}

	public boolean isEndFinishOrCancel() {
		return isCancel || (idEnd && isProgressFinish);
	}

	public void resetProgress() {
		this.isProgressFinish = false;
		// Clears the flag first, because otherwise changeProgress would return at once; 0 of 100
		// then draws an empty bar and stays unfinished.
		changeProgress(100, 0);
	}

	public boolean isProgressFinish() {
		return isProgressFinish;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	@Override
	public synchronized void changeProgress(long current) {
		
		long allcurrent = historyLength + current;
		
		// Example: 300 recorded from an earlier segment plus 50 in the current one reports 350
		// against maxLength.
		changeProgress(maxLength, allcurrent);

	}
}

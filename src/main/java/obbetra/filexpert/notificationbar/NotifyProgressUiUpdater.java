/*
 * Shows the progress of a long-running operation as a status-bar notification that opens the
 * lister activity when tapped. The constructor runs init(), which takes a fresh id and builds the
 * tap intent. On API 14 and up it then sets up a Notification.Builder; below that it builds a raw
 * Notification with a custom progress-bar layout. The setters afterwards update whichever of the
 * two was built and re-post under the same id, and clear() removes the notification.
 */
package obbetra.filexpert.notificationbar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import obbetra.filexpert.R;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.SysInfo;

@SuppressWarnings("deprecation")
public class NotifyProgressUiUpdater implements ProgressUpdater
{
	/**
	 * Static counter shared by all instances; each init() takes its current value and then
	 * advances it, so two updaters created one after the other get ids 0x4321 and 0x4322 and post
	 * separate notifications.
	 */
	private static int NOTIFY_ID = 0x4321;

	private Notification notification;
	private NotificationManager mNotificationManager;
	private Intent mIntent;
	private PendingIntent mPendingIntent;
	private int NOTIFICATION_ID;

	private RemoteViews mRemoteViews;
	private android.app.Notification.Builder builder;

	private int mProgress = 0;
	private int mProgressMax = 0;

	public NotifyProgressUiUpdater (Context ctx)
	{
		init(ctx);

	}

	/**
	 * 初始化通知信息
	 */

	public void init (Context ctx)
	{
		NOTIFICATION_ID = NOTIFY_ID++;

		mIntent = new Intent(ctx, FeUtil.getListerClass());
		mIntent.putExtra("formDownloadNotification", true);

		// The per-instance id doubles as the request code, so each updater gets its own
		// PendingIntent instead of sharing one; FLAG_UPDATE_CURRENT replaces the extras of an
		// existing matching intent.
		mPendingIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// After init exactly one of builder and mRemoteViews is non-null, chosen by API level; the
		// other methods test these fields to pick the builder path or the RemoteViews path.
		if (SysInfo.getSDKVersion() >= 14)
		{// sdk >=14
			builder = new android.app.Notification.Builder(ctx);

			builder.setContentTitle("title");
			builder.setContentText("describe");
			builder.setContentIntent(mPendingIntent);
			builder.setSmallIcon(R.drawable.img_download_notify_icon);
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);

			// This is a snapshot of the builder's state; later builder changes reach the status
			// bar only through the fresh getNotification() calls made when re-posting.
			notification = builder.getNotification();

		} else
		{
			notification = new Notification();
			notification.when = System.currentTimeMillis();// 立即发生此消息
			notification.icon = R.drawable.img_download_notify_icon;
			notification.tickerText = ctx.getString(R.string.downloading);

			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.contentIntent = mPendingIntent;

			mRemoteViews = new RemoteViews(ctx.getPackageName(), R.layout.progressbar_notification);
			mRemoteViews.setImageViewResource(R.id.image, R.drawable.img_download_notify_icon);

		}

	}

	public void setContentIntent (PendingIntent pendingIntent)
	{
		if (builder != null)
		{
			builder.setContentIntent(pendingIntent);
		} else if (mRemoteViews != null)
		{
			notification.contentIntent = pendingIntent;
		}
	}

	public void setIcon (int id)
	{
		if (builder != null)
		{
			builder.setSmallIcon(id);
			mNotificationManager.notify(NOTIFICATION_ID, builder.getNotification());
		} else if (mRemoteViews != null)
		{
			mRemoteViews.setImageViewResource(R.id.image, id);
			mNotificationManager.notify(NOTIFICATION_ID, notification);
		}

	}

	public Notification getNotify ()
	{
		return notification;
	}

	public int getNotifyId ()
	{
		return NOTIFICATION_ID;
	}

	public void setMax (int max)
	{
		mProgressMax = max;
	}


	/*通过设定最大值mProgressMax 以及当前值mProgress 设定进度条百分比*/
	public void setValue (int max, int value)
	{
		// Both fields are stored before posting because notifyNotation() reads the fields, not
		// arguments. Example: setValue(200, 50) draws a bar filled to one quarter.
		mProgress = value;
		mProgressMax = max;
		if (SysInfo.getSDKVersion() >= 14)
		{// sdk >=14
			notifyProgress(max,value);
		} else
		{ // sdk < 14
			notifyNotation();
		}
	}

	/**
	 * Uses the maximum already stored by setMax() or setValue(max, value), and takes the builder
	 * path when the builder is set, else the RemoteViews path.
	 */
	public void setValue (int value)
	{
		mProgress = value;
		if (builder != null)
		{
			notifyProgress(mProgressMax, value);
		} else
		{
			notifyNotation();
		}
	}

	private void notifyProgress (int max, int value)
	{//android api14 Progress 
		// Indeterminate is false, so the bar shows value out of max rather than an animation.
		builder.setProgress(max, value, false);
		mNotificationManager.notify(NOTIFICATION_ID,  builder.getNotification());
	}

	public void notifyNotation ()
	{//sdk < 14 RemoteViews progress
		mRemoteViews.setProgressBar(R.id.progressBar, mProgressMax, mProgress, false);
		// contentView is reassigned on every post so the notification carries the RemoteViews with
		// the latest progress and texts.
		notification.contentView = mRemoteViews;
		notification.contentIntent = mPendingIntent;
		mNotificationManager.notify(NOTIFICATION_ID, notification);

	}

	public void clear ()
	{
		// Only the notification posted under this instance's id is removed; notifications from
		// other instances stay.
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

	public void setInfo (String operation)
	{//当前操作信息 
		
		// On the builder path the new text is posted at once. On the RemoteViews path only the
		// view changes, and it appears at the next notifyNotation() or setIcon() post.
		if (SysInfo.getSDKVersion() >= 14 && builder!=null)
		{// sdk >=14
			builder.setContentText(operation);
			mNotificationManager.notify(NOTIFICATION_ID,  builder.getNotification());
		} else
		{
			mRemoteViews.setTextViewText(R.id.tv_progress_tip, operation);
		}
		
	}
	
	public void setToast (String toast)
	{
		FeUtil.showToastSafeWay(toast);
	}

	/*传入文件名字*/
	public void setName (String name)
	{
		
		// Same split as setInfo(): the builder path re-posts with the new title, and the
		// RemoteViews path waits for the next post.
		if (SysInfo.getSDKVersion() >= 14 && builder!=null)
		{// sdk >=14
			builder.setContentTitle(name);
			mNotificationManager.notify(NOTIFICATION_ID,  builder.getNotification());
		} else
		{
			mRemoteViews.setTextViewText(R.id.tip, name);
		}

	}
}

package obbetra.filexpert.notificationbar;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;

/** The status-bar notification of one Wi-Fi transfer. */
public class TransferNotification {
	private static final int ID = 1004;

	private final Context mContext;
	private final NotificationManager mManager;
	private String mTitle = "";
	private String mContent = "";
	private boolean mOngoing = true;
	private boolean mShowing;

	public TransferNotification(Context context) {
		FeApp.getNotifyMgr();
		mContext = context.getApplicationContext();
		mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setOngoing(boolean ongoing) {
		mOngoing = ongoing;
	}

	@SuppressWarnings("deprecation")
	public void show() {
		Notification.Builder b = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(mContext, NotifyMgr.CHANNEL_ID) : new Notification.Builder(mContext);
		mManager.notify(ID, b.setSmallIcon(R.drawable.img_download_notify_icon).setContentTitle(mTitle)
				.setContentText(mContent).setOngoing(mOngoing).build());
		mShowing = true;
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void dismiss() {
		mManager.cancel(ID);
		mShowing = false;
	}
}

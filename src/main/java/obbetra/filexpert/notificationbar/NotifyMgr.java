package obbetra.filexpert.notificationbar;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import obbetra.filexpert.FeMarketActivity;
import obbetra.filexpert.R;

/**
 * The app's status-bar notifications: DLNA sharing on/off, pushed messages, market activities and
 * file tasks sent to the background. A task notification opens the lister with EXTRA_TASK set.
 */
public class NotifyMgr {

	public static final String CHANNEL_ID = "fe_notify";
	public static final String EXTRA_TASK = "obbetra.filexpert.notifyTask";
	static final int ID_DLNA = 1001;
	static final int ID_PUSH = 1002;
	static final int ID_MARKET = 1003;
	static final int ID_TASK_BASE = 2000;

	private final Context mContext;
	private final NotificationManager mManager;

	public NotifyMgr(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26 && mManager != null) {
			mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@SuppressWarnings("deprecation")
	private Notification.Builder builder() {
		Notification.Builder b = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
		return b.setSmallIcon(R.drawable.img_download_notify_icon).setWhen(System.currentTimeMillis());
	}

	private PendingIntent activity(Intent intent, int requestCode) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(mContext, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** The intent that starts the app from the launcher. */
	private static Intent launcher(Context context) {
		Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return i != null ? i : new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
	}

	public void showDLNANotify(Context context, boolean on) {
		if (!on) {
			mManager.cancel(ID_DLNA);
			return;
		}
		Notification n = builder().setContentTitle(context.getString(R.string.start_share_dlna))
				.setContentText(context.getString(R.string.dlna_share_note1)).setOngoing(true)
				.setContentIntent(activity(launcher(context), ID_DLNA)).build();
		mManager.notify(ID_DLNA, n);
	}

	/**
	 * A pushed message: openInApp opens the lister with the URL as data, otherwise the URL opens
	 * in whatever app views it.
	 */
	public void showMessagePushNotify(Context context, boolean openInApp, String url, String title,
			String from, String desc) {
		Intent intent = openInApp ? launcher(context).setData(Uri.parse(url))
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		Notification n = builder().setContentTitle(title).setContentText(desc).setSubText(from)
				.setAutoCancel(true).setContentIntent(activity(intent, ID_PUSH)).build();
		mManager.notify(ID_PUSH, n);
	}

	/** show false takes the market notification away; act is the activity it tells of. */
	public void showMarketActivityNotify(Context context, boolean show, Intent intent, Object act) {
		if (!show) {
			mManager.cancel(ID_MARKET);
			return;
		}
		String name = act instanceof FeMarketActivity ? ((FeMarketActivity) act).name : String.valueOf(act);
		String desc = act instanceof FeMarketActivity ? ((FeMarketActivity) act).desc : "";
		Notification n = builder().setContentTitle(name).setContentText(desc).setAutoCancel(true)
				.setContentIntent(activity(intent, ID_MARKET)).build();
		mManager.notify(ID_MARKET, n);
	}

	/**
	 * A file task that went to the background: its progress, and a tap brings it back.
	 *
	 * @return the notification's id (what the task keeps to update or take it away)
	 */
	public Object showProgressNotify(Context lister, boolean show, int taskno, int max, int value,
			String text, boolean ongoing) {
		int id = ID_TASK_BASE + taskno;
		if (!show) {
			mManager.cancel(id);
			return id;
		}
		Intent intent = launcher(mContext).putExtra(EXTRA_TASK, taskno);
		Notification n = builder().setContentTitle(mContext.getString(R.string.app_name)).setContentText(text)
				.setProgress(max, value, false).setOngoing(ongoing)
				.setContentIntent(activity(intent, id)).build();
		mManager.notify(id, n);
		return id;
	}

	public void cancel(int id) {
		mManager.cancel(id);
	}

	/** @return true when the intent came from a task notification; that notification goes away */
	public static boolean onNewIntentShortcutProcess(Activity activity, Intent intent) {
		if (intent == null || !intent.hasExtra(EXTRA_TASK)) {
			return false;
		}
		int taskno = intent.getIntExtra(EXTRA_TASK, 0);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(ID_TASK_BASE + taskno);
		intent.removeExtra(EXTRA_TASK);
		return true;
	}
}

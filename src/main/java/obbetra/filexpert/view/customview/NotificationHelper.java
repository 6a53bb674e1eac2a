/*
 * Posts two kinds of status-bar notifications through one NotificationManager that both static
 * methods share and fetch lazily. A push notification sends its web path, title, open type and
 * message id to PushClickCountReceiver as a broadcast, and may carry a large icon downloaded
 * synchronously with OkHttp, so the call blocks the calling thread. Each push uses the current
 * counter value as both notification id and PendingIntent request code, then advances it, so
 * pushes stack instead of replacing each other. The FTP notification uses one fixed id, is
 * ongoing, opens FtpServerActivity and is cancelled by that same id.
 */
package obbetra.filexpert.view.customview;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;
import okhttp3.Request;

import java.io.InputStream;
import java.net.HttpURLConnection;

import obbetra.filexpert.R;
import obbetra.filexpert.push.PushClickCountReceiver;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.view.activity.ftpserver.activity.FtpServerActivity;

/**
 * 显示通知栏消息的类
 */
public class NotificationHelper {
	/**
	 * Starts at 20 and goes up by one after each push; using it as the request code too keeps each
	 * push's PendingIntent and extras separate despite FLAG_UPDATE_CURRENT.
	 */
	public static int notificationId = 20;
	/**
	 * 20 + 256 = 276, set once at class load, so it stays 276 while notificationId moves on.
	 */
	public static int ftpNotificationId = notificationId + 256;
	// 是否需要跳转到ftp共享界面
	public static String ftpSharingExtraKey = "GOTO_FTP_SERVER_SHARING";
	/**
	 * Filled on first use by either method; the context passed later is not used for the lookup
	 * again.
	 */
	private static NotificationManager notificationManager = null;

	/**
	 * 显示推送通知栏
	 * 
	 * @param context
	 * @param webPath
	 * @param webTitle
	 * @param iconPath
	 * @param message
	 * @param openType
	 * @param messageId
	 */
	public static void showPushNotification(Context context, String webPath, String webTitle,
			String iconPath, String message, int openType, String messageId) {
		Intent intent = new Intent(context, PushClickCountReceiver.class);
		// 当点击后网页的打开方式
		intent.putExtra("open_type", openType);
		// 点击后网页路径
		intent.putExtra("web_path", webPath);
		// 网页的标题
		intent.putExtra("web_title", webTitle);
		intent.setAction("push_click_count_receiver");
		intent.putExtra("message_Id", messageId);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(webTitle);
		builder.setContentText(message);
		builder.setSmallIcon(R.mipmap.b);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);

		// 同步下载图标作为大图标
		if (iconPath != null && !iconPath.equals("")) {
			try {
				Request request = new Request.Builder().url(iconPath).build();
				Response respond = HttpUtils.getClient().newCall(request).execute();
				// Only a 200 response is decoded; any other code just closes the response.
				if (respond.code() == HttpURLConnection.HTTP_OK) {
					InputStream is = null;
					try {
						is = respond.body().byteStream();
						// decodeStream returns null for data it cannot decode, in which case no
						// large icon is set.
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						if (bitmap != null) {
							builder.setLargeIcon(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (is != null) {
							is.close();
						}
					}
				}
				respond.close();
			} catch (Exception e) {
				// Network and decoding failures are only printed; the notification is still built
				// and shown without the large icon.
				e.printStackTrace();
			}
		}

		Notification notification = builder.build();

		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationManager.notify(notificationId, notification);
		// The id is advanced after notify, so the next push gets a new slot instead of replacing
		// this one. The FTP notification id is skipped.
		notificationId++;
		// Example: the push using id 275 advances the counter to 276, which equals
		// ftpNotificationId, so it moves on to 277.
		if (notificationId == ftpNotificationId) {
			notificationId++;
		}
	}

	/**
	 * 
	 * 是否显示一个ftp状态栏
	 * 
	 * @param isOn
	 */
	public static void toggleFtpServerNotification(Context context, boolean isOn) {

		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (isOn) {
			Intent intent = new Intent(context, FtpServerActivity.class);
			intent.putExtra(ftpSharingExtraKey, ftpSharingExtraKey);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, ftpNotificationId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentTitle(context.getString(R.string.jk));
			builder.setContentText(context.getString(R.string.xn));
			builder.setSmallIcon(R.drawable.iz);
			builder.setWhen(System.currentTimeMillis());
			// Ongoing means the user cannot swipe it away; it stays until cancelled with
			// ftpNotificationId.
			builder.setOngoing(true);
			builder.setContentIntent(pendingIntent);
			Notification notification = builder.build();
			// The id is fixed, so calling again with isOn true replaces the shown FTP notification
			// rather than adding another.
			notificationManager.notify(ftpNotificationId, notification);
		} else {
			notificationManager.cancel(ftpNotificationId);
		}
	}
}

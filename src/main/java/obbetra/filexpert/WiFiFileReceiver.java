/*
 * Runs a Wi-Fi receiving service for incoming files. Two daemon threads answer device discovery,
 * one over a TCP socket and one over a multicast group, and each replies with a marker string and
 * the device model. Meanwhile this thread accepts transfer connections, and each one asks the user
 * through a dialog on the activity's UI thread. On confirmation, a worker thread hands the socket
 * stream to a CommandReceiver, which reports through a Progress notification. The static
 * enableService and disableService calls own the one shared instance, and endService closes its
 * sockets, which ends all three loops.
 */
package obbetra.filexpert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import com.valvolio.java.FileTransferOverStream.ByteStream;
import com.valvolio.java.FileTransferOverStream.CommandReceiver;
import com.valvolio.java.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Toast;

import obbetra.filexpert.notificationbar.ProgressUpdater;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.SysInfo;

public class WiFiFileReceiver extends Thread {

	/**
	 * TCP port the discovery server listens on; each connection gets the marker and model and is
	 * then closed.
	 */
	public static final int WIFI_DETECT_PORT = 46199;
	/**
	 * UDP port for the multicast discovery group; replies go back by unicast to a port named in
	 * the request.
	 */
	public static final int WIFI_MULTICAST_PORT = 46200;
	public static final String MULTICAST_IP = "230.1.2.3";
	/**
	 * TCP port whose connections carry the file commands that WorkerThread handles.
	 */
	public static final int WIFI_TRANSFER_PORT = 46195;
	/**
	 * Receive timeout in milliseconds (60000); each expiry makes the multicast thread leave and
	 * rejoin the group.
	 */
	public static final int MULTICAST_REJOIN_TIME = 60 * 1000;

	private MulticastSocket mMulticastSocket;
	private ServerSocket mServerSocket;
	private ServerSocket mReceiveServerSocket;
	private Activity mActivity;
	/**
	 * Shared by the static enable and disable calls; disableService sets it back to null, so the
	 * next enable builds a new instance.
	 */
	private static WiFiFileReceiver wifiReceiverInstance;
	private static boolean sStarted = false; // whether wifi receiver is started

	public WiFiFileReceiver(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Launches the TCP and multicast discovery threads as daemons, so they never keep the process
	 * alive, and then super.start() runs run() on this thread for transfers.
	 */
	@Override
	public synchronized void start() {

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// The loop runs until accept throws, which happens when endService closes
					// mServerSocket or the port can't be bound.
					mServerSocket = new ServerSocket(WIFI_DETECT_PORT);// 检测接口
					while (true) {
						Socket accept = mServerSocket.accept();
						OutputStream os = accept.getOutputStream();

						// The reply is the marker string followed by the device model, both
						// written with ByteStream; the connection is then closed without reading
						// anything from the prober.
						ByteStream.toStream(os, "FileExpert");
						ByteStream.toStream(os, Build.MODEL);
						accept.close();
					}
				} catch (IOException e) {
					L.wFrank(e);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();

		Thread multicastThread = new Thread() {
			@Override
			public void run() {
				try {
					mMulticastSocket = new MulticastSocket(WIFI_MULTICAST_PORT);// 检测接口

					mMulticastSocket.joinGroup(InetAddress
							.getByName(MULTICAST_IP));
					// A receive that blocks for 60 s throws SocketTimeoutException instead of
					// waiting forever, and the catch below rejoins the group.
					mMulticastSocket.setSoTimeout(MULTICAST_REJOIN_TIME);//60s 重新加入多播组
					while (true) {
						// A fresh 64-byte buffer is used for each packet, so longer datagrams are
						// cut to 64 bytes.
						byte[] buf = new byte[64];
						DatagramPacket pack = new DatagramPacket(buf, buf.length);
						try {
							mMulticastSocket.receive(pack);
						} catch (SocketTimeoutException e) {//由于等待输入堵塞的超时
							L.wFrank(e);
							// Leaving and then rejoining renews the group membership before
							// waiting again; a close from endService raises a plain IOException
							// instead, which ends the loop.
							mMulticastSocket.leaveGroup(InetAddress.getByName(MULTICAST_IP));
							mMulticastSocket.joinGroup(InetAddress.getByName(MULTICAST_IP));
							continue;
						}
						L.dFrank("receive from " + new String(pack.getData()));
						InputStream is = new ByteArrayInputStream(
								pack.getData());
						// The request must start with the marker string, and any other packet is
						// ignored; the next string is the decimal port on which the sender waits
						// for the reply.
						String s = ByteStream.toString(is);
						if (s.equals("FileExpert")) {
							String host = pack.getAddress().getHostAddress();
							int port = Integer
									.parseInt(ByteStream.toString(is));
							ByteArrayOutputStream bos = new ByteArrayOutputStream(
									64);
							ByteStream.toStream(bos, "FileExpert");
							ByteStream.toStream(bos, Build.MODEL);
							byte[] temp = bos.toByteArray();
							// The reply goes by unicast UDP to the requester's source address and
							// requested port, from a short-lived socket that finally closes even
							// if send fails.
							DatagramPacket sendPack = new DatagramPacket(temp,
									temp.length, InetAddress.getByName(host),
									port);
							DatagramSocket sock=new DatagramSocket();
							try {
								sock.send(sendPack);
							} finally {
								sock.close();
							}
						}
					}
				} catch (IOException e) {
					L.wFrank(e);
				}
			}
		};
		multicastThread.setDaemon(true);
		multicastThread.start();

		super.start();
	}

	/**
	 * Accepts transfer connections until mReceiveServerSocket is closed. The loop doesn't wait for
	 * the user's answer, so several dialogs can be pending at once, each holding its own socket.
	 */
	@Override
	public void run() {
		try {
			mReceiveServerSocket = new ServerSocket(WIFI_TRANSFER_PORT);
			while (true) {
				final Socket socket = mReceiveServerSocket.accept();
				// Dialogs need the UI thread, so building one is posted to the activity.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mActivity);
						builder.setTitle(R.string.getFileByWifi);
						builder.setMessage(R.string.alert_title);
						// Declining closes the socket, which ends the sender's connection.
						builder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											socket.close();
										} catch (IOException e) {
											L.wFrank(e);
										}
									}
								});
						// Accepting hands the socket's input stream to a new WorkerThread, and the
						// socket stays open for it.
						builder.setPositiveButton(R.string.Okay,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											WorkerThread thread = new WorkerThread(
													socket.getInputStream());
											thread.start();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								});
						builder.show();
					}
				});
			}
		} catch (IOException e) {
			// Closing the server socket in endService lands here and ends this thread.
			L.d("WiFiFileReceiver", e.getMessage(), e);
		}
	}

	/**
	 * Clears the started flag and closes all three sockets, so the blocked accept and receive
	 * calls throw and each loop exits; the null checks cover sockets whose threads have not opened
	 * them yet.
	 */
	public void endService() {
		sStarted = false;
		try {
			if (mServerSocket != null)
				mServerSocket.close();
			if (mReceiveServerSocket != null)
				mReceiveServerSocket.close();
		} catch (IOException e) {
			L.wFrank(e);
		}
		if(mMulticastSocket!= null){
			mMulticastSocket.close();
		}
	}

	/**
	 * Marks the service started and reuses the shared instance, or creates it with filelister as
	 * the dialog activity when none exists; start() then launches discovery and the accept loop.
	 */
	public static void enableService(FileLister filelister) {
		sStarted = true;
		if (wifiReceiverInstance == null) {
			wifiReceiverInstance = new WiFiFileReceiver(filelister);
			wifiReceiverInstance.setDaemon(true);
		}
		wifiReceiverInstance.start();
		FeUtil.showToastSafeWay(R.string.wifireceriv_start);
	}

	/**
	 * Stops and drops the shared instance; when none exists, only the toast is shown and the
	 * started flag stays as it was.
	 */
	public static void disableService() {
		if (wifiReceiverInstance != null) {
			wifiReceiverInstance.endService();
			wifiReceiverInstance = null;
		}
		FeUtil.showToastSafeWay(R.string.wifireceriv_stop);
	}

	public static boolean isReceiverStarted() {
		return sStarted;
	}

	/**
	 * Runs one accepted transfer: CommandReceiver reads commands from the stream and stores files
	 * under the received-files directory, reporting through a new Progress.
	 */
	private class WorkerThread extends Thread {
		private InputStream is;

		public WorkerThread(InputStream is) {
			this.is = is;
		}

		@Override
		public void run() {
			try {
				// The received-files folder, as Wi-Fi Direct receiving makes it first.
				FeUtil.createTempFolderIfNotExisted();
				Progress p = new Progress();
				CommandReceiver receiver = new CommandReceiver(FeUtil
						.getReceivedFilesDirName(), is, p, FileLister
						.getInstance());
				receiver.processStreamCommands();

				// The success toast and the removal of the notification happen only after
				// processStreamCommands returns; any exception shows the failure toast and leaves
				// the notification in place.
				FeUtil.showToastSafeWay(R.string.wifireceriv_ok);
				p.clear();
			} catch (Exception e) {
				FeUtil.showToastSafeWay(R.string.wifireceriv_no);
			}
		}
	}

	/**
	 * Reports progress as a notification: Android 4.0 and later use Notification.Builder, and
	 * earlier versions use a RemoteViews layout whose fields notifyNotation pushes.
	 */
	public class Progress implements ProgressUpdater {
		private Activity activity;
		private int mProgress = 0;
		private int mProgressMax = 0;
		/**
		 * Every instance posts under id 0, so transfers running at the same time share and
		 * overwrite one notification.
		 */
		private static final int NOTIFICATION_ID = 0;
		private Notification.Builder builder;
		private NotificationManager mNotificationManager;
		private Intent mIntent;
		private PendingIntent mPendingIntent;
		private RemoteViews mRemoteViews;
		private Notification notification;

		public Progress() {
			activity = mActivity;
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = vi.inflate(R.layout.progressbar_notification, null);
			// The pending intent wraps an Intent built from the inflated layout view's context and
			// class, and it is set as the content intent in both branches.
			mIntent = new Intent(v.getContext(), v.getClass());
			mPendingIntent = PendingIntent.getActivity(v.getContext(), 0,
					mIntent, 0);
			mNotificationManager = (NotificationManager) activity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			int currentApiVersion = SysInfo.getSDKVersion();

			if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 如果sdk版本在4.0以上
				builder = new Notification.Builder(activity);
				// 设置通知消息标题
				builder.setContentTitle(activity
						.getString(R.string.getFileByWifi));
				builder.setTicker(activity.getString(R.string.getFileByWifi));
				// 设置通知响应活动
				builder.setContentIntent(mPendingIntent);
				// 设置手机右上角通知消息小图标
				builder.setSmallIcon(R.drawable.img_notify_icon);
				// 设置通知消息发送时间
				builder.setWhen(System.currentTimeMillis());
				// 设置通知消息自动取消
				builder.setAutoCancel(true);
				notification = builder.getNotification();
			} else {
				// Before 4.0, builder stays null and the notification is built from the
				// progress-bar layout; it isn't posted until notifyNotation runs.
				notification = new Notification();
				notification.icon = R.drawable.img_notify_icon;
				notification.tickerText = activity
						.getString(R.string.getFileByWifi);
				int layoutResource = R.layout.progressbar_notification;
				String packageName = activity.getPackageName();
				mRemoteViews = new RemoteViews(packageName, layoutResource);
				final int viewId = R.id.image;
				final int imageResource = R.drawable.img_notify_icon;
				mRemoteViews.setImageViewResource(viewId, imageResource);
			}
		}

		/**
		 * On 4.0 and later this posts the bar at 0 of max; earlier versions only store max until
		 * the next setValue.
		 */
		@Override
		public void setMax(int max) {
			mProgressMax = max;
			int currentApiVersion = SysInfo.getSDKVersion();

			if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 如果sdk版本在4.0以上
				notifyProgress(max, 0);
			}
		}

		/**
		 * Needs builder, so it is reached only on 4.0 and later.
		 */
		private void notifyProgress(int max, int progress) {
			builder.setProgress(max, progress, false);
			mNotificationManager.notify(NOTIFICATION_ID,
					builder.getNotification());
		}

		/**
		 * Example: after setMax(200), setValue(50) shows the bar a quarter full, at 50 of 200.
		 */
		@Override
		public void setValue(int value) {
			mProgress = value;
			int currentApiVersion = SysInfo.getSDKVersion();
			if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 如果sdk版本在4.0以上
				notifyProgress(mProgressMax, mProgress);
			} else {
				notifyNotation();
			}
		}

		/**
		 * The pre-4.0 path copies the stored max and value into the layout's bar and reposts the
		 * whole notification, which also shows any text that setName or setInfo set since the last
		 * post.
		 */
		public void notifyNotation() {
			int id = R.id.progressBar;
			boolean indeterminate = false;
			mRemoteViews.setProgressBar(id, mProgressMax, mProgress,
					indeterminate);
			notification.contentView = mRemoteViews;
			notification.contentIntent = mPendingIntent;
			mNotificationManager.notify(NOTIFICATION_ID, notification);
		}

		/**
		 * Removes the id-0 notification, whichever transfer posted it.
		 */
		@Override
		public void clear() {
			mNotificationManager.cancel(NOTIFICATION_ID);
		}

		/**
		 * Below 4.0, or without a builder, the text only goes into the layout and appears at the
		 * next notifyNotation; otherwise it becomes the content text and is posted at once.
		 */
		@Override
		public void setInfo(String msg) {
			int currentApiVersion = SysInfo.getSDKVersion();
			if (currentApiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH
					|| builder == null) {
				int viewId = R.id.tv_progress_tip;
				mRemoteViews.setTextViewText(viewId, msg);
			} else {
				builder.setContentText(msg);
				mNotificationManager.notify(NOTIFICATION_ID,
						builder.getNotification());
			}
		}

		@Override
		public void setIcon(int drawableId) {

		}

		@Override
		public void setContentIntent(PendingIntent contentIntent) {

		}

		@Override
		public void setToast(String info) {
			Toast.makeText_2(activity, info, 0).show();
		}

		/**
		 * Follows the same split as setInfo, but the text becomes the title, or the layout's tip
		 * field.
		 */
		@Override
		public void setName(String msg) {
			int currentApiVersion = SysInfo.getSDKVersion();
			if (currentApiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH
					|| builder == null) {
				int viewId = R.id.tip;
				mRemoteViews.setTextViewText(viewId, msg);
			} else {
				builder.setContentTitle(msg);
				mNotificationManager.notify(NOTIFICATION_ID,
						builder.getNotification());
			}
		}

		/**
		 * Sets both bounds in one call, so no separate setMax call is needed.
		 */
		@Override
		public void setValue(int max, int value) {
			mProgress = value;
			mProgressMax = max;
			int currentApiVersion = SysInfo.getSDKVersion();
			if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 如果sdk版本在4.0以上
				notifyProgress(mProgressMax, mProgress);
			} else {
				notifyNotation();
			}
		}

	}

}

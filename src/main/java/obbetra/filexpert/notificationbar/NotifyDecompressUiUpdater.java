/*
 * Drives the notification for one zip, unzip or 7z job through the ProgressUpdater callbacks. Each
 * instance takes the next id from a static counter and, depending on the mode, registers its
 * monitor and compressor in static maps under that id, so the static cancelNotification can reach
 * the job later. Tapping or clearing the notification opens CompressorNotificationActivity with
 * the id and mode. On completion, tapping opens the destination folder in the lister. While an
 * unzip target already exists, tapping opens OverwriteActivity. SDK 14 and above use
 * Notification.Builder; older versions use a RemoteViews layout that is redrawn only in
 * notifyNotation.
 */
package obbetra.filexpert.notificationbar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.compressor.CompressorProgressMonitor;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.compressor.BaseCompressor;
import obbetra.filexpert.compressor.CompressorNotificationActivity;
import obbetra.filexpert.compressor.OverwriteActivity;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.SysInfo;

public class NotifyDecompressUiUpdater implements ProgressUpdater {
	/**
	 * Mode decides registration in init: UNZIP_MODE registers the monitor and compressor, ZIP_MODE
	 * only the monitor, UN7Z_MODE neither.
	 */
	public static final int UNZIP_MODE = 0;
	public static final int ZIP_MODE = 1;
	public static final int UN7Z_MODE = 2;

    private CompressorProgressMonitor mProgressMonitor;
	private Context mContext;
	private int mProgress = 0;
	private int mProgressMax = 0;
	/**
	 * Shared by all instances and assigned in each init, so the static cancelNotification works
	 * only after at least one instance exists.
	 */
	private static NotificationManager mNotificationManager;
	private Intent mIntent;
	private PendingIntent mPendingIntent;
	private PendingIntent mPausePendingIntent;
	private PendingIntent mDeletePendingIntent;
	private RemoteViews mRemoteViews;
	private int NOTIFICATION_ID;
	/**
	 * Incremented once per instance. The value also serves as the PendingIntent request code,
	 * which keeps each notification's intents distinct under FLAG_UPDATE_CURRENT.
	 */
	private static int NOTIFY_ID = 21554;
	private String mPath;
	private int mDecompressMode;
	private Notification notification;
	private Notification.Builder builder;
	/**
	 * Keyed by notification id, so static code can find a running job's monitor or compressor from
	 * the id alone.
	 */
	public static Map<Integer, CompressorProgressMonitor> mAllProgressMonitorMap = new HashMap<Integer, CompressorProgressMonitor>();
	public static Map<Integer, BaseCompressor> mAllBaseCompressorMap = new HashMap<Integer, BaseCompressor>();
	
	@Override
	public void setContentIntent(PendingIntent mPendingIntent) {
		// On the builder path the change shows only at the next notify. On the old path it applies
		// only once mRemoteViews exists.
		if (builder != null) {
			builder.setContentIntent(mPendingIntent);
		} else if (mRemoteViews != null) {
			notification.contentIntent = mPendingIntent;
		}
	}
	
	public NotifyDecompressUiUpdater(Context mContext, String path,
			int decompressmode, CompressorProgressMonitor mMonitor) {
		this.mPath = path;
		this.mContext = mContext;
		this.mProgressMonitor = mMonitor;
		this.mDecompressMode = decompressmode;
		init();
	}
	
	public void init() {
		// The id must be taken before the intents are built, because each of them uses it as
		// request code and extra.
		NOTIFICATION_ID = NOTIFY_ID++;	
		if (mDecompressMode == UNZIP_MODE) {
			mAllBaseCompressorMap.put(NOTIFICATION_ID,
					mProgressMonitor.getZipCompressor());
			mProgressMonitor.getZipCompressor().setNotifictionId(
					NOTIFICATION_ID);
			mAllProgressMonitorMap.put(NOTIFICATION_ID, mProgressMonitor);
		} else if (mDecompressMode != UN7Z_MODE) {
			mAllProgressMonitorMap.put(NOTIFICATION_ID, mProgressMonitor);
		}
		setDestFolderContentIntent();
		setCancelDeleteIntent(mDecompressMode);
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (SysInfo.getSDKVersion() >= 14) {
			builder = new Notification.Builder(mContext);
			
			if(mDecompressMode == ZIP_MODE){
				builder.setContentTitle(mContext.getString(R.string.ziping));
				builder.setTicker(mContext.getString(R.string.ziping));
			}else{
				builder.setContentTitle(mContext.getString(R.string.unziping));
				builder.setTicker(mContext.getString(R.string.unziping));
			}

			builder.setContentIntent(mPendingIntent);
			builder.setDeleteIntent(mDeletePendingIntent);
			builder.setSmallIcon(R.drawable.img_unzip_notify_icon);
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(false);
			notification = builder.getNotification();
		} else {
			notification = new Notification();
			notification.when = System.currentTimeMillis();
			notification.icon = R.drawable.img_unzip_notify_icon;
			
			if(mDecompressMode == ZIP_MODE){
				notification.tickerText = mContext
						.getString(R.string.ziping);
			}else{
				notification.tickerText = mContext
						.getString(R.string.unziping);
			}
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// On the old path the content intent starts as the delete intent; notifyNotation
			// replaces it on each update.
			notification.contentIntent = mDeletePendingIntent;
			notification.deleteIntent = mDeletePendingIntent;
			
			mRemoteViews = new RemoteViews(mContext.getPackageName(),
					R.layout.progressbar_notification);
			mRemoteViews.setImageViewResource(R.id.image,
					R.drawable.img_unzip_notify_icon);
		}
		
	}
	
	/**
	 * Sends the folder path and a "startFolder" type to the lister class, so a finished job can
	 * open its destination.
	 */
	public void setDestFolderContentIntent() {
		mIntent = new Intent(mContext, FeUtil.getListerClass());

		Bundle b = new Bundle();
		b.putString("FileExpertShortcutIntentType", "startFolder");
		mIntent.putExtras(b);
		mIntent.putExtra("PATH", mPath);
		mPendingIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public void setCancelDeleteIntent(int decompressmode) {
		mIntent = new Intent(mContext, CompressorNotificationActivity.class);
		mIntent.putExtra("notificationId", NOTIFICATION_ID);
		mIntent.putExtra("decompressmode", decompressmode);
		mDeletePendingIntent = PendingIntent.getActivity(mContext,
				NOTIFICATION_ID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	/**
	 * Reads the compressor's current file path at call time, so the intent is rebuilt on every
	 * update that picks it.
	 */
	public void setPauseContentIntent() {
		mIntent = new Intent(mContext, OverwriteActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("curfilepath",
				mProgressMonitor.getZipCompressorCurFilePath());
		mBundle.putInt("notifictionid", NOTIFICATION_ID);
		mIntent.putExtras(mBundle);
		mPausePendingIntent = PendingIntent.getActivity(mContext,
				NOTIFICATION_ID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	}

	public void setDeleteIntent(PendingIntent deleteIntent) {
		if (builder != null) {
			builder.setDeleteIntent(deleteIntent);
		} else if (mRemoteViews != null) {
			notification.deleteIntent = deleteIntent;
		}

	}

	@Override
	public void setIcon(int iconId) {
		
		if (builder != null) {
			builder.setSmallIcon(iconId);
			mNotificationManager.notify(NOTIFICATION_ID, builder.getNotification());

		} else if (mRemoteViews != null) {

			mRemoteViews.setImageViewResource(R.id.image, iconId);

		}
		
	}
	
	public Notification getNotify() {
		return notification;
	}
	
	public int getNotifyId() {
		return NOTIFICATION_ID;
	}

	@Override
	public void setMax(int max) {
		mProgressMax = max;
	}

	@Override
	public void setValue(int max, int progress) {
		mProgress = progress;
		mProgressMax = max;
		
		// Content intent choice: when finished, open the folder and drop the delete intent so
		// dismissing no longer cancels the job. If an unzip or 7z target exists, tapping does
		// nothing while the lister is alive, otherwise it opens the overwrite prompt. In every
		// other case tapping does nothing. A max and progress of 0 also count as finished.
		if(mProgress == mProgressMax){
			setContentIntent(mPendingIntent);
			setDeleteIntent(null);
		}else if ((mDecompressMode == UNZIP_MODE || mDecompressMode == UN7Z_MODE)
				&& mProgressMonitor.getZipCompressor().isFileExist()) {
			if(FileLister.getInstance() != null && !FileLister.getInstance().isFileListerDestroy()){
				setContentIntent(null);
			}else{
				setPauseContentIntent();
				setContentIntent(mPausePendingIntent);
			}
		} else {
			setContentIntent(null);
		}
		
		
		if (SysInfo.getSDKVersion() >= 14) {

			notifyProgress(max, progress);
		} else {
			notifyNotation();
		}

	}

	@Override
	public void setValue(int progress) {
		mProgress = progress;
		
		if(mProgress == mProgressMax){
			setContentIntent(mPendingIntent);
			setDeleteIntent(null);
		}else if ((mDecompressMode == UNZIP_MODE || mDecompressMode == UN7Z_MODE)
				&& mProgressMonitor.getZipCompressor().isFileExist()) {
			if(FileLister.getInstance() != null && !FileLister.getInstance().isFileListerDestroy()){
				setContentIntent(null);
			}else{
				setPauseContentIntent();
				setContentIntent(mPausePendingIntent);
			}
		} else {
			setContentIntent(null);
		}
		
		
		if (SysInfo.getSDKVersion() >= 14) {

			// Uses the maximum from setMax or the last two-argument setValue, which is 0 before
			// either has been called.
			notifyProgress(mProgressMax, progress);
		} else {
			notifyNotation();
		}

	}
	
	private void notifyProgress(int max, int progress) {

		builder.setProgress(max, progress, false);

		mNotificationManager.notify(NOTIFICATION_ID, builder.getNotification());
	}

	/**
	 * Old-path redraw. Here only UNZIP_MODE gets the overwrite prompt, and an unfinished job's tap
	 * defaults to the cancel activity rather than nothing.
	 */
	public void notifyNotation() {
		mRemoteViews.setProgressBar(R.id.progressBar, mProgressMax, mProgress,
				false);
		notification.contentView = mRemoteViews;
		if(mProgressMax == mProgress){
			notification.contentIntent = mPendingIntent;
		}else{
			if ((mDecompressMode == UNZIP_MODE)
					&& mProgressMonitor.getZipCompressor().isFileExist()) {
				if(FileLister.getInstance() != null && !FileLister.getInstance().isFileListerDestroy()){
					notification.contentIntent = mDeletePendingIntent;
				}else{
					setPauseContentIntent();
					notification.contentIntent = mPausePendingIntent;
				}
			} else {
				notification.contentIntent = mDeletePendingIntent;
			}
		}
	

		// Example: at 40 of 100 clearing opens the cancel activity; at 100 of 100 there is no
		// delete intent.
		notification.deleteIntent = (mProgressMax == mProgress) ? null : mDeletePendingIntent;

		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	public void clear() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

	@Override
	public void setInfo(String info) {
		// On the old path only the view text changes, and it appears at the next notifyNotation.
		if (SysInfo.getSDKVersion() >= 14 && builder != null) {
			builder.setContentText(info);
			mNotificationManager.notify(NOTIFICATION_ID, builder.getNotification());
		} else {
			mRemoteViews.setTextViewText(R.id.tv_progress_tip, info);
		}
	}

	@Override
	public void setToast(String toast) {
		FeUtil.showToastSafeWay(toast);
	}

	@Override
	public void setName(String name) {

		if (SysInfo.getSDKVersion() >= 14 && builder != null) {
			builder.setContentTitle(name);
			mNotificationManager.notify(NOTIFICATION_ID, builder.getNotification());
		} else {
			mRemoteViews.setTextViewText(R.id.tip, name);
		}
	}
	
	public int getNotificationId() {
		return NOTIFICATION_ID;
	}
	
	/**
	 * Expects the id to have a monitor in mAllProgressMonitorMap, which init fills only for modes
	 * other than UN7Z_MODE.
	 */
	public static void cancelNotification(int notificationId) {
		mNotificationManager.cancel(notificationId);
		mAllProgressMonitorMap.get(notificationId).cancelAllTasks();
	}


}

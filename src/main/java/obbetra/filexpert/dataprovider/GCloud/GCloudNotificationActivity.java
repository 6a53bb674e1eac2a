/*
 * Handles a tap on a cloud transfer notification, on a transparent activity. onCreate looks up the
 * notification id in GCloud.notifications. If no entry exists, it clears the system notification
 * and finishes. If the transfer has finished, it removes the notification and shows a
 * download-finished dialog when a folder path was passed. Otherwise it either asks whether to
 * cancel or cancels directly, depending on needShowDialog.
 */
package obbetra.filexpert.dataprovider.GCloud;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;

public class GCloudNotificationActivity extends Activity {

	/**
	 * Cancel simply dismisses; Okay cancels the transfer's notification with true, and the dismiss
	 * listener then finishes the activity.
	 */
	private void showRetryDialog(final int notificationId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.cancel);
		dialog.setMessage(R.string.cancle_confirm);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.Okay, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GCloud.cancleNotification(notificationId, true);
			}
		});
		AlertDialog alertDialog = dialog.create();
		attachDismissListener(alertDialog);
		alertDialog.show();
	}

	/**
	 * Ties the activity's lifetime to the dialog: any dismissal, from a button or from Back,
	 * finishes the activity unless it is already finishing.
	 */
	private void attachDismissListener(AlertDialog alertDialog) {
		alertDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isFinishing()) {
					finish();
				}
			}
		});
	}

	public void showDownloadFinishDialog(final String path) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.download_finish);
		dialog.setMessage(path);
		dialog.setNegativeButton(getString(R.string.file_dir), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 // Sends the folder path as an implicit service intent; the click also dismisses
				 // the dialog, which finishes the activity.
				 Intent fintent = new Intent("obbetra.filexpert.open.folder");
				 fintent.putExtra("path", path);
				 GCloudNotificationActivity.this.startService(fintent);
			}
		});
		dialog.setPositiveButton(getString(R.string.cancel), null);
		AlertDialog alertDialog = dialog.create();
		attachDismissListener(alertDialog);
		alertDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (FeApp.getSettings() != null && FeApp.getSettings().getThemeMode() != 1) {
			setTheme(R.style.Transparent_light);
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ChannelHelper.getChannel(this).equals("channelx")
				&& "amazon".equals("officialchannelx")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		int notificationId = getIntent().getIntExtra("notificationId", 0);  
		boolean needShowDialog = getIntent().getBooleanExtra("needShowDialog", true);  
		String fileDirPath = getIntent().getStringExtra("fileDirPath");  
		// A null map and a missing entry are handled alike: the stale system notification is
		// removed and the activity closes.
		if (GCloud.notifications == null || GCloud.notifications.get(notificationId) == null) {
			// task no longer exists
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
			notificationManager.cancel(notificationId);  
			if (!isFinishing()) {
				finish();
			}			
		} else {		
			if (GCloud.notifications.get(notificationId).isProgressFinish()) {
				// download success notify
				GCloud.cancleNotification(notificationId, false);
				// needShowDialog is overwritten from the outcome and is true only when a dialog is
				// shown, so the final check does not finish the activity under an open dialog.
				if (!TextUtils.isEmpty(fileDirPath)) {
					needShowDialog = true;
					showDownloadFinishDialog(fileDirPath);
				} else {
					needShowDialog = false;
				}
			} else {
				if (needShowDialog) {
					showRetryDialog(notificationId);
				} else {
					GCloud.cancleNotification(notificationId, true);
				}
			}
		}
		// Example: a finished transfer with no fileDirPath sets needShowDialog to false and
		// finishes here; an unfinished one launched with needShowDialog false is cancelled and
		// also finishes here.
		if (!needShowDialog) {
			if (!isFinishing()) {
				finish();
			}
		}				
	}

}

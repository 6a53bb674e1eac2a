/*
 * Shows a confirmation dialog on a transparent, title-less activity, asking whether to cancel the
 * decompression task whose notification id came in the launching intent. The decompressmode extra
 * picks the decompressor: 0 for PrimaryDecompressor, 1 for SecondaryDecompressor, and any other
 * value for neither. onCreate marks the chosen decompressor's dialog as showing before the dialog
 * appears. The negative button clears that mark, the positive button calls cancel on the
 * decompressor instead, and each button then finishes the activity.
 */
package obbetra.filexpert.compressor;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;

public class CompressorNotificationActivity extends Activity {

	public void showConfirmDialog(final int notificationId,
			final int decomperessMode) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.cancel);
		dialog.setMessage(R.string.cancle_confirm);
		dialog.setNegativeButton(R.string.cancel, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (decomperessMode == 0) {
					PrimaryDecompressor.setDialogShowing(false);
				} else if (decomperessMode == 1) {
					SecondaryDecompressor.setDialogShowing(false);
				}
				finish();
			}
		});
		dialog.setPositiveButton(R.string.Okay, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (decomperessMode == 0) {
					PrimaryDecompressor.cancel(notificationId, true);
				} else if (decomperessMode == 1) {
					SecondaryDecompressor.cancel(notificationId, true);
				}
				finish();
			}
		});
		dialog.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (FeApp.getSettings() != null && FeApp.getSettings().getThemeMode() != 1) {
			setTheme(R.style.Transparent_light);
		}
		if (ChannelHelper.getChannel(this).equals("channelx")
				&& "amazon".equals("officialchannelx")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A missing notificationId extra yields 0 and a missing decompressmode yields -1; with -1
		// the dialog still shows, but neither button touches a decompressor.
		int notificationId = getIntent().getIntExtra("notificationId", 0);
		int decompressMode = getIntent().getIntExtra("decompressmode", -1);
		if (decompressMode == 0) {
			PrimaryDecompressor.setDialogShowing(true);
		} else if (decompressMode == 1) {
			SecondaryDecompressor.setDialogShowing(true);
		}
		showConfirmDialog(notificationId, decompressMode);
	}

}

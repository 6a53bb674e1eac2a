/*
 * Helpers for the private-cloud screens: size text with small-font markup around the unit, and a
 * login prompt that opens the login screen.
 */
package obbetra.filexpert.model.implement.net.privatecloud;

import android.content.Context;
import android.content.Intent;

import java.text.DecimalFormat;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.feprivatecloud.FePrivateCloudLoginActivity;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.DialogWrapper;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

public class PrivateCloudUtils {
	
	public static String formatSize(long size) {
		String result = "";
		// Negative sizes show as 0 Bytes and sizes below 1024 as whole bytes. Larger sizes get two
		// decimals, so 1536 gives "1.50" KB and 1048576 gives "1.00" MB.
		if(size < 0){
			result = "0 <small><small><font>Bytes</font></small></small>";
		}else if (size < 1024) {
			result = size + " <small><small><font>Bytes</font></small></small>";
		} else {
			DecimalFormat df = new DecimalFormat("######0.00");
			if (size < 1024d * 1024d) {
				result = df.format((double) size / 1024d) + " <small><small><font>KB</font></small></small>";
			} else if (size < 1024d * 1024d * 1024d) {
				result = df.format(size / (1024d * 1024d)) + " <small><small><font>MB</font></small></small>";
			} else {
				result = df.format(size / (1024d * 1024d * 1024d))+ " <small><small><font>GB</font></small></small>";;
			}	
		}
		return result;
	}
	
    /**
     * Holds the last dialog shown, so that a second call while it is still showing does nothing.
     */
    private static DialogWrapper loginDialog;

	public static void showLoginPrompt(final Context context){
        if(loginDialog == null || !loginDialog.isShowing()){
            DialogHelper.showTitledConfirm(context, R.string.hr, R.string.hq,
                    R.string.c5, R.string.hw, new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, FePrivateCloudLoginActivity.class);
                            // Confirming opens the login screen with needAutoLogin set to true.
                            intent.putExtra("needAutoLogin", true);
                            context.startActivity(intent);
                        }
                    });
            // The dialog is taken from DialogManager right after it is shown, so the next call can
            // check it.
            loginDialog = DialogManager.getInstance().getCurrent();
        }
	}
}

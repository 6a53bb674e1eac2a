package com.valvolio.downloader;

import android.content.DialogInterface;
import android.text.TextUtils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.settings.AppSettings2;

/**
 * Asks where a link handed to DownloaderActivity goes: the user's GCloud (which needs a login) or
 * this device. Backing out of the choice ends the activity.
 */
class UrlOpener {

	static void open(final Activity activity, final String url) {
		CharSequence[] items = new CharSequence[DownloaderActivity.optionLabels.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = activity.getString(DownloaderActivity.optionLabels[i]);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.download);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					AppSettings2 appSettings = FeApp.getSettings();
					if (appSettings == null) {
						appSettings = new AppSettings2(activity);
					}
					if (TextUtils.isEmpty(appSettings.getToken())) {
						DownloaderActivity.showLoginDialog(activity);
					} else {
						DownloaderActivity.startDownload(activity, url);
					}
				} else {
					DownloaderDialog.showDownloaderStartDialog(activity, url, false);
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		builder.show();
	}
}

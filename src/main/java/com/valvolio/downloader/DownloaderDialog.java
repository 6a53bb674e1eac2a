/*
 * Shows a download dialog and then starts or queues a download. showDownloaderStartDialog builds
 * the form, reads the default and maximum thread counts, and on confirm checks the entered values
 * before it calls goToDownLoad. For a new download the URL is typed by the user; otherwise the URL
 * passed in is used. Login credentials can be added to the URL as query parameters. goToDownLoad
 * either passes the job to a download server that is already running or starts the download
 * service, and then refreshes the file list if it is open.
 */
package com.valvolio.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.RadioButton;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.ServerController;

public class DownloaderDialog {

	/**
	 * isNew selects where the URL comes from: true shows the URL field and reads it on confirm,
	 * false uses downUrl as given.
	 */
	public static void showDownloaderStartDialog(final Activity activity,final String downUrl,final boolean isNew) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View view = inflater.inflate(R.layout.dialog_download_view,
				null);
		final LinearLayout layout_create_new = (LinearLayout) view.findViewById(R.id.layout_create_new);
		final LinearLayout layout_userName = (LinearLayout)view.findViewById(R.id.layout_userName);
		final LinearLayout layout_psd = (LinearLayout) view.findViewById(R.id.layout_psd);
		final EditText edt_new_url = (EditText) view.findViewById(R.id.edt_newUrl);
		final EditText edt_thread = (EditText) view.findViewById(R.id.edt_inputNums);
		final EditText edt_userName = (EditText)view.findViewById(R.id.edt_userName);
		final EditText edt_psd = (EditText)view.findViewById(R.id.edt_psd);
		final RadioButton isLogin = (RadioButton)view.findViewById(R.id.downloadRadioBut);
		final TextView tv_threaNums = (TextView)view.findViewById(R.id.tv_thread_nums);
		if(isNew){
			layout_create_new.setVisibility(View.VISIBLE);
		}else {
			layout_create_new.setVisibility(View.GONE);
		}
		// The global settings may be missing, so a fresh FileExpertSettings on this activity
		// supplies the default thread count instead.
		FileExpertSettings settings = FeApp.getSettings();
		if (settings == null) {
			settings = new FileExpertSettings(activity);
		}
		final int defultThreadNums = settings.getDownloadThreadsNums();
		final int limitThreadNums = FeFunctionSwitch.getLimitThreadNums();
		edt_thread.setText(String.valueOf(defultThreadNums));
		// Every "&" in the tip text is replaced by the limit, so a limit of 5 puts "5" in each of
		// those places.
		tv_threaNums.setText(activity.getString(R.string.fe_thread_limit_tip).replace("&", limitThreadNums+""));
		isLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The radio button works as an on/off switch. Its checked state is set by hand
				// from whether both credential rows are hidden, because a plain click never
				// unchecks a radio button.
				if(layout_userName.getVisibility() == View.GONE && layout_psd.getVisibility() == View.GONE){
					isLogin.setChecked(true);
					layout_userName.setVisibility(View.VISIBLE);
					layout_psd.setVisibility(View.VISIBLE);
				}else {
					isLogin.setChecked(false);
					layout_userName.setVisibility(View.GONE);
					layout_psd.setVisibility(View.GONE);
				}
				
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.download);
		builder.setView(view);
		builder.setPositiveButton(activity.getString(R.string.download),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String threadsText = edt_thread.getText().toString();
								int threadsNums = 0;
								// An empty field falls back to the saved default. Text that is not
								// a number shows the tip and returns, and no download starts.
								if("".equals(threadsText)){
									threadsNums = defultThreadNums;
								}else {
									try {
										threadsNums = Integer.parseInt(threadsText);
									} catch (NumberFormatException e) {
										FeDialog.showTipDialog(activity, R.string.tip, R.string.fe_download_threadnum_tip);
										return;
									}
								}
								// For example, with a limit of 5, entering 8 shows the tip and
								// starts nothing, while entering 5 goes on.
								if (threadsNums > limitThreadNums) {
									FeDialog.showTipDialog(activity, R.string.tip, R.string.fe_download_threadnum_tip);
								} else {
									String downloadUrl = "";
									if(isNew && edt_userName!=null){
										if("".equals(edt_new_url.getText().toString())){
											Toast.makeText(activity, R.string.download_url_empty_tip, Toast.LENGTH_SHORT).show();
											return;
										}else {
											downloadUrl = edt_new_url.getText().toString();
										}
									}else{
										downloadUrl = downUrl;
									}
									if(isLogin.isChecked()){
										String userName = edt_userName.getText().toString();
										String passWord = edt_psd.getText().toString();
										downloadUrl += (downloadUrl.contains("?") ? "&" : "?")+"username="+Uri.encode(userName)+"&password="+Uri.encode(passWord);
									}
									goToDownLoad(activity, downloadUrl, threadsNums, false);
								}
							}
						});
		builder.setNegativeButton(activity.getString(R.string.cancel), null);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// The listener is attached before show(), so every way the dialog can close, Download or
		// Cancel or Back, goes through it.
		setDialogDismissListener(dialog, activity, isNew);
		dialog.show();

	}
	
	/**
	 * Unless this was a new download, closing the dialog for any reason also finishes the host
	 * activity, if it is not already finishing.
	 */
	private static void setDialogDismissListener(AlertDialog dialog, final Activity activity,final Boolean isNew){
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!activity.isFinishing()&&!isNew){
					activity.finish();
				}
			}
		});
	}
	
	public static void goToDownLoad(Activity activity,String downloadUrl,int threadNums,boolean is_from_game){
		// An install-time statistics record is written only for the game download, under a fixed
		// package name and the app's distribution channel.
		if (is_from_game){
			String apkName = "com.valvolio.slotMachine";
			String appName = activity.getString(R.string.game_name);
			StatisticsHelper.addAppInstallTime(FeApp.getSettings(), apkName, FeUpdater.DIS_CHANNEL, "fe", "441428047", appName);
		}
		// A running download server takes the job directly; otherwise the service is started with
		// the URL and thread count.
		if (ServerController.isDownloadServerStarted()) {
			DownloaderService.goDownload(downloadUrl,threadNums);
		} else {
			ServerController.startDownloadService(activity, downloadUrl, null, 0L, threadNums, "");
		}
		// FileLister is a static instance that may be absent or finishing, and it is refreshed
		// only when it is still alive.
		if (FileLister.getInstance() != null && !FileLister.getInstance().isFinishing()) {
			FileLister.getInstance().refresh();
		}
	}
	
	/**
	 * Does the same server-or-service dispatch as goToDownLoad, but takes a plain Context and
	 * writes no statistics or file-list refresh.
	 */
	public static void goToDownLoadAppAd(Context activity,String downloadUrl,int threadNums,boolean is_from_game){
		if (ServerController.isDownloadServerStarted()) {
			DownloaderService.goDownload(downloadUrl,threadNums);
		} else {
			ServerController.startDownloadService(activity, downloadUrl, null, 0L, threadNums, "");
		}
	}
}

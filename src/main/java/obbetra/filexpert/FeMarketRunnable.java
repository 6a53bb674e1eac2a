/*
 * Runs a marketing-activity flow for a file lister screen. run() records the activity id in
 * settings and posts a notification that carries an intent back to the lister. showPopup() asks
 * whether to join, then opens a second dialog for the user's entry. A non-empty entry is reported
 * with the activity id through the app updater, and the notification call is then repeated with
 * false and no intent or info.
 */
package obbetra.filexpert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;
import org.json.JSONObject;

import obbetra.filexpert.util.FeUtil;

public class FeMarketRunnable implements Runnable {

	public int key = 0;
	private FileLister mLister = null;
	private EditText et;
	/**
	 * Activity data used by the dialogs: name goes into the confirm message, desc into the input
	 * dialog, and id into settings and the submitted report.
	 */
	public static class FeMarketInfo{
		public int id = 0;
		public String name;
		public String desc;
		public String code;
	}

	private FeMarketInfo marketAct;

	public FeMarketRunnable(FeMarketInfo act, FileLister lister) {
		marketAct = act; 
		mLister = lister;
	}

	public void showPopup() {
		  
		new AlertDialog.Builder(mLister)
				.setTitle("文件大师推广活动")
				.setMessage("您是否参加"+ marketAct.name)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						createInputDialog();  
					}
				}).show();

	}
	private void createInputDialog(){
		final FileLister lister = mLister;
		View customInputView = ((LayoutInflater)mLister.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.input_act,null); 
		TextView tvDesc = (TextView) customInputView.findViewById(R.id.tv_act_desc);
		// Kept in a field because getUserInput reads it later, so that call is only valid once
		// this dialog has been built.
		et = (EditText) customInputView.findViewById(R.id.et_act_input); 
		tvDesc.setText(marketAct.desc);
		new AlertDialog.Builder(mLister)
		.setTitle("文件大师推广活动")  
		.setView(customInputView)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String input = getUserInput();
				if(input.equals("")){
					FeUtil.showToast(mLister, "请输入活动信息，谢谢");
				}else{
					// With no updater, a non-empty entry is dropped without any message.
					if(FeApp.getUpdater() != null){
						try {
							JSONObject json = FeApp.getUpdater().generateReportJson(marketAct.id,input);
							FeUpdater.sendJsonAndGetResultJson(json);
							FeUtil.showToast(lister, "感谢您参加活动，您的信息已经提交到服务器");
							FeApp.getNotifyMgr().showMarketActivityNotify(lister, false, null,null);
						} catch (Exception e) {
							e.printStackTrace();
							FeUtil.showToast(lister, "提交失败，请稍后重试");
						}
					}
				}
			}
		}).show();
	}
	@Override
	public void run() {

		final FileLister lister = mLister;
		FeApp.getSettings().setActivityId(marketAct.id);
		// 发送open消息到通知显示
		final Intent updateIntent = new Intent(lister, FeUtil.getListerClass());
		// Boolean extra set on the intent that the notification will carry.
		updateIntent.putExtra("obbetra.filexpert.updateIntent", true);

		// 通知显示.
		FeApp.getNotifyMgr().showMarketActivityNotify(lister,
				true, updateIntent,marketAct);

	}
	private String getUserInput(){
		return et.getText().toString();
	}
}

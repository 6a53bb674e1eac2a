/*
 * An abstract thread that shows a button-less wait dialog while a subclass's work runs. A Handler
 * created on the constructing thread receives string messages from sendMsg and passes them to
 * callback, and dialog clicks are passed to onDlgClick. start launches the thread and then shows
 * the dialog; run dismisses it once work returns.
 */
package obbetra.filexpert.progressdlg;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;
import obbetra.filexpert.util.MessageBox;

/**
 * 等待工作的基类，主要是把进度更新的handler以及dialog启动等进行统一的管理
 * 
 */
public abstract class WaitWorkBase extends Thread implements DialogInterface.OnClickListener, Handler.Callback {
	protected FileLister mLister;
	protected Handler mHandler;
	protected MessageBox.DefineDialog dialog;

	/**
	 * dialog加载进行的进度条的基本设置
	 * @param fl
	 * @param dlgTitle dialog的标题
	 */
	public WaitWorkBase( FileLister fl, String dlgTitle ) {
		this.mLister = fl;
		// The Handler binds to the constructing thread's Looper, so callback runs there; construct
		// this on the UI thread.
		this.mHandler = new Handler( this );
		this.dialog = MessageBox.showSimpleInfo( mLister, dlgTitle, "" );
		LayoutInflater inflater = (LayoutInflater) fl.getSystemService(fl.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.searchwait, null);
		v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_content_bg));
		TextView tv = (TextView) v.findViewById(R.id.wait_progresstext);
		tv.setTextColor(
				Color.parseColor(SkinUtil.getColor("alertDlgContentTextColor")));
		dialog.addExtraView(v);
		// With no buttons, the dialog ends only when run dismisses it.
		dialog.removeAllBtn();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return callback(msg);
	}

	@Override
	public void onClick( DialogInterface dlg, int btn ) {
		onDlgClick( dlg, btn );
	}

	@Override
	public void run() {
		work();
		// If work throws, this line is skipped and the dialog stays open.
		dialog.dismiss();
	}

	@Override
	public synchronized void start() {
		// The thread starts before the dialog is shown, so work may begin before it appears.
		super.start();
		dialog.show();
	}

	/**
	 * 向handler发送消息
	 * @param key 用来传消息的key
	 * @param text 消息的内容
	 */
	protected void sendMsg( String key, String text ) {
		// Each message carries one string under the given key; callback must read the same key
		// back.
		Bundle bdl = new Bundle();
		bdl.putString( key, text );
		Message msg = mHandler.obtainMessage();
		msg.setData( bdl );
		mHandler.sendMessage( msg );
	}

	/**
	 * 重点：重新实现这个方法，主要对进度进行更新
	 * @param msg 进度消息
	 * @return
	 */
	protected abstract boolean callback( Message msg );

	/**
	 * 如果要对这个dialog对话框的一些操作需要重写这个方法，click的时候更新信息
	 * @param dlg 弹出的dialog
	 * @param btn 点击的对象
	 */
	protected abstract void onDlgClick( DialogInterface dlg, int btn );

	/**
	 * 更改这个实现你的工作
	 */
	protected abstract void work();
}

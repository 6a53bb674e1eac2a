/*
 * Shows whether an FTP server can be started from the current network connection, and lets the
 * user start or stop it. The field mCurrType holds one of three states: Wi-Fi needed, server
 * stopped, or server running. initValue sets it when the screen is created, after returning from
 * Wi-Fi settings, and 200 ms after each start/stop click. The broadcast receiver also sets it
 * whenever the network state changes. resetView draws the screen for the current state, and
 * onClick uses the same value to decide the button's action. The receiver and the static instance
 * are set up in onCreate and released in onDestroy.
 */
package obbetra.filexpert.view.activity.ftpserver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.Toolbar.OnMenuItemClickListener;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.ftpserver.FTPServerService;
import obbetra.filexpert.view.activity.ftpserver.FtpServerUtil;
import obbetra.filexpert.view.activity.setting.FtpSettingActivity;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

/**
* FTP服务器页面
 */
public class FtpServerActivity extends SwipeBackActivity   implements OnMenuItemClickListener, OnClickListener {
	private String mIpStr = "";
	private String mWifiName = "";
	private Toolbar mToolbar;
	private TextView mTv_net_detail;
	private TextView mTv_msg;
	private TextView mTv_ip;
	private LinearLayout mLayout_name;
	private LinearLayout mLayout_psd;
	private TextView mTv_name;
	private TextView mTv_psd;
	private TextView mTv_name_title;
	private TextView mTv_psd_title;
	private View mLine1;
	private View mLine2;
	private View mLine3;
	private TextView mTv_tip;
	private TextView mTv_ftp_address;
	private Button btn_control;
	private LinearLayout mLayout_btn ;
	private TextView mToolBarButton;
	/**
	 * These three values are the only ones mCurrType takes. The same value picks both the layout
	 * in resetView and the action in onClick, so a new state must be handled in both.
	 */
	private final int TYPE_OPEN_WIFI = 0; //开启wifi
	private final int TYPE_OPEN_SERVER = 1; //点击开启服务器
	private final int TYPE_CLOSE_SERVER = 2; //点击关闭服务
	// 当前按钮状态的变量，开启wifi；开启服务；关闭服务；
	private  int mCurrType = TYPE_OPEN_WIFI;
	/**
	 * Request code for the Wi-Fi settings screen. onActivityResult ignores it and calls initValue
	 * for any result.
	 */
	private int ACTIVITY_OPEN_WIFI_RESULT = 10;
	private ImageView imgView ;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no instance
	 * of this screen exists.
	 */
	private static FtpServerActivity instance = null;
	IntentFilter mIntenFilter=new IntentFilter(
	    WifiManager.NETWORK_STATE_CHANGED_ACTION);
	/**
	 * Maps each Wi-Fi state change to a new mCurrType, stopping the server on disconnect. It then
	 * redraws the view after 200 ms through a Handler on the thread running onReceive.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
	                @Override
	                public void onReceive(Context context, final Intent intent) {
	                    String action = intent.getAction();
	                    if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
	                        Parcelable parcelableExtra = intent
	                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	                        // A broadcast without network info is ignored and leaves the state and
	                        // view unchanged.
	                        if (null != parcelableExtra) {
	                            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
	                            State state = networkInfo.getState();
	                            final boolean isConnected = state == State.CONNECTED;
	                            // Any state other than CONNECTED, including CONNECTING, counts as
	                            // disconnected. The server is stopped and the button returns to
	                            // asking for Wi-Fi.
	                            if(!isConnected){
	                            	FtpServerUtil.stopFtpServer(context);
	                            	mCurrType = TYPE_OPEN_WIFI;
	                            }else{
	                            	// When connected, the running service decides the state: if
	                            	// the server is already up, the button offers to close it.
	                            	if(FTPServerService.isRunning()){
	                            		mCurrType = TYPE_CLOSE_SERVER;
	                            	}else{
	                            		mCurrType = TYPE_OPEN_SERVER;
	                            	}
	                            }
	                            // Both branches post the same delayed refresh. Only the
	                            // isConnected value passed on differs, and it picks the network
	                            // label.
	                            if (isConnected) {
	                                    Handler mHanler = new Handler();
	                                    mHanler.postDelayed(new Runnable() {

	                                        @Override
	                                        public void run() {
	                                            refreshViewByWifiChange(isConnected);
	                                        }
	                                    }, 200);
	                            } else {
	                                Handler mHanler = new Handler();
	                                mHanler.postDelayed(new Runnable() {

	                                    @Override
	                                    public void run() {
	                                        refreshViewByWifiChange(isConnected);
	                                    }
	                                }, 200);
	                            }
	                        }
	                    }
	                }
	            };
	public static FtpServerActivity getInstance(){
		return instance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applySkinTheme(this);
		instance = this;
		setContentView(R.layout.cj);
		initWidget();
		initToolbar();
		initValue();
		registerReceiver(mReceiver, mIntenFilter);
	}
	/**
	 * Navigation closes the screen, and toolbar menu clicks go to onMenuItemClick.
	 */
	private void initToolbar(){
		mToolbar.setNavigationIcon(R.drawable.h2);
		mToolbar.setTitle(R.string.j7);
		mToolbar.setTitleTextColor(getResources().getColor(R.color.fg));
		mToolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mToolbar.setOnMenuItemClickListener(this);
	}
	/**
	 * Caches every view the state layouts toggle and sends control button clicks to onClick.
	 */
	private void initWidget(){
		mToolbar = (Toolbar) findViewById(R.id.ek);
		mToolBarButton = (TextView) findViewById(R.id.fz);
		mToolbar.setTitleTextAppearance(this, R.style.co);

		mTv_net_detail = (TextView) findViewById(R.id.n9);
		mTv_msg = (TextView) findViewById(R.id.nb);
		mTv_ip = (TextView) findViewById(R.id.nd);
		mLayout_name = (LinearLayout) findViewById(R.id.nf);
		mLayout_psd = (LinearLayout) findViewById(R.id.nj);
		mTv_name = (TextView) findViewById(R.id.nh);
		mTv_psd = (TextView) findViewById(R.id.nl);
		mTv_name_title = (TextView) findViewById(R.id.ng);
		mTv_psd_title = (TextView) findViewById(R.id.nk);
		mTv_tip = (TextView) findViewById(R.id.is);
		mTv_ftp_address = (TextView) findViewById(R.id.nc);
		mLayout_btn = (LinearLayout) findViewById(R.id.n6);
		mLine1 = findViewById(R.id.ne);
		mLine2 = findViewById(R.id.ni);
		mLine3 = findViewById(R.id.nm);
		btn_control = (Button) findViewById(R.id.n7);
		btn_control.setOnClickListener(this);
		imgView = (ImageView) findViewById(R.id.na);
	}

	/*
	 * 根据当前类型恢复布局
	 */
	private void resetView(){
		switch (mCurrType) {
		case TYPE_OPEN_WIFI:
			btn_control.setText(R.string.o7);
			mTv_msg.setText(getString(R.string.jb)+getString(R.string.j8));
			mTv_msg.setVisibility(View.VISIBLE);
			mTv_ftp_address.setVisibility(View.GONE);
			mTv_ip.setVisibility(View.GONE);
			mLayout_name.setVisibility(View.GONE);
			mLayout_psd.setVisibility(View.GONE);
			mLine1.setVisibility(View.GONE);
			mLine2.setVisibility(View.GONE);
			mLine3.setVisibility(View.GONE);
			mLayout_btn.setBackgroundResource(R.drawable.b5);
			btn_control.setBackgroundResource(R.drawable.b6);
			changeMenuStatus(true);
			break;
		case TYPE_OPEN_SERVER:
			btn_control.setText(R.string.o4);
			mTv_msg.setText(getString(R.string.jb)+getString(R.string.j8));
			mTv_msg.setVisibility(View.VISIBLE);
			mTv_ftp_address.setVisibility(View.GONE);
			mTv_ip.setVisibility(View.GONE);
			mLayout_name.setVisibility(View.GONE);
			mLayout_psd.setVisibility(View.GONE);
			mLine1.setVisibility(View.GONE);
			mLine2.setVisibility(View.GONE);
			mLine3.setVisibility(View.GONE);
			mLayout_btn.setBackgroundResource(R.drawable.b5);
			btn_control.setBackgroundResource(R.drawable.b6);
			changeMenuStatus(true);
			break;
		case TYPE_CLOSE_SERVER:
			btn_control.setText(R.string.cn);
			mTv_msg.setVisibility(View.GONE);
			mTv_ftp_address.setVisibility(View.VISIBLE);
			mTv_ip.setVisibility(View.VISIBLE);
			mTv_ip.setText("ftp://"+mIpStr+":"+FtpServerUtil.getPortNumber(this));
			if(FtpServerUtil.allowAnoymous()){
				//允许匿名访问
				mLayout_name.setVisibility(View.GONE);
				mLayout_psd.setVisibility(View.GONE);
				mLine1.setVisibility(View.GONE);
				mLine2.setVisibility(View.GONE);
				mLine3.setVisibility(View.GONE);
			}else{
				mLayout_name.setVisibility(View.VISIBLE);
				mLayout_psd.setVisibility(View.VISIBLE);
				mLine1.setVisibility(View.VISIBLE);
				mLine2.setVisibility(View.VISIBLE);
				mLine3.setVisibility(View.VISIBLE);
				mTv_name.setText(FtpServerUtil.getUserName());
				mTv_psd.setText(FtpServerUtil.getPassWord());
			}
			mLayout_btn.setBackgroundResource(R.drawable.ad);
			btn_control.setBackgroundResource(R.drawable.af);
			changeMenuStatus(false);
			break;
		}
	}
	
	// 初始化具体的值
	public void initValue() {
		if(HttpUtils.isTethered(this)){
			mIpStr = HttpUtils.getLocalIpString(this);
			mWifiName = HttpUtils.getNetworkName(this);
			mTv_net_detail.setTextColor(getResources().getColor(R.color.by));
			if(!TextUtils.isEmpty(mWifiName)){
				mTv_net_detail.setText(mWifiName);
			}else{
				// Generic label used when no network name is available.
				mTv_net_detail.setText("WI-FI");
			}
			if(FTPServerService.isRunning()){
				mCurrType = TYPE_CLOSE_SERVER;
			}else{
				mCurrType = TYPE_OPEN_SERVER;
			}
		}else{
			mCurrType = TYPE_OPEN_WIFI;
			mTv_net_detail.setText(R.string.ja);
			mTv_net_detail.setTextColor(getResources().getColor(R.color.dq));
		}
		resetView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initValue();
	}
	@Override
	public void onClick(View v) {
		switch (mCurrType) {
		case TYPE_OPEN_WIFI:
			// Opens system Wi-Fi settings. Only the return is used, to call initValue.
			Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
			startActivityForResult(wifiSettingsIntent, ACTIVITY_OPEN_WIFI_RESULT);
			break;
		case TYPE_OPEN_SERVER:
			//点击开启服务
			FtpServerUtil.startFtpServer(this);
			// Counted only when starting the server, not when stopping it.
			StatsRecorder.countPositiveEvent(1201);
			// The 200 ms delay gives the service time to start, so FTPServerService.isRunning,
			// read by initValue, reflects the click.
			Handler mHanler = new Handler();
			mHanler.postDelayed(new Runnable() {

				@Override
				public void run() {
					initValue();
				}
			}, 200);
			break;
		case TYPE_CLOSE_SERVER:
			//点击关闭服务器
			FtpServerUtil.stopFtpServer(this);
			mHanler = new Handler();
			mHanler.postDelayed(new Runnable() {

				@Override
				public void run() {
					initValue();
				}
			}, 200);
			break;
		}
	}
	
	/**
	 * 根据wifi状态改变更新布局
	 * 
	 * @param isConnected
	 *            现在wifi是否链接上
	 */
	public void refreshViewByWifiChange(boolean isConnected) {
		if (isConnected) {
			mIpStr = HttpUtils.getLocalIpString(this);
			mWifiName = HttpUtils.getNetworkName(this);
			mTv_net_detail.setTextColor(getResources().getColor(R.color.by));
			if(!TextUtils.isEmpty(mWifiName)){
				mTv_net_detail.setText(mWifiName);
			}else{
				mTv_net_detail.setText("WI-FI");
			}
		} else {//网络断开
			mTv_net_detail.setText(R.string.ja);
			mTv_net_detail.setTextColor(getResources().getColor(R.color.dq));
		}
		resetView();
	}
	
	/**
	 * Both branches clear the toolbar menu. With true, a text button opening FtpSettingActivity
	 * appears, so settings are reachable only while the server is not running.
	 */
	private void changeMenuStatus(boolean show){
		if(show){
			mToolbar.getMenu().clear();
			
			mToolBarButton.setText(R.string.rk);
			mToolBarButton.setVisibility(View.VISIBLE);
			mToolBarButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(FtpServerActivity.this,FtpSettingActivity.class);
					FtpServerActivity.this.startActivity(i);
				}
			});
			invalidateOptionsMenu();
		}else{
			mToolbar.getMenu().clear();
			mToolBarButton.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent i = new Intent(FtpServerActivity.this,FtpSettingActivity.class);
		startActivity(i);
		return false;
	}
}

/*
 * Shows a share page for one of four modes (FTP, Bluetooth OBEX FTP, Wi-Fi receiving, DLNA media
 * server), fixed at construction by net_type. onCreateView binds the views and posts a first
 * status fill. refresh and getSharingStatus then read the network and the mode's running flag and
 * switch the layout between a "service on" state (address, credentials, running animation) and a
 * "service off" state. The bottom button's onClick starts or stops the chosen service, asking for
 * Wi-Fi first where needed, and then redraws. A static instance tracks the newest page, and the
 * constructor moves the DLNA state listener onto it.
 */
package obbetra.filexpert.pagertab.pagedata.shares;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvolio.mediaserver.MediaServer;

import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.WiFiFileReceiver;
import obbetra.filexpert.bluetooth.ObexFTP.FeObexFTPServerService;
import obbetra.filexpert.pagertab.pagedata.AbstractPageData;
import obbetra.filexpert.settings.FtpSetting;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerController;
import obbetra.filexpert.util.StorgeUtil;

public class WebSharePageData extends AbstractPageData implements View.OnClickListener{
	
	/**
	 * Mode codes passed to the constructor; any other value makes getSharingStatus and onClick do
	 * nothing and getTitle fall back to the superclass title.
	 */
	public static final int Net_FTP_SHARE = 1;
	public static final int Net_BLUETOOTH_SHARE = 2;
	public static final int Net_WIFI_SHARE = 3;
	public static final int Net_DLNA_SHARE = 4;
	
	/**
	 * Starts at -1 but is always overwritten by the constructor, so every switch on it sees the
	 * caller's mode.
	 */
	private int net_type = -1;
	
	private ImageView path_bar_upper_dir;
	private EditText edit_step1_info; //显示IP、端口号、蓝牙名称的Text
	private EditText edit_step2_info; //显示用户名、密码的Text
	private TextView tv_step1_title;  //第一步第二步的标题
	private TextView tv_step2_title;
	/**
	 * Underlined link that opens the FTP settings; it is hidden in every mode except FTP, and its
	 * click turns it blue until settingTextColorUserDefault resets it.
	 */
	private TextView tv_setting;
	private ImageView img_step1;
	private ImageView img_step2;
	private ImageView ctv_control; //底部按钮
	private ImageView img_share_setting; //底部的设置按钮

	private ImageView imgLeft;
	private ImageView imgRight;
	private ImageView imgView;
	private ImageView imgViewAnim;
	/**
	 * Frame animation taken from imgViewAnim; startAnimation swaps imgView and imgViewAnim so only
	 * one of them shows at a time.
	 */
	private AnimationDrawable draw;
	private TextView tv_current_net;//当前网络
	
	/**
	 * Set by each constructor, so it refers to the most recently built page, or null before any
	 * page exists.
	 */
	public static WebSharePageData sInstance;
	public static WebSharePageData getInstance(){ return sInstance; }
	
	/**
	 * Kept in a final field so the next page's constructor can remove this exact listener object.
	 */
	private final MediaServerListener mServerListener = new MediaServerListener();
	
	public WebSharePageData(int type){
		net_type = type;
		// The static instance always points at the most recently constructed page; the page it
		// replaces stops listening, so a page left behind is no longer refreshed.
		if (sInstance != null) MediaServer.removeStateListener(sInstance.mServerListener);
		sInstance = this;
		// Only the newest page listens, so DLNA server start and stop callbacks refresh this page.
		MediaServer.addStateListener(mServerListener);
	}
	
	/**
	 * Redraws from current service state; called after button clicks, after stopping FTP and from
	 * the DLNA start and stop callbacks.
	 */
	@Override
	public void refresh() {
		getSharingStatus();
	}
	
	/**
	 * Restores the link colour after the settings click listener turned it blue; the null check
	 * covers calls made before onCreateView has bound the view. Theme mode 1 here gives grey,
	 * while onCreateView uses white for the same mode.
	 */
	public void settingTextColorUserDefault(){
		if(tv_setting != null){
			if (FeApp.getSettings().getFeThemeMode() != 1) {
				tv_setting.setTextColor(Color.parseColor("#000000"));
			} else {
				tv_setting.setTextColor(Color.parseColor("#b7b7b7"));
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.start_web_share, null);
		
		img_step1 = (ImageView) view.findViewById(R.id.img_step1);
		img_step2 = (ImageView) view.findViewById(R.id.img_step2);
		tv_step1_title = (TextView) view.findViewById(R.id.tv_step1_title);
		tv_step2_title = (TextView) view.findViewById(R.id.tv_step2_title);
		edit_step1_info = (EditText) view.findViewById(R.id.edit_step1_info);
		edit_step2_info = (EditText) view.findViewById(R.id.edit_step2_info);
		
		img_step1.setVisibility(View.VISIBLE);
		
		ctv_control = (ImageView) view.findViewById(R.id.ctv_control);
		path_bar_upper_dir = (ImageView) view.findViewById(R.id.path_bar_upper_dir);
		tv_setting = (TextView) view.findViewById(R.id.tv_share_setting);
		img_share_setting = (ImageView) view.findViewById(R.id.img_share_setting);
		tv_current_net = (TextView) view.findViewById(R.id.tv_current_net);
		// OR-ing the underline flag into the existing paint flags keeps the flags already set,
		// such as antialiasing.
		tv_setting.getPaint().setFlags(tv_setting.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); 

		// Theme mode 1 selects the dark resources here and in every case method; any other value
		// uses the light set.
		if (FeApp.getSettings().getFeThemeMode() != 1) {
			tv_setting.setTextColor(Color.parseColor("#000000"));
			img_share_setting.setBackgroundResource(R.drawable.img_setting_icon);
		} else {
			tv_setting.setTextColor(Color.parseColor("#FFFFFF"));
			img_share_setting.setBackgroundResource(R.drawable.img_setting_icon_dark);
		}
		
		imgLeft = (ImageView) view.findViewById(R.id.img_show_left);
		imgRight = (ImageView) view.findViewById(R.id.img_show_right);
		imgView = (ImageView) view.findViewById(R.id.img_show_middle);
		imgViewAnim =(ImageView) view.findViewById(R.id.img_show_middle_anim);
		// The cast requires the layout to give img_show_middle_anim an AnimationDrawable; any
		// other drawable throws ClassCastException here.
		draw = (AnimationDrawable)imgViewAnim.getDrawable();

		ctv_control.setOnClickListener(this);
		//此处强制refresh
		view.post(new Runnable() {
			public void run() {
				getSharingStatus();
			}
		});
		
		return view;
	}
	
	/**是否需要开始动画
	 */
	private void startAnimation(boolean isChange){
		// Both branches are guarded by isRunning, so repeated refreshes with the same flag neither
		// restart nor re-hide anything; false only swaps the views back if the animation was
		// running.
		if(!isChange){
			if(draw.isRunning()){
				draw.stop();
				imgViewAnim.setVisibility(View.GONE);
				imgView.setVisibility(View.VISIBLE);
			}
		}else{
			if(!draw.isRunning()){
				draw.stop();
				draw.start();
				imgViewAnim.setVisibility(View.VISIBLE);
				imgView.setVisibility(View.GONE);
			}
		}
	}
	
	/**显示当前网络
	 * 
	 */
	private String  showCurrentNet() {
		// In Bluetooth mode it labels the adapter state and returns the adapter name, or null with
		// a toast when there is no adapter. In the other modes it shows the network name,
		// overridden by the hotspot label when a hotspot is active, and returns null.
		BluetoothAdapter mAdapter;
		String device_name = null;
		if (net_type == Net_BLUETOOTH_SHARE) {//如果是蓝牙传输
			mAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mAdapter != null) {
				int state = mAdapter.getState();
				if (state ==  BluetoothAdapter.STATE_ON) {
					tv_current_net .setText(mLister.getString(R.string.current_net)+mLister.getString(R.string.bluetooth));
				} else  {
					tv_current_net.setText(FileLister.getInstance().getString(R.string.no_net));//无获取网络
				}
				// The name is read even when the adapter is off, so the caller gets a name
				// whenever an adapter exists.
				device_name = mAdapter.getName();  //蓝牙名称获取
			}else{
				FeUtil.showToastSafeWay(R.string.not_open_bluetooth);
				return device_name;
			}
		} else {//FTP wifi dlna模式都显示
			tv_current_net.setText(FeUtil.getNetName(mLister));
			// Also refreshes isWifi and isWifiAp, which the hotspot check below and later calls to
			// getIp rely on.
			getWifiData();
			if (isWifiAp){
				tv_current_net.setText(mLister.getString(R.string.current_net)+ mLister.getString(R.string.wifi_hostport));
			}
		}
		return device_name;
	}
	
	private void getSharingStatus() {
		// Only the Bluetooth case below uses this name; for the other modes it is null.
		final String device_name = showCurrentNet();
		
		// Shared by the settings icon and the text link: it marks the link as visited in blue,
		// then opens the FTP settings screen.
		View.OnClickListener viewListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tv_setting != null){
					tv_setting.setTextColor(Color.parseColor("#33b5e5"));
				}
				Intent intent = new Intent();
				intent.setClass(FileLister.getInstance(),FtpSetting.class);
				FileLister.getInstance().startActivity(intent);
			}
		};
		
		// No default branch, so an unknown mode leaves the views as the layout made them.
		switch (net_type) {
			case Net_FTP_SHARE: // FTP传输
				// Only FTP shows and wires the settings icon; Bluetooth, Wi-Fi and DLNA hide just
				// the text link.
				img_share_setting.setVisibility(View.VISIBLE);
				img_share_setting.setOnClickListener(viewListener);
				tv_setting.setOnClickListener(viewListener);
				
				imgLeft.setImageResource(R.drawable.img_share_ftp_left);
				imgRight.setImageResource(R.drawable.img_share_ftp_right);
				caseFtpShare();
				break;
			case Net_BLUETOOTH_SHARE: // 蓝牙
				tv_setting.setVisibility(View.GONE);
				tv_step2_title.setVisibility(View.GONE);
				imgLeft.setImageResource(R.drawable.img_share_bluetooth_left);
				imgRight.setImageResource(R.drawable.img_share_bluetooth_right);
				caseBluetoothShare(device_name);
				break;
			case Net_WIFI_SHARE: // wifi
				tv_setting.setVisibility(View.GONE);
				imgLeft.setImageResource(R.drawable.img_share_wifi_left);
				imgRight.setImageResource(R.drawable.img_share_wifi_right);
				caseWifiShare();
				break;
			case Net_DLNA_SHARE: // 媒体库
				tv_setting.setVisibility(View.GONE);
				imgLeft.setImageResource(R.drawable.img_share_dlna_left);
				imgRight.setImageResource(R.drawable.img_share_dlna_right);
				caseDLNAShare();
				break;
		}
	}

		// case 网页版PC传输:
		private void caseWebPcShare(){
			if (ServerController.isHttpServerStarted()) {
				tv_step1_title.setText(R.string.web_share_note3);
				// Each call while the HTTP server runs stores a new random code, so every redraw
				// shows a code different from the previous one.
				FeApp.getSettings().setWebVerification_code(FeUtil.createNumberRandom());
				
				img_step2.setVisibility(View.VISIBLE);
				tv_step2_title.setVisibility(View.VISIBLE);
				edit_step1_info.setVisibility(View.VISIBLE);
				edit_step2_info.setVisibility(View.VISIBLE);
				tv_step1_title.setText(R.string.web_share_note2);
				tv_step2_title.setText(R.string.web_share_note3);
				edit_step1_info.setText("http://" + getIp() + ":" + FeApp.getSettings().getHttpPort());
				edit_step2_info.setText(FeApp.getSettings().getWebVerification_code());
				
				path_bar_upper_dir.setVisibility(View.GONE);
				ctv_control.setVisibility(View.VISIBLE);
				if (FeApp.getSettings().getFeThemeMode() == 1) {
					ctv_control.setImageResource(R.drawable.img_share_open_service_dark);
				} else {
					ctv_control.setImageResource(R.drawable.img_share_open_service);
				}
				
				startAnimation(true);
			} else {
				tv_step1_title.setText(R.string.web_share_note1);
				edit_step1_info.setVisibility(View.GONE);
				
				img_step2.setVisibility(View.GONE);
				tv_step2_title.setVisibility(View.GONE);
				edit_step2_info.setVisibility(View.GONE);
				
				path_bar_upper_dir.setVisibility(View.GONE);
				ctv_control.setVisibility(View.VISIBLE);
				if (FeApp.getSettings().getFeThemeMode() == 1) {
					ctv_control.setImageResource(R.drawable.img_share_close_service_dark);
				} else {
					ctv_control.setImageResource(R.drawable.img_share_close_service);
				}
				
				startAnimation(false);
			}
		}
	
		// case FTP传输:
		private void caseFtpShare(){
			// Same on/off layout scheme as the other cases, keyed on the FTP server's running
			// state.
			if(ServerController.isFtpServerStarted()) {
				tv_step1_title.setText(R.string.ftp_share_note3);
				
				img_step2.setVisibility(View.VISIBLE);
				tv_step2_title.setVisibility(View.VISIBLE);
				edit_step1_info.setVisibility(View.VISIBLE);
				edit_step2_info.setVisibility(View.VISIBLE);
				
				tv_step1_title.setText(R.string.ftp_share_note2);
				tv_step2_title.setText(R.string.ftp_share_note3);
				
				edit_step1_info.setText("ftp://" + getIp() + ":" + FeApp.getSettings().getFtpPort());
				// User name and password are shown on one line, separated by three spaces, each
				// after its localized label.
				edit_step2_info.setText(FileLister.getInstance().getString(R.string.web_user)
												+ FeApp.getSettings().getFtpUserName() + "   "
												+ FileLister.getInstance().getString(R.string.web_password)
												+ FeApp.getSettings().getFtpPassword());
				
				path_bar_upper_dir.setVisibility(View.GONE);
				ctv_control.setVisibility(View.VISIBLE);
				if (FeApp.getSettings().getFeThemeMode() == 1) {
					ctv_control.setImageResource(R.drawable.img_share_open_service_dark);
				} else {
					ctv_control.setImageResource(R.drawable.img_share_open_service);
				}
				
				startAnimation(true);
			} else {
				// The off state hides the step-one field and every step-two view, leaving only the
				// instruction title and the start button.
				tv_step1_title.setText(R.string.ftp_share_note1);
				edit_step1_info.setVisibility(View.GONE);
				
				img_step2.setVisibility(View.GONE);
				tv_step2_title.setVisibility(View.GONE);
				edit_step2_info.setVisibility(View.GONE);
				
				path_bar_upper_dir.setVisibility(View.GONE);
				ctv_control.setVisibility(View.VISIBLE);
				if (FeApp.getSettings().getFeThemeMode() == 1) {
					ctv_control.setImageResource(R.drawable.img_share_close_service_dark);
				} else {
					ctv_control.setImageResource(R.drawable.img_share_close_service);
				}
				
				startAnimation(false);
			}
		}
	
		// case DLNA传输:
		private void caseDLNAShare(){
			// The on branch never sets the two info fields visible, so after an off state hid them
			// they stay hidden; only the titles and step-two image return.
			if(MediaServer.started) {
				img_step2.setVisibility(View.VISIBLE);
				tv_step2_title.setVisibility(View.VISIBLE);

				tv_step1_title.setText(R.string.dlna_share_note2);
				tv_step2_title.setText(R.string.dlna_share_note3);
				
				path_bar_upper_dir.setVisibility(View.GONE);
				ctv_control.setVisibility(View.VISIBLE);
				
				if (FeApp.getSettings().getFeThemeMode() == 1) {
					ctv_control.setImageResource(R.drawable.img_share_open_service_dark);
				} else {
					ctv_control.setImageResource(R.drawable.img_share_open_service);
				}
				
				startAnimation(true);
			}else{
				tv_step1_title.setText(R.string.dlna_share_note1);
				edit_step1_info.setVisibility(View.GONE);
				img_step2.setVisibility(View.GONE);
				tv_step2_title.setVisibility(View.GONE);
				edit_step2_info.setVisibility(View.GONE);
				
				path_bar_upper_dir.setVisibility(View.GONE);
				ctv_control.setVisibility(View.VISIBLE);
				if (FeApp.getSettings().getFeThemeMode() == 1) {
					ctv_control.setImageResource(R.drawable.img_share_close_service_dark);
				} else {
					ctv_control.setImageResource(R.drawable.img_share_close_service);
				}
				
				startAnimation(false);
			}
		}
	
		// case 蓝牙传输:
		private void caseBluetoothShare(String device_name){
			// The on branch shows step one only; step-two views keep the visibility set earlier,
			// and getSharingStatus has already hidden the step-two title.
			if (FeObexFTPServerService.started) {
				tv_step1_title.setText(R.string.bluetooth_share_note2);
				
				path_bar_upper_dir.setVisibility(View.GONE);
				ctv_control.setVisibility(View.VISIBLE);
				if (FeApp.getSettings().getFeThemeMode() == 1) {
					ctv_control.setImageResource(R.drawable.img_share_open_service_dark);
				} else {
					ctv_control.setImageResource(R.drawable.img_share_open_service);
				}
				
				// Null when showCurrentNet found no adapter, in which case the field keeps its
				// previous visibility and text.
				if (device_name != null) {
					edit_step1_info.setVisibility(View.VISIBLE);
					edit_step1_info.setText(FileLister.getInstance().getString(R.string.bluetooth_share_note3)+ device_name);
				}
				startAnimation(true);
			} else {
				tv_step1_title.setText(R.string.bluetooth_share_note1);
				edit_step1_info.setVisibility(View.GONE);
				
				img_step2.setVisibility(View.GONE);
				tv_step2_title.setVisibility(View.GONE);
				edit_step2_info.setVisibility(View.GONE);
				
				path_bar_upper_dir.setVisibility(View.GONE);
				ctv_control.setVisibility(View.VISIBLE);
				if (FeApp.getSettings().getFeThemeMode() == 1) {
					ctv_control.setImageResource(R.drawable.img_share_close_service_dark);
				} else {
					ctv_control.setImageResource(R.drawable.img_share_close_service);
				}
				
				startAnimation(false);
			}
		}
	
	
		// case wifi传输:
		private void caseWifiShare(){
			//wifi模式显示当前IP地址
			if (WiFiFileReceiver.isReceiverStarted()) {
				img_step2.setVisibility(View.VISIBLE);
				tv_step2_title.setVisibility(View.VISIBLE);

				tv_step1_title.setText(R.string.wifi_share_note2);
				tv_step2_title.setText(R.string.wifi_share_note3);
				// getIp is called twice and each call re-reads the Wi-Fi flags; the address is
				// shown only when Wi-Fi or a hotspot yields a non-empty IP.
				if (getIp().length() > 0) {
					edit_step2_info.setVisibility(View.VISIBLE);
					edit_step2_info.setText(FileLister.getInstance().getString(R.string.wifi_share_note4)+ getIp());
				}
				
				path_bar_upper_dir.setVisibility(View.GONE);
				ctv_control.setVisibility(View.VISIBLE);
				if (FeApp.getSettings().getFeThemeMode() == 1) {
					ctv_control.setImageResource(R.drawable.img_share_open_service_dark);
				} else {
					ctv_control.setImageResource(R.drawable.img_share_open_service);
				}
				
				startAnimation(true);
			} else {
				tv_step1_title.setText(R.string.wifi_share_note1);
				edit_step1_info.setVisibility(View.GONE);
				
				img_step2.setVisibility(View.GONE);
				tv_step2_title.setVisibility(View.GONE);
				edit_step2_info.setVisibility(View.GONE);
				
				path_bar_upper_dir.setVisibility(View.GONE);
				ctv_control.setVisibility(View.VISIBLE);
				if (FeApp.getSettings().getFeThemeMode() == 1) {
					ctv_control.setImageResource(R.drawable.img_share_close_service_dark);
				} else {
					ctv_control.setImageResource(R.drawable.img_share_close_service);
				}
			
				startAnimation(false);
			}
		}

	/**
	 * Stopping refreshes here and again in onClick. Starting stops early when isShowWifiNote
	 * fails, but that return only leaves this method, so onClick still refreshes. The shared
	 * directory falls back from the configured default, to the StorgeUtil result, to external
	 * storage.
	 */
	private void ftpProcess(){
		if (ServerController.isFtpServerStarted()) {
			//关闭FTP，刷新MianTab
			ServerController.shutdownFtpServer(true);
			refresh();
		}else{
			if(!isShowWifiNote()) return;
			
			String path = FeApp.getSettings().getDefaultSharingDir();
			if (path == null) path = StorgeUtil.isHasManyStorge();
			if (path == null)path = Environment.getExternalStorageDirectory().getPath();
			ServerController.startFtpSharing(path, false);
		}
	}
	
	/**底部按钮点击事件
	 * 关闭FTP的情况下，传递打开FTP，并刷新MianTab，弹出打开wifi的情况下不刷新，直接退出，点击底部按钮，是要打开一个服务，判断当前服务的类型
	 * 关闭FTP的情况下，直接FTP传输，刷新MianTab
	 * 打开FTP的情况下，传递关闭FTP，并刷新MianTab
	 */
	public void onClick(View v) {
		// Refreshes the Wi-Fi flags first so isShowWifiNote and getIp see the current connection.
		getWifiData();
		switch (net_type) {
			case Net_FTP_SHARE: // FTP传输
				ftpProcess();
				break;
			case Net_BLUETOOTH_SHARE: // 蓝牙
				// Stops a running OBEX service; otherwise it needs an adapter, and asks the user
				// to enable Bluetooth instead of starting when it is off.
				if(FeObexFTPServerService.started){
					FeObexFTPServerService.stopObexFTPService(FileLister.getInstance(), FileLister.getInstance().getString(R.string.obexftp_off_msg));
				}else{
					BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (bluetoothAdapter == null) { 
						// Returning here skips the refresh at the end of onClick, so the page is
						// left unchanged.
						return; 
					}
					
					if(!bluetoothAdapter.isEnabled()){
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// The enable request goes through FileLister with request code 296; the
						// service is not started on this path.
						FileLister.getInstance().startActivityForResult(enableBtIntent, 296);
					} else {
						String path = StorgeUtil.isHasManyStorge();
						FeObexFTPServerService.startObexFTPService(FileLister.getInstance(),path);
					}
				}
				break;
			case Net_WIFI_SHARE: // wifi
				if (WiFiFileReceiver.isReceiverStarted()) {
					WiFiFileReceiver.disableService();
					tv_step2_title.setText(NetworkUtil.getLocalIpAddress());
				} else {
					// This return, like the one in the DLNA case, leaves onClick before the final
					// refresh, so only the Wi-Fi dialog appears.
					if(!isShowWifiNote()) return;
					WiFiFileReceiver.enableService(mLister);
					tv_step2_title.setText(NetworkUtil.getLocalIpAddress());
				}
				break;
			case Net_DLNA_SHARE: // 媒体库
				// Besides the refresh below, the DLNA server's start and stop callbacks refresh
				// the page through mServerListener once its state changes.
				if(MediaServer.started){
					MediaServer.shutdownServer(mLister);
				}else{
					if(!isShowWifiNote()) return;
					MediaServer.startServer(mLister);
				}
				break;
		}
		
		// Redraws right after the toggle; the layout reflects whatever running flag the service
		// reports at this moment.
		refresh();
	}
	
	/**弹出网络开启的选择框，当前服务正在运行的情况下，不添加开启Wifi选框，因为关闭总是打开的
	 * 
	 */
	private boolean isShowWifiNote(){
		// Returns true when Wi-Fi or a hotspot is connected; otherwise it opens the Wi-Fi dialog
		// and returns false. It reads the cached flags, so getWifiData must run first, as onClick
		// does.
		boolean showWifiAskDialog = true;
		if (!isWifi && !isWifiAp) { //wifi未开启提示框
			FeDialog.ask4WifiConnection(mLister);
			showWifiAskDialog = false;
		}
		return showWifiAskDialog;
	}
	
	private void getWifiData(){
		isWifi = FeUtil.isWifiConnected(mLister);
		isWifiAp = FeUtil.isWifiApConnected(mLister);
	}

	/**
	 * Cached connection flags, valid only as of the last getWifiData call; showCurrentNet, onClick
	 * and getIp each refresh them before use.
	 */
	private boolean isWifi;
	private boolean isWifiAp;

	/**
	 * Prefers the Wi-Fi client address, then the hotspot address, and returns "" when neither is
	 * connected.
	 */
	private String getIp(){
		getWifiData();
		
		if(isWifi){
			return NetworkUtil.getLocalIpAddress();
		}else if(isWifiAp){
			return FeUtil.getWifiApIp();
		}else{
			return "";
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 设置 ActionBar
		mToolbar.refresh(this);
	}
	
	@Override
	public String getTitle() {
		String ret;
		switch (net_type) {
			case Net_FTP_SHARE:	  ret = FileLister.getInstance().getString(R.string.start_share_via_ftp); break;
			case Net_BLUETOOTH_SHARE: ret = FileLister.getInstance().getString(R.string.start_share_via_bluetooth); break;
			case Net_WIFI_SHARE: 	  ret = FileLister.getInstance().getString(R.string.getFileByWifi); break;
			case Net_DLNA_SHARE: 	  ret = FileLister.getInstance().getString(R.string.start_share_dlna); break;
			default: ret = super.getTitle();
		}
		
		return ret;
	}
	
	@Override
	public void onTitleBarClickListener(String str) {
	}
	
	/**
	 * Both callbacks redraw the page, so the DLNA button and animation follow the server's real
	 * state.
	 */
	private class MediaServerListener implements MediaServer.MediaServerStateListener {
		@Override
		public void onServiceStarted(IBinder service) {
			refresh();
		}
		
		@Override
		public void onServiceStopped() {
			refresh();
		}
	}

}

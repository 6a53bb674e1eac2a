/*
 * Sends a file or app to another device, or receives one, over a Bluetooth socket set up through
 * an NFC tap, and can also send over a Wi-Fi P2P link. onCreate checks for NFC and calls
 * nfc_transfer, which makes sure Bluetooth is on and then runs prepareNfcConnection. That method
 * reads what to send from the launching intent into sendFilePath, sendFileUri and sendApp, and
 * prepares or joins the Bluetooth link. When a socket opens, a worker thread streams commands with
 * CommandSender or reads them with CommandReceiver, shows progress through the ProgressUpdater
 * methods, and finishes the activity.
 */
package obbetra.filexpert.WifiDirect;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import valvolio.java.FileTransferOverStream.CommandReceiver;
import valvolio.java.FileTransferOverStream.CommandSender;
import valvolio.java.FileTransferOverStream.ProgressUpdater;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import mobisocial.nfc.Nfc;
import mobisocial.nfc.addon.BluetoothConnector;

import obbetra.filexpert.FEAlertDialog;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.Listeners.WifiDirectListener;
import obbetra.filexpert.R;
import obbetra.filexpert.utils.PhoneDevices;

public class WifiDirectActivity 
	extends Activity
	implements DialogInterface.OnClickListener, ProgressUpdater {
	/**
	 * Intent extra key read in prepareNfcConnection; when true, the file at sendFilePath goes
	 * through CommandSender.sendApps instead of send, and no reset2BaseDir or openFolder commands
	 * follow.
	 */
	public static final String APP_FLAG = "sendapps";

	private Nfc mNfc;
	/**
	 * Set in onPause. onNewIntent starts a Bluetooth join only for NDEF intents that arrive more
	 * than 150 ms after this time.
	 */
	private Long mLastPausedMillis = 0L;
	private TextView info, infoMain;
	private ProgressBar progressbar;
	/**
	 * Filled by prepareNfcConnection. A non-null path wins over sendFileUri in both send threads,
	 * so the Uri is only opened when the path is null.
	 */
	private String sendFilePath;
	private Uri sendFileUri;
	private boolean sendApp;
	private WifiP2pDevice device;
	private WifiP2pManager manager;
	private WifiP2pManager.Channel channel;
	/**
	 * Launching intent kept in a static field. The Wi-Fi P2P send thread reads the "device" extra
	 * from it to show the peer's name.
	 */
	public static Intent g_intent;
	
	/**
	 * Request code checked in onActivityResult; nfc_transfer passes the literal 1, which matches
	 * it.
	 */
	public static final int ENABLE_BT=1;

	/**
	 * Given to BluetoothConnector.prepare and join. In onConnectionEstablished, sendFile picks the
	 * side: true streams the chosen file out, false receives into the received-files folder.
	 */
	BluetoothConnector.OnConnectedListener mBluetoothConnected = new BluetoothConnector.OnConnectedListener() {
		@Override
		public void beforeConnect(boolean isServer) {
		}

		@Override
		public void onConnectionEstablished(final BluetoothSocket sock, final boolean sendFile) {
			final BluetoothDevice remoteDev = sock.getRemoteDevice();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressbar.setVisibility(View.VISIBLE);
				}});
			// All socket I/O runs on this new thread, and the UI is updated only through the
			// runOnUiThread helpers.
			Thread t = new Thread() {
				public void run() {
					infoMain(WifiDirectActivity.this.getString(R.string.nfc_connecting) + " " + remoteDev.getName());
					OutputStream os = null;
					try {
						os = sock.getOutputStream();
					} catch (IOException e1) {
						toast(WifiDirectActivity.this.getString(R.string.nfc_send_failed));
						Log.e("NFC send failed","",e1);
						WifiDirectActivity.this.finish();
						return;
					}
					
					// Send order is the file data, then reset2BaseDir, then openFolder, then
					// endCmds to close the command stream.
					if (sendFile) {
						if(sendFilePath == null){
							if(sendFileUri == null){
								toast(WifiDirectActivity.this.getString(R.string.nfc_send_failed) + ": " + WifiDirectActivity.this.getString(R.string.nfc_send_failed_msg));
								WifiDirectActivity.this.finish();
								return;
							}
							try {
								InputStream in = getContentResolver().openInputStream(sendFileUri);
								// Asks the content Uri for its display name and size. These go
								// with the opened stream to sendInStreamAsFile, which needs the
								// length in advance.
								Cursor c = WifiDirectActivity.this.managedQuery(sendFileUri, null, null, null, null);
								c.moveToFirst();
								String name = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
								int length = c.getInt(c.getColumnIndex(MediaStore.MediaColumns.SIZE));
								info(WifiDirectActivity.this.getString(R.string.nfc_sending) + ": " + name);
								c.close();
								CommandSender.sendInStreamAsFile(name, in, length, os, WifiDirectActivity.this);
								CommandSender.reset2BaseDir(os);
								CommandSender.openFolder(os);
								CommandSender.endCmds(os);
							} catch (FileNotFoundException e) {
								toast(WifiDirectActivity.this.getString(R.string.nfc_send_failed));
								Log.e("NFC send failed","",e);
								WifiDirectActivity.this.finish();
							} catch (IOException e) {
								toast(WifiDirectActivity.this.getString(R.string.nfc_send_failed));
								Log.e("NFC send failed","",e);
								WifiDirectActivity.this.finish();
							}
						}else{
							File file = new File(sendFilePath);
							try{
								if(!sendApp){
									CommandSender.send(file, os, WifiDirectActivity.this, WifiDirectActivity.this);
									CommandSender.reset2BaseDir(os);
									CommandSender.openFolder(os);
								}else{
									File[] files = {file};
									CommandSender.sendApps(files, os, WifiDirectActivity.this, WifiDirectActivity.this);
								}
								CommandSender.endCmds(os);
							}catch(IOException e){
								toast(WifiDirectActivity.this.getString(R.string.nfc_send_failed));
								Log.e("NFC send failed","",e);
								WifiDirectActivity.this.finish();
							}
						}
					} else {
						try {
							// Commands read from the socket are applied under
							// FeUtil.getReceivedFilesDirName(), and progress is reported back
							// through this activity.
							CommandReceiver cmdReceiver = new CommandReceiver(FeUtil.getReceivedFilesDirName(),
									sock.getInputStream(),
									WifiDirectActivity.this,
									WifiDirectActivity.this);
							cmdReceiver.processStreamCommands();
							WifiDirectActivity.this.finish();
						} catch (IOException e) {
							toast(WifiDirectActivity.this.getString(R.string.nfc_receive_failed));
							Log.e("NFC receive failed","",e);
							WifiDirectActivity.this.finish();
						}
					}
					
					infoMain(WifiDirectActivity.this.getString(R.string.success));
					info("");
					WifiDirectActivity.this.finish();
				}
			};
			t.start();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tapshareing);
		manager = WifiDirectListener.manager;
		channel = WifiDirectListener.channel;
		
		// With no NFC hardware, only a warning is shown; its OK button reaches onClick, which
		// finishes. mNfc stays null, which is why onResume and onPause check it.
		if(!PhoneDevices.isSupportNFC(this)){
			showInfo(getString(R.string.nfc_no_dev_warning), getString(R.string.warning));
		}else{
			NfcManager nm =(NfcManager) getSystemService(Context.NFC_SERVICE);
			NfcAdapter na = nm.getDefaultAdapter();
			
			// The enable prompt is shown, but nfc_transfer still runs right after it, whatever the
			// user picks.
			if(!na.isEnabled()){
				nfc_enabled();
			}
			
			nfc_transfer();
			g_intent = this.getIntent();
			FileLister.getInstance().wifiDirectService.wifiDirectActivity = this;
		}
	}
	
	/**
	 * The positive button opens the wireless settings screen and then ends the whole process with
	 * System.exit(0). The negative button only closes the dialog.
	 */
	public void nfc_enabled(){
		new AlertDialog.Builder(this)
		         .setIcon(R.drawable.audio)
		         .setTitle(R.string.nfc_toast_prompt)
		         .setMessage(R.string.nfc_toast_state)
		         .setPositiveButton(R.string.nfc_confirm, new DialogInterface.OnClickListener() {
		 
		             @Override
		             public void onClick(DialogInterface dialog, int which) {
		             
		            	   Intent intent = new Intent();
			               intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
			               startActivity(intent);
		            	   System.exit(0);
		             }
		         }).setNegativeButton(R.string.nfc_cancel, null).show();
	}
	
	/**
	 * Creates the Nfc helper and binds the status views. If Bluetooth is off, it asks to turn it
	 * on and leaves prepareNfcConnection to onActivityResult; otherwise it prepares at once. An
	 * exception there means there is nothing to send, and the activity finishes.
	 */
	public void nfc_transfer(){
		mNfc = new Nfc(this);
		mNfc.onCreate(this);
		
		if (!mNfc.isNativeNfcAvailable()) {
			showInfo(getString(R.string.nfc_no_dev_warning), getString(R.string.warning));
		}else{
		
			FeUtil.createTempFolderIfNotExisted();
	
			info = (TextView)findViewById(R.id.nfc_info);
			infoMain = (TextView)findViewById(R.id.nfc_main_info);
			progressbar = (ProgressBar)findViewById(R.id.nfc_pbar);
	
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1);
			} else {
				try { 
					prepareNfcConnection();
				} catch (Exception e) {
					// no file to send, exit to apps
					finish();
				}
			}
		}
	}

	/**
	 * A single absolute-URI record; with TNF_ABSOLUTE_URI the URI bytes go in the type field, and
	 * the id and payload are empty. It is passed to BluetoothConnector.prepare as the app
	 * reference.
	 */
	public NdefRecord[] getAppReference() {
		NdefRecord uriRecord = new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI,
				"https://www.app-download.example/software/FileExpertLatest.apk".getBytes(Charset.forName("US-ASCII")),
				new byte[0], new byte[0]);
		return new NdefRecord[]{ uriRecord };
	}
	
	/**
	 * Client side of a Wi-Fi P2P group. It connects to the group owner's address on port 8988 with
	 * a 5000 ms connect timeout, then runs the same send sequence as the Bluetooth sender. This
	 * path has no receive branch.
	 */
	public void onConnectionEstablished(final WifiP2pInfo info){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressbar.setVisibility(View.VISIBLE);
			}});
		Thread t = new Thread() {
			public void run() {
				String host = info.groupOwnerAddress.getHostAddress();
				Socket socket = new Socket();
				int port = 8988;
				infoMain(WifiDirectActivity.this.getString(R.string.nfc_connecting) + " " + ((WifiP2pDevice)g_intent.getParcelableExtra("device")).deviceName);
				OutputStream os = null;
				try {
					Log.d("wifidirectdemo", "Opening client socket - ");
					// Binding to null picks any free local address and port before connect.
					socket.bind(null);
					socket.connect((new InetSocketAddress(host, port)), 5000);
					Log.d("wifidirectdemo", "Client socket - " + socket.isConnected());
					os = socket.getOutputStream();
				} catch (IOException e1) {
					toast(WifiDirectActivity.this.getString(R.string.nfc_send_failed));
					Log.e("NFC send failed","",e1);
					WifiDirectActivity.this.finish();
					return;
				}
				
				
					// Same choice as the Bluetooth sender: use the file path if set, otherwise the
					// content Uri, otherwise report the missing file and finish.
					if(sendFilePath == null){
						if(sendFileUri == null){
							toast(WifiDirectActivity.this.getString(R.string.nfc_send_failed) + ": " + WifiDirectActivity.this.getString(R.string.nfc_send_failed_msg));
							WifiDirectActivity.this.finish();
							return;
						}
						try {
							InputStream in = getContentResolver().openInputStream(sendFileUri);
							Cursor c = WifiDirectActivity.this.managedQuery(sendFileUri, null, null, null, null);
							c.moveToFirst();
							String name = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
							int length = c.getInt(c.getColumnIndex(MediaStore.MediaColumns.SIZE));
							info(WifiDirectActivity.this.getString(R.string.nfc_sending) + ": " + name);
							c.close();
							CommandSender.sendInStreamAsFile(name, in, length, os, WifiDirectActivity.this);
							CommandSender.reset2BaseDir(os);
							CommandSender.openFolder(os);
							CommandSender.endCmds(os);
						} catch (FileNotFoundException e) {
							toast(WifiDirectActivity.this.getString(R.string.nfc_send_failed));
							Log.e("NFC send failed","",e);
							WifiDirectActivity.this.finish();
						} catch (IOException e) {
							toast(WifiDirectActivity.this.getString(R.string.nfc_send_failed));
							Log.e("NFC send failed","",e);
							WifiDirectActivity.this.finish();
						}
					}else{
						File file = new File(sendFilePath);
						try{
							if(!sendApp){
								CommandSender.send(file, os, WifiDirectActivity.this, WifiDirectActivity.this);
								CommandSender.reset2BaseDir(os);
								CommandSender.openFolder(os);
							}else{
								File[] files = {file};
								CommandSender.sendApps(files, os, WifiDirectActivity.this, WifiDirectActivity.this);
							}
							CommandSender.endCmds(os);
						}catch(IOException e){
							toast(WifiDirectActivity.this.getString(R.string.nfc_send_failed));
							Log.e("NFC send failed","",e);
							WifiDirectActivity.this.finish();
						}
					}

				infoMain(WifiDirectActivity.this.getString(R.string.success));
				info("");
				WifiDirectActivity.this.finish();
			}
		};
		t.start();
	}



	/**
	 * Posts to the UI thread, so the worker threads can call this.
	 */
	private void toast(final String text) {
		final Activity activity = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}});
	}

	/**
	 * Sets the secondary status line on the UI thread. The worker threads pass "" to clear it.
	 */
	private void info(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				info.setText(text);
			}});
	}

	private void infoMain(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				infoMain.setText(text);
			}});
	}

	/**
	 * Returns null when the intent has no NDEF extra; otherwise it casts each Parcelable to
	 * NdefMessage. Callers take element [0] directly.
	 */
	private NdefMessage[] getNdefMessages(Intent intent) {
		NdefMessage[] msgs = null;
		if (intent.hasExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)) {
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			msgs = new NdefMessage[rawMsgs.length];
			for (int i = 0; i < rawMsgs.length; i++) {
				msgs[i] = (NdefMessage) rawMsgs[i];
			}
		}
		return msgs;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Example: a pause at t=1000 and an NDEF intent at t=1100 gives 100, which is not over
		// 150, so no join starts and the intent goes to mNfc.onNewIntent; at t=1200 the join
		// starts and the method returns.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			Long ms = System.currentTimeMillis() - mLastPausedMillis;
			if (ms > 150) { 
				BluetoothConnector.join(mNfc, mBluetoothConnected, getNdefMessages(intent)[0]);
				return;
			}
		}
		if (mNfc.onNewIntent(this, intent));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mNfc != null) mNfc.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLastPausedMillis = System.currentTimeMillis();
		if (mNfc != null) mNfc.onPause(this);
	}

	/**
	 * Builds the dialog on the UI thread. The activity is the button listener, so pressing OK
	 * calls onClick and finishes.
	 */
	public void showInfo(final String info,final String title){  
	    final WifiDirectActivity activity = this;  
	    runOnUiThread(new Runnable() {  
	        public void run() {  
	            FEAlertDialog.Builder dlg = new FEAlertDialog.Builder(activity);  
	            dlg.setTitle(title); 
	            dlg.setMessage(info);
	            dlg.setNegativeButton(R.string.Okay, activity);
	            dlg.create();
	            dlg.show();
	        }  
	    }); 
	} 
	
	/**
	 * Handles any button of the showInfo dialog by closing the activity.
	 */
	public void onClick(DialogInterface dlg,int which){
		finish();
	}


	/**
	 * When the intent carries a "device" extra, a Wi-Fi P2P connect also starts. An
	 * NDEF-discovered intent joins the Bluetooth link from its first message. Any other intent
	 * prepares a link that a peer can join by tapping, and records what to send.
	 */
	private void prepareNfcConnection() throws Exception{
		device = (WifiP2pDevice) getIntent().getParcelableExtra("device");

		if (device != null) {
			WifiP2pConfig config = new WifiP2pConfig();
			config.deviceAddress = device.deviceAddress;
			config.wps.setup = WpsInfo.PBC;
				
			connect(config);
		}
		
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
			BluetoothConnector.join(mNfc, mBluetoothConnected, getNdefMessages(getIntent())[0]);
			infoMain(getString(R.string.connecting));
			info("");
		} else {
			BluetoothConnector.prepare(mNfc, mBluetoothConnected, getAppReference());
			try {
				sendFilePath = getIntent().getData().getPath();
			} catch(NullPointerException e) {
				sendFilePath = null;
				sendFileUri = (Uri) getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
				if (sendFileUri.getScheme().equals("file")) {
					sendFilePath = sendFileUri.getPath();
				}
			}
			// This exception makes the callers finish the activity.
			if ((sendFilePath == null) && (sendFileUri == null)) throw new Exception("Must set file path via Intent");
			try{
				// Missing extras throw, and the catch then defaults to a plain file send.
				sendApp = this.getIntent().getExtras().getBoolean(APP_FLAG);
			}catch(Exception e){
				sendApp = false;
			}
			infoMain(getString(R.string.nfc_please_tap));
			info(getString(R.string.nfc_please_tap1));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Bluetooth-enable result is handled. A refusal finishes the activity, since
		// nothing can be shared without Bluetooth.
		switch (requestCode) {
		case ENABLE_BT:
			if (resultCode == RESULT_OK) {
				try {
					prepareNfcConnection();
				} catch (Exception e) {
					// no file to send, exit to apps
					finish();
				}
			} else {
				// did not turn on bluetooth, don't share anything
				finish();
			}
		}
	}

	/**
	 * The ProgressUpdater callbacks below are driven by CommandSender and CommandReceiver while a
	 * transfer runs; they move the progress bar or forward text to toast and info.
	 */
	@Override
	public void setMax(int maxNum) {
		progressbar.setMax(maxNum);
		
	}

	@Override
	public void setValue(int value) {
		progressbar.setProgress(value);
		
	}

	@Override
	public void clear() {
		progressbar.setProgress(0);
	}

	@Override
	public void setToast(String msg) {
		toast(msg);
	}

	@Override
	public void setInfo(String info) {
		info(info);
	}

	/**
	 * Names reported by the transfer are ignored.
	 */
	@Override
	public void setName(String name) {
	}
	
	/**
	 * Asks the framework to connect with push-button WPS, using the manager and channel taken from
	 * WifiDirectListener in onCreate. Only a failure gives feedback, as a toast.
	 */
	public void connect(WifiP2pConfig config) {
		manager.connect(channel, config, new WifiP2pManager.ActionListener() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int reason) {
				Toast.makeText(WifiDirectActivity.this, "Connect failed. Retry.",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}

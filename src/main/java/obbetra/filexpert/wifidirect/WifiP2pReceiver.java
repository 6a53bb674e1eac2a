/*
 * Connects Android Wi-Fi Direct to the file browser. startDiscovery shows a searching dialog and
 * starts peer discovery. Peer-change broadcasts then lead through requestPeers to
 * onPeersAvailable, which fills peerDevices and shows a menu of device names, and getPeer maps a
 * chosen menu index back to a device. connectTo marks the receiver as connecting once the request
 * is accepted. Connection broadcasts then lead through requestConnectionInfo to
 * onConnectionInfoAvailable, which passes the info to FeApp.getWifiP2p() only while connecting and
 * cancels otherwise.
 */
package obbetra.filexpert.wifidirect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.popupmenu.Listeners.WifiDirectListener;
import com.valvolio.java.Logger;

@SuppressLint("NewApi")
public class WifiP2pReceiver extends BroadcastReceiver implements
		WifiP2pManager.ConnectionInfoListener, WifiP2pManager.PeerListListener {

	private WifiP2pManager p2pManager;
	private Channel p2pChannel;
	private WifiP2pDevice selfDevice;

	/**
	 * Same order as the menu items built in onPeersAvailable, so menu position i is
	 * peerDevices.get(i).
	 */
	private List<WifiP2pDevice> peerDevices = new ArrayList<WifiP2pDevice>();

	/**
	 * Set true once the system accepts a connect request and false when discovery fails. It
	 * decides whether connection info is used or the connection is cancelled.
	 */
	private boolean connecting;
	/** Whether the file to send is an app (sent with its package), set before a search. */
	private boolean sendApp;

	AlertDialog progressDialog;

	private FileLister fileLister;

	public WifiP2pReceiver(FileLister fileLister) {
		super();
		this.fileLister = fileLister;
		p2pManager = (WifiP2pManager) fileLister
				.getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel runs callbacks on the main looper. Losing the channel cancels any connection
		// in progress.
		p2pChannel = p2pManager.initialize(fileLister, fileLister.getMainLooper(),
				new ChannelListener() {

					@Override
					public void onChannelDisconnected() {
						FeApp.getWifiP2p().cancelConnect();
					}
				});
	}

	private void setSelfDevice(WifiP2pDevice device) {
		selfDevice = device;
	}

	final void showNotFoundWarning() {
		new AlertDialog.Builder(fileLister)
				.setTitle(R.string.warning)
				.setMessage(R.string.wifi_p2p_not_found).show();
	}

	/**
	 * A new dialog is built when none exists yet or the current one is on screen. Otherwise the
	 * dismissed dialog is shown again.
	 */
	private void showSearchDialog() {
		if (progressDialog == null || progressDialog.isShowing()) {
			LayoutInflater factory = (LayoutInflater) fileLister
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = factory.inflate(R.layout.searchwait, null);

			TextView progressTexView = (TextView) view
					.findViewById(R.id.wait_progresstext);
			progressTexView
					.setShadowLayer(
							fileLister
									.getResources()
									.getDimensionPixelSize(
											R.dimen.dialog_content_shadow_size),
							fileLister.getResources().getDimensionPixelSize(
									R.dimen.shadow_Dx),
							fileLister.getResources().getDimensionPixelSize(
									R.dimen.shadow_Dy), 0);
			// getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from being
			// scaled a second time.
			progressTexView
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							fileLister
									.getResources()
									.getDimension(
											R.dimen.dialog_content_text_small_size));
			progressTexView.setText(R.string.wifi_p2p_searching);
			progressDialog = new AlertDialog.Builder(fileLister)
					.setTitle(R.string.wifi_direct).setView(view).show();
		} else {
			progressDialog.show();
		}
	}

	/**
	 * Throws IndexOutOfBoundsException if idx is outside the last peer list.
	 */
	public WifiP2pDevice getPeer(int idx) {
		return peerDevices.get(idx);
	}

	public void connectTo(WifiP2pConfig config) {
		p2pManager.connect(p2pChannel, config, new ActionListener() {

			@Override
			public void onSuccess() {
				setConnecting(true);
			}

			@Override
			public void onFailure(int reason) {

			}
		});
	}

	public void setConnecting(boolean connecting) {
		this.connecting = connecting;
	}

	public void setSendApp(boolean sendApp) {
		this.sendApp = sendApp;
	}

	public boolean isSendApp() {
		return sendApp;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/**
	 * Success does nothing because results arrive later through WIFI_P2P_PEERS_CHANGED_ACTION.
	 * Failure closes the dialog and shows the not-found warning.
	 */
	public void startDiscovery() {

		showSearchDialog();

		p2pManager.discoverPeers(p2pChannel, new ActionListener() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailure(int reasonCode) {
				setConnecting(false);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showNotFoundWarning();
			}
		});
	}

	/**
	 * Reached through requestConnectionInfo in onReceive.
	 */
	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		Logger.log("Tomas", "onConnectionInfoAvailable");
		if (isConnecting()) {
			FeApp.getWifiP2p().onConnectionInfoAvailable(info);
		} else {
			FeApp.getWifiP2p().cancelConnect();
		}
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		Logger.log("Tomas", "onPeersAvailable");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			peerDevices.clear();
			peerDevices.addAll(peers.getDeviceList());
			if (peerDevices == null || peerDevices.isEmpty()) {
				showNotFoundWarning();
			} else {
				ArrayList<CharSequence> items = new ArrayList<CharSequence>();
				items.clear();
				// Names are added in list order, so the index the menu reports matches getPeer.
				for (WifiP2pDevice device : peerDevices) {
					items.add(device.deviceName);
				}
				WifiDirectListener.showMenu(fileLister, items);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			// Any state other than ENABLED is stored as 1, including a missing extra. Example: no
			// extra gives -1, and -1 is stored as 1.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			Logger.log("Tomas", "P2P state changed - " + state);
			if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
				FeApp.getWifiP2p().setWifiP2pState(0);
			} else {
				FeApp.getWifiP2p().setWifiP2pState(1);
			}
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			Logger.log("Tomas", "P2P peers changed");
			if (p2pManager != null) {
				p2pManager.requestPeers(p2pChannel, this);
			}
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION
				.equals(action)) {
			Logger.log("Tomas", "P2P connection changed");
			if (p2pManager != null) {
				NetworkInfo networkInfo = (NetworkInfo) intent
						.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

				// A live connection triggers a request for group details, and a dropped connection
				// cancels the transfer setup.
				if (networkInfo.isConnected()) {
					p2pManager.requestConnectionInfo(p2pChannel, this);
				} else {
					FeApp.getWifiP2p().cancelConnect();
				}
			}
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
				.equals(action)) {
			Logger.log("Tomas", "P2P this device changed");
			// The device parcel from this broadcast is stored as the local device.
			setSelfDevice((WifiP2pDevice) intent
					.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE));
		}
	}

}

/*
 * Finds nearby devices that offer an OBEX file-transfer service and lists them by name; choosing
 * one points the browsing provider at that device and opens its root. gotoDir runs a device
 * discovery, then a blocking service search for each device found. The results fill servers
 * (display name to connection URL) and names (display order), which are replaced only after the
 * whole scan has finished. When Bluetooth is off, the method asks the user to turn it on and
 * reports 0 entries.
 */
package obbetra.filexpert.dataprovider.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valvolio.java.task.SyncTask;
import com.valvolio.java.task.UiSyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.bluetooth.ObexFTP.FeObexFTPServer;
import obbetra.filexpert.bluetooth.RemoteDeviceDiscovery;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class BtObexFtpClientListDataProvider extends LegacyDataProviderBase{

	public BtObexFtpClientListDataProvider(LegacyPageData pageData,
			DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
	}

	/**
	 * Set by the discovery listener callback and read after the wait, so two service searches must
	 * not run at once.
	 */
	private String url;
	private List<String> names;
	/**
	 * Display name to connection URL; names keeps the same keys in display order.
	 */
	private Map<String, String> servers;
	private BluetoothAdapter adapter;
	/**
	 * URL of the device chosen last.
	 */
	public static String bt_address;

	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		try {
			BluetoothAdapter adapter = getBluetoothAdapterSafeWay();
			if (adapter == null) {
				return -1;
			}
			if (adapter.isEnabled()) {

				try {
					RemoteDeviceDiscovery.performSearch(LocalDevice
							.getLocalDeviceSafeWay());
				} catch (Exception e) {
					return -1;
				}
				Collection<RemoteDevice> mAvailableDevices = RemoteDeviceDiscovery.devicesDiscovered
						.values();
				Map<String, String> tempServers = new HashMap<String, String>();
				List<String> tempNames = new ArrayList<String>();
				int index = 0;
				for (RemoteDevice rd : mAvailableDevices) {
					String result = search4ObexService(rd);
					if (result == null) {
						continue;
					}
					try {
						String name = rd.getFriendlyName(false);
						// A repeated name gets the device address appended, so two devices called
						// "Phone" become "Phone" and "Phone (address)".
						if (tempServers.containsKey(name)) {
							name = name + " (" + rd.getBluetoothAddress() + ")";
						}
						tempServers.put(name, result);
						tempNames.add(name);
					} catch (IOException e) {
						// If the name cannot be read, the entry becomes NONAME0, NONAME1 and so
						// on; the counter counts only these failures.
						tempServers.put("NONAME" + index, result);
						tempNames.add("NONAME" + index);
						++index;
					}
				}
				// Assigned only after the loop, so a scan that fails early leaves the previous
				// list in place.
				servers = tempServers;
				names = tempNames;
				return servers.size();
			} else {
				// Asks the user to turn Bluetooth on and returns without scanning; the answer
				// arrives later as an activity result.
				getLister().startActivityForResult(
						new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE), 297);
				return 0;
			}
		} catch (BluetoothStateException e) {
			return -1;
		}

	}

	public boolean isNeedBackgroudRunning() {
		return true;

	}

	public void sortResultIfNeeded() {

	}

	// UI handler methods ---------------------------------------------------
	public int getHandleMode() {
		return Mode.BT_OBEX_CLIENT_SEARCH_MODE;
	}

	public List<String> getContentsNames() {
		return names;
	}

	public String getName(int position) {
		return names.get(position);
	}

	public boolean onItemLongClick(AdapterView<?> listView, View view,
			int position, long i) {
		return false;
	}

	public void onItemClick(AdapterView<?> listView, View v, int position,
			long id) {
		FeDataProvider fdp = getLister().getCurrentProvider();
		if (fdp != null) {
			// Looks up the URL by the name at this position, replaces the shared client and opens
			// "/" in browsing mode.
			bt_address = servers.get(names
					.get(position));
			BtObexFtpClientDataProvider.setTargetBtConnectionUrl(bt_address);
			mPageData.gotoDirGeneric("/", Mode.BT_OBEX_CLIENT_MODE);
		}
	}

	private String search4ObexService(RemoteDevice rd) {
		// Blocks the calling thread: the search starts, and serviceSearchCompleted releases the
		// wait through goOn.
		final SyncTask syncTask = new SyncTask();
		DiscoveryListener listener = new DiscoveryListener() {

			public void servicesDiscovered(int transID, ServiceRecord[] sr) {
				// Get the URL for OBEX based file transfer
				url = sr[0].getConnectionURL(0, false);
			}

			public void serviceSearchCompleted(int transID, int respCode) {
				syncTask.goOn();
			}

			public void inquiryCompleted(int discType) {
			}

			public void deviceDiscovered(RemoteDevice btDevice,
					DeviceClass cod) {

			}

		};
		UUID[] searchUuidSet = new UUID[] { FeObexFTPServer.ObexFTPUuid };
		int[] attrIDs = new int[] { 0x0100 };
		// Cleared so that a device without the service returns null rather than the previous
		// device's URL.
		url = null;
		try {
			LocalDevice.getLocalDeviceSafeWay().getDiscoveryAgent().searchServices(attrIDs, searchUuidSet,
					rd, listener);
			syncTask.waitInCurrentThread();
			return url;
		} catch (Exception e) {
			return null;
		}

	}

	public BluetoothAdapter getBluetoothAdapterSafeWay()
			throws BluetoothStateException {
		// The lookup is handed to UiSyncTask with the lister; the method returns whatever the
		// adapter field holds after execute() returns.
		new UiSyncTask(getLister(), new Runnable() {

			public void run() {
				adapter = BluetoothAdapter.getDefaultAdapter();
			}
		}).execute();
		
		return adapter;
	}
	
	
	public String getWaitMessage(){
		return getLister().getString(R.string.searching_bluetooth);
	}

}

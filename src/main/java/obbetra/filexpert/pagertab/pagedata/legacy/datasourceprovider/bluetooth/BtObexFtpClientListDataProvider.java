/*
 * Builds the list of nearby Bluetooth devices that offer an OBEX FTP service, so the user can pick
 * one to browse. gotoDir gets the adapter through a UI-thread hop and runs a device search. It
 * then runs a blocking service search on each device and fills two structures: names in discovery
 * order, and servers from display name to connection URL. A click maps the row position through
 * names to a URL, hands it to BtObexFtpClientDataProvider and opens "/" through handler 18.
 * isNeedBackgroudRunning returns true because gotoDir blocks until every per-device service search
 * has completed.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.bluetooth.ObexFTP.FeObexFTPServer;
import obbetra.filexpert.bluetooth.RemoteDeviceDiscovery;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;

public class BtObexFtpClientListDataProvider extends LegacyDataProviderBase {
    /**
     * Written by the service-search callback and read back after the wait. It is reset to null
     * before each search, so a device with no matching record yields null rather than the previous
     * device's URL.
     */
    private String url;
    /**
     * Set on the UI thread by getBluetoothAdapterSafeWay; gotoDir works on its own local copy.
     */
    private BluetoothAdapter adapter;
    /**
     * Keys of servers are the same strings as names, so a list position resolves to a connection
     * URL.
     */
    private Map<String, String> servers;
    private List<String> names;

    public BtObexFtpClientListDataProvider(LegacyPageData pageData, DataViewProvider viewProvider) {
        super(pageData, (LegacyDataViewProviderBase) viewProvider);
    }

    /*
     * Searches nearby devices and collects those offering an OBEX FTP service.
     */
    public int gotoDir(String path, DIR_ENTER_MODE dir_enter_mode) {
        BluetoothAdapter adapter;
        try {
            adapter = getBluetoothAdapterSafeWay();
            if (adapter == null) {
                return -1;
            }
        }
        catch (BluetoothStateException e) {
            return -1;
        }
        // When Bluetooth is off, gotoDir asks the system to enable it with request code 297 and
        // returns 0 instead of searching.
        if (!adapter.isEnabled()) {
            getLister().startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 297);
            return 0;
        }
        try {
            LocalDevice localDevice;
            localDevice = LocalDevice.getLocalDeviceSafeWay();
            RemoteDeviceDiscovery.performSearch(localDevice);
        }
        catch (Exception e) {
            return -1;
        }

        // Candidates come from the map filled by RemoteDeviceDiscovery.performSearch.
        Collection<RemoteDevice> mAvailableDevices = RemoteDeviceDiscovery.devicesDiscovered.values();

        servers = new HashMap<String, String>();
        names = new ArrayList<String>();
        int index = 0;
        for (RemoteDevice rd : mAvailableDevices) {
            String result = search4ObexService(rd);
            if (result != null) {
                try {
                    String name = rd.getFriendlyName(false);
                    // If two devices both report "Phone", the second is stored as "Phone (" plus
                    // its address plus ")" so it doesn't overwrite the first device's URL.
                    if (servers.containsKey(name)) {
                        name = name + " (" + rd.getBluetoothAddress() + ")";
                    }
                    servers.put(name, result);
                    names.add(name);
                }
                catch (IOException e) {
                    // The counter advances only on this path, so devices whose name can't be read
                    // become NONAME0, NONAME1 and so on.
                    String noName = "NONAME" + index;
                    servers.put(noName, result);
                    names.add(noName);
                    index++;
                }
            }
        }
        // Returns the count of OBEX servers found, which is 0 when none answered.
        return servers.size();
    }

    public boolean isNeedBackgroudRunning() {
        return true;
    }

    public void sortResultIfNeeded() {
        //You do not need to do any sorting.
    }

    @Override
    public int getHandleMode() {
        return 19;
    }

    /**
     * <pre>
     * Get all names of remote devices.
     * </pre>
     */
    public List<String> getContentsNames() {
        return names;
    }

    public String getName(int index) {
        return names.get(index);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeDataProvider fdp = FileLister.getInstance().getProvider(18, FileLister.getInstance().getCurrentTabId());

        if (fdp != null) {
            // The URL is set statically before navigating, so provider 18 has it when it lists
            // "/".
            String addr = servers.get(names.get(position));
            BtObexFtpClientDataProvider.setTargetBtConnectionUrl(addr);

            mPageData.gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 18);
        }
    }

    public boolean isSingleInstance() {
        return false;
    }

    private String search4ObexService(RemoteDevice rd) {
        final Object completeEvent = new Object();

        DiscoveryListener listener = new DiscoveryListener() {
            public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
            }

            public void inquiryCompleted(int discType) {
            }

            public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
                // Keeps only the first record's URL, built with requiredSecurity 0, which is
                // ServiceRecord.NOAUTHENTICATE_NOENCRYPT, and mustBeMaster false.
                url = servRecord[0].getConnectionURL(0, false);
            }

            public void serviceSearchCompleted(int transID, int respCode) {
                synchronized (completeEvent) {
                    completeEvent.notifyAll();
                }
            }
        };
        UUID serviceUUID = FeObexFTPServer.ObexFTPUuid;
        UUID[] searchUuidSet = new UUID[] { serviceUUID };
        int[] attrIDs = new int[] { 0x0100 };
        String ret = null;
        try {
            // The monitor is held across searchServices and wait. serviceSearchCompleted must take
            // the same monitor to notify, so its notification can't arrive before the wait starts.
            synchronized (completeEvent) {
                url = null;
                LocalDevice.getLocalDeviceSafeWay().getDiscoveryAgent().searchServices(attrIDs, searchUuidSet, rd, listener);
                completeEvent.wait();
            }
            ret = url;

        }
        catch (Exception e) {
        }
        // Returns null when no record matched or when the search threw.
        return ret;
    }

    public BluetoothAdapter getBluetoothAdapterSafeWay() throws BluetoothStateException {
        FileLister lister = FileLister.getInstance();
        final AtomicInteger finish = new AtomicInteger(0);
        // The default adapter is fetched on the UI thread while the calling thread spins on finish
        // until the runnable sets it to 1.
        lister.runOnUiThread(new Runnable() {
            public void run() {
                adapter = BluetoothAdapter.getDefaultAdapter();
                finish.set(1);
            }
        });
        while (finish.get() == 0) {
            ;
        }
        if (finish.get() == 2) {
            throw new BluetoothStateException("Init error");
        }
        return adapter;
    }

    @Override
    public String getWaitMessage() {
        return getLister().getString(R.string.searching_bluetooth);
    }
}

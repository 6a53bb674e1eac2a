package obbetra.filexpert.bluetooth;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Finds the Bluetooth devices in range: an inquiry on the local device, waited for until it
 * completes; the devices found are kept by their friendly name.
 */
public class RemoteDeviceDiscovery {
	public static final Map<String, RemoteDevice> devicesDiscovered = new HashMap<String, RemoteDevice>();

	private RemoteDeviceDiscovery() {
	}

	public static void performSearch(LocalDevice device) throws BluetoothStateException, InterruptedException {
		final Object done = new Object();
		devicesDiscovered.clear();
		DiscoveryListener listener = new DiscoveryListener() {
			public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
				String name;
				try {
					name = btDevice.getFriendlyName(false);
				} catch (IOException e) {
					name = btDevice.getBluetoothAddress();
				}
				devicesDiscovered.put(name, btDevice);
			}

			public void inquiryCompleted(int discType) {
				synchronized (done) {
					done.notifyAll();
				}
			}

			public void serviceSearchCompleted(int transID, int respCode) {
			}

			public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
			}
		};
		synchronized (done) {
			if (device.getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, listener)) {
				done.wait();
			}
		}
	}
}

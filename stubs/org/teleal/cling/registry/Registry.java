/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.registry;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.transport.LoopbackRouter;

/** The devices known by UDN: the local ones, served on loopback once added, and the remote ones searches found. */
public class Registry {
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private LoopbackRouter router;

	public synchronized void addDevice(LocalDevice device) {
		devices.put(device.getIdentity().getUdn().getIdentifierString(), device);
		if (router == null) {
			try {
				router = new LoopbackRouter(this);
			} catch (IOException e) {
				Log.w("Registry", "local devices are not served", e);
			}
		}
	}

	public synchronized void removeDevice(LocalDevice device) {
		devices.remove(device.getIdentity().getUdn().getIdentifierString());
	}

	/** A device already known under the same UDN (a local one answering a search) is kept. */
	public synchronized void addDevice(RemoteDevice device) {
		String udn = device.getIdentity().getUdn().getIdentifierString();
		if (!devices.containsKey(udn)) {
			devices.put(udn, device);
		}
	}

	public synchronized Collection<Device> getDevices() {
		return new ArrayList<Device>(devices.values());
	}

	public synchronized List<LocalDevice> getLocalDevices() {
		List<LocalDevice> local = new ArrayList<LocalDevice>();
		for (Device d : devices.values()) {
			if (d instanceof LocalDevice) {
				local.add((LocalDevice) d);
			}
		}
		return local;
	}

	public synchronized void shutdown() {
		if (router != null) {
			router.shutdown();
			router = null;
		}
	}
}

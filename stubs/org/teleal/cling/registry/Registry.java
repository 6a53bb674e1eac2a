/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): no UPnP stack here; the service keeps an empty registry, the control point finds nothing, model classes only hold data. */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;

/** Holds the local devices added to it; remote devices are never discovered. */
public class Registry {
	private final List<LocalDevice> localDevices = new ArrayList<LocalDevice>();

	public synchronized void addDevice(LocalDevice device) {
		localDevices.add(device);
	}

	/** Remote devices only, as the control point lists them: always empty here. */
	public synchronized Collection<Device> getDevices() {
		return new ArrayList<Device>();
	}
}

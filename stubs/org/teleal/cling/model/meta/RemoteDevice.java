/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

/** A device the control point found by search and read from its description. */
public class RemoteDevice extends Device<DeviceIdentity, RemoteDevice, RemoteService> {
	public RemoteDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details,
			RemoteService[] services) {
		super(identity, type, details, services);
	}
}

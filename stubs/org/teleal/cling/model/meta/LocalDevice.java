/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device<DeviceIdentity, LocalDevice, LocalService> {
	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details,
			LocalService<?>[] services) throws ValidationException {
		super(identity, type, details, services);
	}
}

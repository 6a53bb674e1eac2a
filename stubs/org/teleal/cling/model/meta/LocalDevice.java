/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): no UPnP stack here; the service keeps an empty registry, the control point finds nothing, model classes only hold data. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device<DeviceIdentity, LocalDevice, LocalService> {
	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details,
			LocalService<?>[] services) throws ValidationException {
		super(identity, type, details, services);
	}
}

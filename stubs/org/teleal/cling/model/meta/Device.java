/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;

public class Device<DI, D extends Device, S extends Service> {
	private final DI identity;
	private final DeviceType type;
	private final DeviceDetails details;
	private final Service[] services;

	public Device(DI identity, DeviceType type, DeviceDetails details, Service[] services) {
		this.identity = identity;
		this.type = type;
		this.details = details;
		this.services = services == null ? new Service[0] : services;
	}

	public DI getIdentity() {
		return identity;
	}

	public DeviceType getType() {
		return type;
	}

	public Service[] getServices() {
		return services;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public ServiceType[] findServiceTypes() {
		ServiceType[] types = new ServiceType[services.length];
		for (int i = 0; i < services.length; i++) {
			types[i] = services[i].getServiceType();
		}
		return types;
	}

	public Service findService(ServiceType serviceType) {
		for (Service s : services) {
			if (s.getServiceType().equals(serviceType)) {
				return s;
			}
		}
		return null;
	}
}

/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.types.ServiceType;

public class LocalService<T> extends Service {
	private DefaultServiceManager<T> manager;

	public LocalService(Class<T> clazz) {
		// ContentDirectoryService serves the type ContentDirectory
		super(new ServiceType("schemas-upnp-org", clazz.getSimpleName().replaceFirst("Service$", ""), 1));
	}

	public DefaultServiceManager<T> getManager() {
		return manager;
	}

	public void setManager(DefaultServiceManager<T> manager) {
		this.manager = manager;
	}
}

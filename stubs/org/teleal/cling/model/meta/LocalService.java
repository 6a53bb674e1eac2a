/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): no UPnP stack here; the service keeps an empty registry, the control point finds nothing, model classes only hold data. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.types.ServiceType;

public class LocalService<T> extends Service {
	private DefaultServiceManager<T> manager;

	public LocalService(Class<T> clazz) {
		super(new ServiceType("schemas-upnp-org", clazz.getSimpleName(), 1));
	}

	public void setManager(DefaultServiceManager<T> manager) {
		this.manager = manager;
	}
}

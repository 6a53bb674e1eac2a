/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

public class DefaultServiceManager<T> {
	private final LocalService<T> service;
	private final Class<T> serviceClass;

	public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
		this.service = service;
		this.serviceClass = serviceClass;
	}

	private T implementation;

	/** The service's object, made on first use; the router calls the actions on it. */
	public synchronized T getImplementation() throws Exception {
		if (implementation == null) {
			implementation = serviceClass.newInstance();
		}
		return implementation;
	}
}

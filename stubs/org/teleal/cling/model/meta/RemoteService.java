/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.model.meta;

import java.net.URL;

import org.teleal.cling.model.types.ServiceType;

public class RemoteService extends Service {
	private final URL controlURL;

	public RemoteService(ServiceType serviceType, URL controlURL) {
		super(serviceType);
		this.controlURL = controlURL;
	}

	/** Where the control point posts this service's SOAP actions. */
	public URL getControlURL() {
		return controlURL;
	}
}

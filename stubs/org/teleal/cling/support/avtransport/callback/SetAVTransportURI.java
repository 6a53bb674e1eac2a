/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): no UPnP stack here; the service keeps an empty registry, the control point finds nothing, model classes only hold data. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.meta.Service;

public abstract class SetAVTransportURI extends ActionCallback {
	public SetAVTransportURI(Service service, String uri, String metadata) {
	}
}

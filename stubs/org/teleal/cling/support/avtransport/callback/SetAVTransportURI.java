/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** AVTransport's SetAVTransportURI: the address the renderer is to play, with its DIDL-Lite metadata. */
public abstract class SetAVTransportURI extends ActionCallback {
	public SetAVTransportURI(Service service, String uri, String metadata) {
		super(new ActionInvocation(service, "SetAVTransportURI"));
		actionInvocation.setInput("InstanceID", "0");
		actionInvocation.setInput("CurrentURI", uri);
		actionInvocation.setInput("CurrentURIMetaData", metadata);
	}
}

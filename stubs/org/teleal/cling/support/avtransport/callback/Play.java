/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** AVTransport's Play at normal speed. */
public abstract class Play extends ActionCallback {
	public Play(Service service) {
		super(new ActionInvocation(service, "Play"));
		actionInvocation.setInput("InstanceID", "0");
		actionInvocation.setInput("Speed", "1");
	}
}

/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

/** An action to run by ControlPoint.execute, told of its answer by success or failure. */
public abstract class ActionCallback {
	protected final ActionInvocation actionInvocation;

	protected ActionCallback(ActionInvocation actionInvocation) {
		this.actionInvocation = actionInvocation;
	}

	public ActionInvocation getActionInvocation() {
		return actionInvocation;
	}

	public void success(ActionInvocation invocation) {
	}

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg);
}

/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Service;

/** One call of a service's action: its name and its input arguments, in order. */
public class ActionInvocation {
	private final Service service;
	private final String actionName;
	private final Map<String, String> input = new LinkedHashMap<String, String>();

	public ActionInvocation(Service service, String actionName) {
		this.service = service;
		this.actionName = actionName;
	}

	public Service getService() {
		return service;
	}

	public String getActionName() {
		return actionName;
	}

	public Map<String, String> getInput() {
		return input;
	}

	public void setInput(String name, String value) {
		input.put(name, value);
	}
}

/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class DIDLObject {
	public static class Class {
		private final String value;

		public Class(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	protected String id;
	protected String parentID;
	protected String title;
	protected String creator;
	protected boolean restricted = true;
	protected WriteStatus writeStatus;
	protected Class clazz;
	protected List<Res> resources = new ArrayList<Res>();

	protected DIDLObject() {
	}

	protected DIDLObject(String id, String parentID, String title, String creator, Class clazz,
			Res... resources) {
		this.id = id;
		this.parentID = parentID;
		this.title = title;
		this.creator = creator;
		this.clazz = clazz;
		this.resources.addAll(Arrays.asList(resources));
	}

	public String getId() {
		return id;
	}

	public String getParentID() {
		return parentID;
	}

	public String getTitle() {
		return title;
	}

	public String getCreator() {
		return creator;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public Class getClazz() {
		return clazz;
	}

	public List<Res> getResources() {
		return resources;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public void setWriteStatus(WriteStatus writeStatus) {
		this.writeStatus = writeStatus;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}
}

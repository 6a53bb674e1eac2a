/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.support.model.container;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

public class Container extends DIDLObject {
	private Integer childCount;
	private final List<Container> containers = new ArrayList<Container>();
	private final List<Item> items = new ArrayList<Item>();

	public Container() {
	}

	public Container(String id, String parentID, String title, String creator,
			DIDLObject.Class clazz, Integer childCount) {
		super(id, parentID, title, creator, clazz);
		this.childCount = childCount;
	}

	public Integer getChildCount() {
		return childCount;
	}

	public void setChildCount(Integer childCount) {
		this.childCount = childCount;
	}

	public Container addContainer(Container container) {
		containers.add(container);
		return this;
	}

	public Container addItem(Item item) {
		items.add(item);
		return this;
	}

	public List<Container> getContainers() {
		return containers;
	}

	public List<Item> getItems() {
		return items;
	}
}

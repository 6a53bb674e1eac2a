package com.valvolio.mediaserver;

import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;

/**
 * The media server's content directory, keyed by object id; "0" is the root container.
 */
public class ContentTree {
	public static final String ROOT_ID = "0";

	private static final Map<String, ContentNode> contentMap = new HashMap<String, ContentNode>();
	private static ContentNode rootNode = createRootNode();

	private static ContentNode createRootNode() {
		Container root = new Container(ROOT_ID, "-1", "File Expert MediaServer",
				"ValvoLio MediaServer", new DIDLObject.Class("object.container"), 0);
		root.setRestricted(true);
		root.setWriteStatus(WriteStatus.NOT_WRITABLE);
		ContentNode node = new ContentNode(ROOT_ID, root);
		contentMap.put(ROOT_ID, node);
		return node;
	}

	public static synchronized ContentNode getRootNode() {
		return rootNode;
	}

	public static synchronized ContentNode getNode(String id) {
		return contentMap.get(id);
	}

	public static synchronized void addNode(String id, ContentNode node) {
		contentMap.put(id, node);
	}
}

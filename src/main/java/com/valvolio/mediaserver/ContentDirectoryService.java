package com.valvolio.mediaserver;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * The UPnP ContentDirectory service of the media server; it answers from {@link ContentTree}.
 */
public class ContentDirectoryService {
	public ContentNode browse(String objectId) {
		return ContentTree.getNode(objectId);
	}

	/**
	 * The Browse action: the DIDL-Lite of the object itself ("BrowseMetadata") or of a container's children
	 * ("BrowseDirectChildren").
	 */
	public String browse(String objectId, String browseFlag) throws Exception {
		ContentNode node = browse(objectId);
		if (node == null) {
			throw new IllegalArgumentException("No such object: " + objectId);
		}
		DIDLContent didl = new DIDLContent();
		if ("BrowseMetadata".equals(browseFlag)) {
			if (node.isItem()) {
				didl.addItem(node.getItem());
			} else {
				didl.addContainer(node.getContainer());
			}
		} else if (!node.isItem()) {
			for (Container c : node.getContainer().getContainers()) {
				didl.addContainer(c);
			}
			for (Item item : node.getContainer().getItems()) {
				didl.addItem(item);
			}
		}
		return new DIDLParser().generate(didl);
	}
}

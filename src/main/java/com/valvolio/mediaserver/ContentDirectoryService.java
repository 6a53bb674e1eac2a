package com.valvolio.mediaserver;

/**
 * The UPnP ContentDirectory service of the media server; it answers from {@link ContentTree}.
 */
public class ContentDirectoryService {
	public ContentNode browse(String objectId) {
		return ContentTree.getNode(objectId);
	}
}

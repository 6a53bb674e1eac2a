/* Stand-in for the Ubuntu One API library (com.ubuntuone.api): a file or directory of the file API. */
package com.ubuntuone.api.files.model;

import org.json.JSONObject;

public class U1Node {
	/** The node the file API answers: a U1Directory for kind "directory", else a U1File. */
	public static U1Node fromJson(JSONObject o) {
		U1Node node;
		if ("directory".equals(o.optString("kind"))) {
			node = new U1Directory();
		} else {
			U1File file = new U1File();
			file.size = o.has("size") ? o.optLong("size") : null;
			node = file;
		}
		node.kind = o.optString("kind");
		node.path = o.optString("path");
		node.resourcePath = o.optString("resource_path");
		node.name = node.path.substring(node.path.lastIndexOf('/') + 1);
		node.isLive = o.optBoolean("is_live", true);
		return node;
	}

	protected String name;
	protected String kind;
	protected String path;
	protected String resourcePath;
	protected Boolean isLive = Boolean.TRUE;

	public String getName() {
		return name;
	}

	public String getKind() {
		return kind;
	}

	public String getPath() {
		return path;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public Boolean getIsLive() {
		return isLive;
	}
}

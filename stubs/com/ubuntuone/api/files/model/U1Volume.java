/* Stand-in for the Ubuntu One API library (com.ubuntuone.api): a volume of the file API. */
package com.ubuntuone.api.files.model;

import org.json.JSONObject;

public class U1Volume {
	public static U1Volume fromJson(JSONObject o) {
		U1Volume volume = new U1Volume();
		volume.path = o.optString("path");
		volume.nodePath = o.optString("node_path");
		return volume;
	}

	protected String path;
	protected String nodePath;

	public String getPath() {
		return path;
	}

	public String getNodePath() {
		return nodePath;
	}
}

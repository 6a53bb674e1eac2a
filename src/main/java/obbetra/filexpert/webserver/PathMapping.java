package obbetra.filexpert.webserver;

import java.util.Map;

/**
 * The storages the web server shows side by side under its virtual root: each storage's name
 * mapped to the folder holding it. Null when one folder is served.
 */
public class PathMapping {
	private static Map<String, String> pathMap;

	public static synchronized void setPathMap(Map<String, String> map) {
		pathMap = map;
	}

	public static synchronized Map<String, String> getPathMap() {
		return pathMap;
	}
}

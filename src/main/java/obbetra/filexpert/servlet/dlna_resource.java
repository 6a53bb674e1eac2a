package obbetra.filexpert.servlet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Addresses under which the web server hands out media files to UPnP renderers.
 */
public class dlna_resource {
	public static final String PREFIX = "/dlna_resource";

	/** "http://host:port/dlna_resource/<path>", each path segment URL-encoded. */
	public static String getDlnaAddr(String hostAndPort, String path) {
		StringBuilder sb = new StringBuilder("http://").append(hostAndPort).append(PREFIX);
		for (String segment : path.split("/")) {
			if (segment.length() == 0) {
				continue;
			}
			try {
				sb.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
			} catch (UnsupportedEncodingException e) {
				sb.append('/').append(segment);
			}
		}
		return sb.toString();
	}
}

/*
 * Raised when a server reply can't be parsed. It keeps the offending JSONObject so that toString
 * can show it.
 */
package com.baidu.clouddriveapi.exception;

import org.json.JSONObject;

public class ClouddiskInvalidJsonException extends ClouddiskException{
	private static final long serialVersionUID = -3631141440243959281L;
	JSONObject mJson;
	public ClouddiskInvalidJsonException(JSONObject json) {
		mJson = json;
	}
	
	@Override
	public String toString() {
		// The constructor accepts null, so the two messages tell an unparseable reply apart from a
		// missing one.
		if ( null != mJson ) {
			return "ClouddiskInvalidJsonException, failed to parse: " + mJson.toString();
		}else {
			return "ClouddiskInvalidJsonException, null json object";
		}
	}
}

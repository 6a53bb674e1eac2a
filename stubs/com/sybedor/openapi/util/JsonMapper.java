/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its vendored ApiHandle uses. */
package com.sybedor.openapi.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads a JSON object's members into a map; an answer that is no JSON object gives an empty map. */
public class JsonMapper {
	public Map<String, Object> mapper(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject object = new JSONObject(json);
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				map.put(key, object.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}

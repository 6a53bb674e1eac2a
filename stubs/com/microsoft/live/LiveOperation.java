/* Stand-in for the Microsoft Live SDK (com.microsoft.live): sign-in is not rebuilt, so initialize and login report onAuthError and every call of the connect client fails with LiveOperationException. */
package com.microsoft.live;

import org.json.JSONObject;

public class LiveOperation {
	private final JSONObject result;

	LiveOperation(JSONObject result) {
		this.result = result;
	}

	public JSONObject getResult() {
		return result;
	}
}

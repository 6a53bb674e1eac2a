/*
 * Sends a signed POST with no extra parameters to the unlink URL for the given token pair. The
 * response carries the HTTP code and whatever readResponse fills in; it has no result value
 * because its type is Void.
 */
package com.garrivex.sdk.auth;

import com.garrivex.sdk.MCResponse;
import com.garrivex.sdk.TokenPair;
import com.garrivex.sdk.exception.ApiAuthException;
import com.garrivex.sdk.exception.ApiException;
import com.garrivex.sdk.util.HttpUtil;
import com.garrivex.sdk.util.RequestMethod;
import com.garrivex.sdk.util.UrlBuilder;
import com.garrivex.sdk.util.WebConnection;
import com.garrivex.sdk.util.WebResponse;

import org.json.JSONObject;

public class Unlink extends OAuthOperation {

	@Override
	public MCResponse<Void> operate(WebConnection conn, String appKey,
			String appSecret, TokenPair tokenPair) throws ApiException {
		String url = UrlBuilder.getUnlink();
		String authHeader = this.sign(appKey, appSecret, tokenPair,
				RequestMethod.POST, url, null);
		try {
			MCResponse<Void> response = new MCResponse<Void>();
			WebResponse r = conn.setMethod(RequestMethod.POST)
					.setTargetUrl(url).setAuthHeader(authHeader)
					.sendRequest();
			response.setCode(r.getCode());
			JSONObject json = HttpUtil.readJson(r.getContent());
			// The boolean from readResponse is ignored, so callers must inspect the response
			// itself.
			HttpUtil.readResponse(response, json);
			return response;
		} catch (IllegalStateException e) {
			throw new ApiAuthException(e);
		}
	}

}

/*
 * Fetches a request token. It signs a POST to the request-token URL with oauth_callback among the
 * signed parameters, then sends it carrying only the auth header. On success it reads
 * response.oauth_token and oauth_token_secret into a TokenPair marked as not an access token.
 */
package com.garrivex.sdk.auth;

import com.garrivex.sdk.MCResponse;
import com.garrivex.sdk.TokenPair;
import com.garrivex.sdk.exception.ApiAuthException;
import com.garrivex.sdk.util.HttpParam;
import com.garrivex.sdk.util.HttpUtil;
import com.garrivex.sdk.util.RequestMethod;
import com.garrivex.sdk.util.UrlBuilder;
import com.garrivex.sdk.util.WebConnection;
import com.garrivex.sdk.util.WebResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Authorization extends OAuthOperation {
	
	/**
	 * Used when no callback is set; setCallBack ignores null, so "oob" remains.
	 */
	private String callback = "oob";
	
	public Authorization setCallBack(String callback){
		if(callback!=null){
			this.callback = callback;
		}
		return this;
	}

	@Override
	public MCResponse<TokenPair> operate(WebConnection conn, String appKey,
			String appSecret, TokenPair tokenPair) throws ApiAuthException {
		String url = UrlBuilder.getRequestToken();
		HttpParam param = new HttpParam();
		// The callback goes only into the signature and is not set on the connection as a
		// parameter.
		param.put("oauth_callback", callback);
		String authHeader = this.sign(appKey, appSecret, tokenPair,
				RequestMethod.POST, url, param);

		try{
			MCResponse<TokenPair> response = new MCResponse<TokenPair>();
			WebResponse r = conn.setMethod(RequestMethod.POST)
					.setTargetUrl(url).setAuthHeader(authHeader)
					.sendRequest();
			// The code is stored before parsing, so it is present even when readResponse reports
			// failure.
			response.setCode(r.getCode());
			JSONObject json = HttpUtil.readJson(r.getContent());

			// The result is set only when readResponse returns true; otherwise the response is
			// returned with no result.
			if (HttpUtil.readResponse(response, json)) {
				JSONObject result = json.getJSONObject("response");
				TokenPair tp = new TokenPair(result.getString("oauth_token"), result.getString("oauth_token_secret"));
				tp.setAccessToken(false);
				response.setResult(tp);
			}
			return response;
		}catch(IllegalStateException e){
			throw new ApiAuthException(e);
		}catch(JSONException e){
			throw new ApiAuthException(e);
		}
	}

}

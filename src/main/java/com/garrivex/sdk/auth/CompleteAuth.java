/*
 * Trades a request token and verifier for an access token. It signs a POST to the access-token URL
 * with oauth_verifier and, when set, comp_name. comp_name is also sent as an HTTP parameter, so
 * the body matches the signed parameters. On success it returns a TokenPair marked as an access
 * token. The chained setters should run before operate.
 */
package com.garrivex.sdk.auth;

import com.garrivex.sdk.MCResponse;
import com.garrivex.sdk.TokenPair;
import com.garrivex.sdk.exception.ApiAuthException;
import com.garrivex.sdk.exception.ApiException;
import com.garrivex.sdk.util.HttpParam;
import com.garrivex.sdk.util.HttpUtil;
import com.garrivex.sdk.util.RequestMethod;
import com.garrivex.sdk.util.UrlBuilder;
import com.garrivex.sdk.util.WebConnection;
import com.garrivex.sdk.util.WebResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteAuth extends OAuthOperation {

	private String verifier;
	
	private String compName;
	
	public CompleteAuth setVerifier(String verifier) {
		this.verifier = verifier;
		return this;
	}
	
	public CompleteAuth setCompName(String compName) {
		this.compName = compName;
		return this;
	}

	@Override
	public MCResponse<TokenPair> operate(WebConnection conn, String appKey,
			String appSecret, TokenPair tokenPair) throws ApiException {
		String url = UrlBuilder.getAccessToken();
		HttpParam headerParam = new HttpParam();
		headerParam.put("oauth_verifier", verifier);
		// A null compName is left out of both the signature and the request body.
		if (compName != null) {
			headerParam.put("comp_name", compName);
		}
		String authHeader = this.sign(appKey,
				appSecret, tokenPair, RequestMethod.POST, url, headerParam);
		try {
			WebResponse r;
			// The two branches differ only in whether comp_name is attached as a parameter.
			if (compName == null) {
				r = conn.setMethod(RequestMethod.POST).setTargetUrl(url)
						.setAuthHeader(authHeader).sendRequest();
			} else {
				HttpParam param = new HttpParam();
				param.put("comp_name", compName);
				r = conn.setMethod(RequestMethod.POST).setTargetUrl(url)
						.setHttpParam(param).setAuthHeader(authHeader)
						.sendRequest();
			}
			MCResponse<TokenPair> response = new MCResponse<TokenPair>();
			response.setCode(r.getCode());
			JSONObject json = HttpUtil.readJson(r.getContent());
			// As in Authorization, the token pair is set only when readResponse returns true.
			if (HttpUtil.readResponse(response, json)) {
				JSONObject token = json.getJSONObject("response");
				TokenPair tp = new TokenPair(token.getString("oauth_token"), token.getString("oauth_token_secret"));
				tp.setAccessToken(true);
				response.setResult(tp);
			}
			return response;
		} catch (JSONException e) {
			throw new ApiAuthException(e);
		}

	}

}

package com.garrivex.sdk;

import com.garrivex.sdk.exception.ApiException;
import com.garrivex.sdk.util.HttpParam;
import com.garrivex.sdk.util.HttpUtil;
import com.garrivex.sdk.util.RequestMethod;
import com.garrivex.sdk.util.WebConnection;

/**
 * Base class of the operations against the GarriVex server.
 */
public abstract class MCOperation {
	/**
	 * Get the Authorization string with the OAuth1.0 standard
	 *
	 * @param appKey
	 * @param appSecret
	 * @param tokenPair
	 * @param method
	 * @param url
	 * @param param
	 * @return
	 * @throws ApiException
	 */
	public String sign(String appKey,String appSecret,TokenPair tokenPair,RequestMethod method,String url,HttpParam param) throws ApiException {
		// OAuth protocol parameters. With oauth_signature added last, they form the Authorization
		// header.
		HttpParam oauthHeader = new HttpParam();
		oauthHeader.put("oauth_signature_method", "HMAC-SHA1");
		oauthHeader.put("oauth_consumer_key", HttpUtil.urlEncode(appKey));
		if(param != null && param.containsKey("oauth_callback"))
			oauthHeader.put("oauth_callback", HttpUtil.urlEncode(param.getFirst("oauth_callback")));
		oauthHeader.put("oauth_nonce", HttpUtil.getOAuthNonce());
		oauthHeader.put("oauth_timestamp", HttpUtil.getTimeStamp() + "");

		String signKey = null;
		if(tokenPair != null){
			oauthHeader.put("oauth_token", HttpUtil.urlEncode(tokenPair.getToken()));
			// The HMAC key is the consumer secret and the token secret joined by "&". Without a
			// token it ends in "&", as in "s&".
			signKey = appSecret + "&" + tokenPair.getSecret();
		}else
			signKey = appSecret + "&";

		if(param != null && param.containsKey("oauth_verifier"))
			oauthHeader.put("oauth_verifier", HttpUtil.urlEncode(param.getFirst("oauth_verifier")));

		// The signature covers the oauth parameters plus the url-encoded request parameters.
		HttpParam allParam = new HttpParam();
		allParam.putAll(oauthHeader);
		if(param != null)
			allParam.putAll(HttpUtil.urlEncode(param));

		StringBuilder baseString = new StringBuilder();
		// Base string is method, encoded URL and encoded parameter string, joined by "&". Any
		// method other than GET is signed as POST.
		baseString.append(((method == RequestMethod.GET)?"GET":"POST") + "&" +
				HttpUtil.urlEncode(url) + "&");
		StringBuilder paraString = new StringBuilder();
		String[] keys = allParam.keys();
		int i = 0;
		// Every pair except the last key's gets a trailing "&", so the string ends without one.
		// The oauth entries guarantee at least one key.
		for(i=0; i<keys.length-1; i++){
			String[] values = allParam.getValues(keys[i]);
			if(values != null)
				for(int j=0; j<values.length; j++){
					paraString.append(keys[i] + "=" + values[j] + "&");
				}
		}

		String[] values = allParam.getValues(keys[i]);
		if(values != null)
			for(int j=0; j<values.length; j++){
				paraString.append(keys[i] + "=" + values[j]);
				if(j < values.length -1)
					paraString.append("&");
			}

		baseString.append(HttpUtil.urlEncode(paraString.toString()));
		// Added after the base string is built, so the signature never covers itself.
		oauthHeader.put("oauth_signature", HttpUtil.urlEncode(HttpUtil.signHmacSHA1(baseString.toString(), signKey)));
		StringBuilder header = new StringBuilder();
		header.append("OAuth ");
		keys = oauthHeader.keys();
		// Builds k="v", k="v" with no separator after the last pair.
		for(i=0; i<keys.length-1; i++){
			header.append(keys[i] + "=" + "\"" + oauthHeader.getFirst(keys[i]) + "\"" + ", ");
		}
		header.append(keys[i] + "=" + "\"" + oauthHeader.getFirst(keys[i]) + "\"");
		return header.toString();
	}

	/**
	 * Get the user-agent for the HTTP header
	 * @return String, user-agent
	 */
	public String getUserAgent(){
		return "";
	};

	/**
	 * Creates the exception for an error code returned by the server.
	 *
	 * @param message  message for the exception to store
	 * @param code  the error code returned by the server
	 * @return
	 */
	public ApiException getExceptionbyErrorcode(String message,int 	code){
		ApiException e = new ApiException(code,message);
		return e;
	}

	public abstract MCResponse operate(WebConnection conn,String appKey,String appSecret,TokenPair tokenPair) throws ApiException;
}

/*
 * Fetches the signed-in account's profile and quota figures with one signed POST and maps the JSON
 * reply into a UserInfo. Only keys present under "response" are copied, so any absent key leaves
 * the matching UserInfo field at its default value.
 */
package com.garrivex.sdk.file;

import com.garrivex.sdk.MCResponse;
import com.garrivex.sdk.TokenPair;
import com.garrivex.sdk.UserInfo;
import com.garrivex.sdk.exception.ApiException;
import com.garrivex.sdk.util.HttpUtil;
import com.garrivex.sdk.util.RequestMethod;
import com.garrivex.sdk.util.UrlBuilder;
import com.garrivex.sdk.util.WebConnection;
import com.garrivex.sdk.util.WebResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * <pre>
 * 获取用户基本信息：<br>
 * APIOperation op = APIOperations.getUserInfo();<br>
 * MCResponse&lt;UserInfo&gt; response = op.execute(appKey, appSecret, tokenPair);<br>
 * </pre>
 * 
 * 
 */
public class AccountInfo extends APIOperation {

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public MCResponse<UserInfo> operate(WebConnection connection,
			String appKey, String appSecretKey, TokenPair tokenPair)
			throws ApiException {
		// Signed with a null parameter set because the account request carries no form parameters,
		// only the auth header.
		final String path = UrlBuilder.getAccountInfo();
		MCResponse<UserInfo> res = new MCResponse<UserInfo>();
		String auth = sign(appKey, appSecretKey, tokenPair, RequestMethod.POST, path, null);
		try {
			WebResponse webRes = connection.setMethod(RequestMethod.POST).setTargetUrl(path)
					.setAuthHeader(auth).sendRequest();
			// The HTTP code is stored before the body is parsed, so a reply that readResponse
			// rejects is still returned with its code.
			res.setCode(webRes.getCode());

			JSONObject json = HttpUtil.readJson(webRes.getContent());
			UserInfo info = new UserInfo();
			if (HttpUtil.readResponse(res, json)) {
				// success
				JSONObject response = json.getJSONObject("response");
				if (response.has("user_id")) {
					info.setUserId(response.getInt("user_id"));
				}

				if (response.has("user_name")) {
					info.setUserName(response.getString("user_name"));
				}

				if (response.has("country")) {
					info.setCountry(response.getString("country"));
				}

				// Quota numbers sit in a nested "quota_info" object; normal, shared and total are
				// each read only when present.
				if (response.has("quota_info")) {
					JSONObject quota_info = response.getJSONObject("quota_info");
					if(quota_info.has("normal"))
						info.setQuotaNormalUsed(quota_info.getInt("normal"));
					if(quota_info.has("shared"))
						info.setQuotaSharedUsed(quota_info.getInt("shared"));
					if(quota_info.has("total"))
						info.setQuotaTotal(quota_info.getInt("total"));
				}
			}
			// Set outside the success branch, so when readResponse returns false the caller still
			// gets a UserInfo, just with no fields filled.
			res.setResult(info);
		} catch (JSONException e) {
			// A mistyped key, e.g. a non-integer "user_id", or a body that is not JSON surfaces
			// here as ApiException.
			throw new ApiException(e);
		}
		return res;
	}

}

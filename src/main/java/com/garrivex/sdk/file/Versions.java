/*
 * Requests the stored versions of the file at root and path with one signed GET and returns them
 * as a list of metadata. The optional version_limit is the only parameter; when it is unset, the
 * request is signed with null parameters and none are attached. The list is filled only for a
 * SUCCESS status, and a malformed response array is rethrown as ApiException.
 */
package com.garrivex.sdk.file;

import com.garrivex.sdk.FileSystemMetaData;
import com.garrivex.sdk.MCResponse;
import com.garrivex.sdk.TokenPair;
import com.garrivex.sdk.exception.ApiException;
import com.garrivex.sdk.util.HttpParam;
import com.garrivex.sdk.util.HttpUtil;
import com.garrivex.sdk.util.RequestMethod;
import com.garrivex.sdk.util.UrlBuilder;
import com.garrivex.sdk.util.WebConnection;
import com.garrivex.sdk.util.WebResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Versions extends APIOperation {
	private String root;
	private String path;
	private String versionLimit;
	
	public Versions setRoot(String root){
		this.root = root;
		return this;
	}
	
	public Versions setPath(String path){
		this.path = path;
		return this;
	}
	
	/**
	 * Kept as text, e.g. 10 becomes "10"; it stays null until this is called.
	 */
	public Versions setVersionLimit(int versionLimit){
		this.versionLimit = "" + versionLimit;
		return this;
	}
	
	public MCResponse<List<FileSystemMetaData>> operate(WebConnection conn, String appKey, String appSecret, TokenPair tokenPair) throws ApiException {
		String url = UrlBuilder.getVersions(root, path);
		
		WebResponse webResponse;
		if(versionLimit != null){
			HttpParam param = new HttpParam();
			param.put("version_limit", versionLimit);
			
			String authHeader = sign(appKey, appSecret, tokenPair, RequestMethod.GET, url, param);
			
			webResponse = conn.setMethod(RequestMethod.GET).setTargetUrl(url).setHttpParam(param).setAuthHeader(authHeader).sendRequest();
		}
		else{
			String authHeader = sign(appKey, appSecret, tokenPair, RequestMethod.GET, url, null);
			
			// setHttpParam is skipped here; DefaultWebConnection clears its parameters each time
			// it builds a request, so no parameters from an earlier request go out.
			webResponse = conn.setMethod(RequestMethod.GET).setTargetUrl(url).setAuthHeader(authHeader).sendRequest();
		}
		
		MCResponse<List<FileSystemMetaData>> response = new MCResponse<List<FileSystemMetaData>>();
		response.setCode(webResponse.getCode());
		JSONObject json = HttpUtil.readJson(webResponse.getContent());
		
		if(HttpUtil.readResponse(response, json)){
			try {
				response.setResult(HttpUtil.readMetaFromJson(json.getJSONArray("response")));
			} catch (JSONException e) {
				throw new ApiException(e);
			}
		}
		return response;
	}
}

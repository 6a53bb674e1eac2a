/*
 * Collects search options through chained setters, then operate sends one signed GET to the search
 * URL built from root and path and turns the JSON reply into a list of file metadata. The same
 * HttpParam object is passed to sign and to the connection, so the signed parameters are exactly
 * the ones sent. The result list is filled only when the reply status is SUCCESS; otherwise the
 * caller reads the status and error fields.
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

public class Search extends APIOperation {
	private String root;
	private String path;
	private String query;
	private String fileLimit;
	private String includeDeleted;
	
	public Search setRoot(String root){
		this.root = root;
		return this;
	}
	
	public Search setPath(String path){
		this.path = path;
		return this;
	}
	
	public Search setQuery(String query){
		this.query = query;
		return this;
	}
	
	/**
	 * Stored as text for the query string, e.g. 20 becomes "20"; while it is null the file_limit
	 * parameter is left out.
	 */
	public Search setFileLimit(int fileLimit){
		this.fileLimit = "" + fileLimit;
		return this;
	}
	
	/**
	 * false is still sent as "false"; only a flag that was never set omits include_deleted.
	 */
	public Search setIncludeDeleted(boolean flag){
		includeDeleted = flag ? "true" : "false";
		return this;
	}
	
	public MCResponse<List<FileSystemMetaData>> operate(WebConnection conn, String appKey, String appSecret, TokenPair tokenPair) throws ApiException{
		String url = UrlBuilder.getSearch(root, path);
		
		HttpParam param = new HttpParam();
		param.put("query", query);
		
		if(fileLimit != null) param.put("file_limit", fileLimit);
		if(includeDeleted != null) param.put("include_deleted", includeDeleted);
		
		String authHeader = sign(appKey, appSecret, tokenPair, RequestMethod.GET, url, param);
		
		WebResponse webResponse = conn.setMethod(RequestMethod.GET).setTargetUrl(url).setHttpParam(param).setAuthHeader(authHeader).sendRequest();
		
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

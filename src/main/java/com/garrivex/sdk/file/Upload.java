/*
 * Sends a signed POST that streams the given InputStream to the upload URL for root and path, and
 * reads the stored file's metadata back from the reply. The overwrite parameter is sent and signed
 * only after setOverwrite is called.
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

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Upload extends APIOperation {
	private String root;
	private String path;
	private boolean overwrite = true;
	/**
	 * Tracks whether overwrite was chosen explicitly, because the default value true alone does
	 * not cause the parameter to be sent.
	 */
	private boolean isOverwriteSet = false;
	private InputStream is;
	
	public Upload setRoot(String root){
		this.root = root;
		return this;
	}
	
	public Upload setPath(String path){
		this.path = path;
		return this;
	}
	
	public Upload setOverwrite(boolean flag){
		overwrite = flag;
		isOverwriteSet = true;
		return this;
	}
	
	public Upload setInputStream(InputStream is){
		this.is = is;
		return this;
	}
	
	public MCResponse<FileSystemMetaData> operate(WebConnection conn, String appKey, String appSecret, TokenPair tokenPair) throws ApiException{
		String url = UrlBuilder.getUpload(root, path);
		
		HttpParam param;
		if(isOverwriteSet){
			param = new HttpParam();
			param.put("overwrite", overwrite ? "true" : "false");
		}
		else{
			// This null param goes to both sign and the connection; with a stream set, the
			// connection then sends a multipart body holding only the file part.
			param = null;
		}
		
		String authHeader = sign(appKey, appSecret, tokenPair, RequestMethod.POST, url, param);
		
		MCResponse<FileSystemMetaData> response = new MCResponse<FileSystemMetaData>();
		WebResponse webResponse;
		try {
			webResponse = conn.setMethod(RequestMethod.POST).setTargetUrl(url).setHttpParam(param).setAuthHeader(authHeader).setInputStream(is).sendRequest();
			response.setCode(webResponse.getCode());
			JSONObject json = HttpUtil.readJson(webResponse.getContent());
			
			if(HttpUtil.readResponse(response, json)){
				// Unlike Search and Versions, the reply's response field here is a single object,
				// not an array.
				response.setResult(HttpUtil.readMetaFromJson(json.getJSONObject("response")));
			}
			return response;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException(e);
		}
	}
}

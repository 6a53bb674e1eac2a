/*
 * Static helpers for the request and reply path: URL-encoding of text, file paths and parameters,
 * building query strings, a random nonce, a timestamp and HMAC-SHA1 signatures. On the reply side
 * they read the body into a JSONObject, check its result status and map metadata objects or arrays
 * into FileSystemMetaData.
 */
package com.garrivex.sdk.util;

import com.garrivex.sdk.FileSystemMetaData;
import com.garrivex.sdk.MCResponse;
import com.garrivex.sdk.exception.ApiException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jcifs.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Null yields an empty string. After URLEncoder runs, plus signs become %20, so "a b" encodes
	 * as "a%20b"; a literal plus was already turned into %2B and is unaffected.
	 */
	public static String urlEncode(String text) throws ApiException {
		try {
			if(text == null){
				return "";
			}
			else{
				return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
			}
		} catch (UnsupportedEncodingException e) {
			throw new ApiException("Encoding is not supported [encodeing: UTF-8]", e);
		}
	}
	
	/**
	 * Encodes each segment between slashes and keeps the slashes, e.g. "/my docs/a.txt" becomes
	 * "/my%20docs/a.txt"; String.split drops trailing empty segments, so a trailing slash is lost.
	 */
	public static String urlEncodeFilePath(String path) throws ApiException {
		String[] parts = path.split("/");
		StringBuilder pathString = new StringBuilder();
		for(int i = 0; i < parts.length; i++){
			pathString.append(urlEncode(parts[i]));
			if(i < parts.length - 1) pathString.append("/");
		}
		return pathString.toString();
	}
	
	public static HttpParam urlEncode(HttpParam param) throws ApiException {
		HttpParam encodedParam = new HttpParam();
		for(String key : param.keys()){
			String[] values = param.getValues(key);
			if(values == null) continue;
			for(int i = 0; i < values.length; i++){
				encodedParam.put(urlEncode(key), urlEncode(values[i]));
			}
		}
		return encodedParam;
	}
	
	/**
	 * Expects at least one key. Keys and values come out in sorted order, e.g. {b:[x], a:[2,1]}
	 * gives "a=1&a=2&b=x"; each value of every key but the last gets a trailing ampersand, and the
	 * last key is written separately without one.
	 */
	public static String genParamString(HttpParam param) throws ApiException{
		StringBuilder paraString = new StringBuilder();
		String[] keys = param.keys();
		int last = keys.length - 1;
	
		String[] values;
		int i, j;
	
		for(i = 0; i < last; i++){
			values = param.getValues(keys[i]);
			if(values == null) continue;
			for(j = 0; j < values.length; j++){
				paraString.append(urlEncode(keys[i]) + "=" + urlEncode(values[j]) + "&");
			}
		}
	
		values = param.getValues(keys[i]);
		if(values == null) return paraString.toString();
		for(j = 0; j < values.length; j++){
			paraString.append(urlEncode(keys[i]) + "=" + urlEncode(values[j]));
			if(j < values.length - 1) paraString.append("&");
		}
	
		return paraString.toString();
	}
	
	public static String getOAuthNonce() throws ApiException{
		// UUID text holds only hex digits and hyphens, which URLEncoder leaves unchanged.
		return urlEncode(UUID.randomUUID().toString());
	}
	
	public static String getTimeStamp(){
		// Milliseconds since the epoch, not seconds.
		return "" + System.currentTimeMillis();
	}
	
	/**
	 * Both text and key become bytes in the platform default charset; the Base64 digest is trimmed
	 * of surrounding whitespace.
	 */
	public static String signHmacSHA1(String text, String key) throws ApiException{
		Mac mac;
		try {
			mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(), mac.getAlgorithm()));
			byte[] bs = Base64.encode(mac.doFinal(text.getBytes())).getBytes();
			return new String(bs).trim();
		} catch (NoSuchAlgorithmException e) {
			throw new ApiException("Signature Algorithm is not supported [algorithm = HmacSHA1]", e);
		} catch (InvalidKeyException e) {
			throw new ApiException("Invalid key for signing signature", e);
		}  
	}
	
	/**
	 * Decodes with the platform default charset in 1024-char chunks and always closes the stream;
	 * a close failure in finally replaces the returned text or any earlier exception.
	 */
	public static String readHttpResponse(InputStream is) throws ApiException{
        Reader reader = new BufferedReader(new InputStreamReader(is));

        char[] buffer = new char[1024];
        Writer writer = new StringWriter();
        
        int count;
        
        try{
	        while( (count = reader.read(buffer)) != -1 ){
	        	writer.write(buffer, 0, count);
	        }
	        return writer.toString();
        }
        catch(IOException e){
        	throw new ApiException(e);
        }
        finally{
        	try {
				is.close();
			} catch (IOException e) {
				throw new ApiException("Close inputStream fail", e);
			}
        }
    }
	
	public static JSONObject readJson(InputStream is) throws ApiException{
		String content = readHttpResponse(is);
		try {
			return new JSONObject(content);
		} catch (JSONException e) {
			throw new ApiException("Read data in Json format fail", e);
		}
	}

	/**
	 * Requires a result object with a status and returns true only for SUCCESS in any letter case.
	 * ERROR also requires error_code and error_detail; any other status returns false with only
	 * the status recorded.
	 */
	public static boolean readResponse(MCResponse<?> response, JSONObject json) throws ApiException {
		try{
			JSONObject result = json.getJSONObject("result");
			String status = result.getString("status");
			response.setStatus(status);
			
			if(status.equalsIgnoreCase("SUCCESS")){
				return true;
			}
			else{
				if(status.equalsIgnoreCase("ERROR")){
					response.setErrorCode(result.getString("error_code"));
					response.setErrorDetail(result.getString("error_detail"));
				}
				return false;
			}
		}catch (JSONException e) {
			throw new ApiException("Api response is not in json format", e);
		}
	}

	public static String appendUrlQuery(String url, String param) {
		// A question mark at index 0 does not count as an existing query; e.g. "h/p?x=1" plus
		// "y=2" gives "h/p?x=1&y=2".
		return url.indexOf("?") > 0 ? (url + '&' + param) : (url + '?' + param);
	}
	
	 public static FileSystemMetaData readMetaFromJson(JSONObject json) throws ApiException{
		 FileSystemMetaData meta = new FileSystemMetaData();
		 
		 try {
			 // Only keys present in the JSON are copied, and bytes and version are read as int.
			 if(json.has("bytes")) meta.setBytes(json.getInt("bytes"));
			 if(json.has("type")) meta.setType(json.getString("type"));
			 if(json.has("is_deleted")) meta.setDeleted(json.getBoolean("is_deleted"));
			 if(json.has("version")) meta.setVersion(json.getInt("version"));
			 if(json.has("path")) meta.setPath(json.getString("path"));
			 if(json.has("modified")) meta.setModified(json.getString("modified"));
			 if(json.has("root")) meta.setRoot(json.getString("root"));
			 if(json.has("mime_type")) meta.setMimeType(json.getString("mime_type"));
			 // A content array is parsed by recursion, so nested children at any depth become
			 // FileSystemMetaData.
			 if(json.has("content")) meta.setContent(readMetaFromJson(json.getJSONArray("content")));
			 
			 return meta;
		} catch (JSONException e) {
			throw new ApiException("Read FileSystemMetaData from json fail", e);
		}
	 }
	 
	 /**
	  * Each element must be a JSON object; an empty array yields an empty list.
	  */
	 public static List<FileSystemMetaData> readMetaFromJson(JSONArray json) throws ApiException{
		 try {
			int length = json.length();
			List<FileSystemMetaData> metas = new ArrayList<FileSystemMetaData>();
			for(int i = 0; i < length; i++){
				metas.add(readMetaFromJson(json.getJSONObject(i)));
			}
			return metas;
		} catch (JSONException e) {
			throw new ApiException("Read FileSystemMetaData from json fail", e);
		}
	 }
}

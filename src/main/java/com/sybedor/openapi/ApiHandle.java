/*
 * Wraps a file-storage open API as signed HTTP calls. Each public call builds a sorted map of
 * OAuth 1.0 parameters through getCommonParams, adds its own arguments, then signs the map with
 * Utils.getSignature over the HTTP method, the endpoint and every parameter already present. The
 * map then goes to HttpUtils for a GET, HTTPS, POST, upload or download request, and the response
 * map is returned. Signing key material lives in the static Utils.secret and Utils.signKeySpec
 * fields, so it is shared by every ApiHandle in the process. The token calls and setAuthInfo
 * replace that material whenever a token secret becomes known.
 */
package com.sybedor.openapi;

import com.valvolio.io.FileUtils;
import com.valvolio.io.PdfFileWriter;
import com.valvolio.java.Logger;
import com.sybedor.openapi.hook.DownloadListener;
import com.sybedor.openapi.hook.UploadListener;
import com.sybedor.openapi.model.AuthInfo;
import com.sybedor.openapi.model.ConsumerInfo;
import com.sybedor.openapi.util.HttpUtils;
import com.sybedor.openapi.util.JsonMapper;
import com.sybedor.openapi.util.OAuthUrlEncoderUtils;
import com.sybedor.openapi.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the current token (authInfo) and the consumer credentials; every request method reads
 * authInfo through getCommonParams, so a successful token call changes what all later calls send.
 */
public class ApiHandle {
	/** Where the open API, its sign-in calls and the file transfers answer: settings that tests point at this machine. */
	public static String API_URL = "https://openapi.sybedor.cn/open/";
	/**
	 * Base for the token calls and register, which go through HttpUtils.doHttps or doHttpsPost
	 * rather than doGet.
	 */
	public static String SECURE_API_URL = "https://openapi.sybedor.cn/open/";
	/**
	 * Base for upload and download, and for the URLs built by getDownloadUrl and getUploadUrl.
	 */
	public static String TRANSFER_URL = "http://ufaclient.wps.cn/o/";
	/**
	 * Null until a token call succeeds or setAuthInfo is given a value; while null,
	 * getCommonParams leaves oauth_token out of the request.
	 */
	private AuthInfo authInfo = null;
	private ConsumerInfo consumerInfo = null;
	/**
	 * Parses the JSON text found under "return" in token responses.
	 */
	private JsonMapper mapper = new JsonMapper();
	/**
	 * Sets the shared secret to the consumer secret followed by "&", the key form used before any
	 * token secret is known; signKeySpec is not touched here.
	 */
	public ApiHandle(ConsumerInfo consumerInfo){
		this.consumerInfo = consumerInfo;
		Utils.secret = consumerInfo.getOauthConsumerSecret()+"&";
	}
	
	/**
	 * Fixed values sent with requests: the signature method and version go into every common
	 * parameter map, and client_auth and server_auth are the mode values used by xAccessToken and
	 * rAccessToken.
	 */
	public static class ParamsValue{
		public static String client_auth ="client_auth" ;
		public static String server_auth ="server_auth" ;
		public static String oauth_signature_method ="HMAC-SHA1" ;
		public static String oauth_version ="1.0" ;
		
	}
	
	public static enum FilterType{
		//0: 全部, 包含目录和文件 1: 过滤返回文件 2: 过滤返回目录
		FileOnly ,
		DirectoryOnly ,
		All;
		/**
		 * Converts a filter to the number dir sends as filter_type; All keeps the starting value 0
		 * because its case sets nothing.
		 */
		public Integer toInt(){
			int i = 0;
			switch (this) {
			case FileOnly:
				i=1;
				break;
			case DirectoryOnly:
				i=2;
				break;
			case All:
				break;
			}
			
			return i;
		}
	}
	
	/**
	 * Each constant's name() is used verbatim as a request parameter key, so renaming a constant
	 * changes the wire name and the signed text.
	 */
	public static enum  Parameters{
		authid,
		consumer_key,
		copts,
		device_id,
		expired,
		fetch_file_number,
		f,
		file,
		file_id,
		file_ids,
		filter_ext,
		filter_type,
		name,
		oauth_nonce,
		oauth_callback,
		oauth_consumer_key,
		oauth_signature_method,
		oauth_signature,
		oauth_timestamp,
		oauth_token,
		oauth_verifier,
		oauth_version,
		page,
		page_size,
		parent_id,
		password,
		publiclink_id,
		r_oauth_username,
		r_oauth_mode,
		start_file_id,
		size,
		username,
		v,
		verification_code,
		x_auth_username,
		x_auth_password,
		x_auth_mode
		
	}
	
	/**
	 * Only a non-null map whose code is the string "200" updates state; any other result leaves
	 * authInfo and the key untouched and is returned to the caller unchanged.
	 */
	private void doWithAuthResult(Map<String,Object> map) throws UnsupportedEncodingException{
		if(map != null && map.get("code").equals("200")){
			String responseStr = (String)map.get("return");
			// The token fields come from the JSON body stored under "return", not from the outer
			// response map.
			Map<String,Object> subMap = mapper.mapper(responseStr);
			// The new AuthInfo replaces any previous one, so the next getCommonParams call sends
			// this token.
			authInfo = new AuthInfo((String)subMap.get(Parameters.oauth_token.name()),(String)subMap.get("oauth_token_secret"),(String)subMap.get("charged_dir"),0);
			// String concatenation turns whatever type the mapper produced into text for
			// Long.valueOf; for example 42 becomes "42" and then 42L.
			if(subMap.get("user_id")!=null)
				authInfo.setUser_id(Long.valueOf(""+subMap.get("user_id")));
			
			// The key becomes the consumer secret, "&" and the token secret; with consumer secret
			// "abc" and token secret "xyz" it is "abc&xyz".
			Utils.secret = this.consumerInfo.getOauthConsumerSecret()+"&"+authInfo.getOauthTokenSecret();
			// Rebuilt from the new secret so that the HmacSHA1 key and the secret text stay in
			// step.
			Utils.signKeySpec = new SecretKeySpec(Utils.secret.getBytes("UTF-8"), "HmacSHA1");
		}
	}
	
	/**
	 * A TreeMap keeps keys in sorted order, so the signature input and the formatted query list
	 * the parameters in the same order on every call.
	 */
	private TreeMap<String, String> getCommonParams(){
		TreeMap<String,String> map = new TreeMap<String,String>();
		
		map.put(Parameters.oauth_consumer_key.name(), OAuthUrlEncoderUtils.encode(this.consumerInfo.getOauthConsumerKey(),true));
		map.put(Parameters.oauth_signature_method.name(), OAuthUrlEncoderUtils.encode(ParamsValue.oauth_signature_method,true));
		// Milliseconds divided by 1000 give whole seconds; 1700000000999 ms becomes 1700000000. No
		// encoding is needed because the value is only digits.
		map.put(Parameters.oauth_timestamp.name(), String.valueOf(System.currentTimeMillis()/1000));
		// A fresh nonce is drawn for every map, so two maps built one after the other differ even
		// within the same second.
		map.put(Parameters.oauth_nonce.name(), Utils.getNonce());
		map.put(Parameters.oauth_version.name(), OAuthUrlEncoderUtils.encode(ParamsValue.oauth_version,true));
		// Added only when a token is held, which is why calls made before sign-in carry no
		// oauth_token.
		if(authInfo!=null)
			map.put(Parameters.oauth_token.name(), OAuthUrlEncoderUtils.encode(authInfo.getOauthToken(),true));
		return map;
	}

	/**
	 * 获取Request Token
	 * @param oauth_callback 回调地址
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public Map<String,Object> requestToken(String oauth_callback) throws UnsupportedEncodingException{
		// The common map may already carry an older oauth_token if authInfo is set; this request
		// sends it along with the callback.
		TreeMap<String, String> map = getCommonParams();
	
		map.put(Parameters.oauth_callback.name(), OAuthUrlEncoderUtils.encode(oauth_callback,false));
		// The signature must be computed last: it covers everything already in the map, so a
		// parameter added after this line would be sent unsigned.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, SECURE_API_URL + "requestToken", map),false));
		
		Map<String,Object> result = HttpUtils.doHttps(SECURE_API_URL + "requestToken", map);
		// On success the request token and its secret become authInfo, so accessToken is then
		// signed with the request-token secret.
		doWithAuthResult(result);
		return result;
	}
	
	/**
	 * 获取用户AccessToken
	 * @param oauth_token requestToken时获取到的AccessToken
	 * @param oauth_verifier 授权是redirect回来的oauth_verifier
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public Map<String,Object> accessToken(String oauth_token,String oauth_verifier) throws UnsupportedEncodingException{
		TreeMap<String, String> map = getCommonParams();
	
		// TreeMap.put replaces the oauth_token that getCommonParams may have added, so the
		// argument, not the stored token, is what is signed and sent.
		map.put(Parameters.oauth_token.name(), OAuthUrlEncoderUtils.encode(oauth_token,false));
		map.put(Parameters.oauth_verifier.name(), OAuthUrlEncoderUtils.encode(oauth_verifier,false));
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, SECURE_API_URL + "accessToken", map),false));
		// 只记录参数名, 不记录令牌和签名
		Logger.log("accessToken", "444:"+map.keySet().toString());
		Map<String,Object> result = HttpUtils.doHttps(SECURE_API_URL + "accessToken", map);
		// The access token returned here replaces the request token in authInfo and in the signing
		// key.
		doWithAuthResult(result);
		return result;
	}
	
	/**
	 * 获取授权页面地址前缀
	 * @return
	 */
	public String getAuthorizeUrl(){
		// Only a prefix is returned; the caller appends the request token obtained from
		// requestToken.
		return "https://www.sybedor.cn/api.php?ac=open&op=authorise&oauth_token=";
	}
	
	/**
	 * 授权用户使用应用
	 * @param oauth_token requestToken时获取到的AccessToken
	 * @return
	 */
	public Map<String,Object> authorize(String oauth_token){
		// Sends only oauth_token, with no common parameters and no signature.
		TreeMap<String, String> map = new TreeMap<String, String>();
		
		map.put(Parameters.oauth_token.name(), OAuthUrlEncoderUtils.encode(oauth_token,false));
		
		return HttpUtils.doHttps("https://www.sybedor.cn/open/authorize",map);
	}
	
	/**
	 * 注册用户
	 * @param username
	 * @param password
	 * @param verification_code
	 * @param authid
	 * @param device_id
	 * @return
	 */
	public Map<String,Object> register(String username,String password,String verification_code,String authid,String device_id){
		// Clears the token and key spec, and resets the secret to the consumer-only form, so the
		// request carries no oauth_token and is signed without a token secret.
		this.authInfo = null;
		Utils.signKeySpec = null;
		
		Utils.secret = consumerInfo.getOauthConsumerSecret()+"&";
		TreeMap<String, String> map = getCommonParams();
	
		map.put(Parameters.username.name(), OAuthUrlEncoderUtils.encode(username,false));
		map.put(Parameters.verification_code.name(), OAuthUrlEncoderUtils.encode(verification_code,false));
		map.put(Parameters.authid.name(), OAuthUrlEncoderUtils.encode(authid,false));
		map.put(Parameters.device_id.name(), OAuthUrlEncoderUtils.encode(device_id,true));
		map.put(Parameters.password.name(), OAuthUrlEncoderUtils.encode(password,false));
		
		// The password is still in the map at this point, so it is part of the signed parameters.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.POST, SECURE_API_URL + "register", map),false));
		// 密码参与签名, 但放在请求体中发送
		map.remove(Parameters.password.name());
		// The password goes in the POST body as "password=<encoded value>"; the other parameters,
		// including the signature, are passed as the map.
		Map<String,Object> result = HttpUtils.doHttpsPost(SECURE_API_URL + "register", map,Parameters.password.name()+"="+OAuthUrlEncoderUtils.encode(password,false)	);
		
		return result;
	}
	
	/**
	 * 获得用户账号验证地址
	 * @return
	 * @throws IOException
	 */
	public Map<String,Object> verificationURL() throws IOException{
		// Signed and sent with only the common parameters, so the result depends on whether a
		// token is currently held.
		TreeMap<String, String> map = getCommonParams();
		
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "verificationURL", map),false));
		return HttpUtils.doGet(API_URL + "verificationURL", map);
	}
	
	/**
	 * 移动文件或文件夹
	 * @param file_id 文件或文件夹的id
	 * @param parent_id 移动到目标文件夹的id
	 * @param name 文件或文件夹新名称
	 * @return
	 * @throws IOException
	 */
	public Map<String,Object> move(String file_id,String parent_id,String name) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.file_id.name(), OAuthUrlEncoderUtils.encode(file_id,false));
		map.put(Parameters.parent_id.name(),OAuthUrlEncoderUtils.encode(parent_id,false));
		map.put(Parameters.name.name(),OAuthUrlEncoderUtils.encode(name,false));
		// All three arguments are covered by the signature, so each must be in the map before this
		// line.
		map.put(Parameters.oauth_signature.name(),OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "move", map),false));
		return HttpUtils.doGet(API_URL + "move", map);
	}
	
	/**
	 * 重命名文件或文件夹
	 * @param file_id 文件或文件夹的id
	 * @param name 文件或文件夹新名称 
	 * @return
	 */
	public Map<String,Object> rename(String file_id,String name) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.file_id.name(), OAuthUrlEncoderUtils.encode(file_id,false));
		map.put(Parameters.name.name(), OAuthUrlEncoderUtils.encode(name,false));
		// Same sequence as move: file id and new name are added, the map is signed as a GET, then
		// it is sent.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "rename", map),false));
		return HttpUtils.doGet(API_URL + "rename", map);
	}
	
	/**
	 * 删除文件或文件夹
	 * @param file_id 文件或文件夹的id
	 * @return
	 */
	public Map<String,Object> delete(String file_id) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.file_id.name(), OAuthUrlEncoderUtils.encode(file_id,false));
		// The file id is the only call-specific parameter.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "delete", map),false));
		return HttpUtils.doGet(API_URL + "delete", map);
	}
	
	
	public Map<String,Object> upload(String path,String name,String parent_id,UploadListener listener) throws IOException{
		// The path is resolved through FileUtils.getFile; a missing file stops here with
		// FileNotFoundException before any request is made.
		File file = FileUtils.getFile(path);
		if(!file.exists()){
			throw  new FileNotFoundException();
		}
		// The length is read before the stream opens and becomes the size parameter in the other
		// overload.
		long fileSize =  file.length();
		InputStream in = new FileInputStream(file);
		// The opened stream is handed to the stream overload, which passes it on to
		// HttpUtils.doUpload.
		return upload(in, fileSize, name, parent_id, listener);
	}
	
	/**
	 * 上传文件
	 * @param in 
	 * @param filesize 大小
	 * @param filename 文件名
	 * @param parent_id 上传到目标文件夹的id
	 * @return
	 */
	public Map<String,Object> upload(InputStream in,long filesize,String filename,String parent_id,UploadListener listener) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.name.name(), OAuthUrlEncoderUtils.encode(filename,false));
		map.put(Parameters.parent_id.name(), OAuthUrlEncoderUtils.encode(parent_id,true));
		// The size is sent as plain digits and is part of the signed parameters, so it must be
		// known before the upload starts.
		map.put(Parameters.size.name(), String.valueOf(filesize));
		// Signed as POST against the transfer base, matching how doUpload sends it.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.POST, TRANSFER_URL + "upload", map),false));
		// The content type is derived from the file name, so a name without a known extension
		// depends on Utils.getContentType's default.
		return HttpUtils.doUpload(TRANSFER_URL + "upload",map , Utils.getContentType(filename),in,listener);
	}
	
	
	/**
	 * 获取文件夹内容列表
	 * @param file_id 文件夹的id
	 * @param filter_type 过滤类型
	 * @param page 页码, 为0时不分页
	 * @param page_size 每页返回的文件/目录数 
	 * @return
	 */
	public Map<String,Object> dir(String file_id,FilterType filter_type,Integer page,Integer page_size) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.file_id.name(), OAuthUrlEncoderUtils.encode(file_id,false));
		// The enum is sent as its number; DirectoryOnly, for example, becomes "2".
		map.put(Parameters.filter_type.name(), String.valueOf(filter_type.toInt()));
		// A page of 0 leaves out both page and page_size; page 2 with size 50 adds page=2 and
		// page_size=50 to the signed parameters.
		if(page!=0){
			map.put(Parameters.page.name(), String.valueOf(page));
			map.put(Parameters.page_size.name(), String.valueOf(page_size));
		}
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "dir", map),false));
		return HttpUtils.doGet(API_URL + "dir", map);
	}
	
	/**
	 * 获取文件或文件夹信息
	 * @param file_id 文件或文件夹的id
	 * @return
	 */
	public Map<String,Object> file(String file_id) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.file_id.name(), OAuthUrlEncoderUtils.encode(file_id,false));
		// The file id is added, then the map is signed as a GET and sent.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "file", map),false));
		return HttpUtils.doGet(API_URL + "file", map);
	}
	
	/**
	 * 获取文件历史版本信息
	 * @param file_id 文件的id
	 * @return
	 * @throws IOException
	 */
	public Map<String,Object> history(String file_id) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		// The id goes through String.valueOf instead of the encoder, so it is signed and sent as
		// given.
		map.put(Parameters.file_id.name(), String.valueOf(file_id));
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "history", map),false));
		return HttpUtils.doGet(API_URL + "history", map);
	}
	
	/**
	 * 下载文件到输出流
	 * @param file_id 文件的id
	 * @return
	 * @throws IOException
	 */
	public Map<String,Object> download(String file_id,OutputStream os,DownloadListener listener) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.file_id.name(), OAuthUrlEncoderUtils.encode(file_id,false));
		// Signed as POST, matching the request that doDownload makes to the transfer base.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.POST, TRANSFER_URL + "download", map),false));
		// The response body is written to the caller's stream; the returned map holds whatever
		// doDownload reports.
		return HttpUtils.doDownload(TRANSFER_URL + "download", map,os,listener);
	}
	
	public Map<String,Object> download(String file_id,String file,DownloadListener listener) throws IOException{
		// The path is resolved through FileUtils.getFile and then wrapped in a PdfFileWriter,
		// which is passed to the stream overload as its OutputStream.
		File file2 = FileUtils.getFile(file);
		
		return download(file_id, new PdfFileWriter(file2), listener);
	}

	/**
	 * 获得文件下载信息的url
	 * @param file_id
	 * @return
	 */
	public String getDownloadUrl(String file_id){
		// No request is made: the signed parameters are turned into a URL that the caller fetches
		// later. Its timestamp and nonce are fixed when it is built.
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.file_id.name(), OAuthUrlEncoderUtils.encode(file_id,false));
		// Signed as GET, since the returned URL is meant to be fetched with a plain GET.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, TRANSFER_URL + "download", map),false));
		// formatParams joins the sorted map into the query string that follows "download?".
		return TRANSFER_URL + "download?"+HttpUtils.formatParams(map);
	}

	/**
	 * Builds the same signed parameters as the stream upload, but returns them as a URL instead of
	 * sending a request.
	 */
	public String getUploadUrl(long fileSize,String file_name,String parent_dir){
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.name.name(), OAuthUrlEncoderUtils.encode(file_name,false));
		map.put(Parameters.parent_id.name(), OAuthUrlEncoderUtils.encode(parent_dir,true));
		map.put(Parameters.size.name(), String.valueOf(fileSize));
		
		// Signed as POST, so the URL only matches a POST upload to the transfer base.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.POST, TRANSFER_URL + "upload", map),false));
		
		return TRANSFER_URL + "upload?"+HttpUtils.formatParams(map);
	}
	
	/**
	 * 获取回收站内文件列表
	 * @param page
	 * @param page_size
	 * @return
	 * @throws IOException
	 */
	public Map<String,Object> recycle(Integer page,Integer page_size) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		// Unlike dir, page and page_size are always sent, whatever their values.
		map.put(Parameters.page.name(), String.valueOf(page));
		map.put(Parameters.page_size.name(), String.valueOf(page_size));
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "recycle", map),false));
		return HttpUtils.doGet(API_URL + "recycle", map);
	}
	
	/**
	 * 恢复被删除的文件或目录到目标目录下
	 * @param file_id 要还原的文件或目录id
	 * @param parent_id 要还原到的目录id
	 * @return
	 * @throws IOException
	 */
	public Map<String,Object> recover(String file_id,String parent_id) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.file_id.name(), OAuthUrlEncoderUtils.encode(file_id,false));
		// Both ids are signed and sent as GET parameters.
		map.put(Parameters.parent_id.name(), OAuthUrlEncoderUtils.encode(parent_id,false));
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "recover", map),false));
		return HttpUtils.doGet(API_URL + "recover", map);
	}

	/**
	 * 清空回收站
	 * @param file_ids 回收站文件id列表
	 * @return
	 * @throws IOException
	 */
	public Map<String,Object> cleanRecycle(String file_ids) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		// All ids travel in one string parameter; any separator inside it is encoded along with
		// the ids.
		map.put(Parameters.file_ids.name(), OAuthUrlEncoderUtils.encode(file_ids,false));
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "cleanRecycle", map),false));
		return HttpUtils.doGet(API_URL + "cleanRecycle", map);
	}
	
	/**
	 * 删除分享外链
	 * @param publiclink_id 通过getPubliclink获得的publiclink_id
	 * @return
	 * @throws IOException
	 */
	public Map<String,Object> delPubliclink(String publiclink_id) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		// The id is the one returned by getPubliclink.
		map.put(Parameters.publiclink_id.name(), OAuthUrlEncoderUtils.encode(publiclink_id,false));
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "delPubliclink", map),false));
		return HttpUtils.doGet(API_URL + "delPubliclink", map);
	}
	
	/**
	 * 复制文件或目录到目标目录下
	 * @param file_id 要复制的文件或目录id
	 * @param parent_id 要复制到的目录id
	 * @param name 复制后保存的名称
	 * @return
	 * @throws IOException
	 */
	public Map<String,Object> copy(String file_id, String parent_id, String name) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.file_id.name(), OAuthUrlEncoderUtils.encode(file_id,false));
		map.put(Parameters.parent_id.name(), OAuthUrlEncoderUtils.encode(parent_id,false));
		map.put(Parameters.name.name(), OAuthUrlEncoderUtils.encode(name,false));
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "copy", map),false));
		return HttpUtils.doGet(API_URL + "copy", map);
	}
	
	/**
	 * 获取分享外链
	 * @param fileId 文件或目录id
	 * @param name
	 * @param expired 有效期
	 * @return
	 * @throws IOException 异常信息
	 */
	public Map<String,Object> getPubliclink(String fileId,String name,int expired) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.file_id.name(), OAuthUrlEncoderUtils.encode(fileId,false));
		map.put(Parameters.name.name(), OAuthUrlEncoderUtils.encode(name,false));
		// The integer is turned into text before encoding; 7, for example, is sent as "7".
		map.put(Parameters.expired.name(), OAuthUrlEncoderUtils.encode(String.valueOf(expired),false));
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "getPubliclink", map),false));
		return HttpUtils.doGet(API_URL + "getPubliclink", map);
	}
	
	/**
	 * 签到接口
	 * @return
	 * @throws IOException
	 */
	public Map<String,Object> sign() throws IOException{
		TreeMap<String, String> map = getCommonParams();
		// Sent to a separate host but signed with the same common parameters and key as the other
		// calls.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, "http://point.wps.cn/kpoints/submit/sign", map),false));
		return HttpUtils.doGet("http://point.wps.cn/kpoints/submit/sign", map);
	}
	
	/**
	 * 获取用户空间信息
	 * @return
	 * @throws IOException
	 */
	public Map<String,Object> space() throws IOException{
		TreeMap<String, String> map = getCommonParams();
		// Signed and sent with only the common parameters, so the current token decides whose
		// space is returned.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "space", map),false));
		return HttpUtils.doGet(API_URL + "space", map);
	}
	
	/**
	 * 获取用户信息
	 * @return
	 * @throws IOException
	 */
	public Map<String,Object> user() throws IOException{
		TreeMap<String, String> map = getCommonParams();
		// Same common-parameter-only pattern as space.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, API_URL + "user", map),false));
		return HttpUtils.doGet(API_URL + "user", map);
	}
	
	/**
	 * 获取转码媒体
	 * @param f
	 * @param v
	 * @param copts
	 * @return
	 */
	public Map<String,Object> getmedia(String f,String v,String copts) throws IOException{
		TreeMap<String, String> map = getCommonParams();
		map.put(Parameters.f.name(), OAuthUrlEncoderUtils.encode(f,false));
		// Of the three arguments, only v is encoded with the true flag; f and copts use false.
		map.put(Parameters.v.name(), OAuthUrlEncoderUtils.encode(v,true));
		map.put(Parameters.copts.name(), OAuthUrlEncoderUtils.encode(copts,false));
		// Signed for and sent to a separate host from the other calls.
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, "http://conv.sybedor.cn/getmedia", map),false));
		return HttpUtils.doGet("http://conv.sybedor.cn/getmedia", map);
		
	}
	
	/**
	 * Installs a stored token without a network call, for example one saved from an earlier
	 * getAuthInfo. The signing key is rebuilt as in doWithAuthResult.
	 */
	public void setAuthInfo(AuthInfo info){
		this.authInfo = info;
		// Null clears authInfo but leaves Utils.secret and signKeySpec as they were.
		if(info!=null){
			Utils.secret = this.consumerInfo.getOauthConsumerSecret()+"&"+info.getOauthTokenSecret();
			// Charset.forName avoids the checked UnsupportedEncodingException that the
			// String-named getBytes in doWithAuthResult declares.
			Utils.signKeySpec = new SecretKeySpec(Utils.secret.getBytes(Charset.forName("UTF-8")), "HmacSHA1");
		}
	}
	
	/**
	 * 获取授权信息
	 * @return
	 */
	public AuthInfo getAuthInfo(){
		// Returns the live object, so it reflects the most recent token call or setAuthInfo.
		return this.authInfo;
	}
	
	/**
	 * 服务端授权登录接口
	 * @param r_oauth_username  登录用户名
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public Map<String,Object> rAccessToken(String r_oauth_username) throws UnsupportedEncodingException{
		// The key is reset to the consumer-only form before signing, so this sign-in request is
		// signed without any earlier token secret.
		Utils.signKeySpec = null;
		Utils.secret = consumerInfo.getOauthConsumerSecret()+"&";
		
		TreeMap<String, String> map = getCommonParams();
		
		// server_auth marks this as the server-side sign-in mode; only a user name is sent, with
		// no password.
		map.put(Parameters.r_oauth_mode.name(), OAuthUrlEncoderUtils.encode(ParamsValue.server_auth,true));
		map.put(Parameters.r_oauth_username.name(), OAuthUrlEncoderUtils.encode(r_oauth_username,false));
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, SECURE_API_URL + "rAccessToken", map),false));
		
		Map<String,Object> result = HttpUtils.doHttps(SECURE_API_URL + "rAccessToken", map);
		// On success the returned token replaces authInfo and the signing key, exactly as for
		// accessToken.
		doWithAuthResult(result);
		return result;
	}

	/**
	 * 客户端授权登录接口
	 * @param x_auth_username
	 * @param x_auth_password
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public Map<String,Object> xAccessToken(String x_auth_username,String x_auth_password) throws UnsupportedEncodingException{
		// Resets the key to the consumer-only form, as rAccessToken does, before building the
		// request.
		Utils.signKeySpec = null;
		Utils.secret = consumerInfo.getOauthConsumerSecret()+"&";
		
		TreeMap<String, String> map = getCommonParams();
		
		map.put(Parameters.x_auth_mode.name(), OAuthUrlEncoderUtils.encode(ParamsValue.client_auth,true));
		map.put(Parameters.x_auth_username.name(), OAuthUrlEncoderUtils.encode(x_auth_username,false));
		// The password is added before signing, so it is part of the signed parameters and is sent
		// in the HTTPS request map.
		map.put(Parameters.x_auth_password.name(), OAuthUrlEncoderUtils.encode(x_auth_password,false));
		map.put(Parameters.oauth_signature.name(), OAuthUrlEncoderUtils.encode(Utils.getSignature(Utils.HttpMethod.GET, SECURE_API_URL + "xAccessToken", map),false));
		
		Map<String,Object> result = HttpUtils.doHttps(SECURE_API_URL + "xAccessToken", map);
		// On success the returned token becomes authInfo, and later calls are signed with its
		// secret.
		doWithAuthResult(result);
		return result;
	}
}

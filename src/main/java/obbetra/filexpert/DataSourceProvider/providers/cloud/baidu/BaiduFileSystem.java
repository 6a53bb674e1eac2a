/*
 * Wraps a cloud disk's HTTP API. The network methods post to a path under baseUrl with the BDUSS
 * session cookie, parse the JSON reply and treat errno "0" as success. A static initializer sends
 * one binding request when the class loads, before any instance method can run. Uploading takes
 * three calls: getUploadUrl fetches a target URL, uploadFile posts the file to it as multipart,
 * and create commits it. Downloading first fetches a descriptor through getDownloadMsg, then reads
 * the URL stored in its first list item.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.baidu;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import multipart.FilePart;
import multipart.MultipartEntity;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.DataSourceProvider.providers.cloud.CloudFile;
import obbetra.filexpert.utils.HttpPoster;
import obbetra.filexpert.util.NetworkUtil;

/**
 * Implements BaiduParamKeys so its constants and nested key interfaces can be used without
 * qualifying them.
 */
public class BaiduFileSystem implements BaiduParamKeys{

	/**
	 * Each instance method builds its request URL from this field, while the static binding call
	 * uses BASE_URL directly.
	 */
	private String baseUrl = BASE_URL;
	
	static{
		// Runs once per class load; its outcome is only logged and nothing later depends on it.
		binding();
	}
	private static void binding(){
		try{
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("username", "demo_user"));
			param.add(new BasicNameValuePair("uid", UID));
			param.add(new BasicNameValuePair("encryptdata", "filexpert"));
			HttpClient client = NetworkUtil.getHttpClient();
			String url = BASE_URL+"binding?" + PUBLIC_PARAMS;
			HttpPost post = new HttpPost(url);
			// The BDUSS constant is already a full "name=value" pair, so it can be sent as the
			// Cookie header unchanged.
			post.setHeader("Cookie",BDUSS);
			try {
				post.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
				HttpResponse response = client.execute(post);
				post.getAllHeaders();
				int code = response.getStatusLine().getStatusCode();
				Log.d("***********Baidu binding httpResultCode",new StringBuilder(String.valueOf(code)).toString());
				String result = EntityUtils.getContentCharSet(response.getEntity());
				Log.d("***********Baidu binding resultJSON",result);
			} catch (ClientProtocolException e) {
				Log.e("***********Bind failed", "baidu", e);
			} catch (IOException e) {
				Log.e("***********Bind failed", "baidu", e);
			}
			
			
		}catch(Throwable t){
	  
		}
	}
	/**
	 * Returns one CloudFile per entry of the reply's "list" array, or null when errno is not "0"
	 * or the JSON cannot be parsed.
	 */
	public List<CloudFile> list(String path) {
		String url = new String(baseUrl);
		url +=
			"list?pri=2&recursion&deleted&name&"+PUBLIC_PARAMS;
		// For the root path no dir parameter is sent, so the server lists its default directory.
		if(!"/".equals(path)){
			// The one-argument URLEncoder.encode uses the platform default charset, so "/My Docs"
			// becomes "%2FMy+Docs".
			url += "&dir="+URLEncoder.encode(path);
		}
		HttpPoster poster = new HttpPoster(url);
		poster.setHeader("cookie",BDUSS);
		poster.doPost();
		String result = poster.getContentAsString();
		List<CloudFile> list;
		try {
			JSONObject resultObj = new JSONObject(result);
			String errorCode = resultObj.getString(PublicParamKeys.ERROR_CODE);
			if("0".equals(errorCode)){
				JSONArray allItems = resultObj.getJSONArray(ListParamKeys.ALL_ITEMS);
				if(allItems == null){
					return null;
				}
				list = new ArrayList<CloudFile>(allItems.length());
				for(int i = 0; i < allItems.length();i++){
					JSONObject item = allItems.getJSONObject(i);
					CloudFile file = new CloudFile();
					file.isDir = "1".equals(item.getString(ListParamKeys.IS_DIR));
					file.size = item.getLong(ListParamKeys.SIZE);
					String path_ = item.getString(ListParamKeys.PATH);
					// Removes everything up to the first colon: "x:/docs/a.txt" becomes
					// "/docs/a.txt". A path with no colon gives indexOf -1, so substring(0) keeps
					// it whole.
					file.path = path_.substring(path_.indexOf(":") + 1);
					file.name = item.getString("server_filename");
					// The parent is the text before the last slash, so "/docs/a.txt" gives "/docs"
					// and "/a.txt" gives an empty string.
					file.parent = file.path.substring(0, file.path.lastIndexOf("/"));
					list.add(file);
				}
			}else{
				list = null;
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
	/**
	 * Sends a one-element filelist such as [{"path":oldPath,"newname":newName}]. Returns true only
	 * when errno is "0"; a JSON error leaves it false.
	 */
	public boolean rename(String oldPath,String newName){
		boolean flag = false;
		String url = new String(baseUrl);
		url += "filemanager?opera=rename";
		HttpPoster poster = new HttpPoster(url);
		poster.setHeader("cookie",BDUSS);
		try {
			JSONArray array = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put(RenameKeys.OLD_PATH, oldPath);
			obj.put(RenameKeys.NEW_NAME, newName);
			array.put(obj);
			String param = array.toString();
			poster.setParameter(new BasicNameValuePair("filelist", param));
			poster.doPost();
			String result = poster.getContentAsString();
			JSONObject resultObj = new JSONObject(result);
			String errorCode = resultObj.getString(PublicParamKeys.ERROR_CODE);
			if("0".equals(errorCode)){
				flag = true;
			}
		} catch (JSONException e) {
		
		}
		return flag;
	}
	/**
	 * absPath packs the target path and an MD5 as "path;md5". For example, "/a.txt;abc" posts path
	 * "/a.txt" and block_list ["abc"], and type is sent as the isdir value.
	 */
	public boolean create(String absPath,int type){
		boolean flag = false;
		String md5 = (absPath.split(";"))[1];
		String dirPath = (absPath.split(";"))[0];
		String url = new String(baseUrl);
		url += "create?a=commit";
		HttpPoster poster = new HttpPoster(url);
		poster.setHeader("Cookie",BDUSS);
		try {
			JSONArray array = new JSONArray();
			array.put(md5);
			poster.setParameter(new BasicNameValuePair(CreateKeys.PATH, dirPath));
			poster.setParameter(new BasicNameValuePair(CreateKeys.IS_DIR, String.valueOf(type)));
			poster.setParameter(new BasicNameValuePair(UploadKeys.BLOCK_LIST, array.toString()));
			poster.setParameter(new BasicNameValuePair("method", "post"));
			poster.doPost();
			String result = poster.getContentAsString();
			JSONObject resultObj = new JSONObject(result);
			String errorCode = resultObj.getString(PublicParamKeys.ERROR_CODE);
			if("0".equals(errorCode)){
				flag = true;
			}
		} catch (JSONException e) {
			Log.e("create file failed....Baidu", "", e);
		}
		return flag;
	}

	/**
	 * Returns the reply's "key" field as the upload URL, or null on a non-zero errno or a JSON
	 * error.
	 */
	public String getUploadUrl(){
		String url;
		String serverBase = baseUrl + "upload?" + "method=post";
		HttpPoster poster = new HttpPoster(serverBase);
		poster.setHeader("Cookie",BDUSS);
		try {
			poster.doPost();
			String result = poster.getContentAsString();
			JSONObject jObj = new JSONObject(result);
			String errorCode = jObj.getString(PublicParamKeys.ERROR_CODE);
			if("0".equals(errorCode)){
				url = jObj.getString(UploadKeys.UP_BASE_URL);
			}else{
				url = null;
			}
		} catch (JSONException e) {
			url = null;
		}
		return url;
	}
	/**
	 * Fetches a fresh upload URL on every call, then posts the file as a single multipart part
	 * named after the file. It succeeds only when doPost reports success and the HTTP status is
	 * 200; a missing local file returns false before anything is posted.
	 */
	private  boolean uploadFile(File file,String destPath){//同步的
		boolean flag = false;
		String url = getUploadUrl();
		HttpPoster poster = new HttpPoster(url);
		poster.setHeader("Cookie",BDUSS);
		FilePart f;
		try {
			f = new FilePart(file.getName(), file);
		} catch (FileNotFoundException e) {
			return flag;
		}
		MultipartEntity entity = new MultipartEntity(new FilePart[] { f });
		poster.setEntity(entity);
		boolean success = poster.doPost();
		if(success && poster.getResultCode() == HttpStatus.SC_OK){
			flag = true;
		}
		return flag;//成功true,失败false
	}

	/**
	 * The commit through create is sent only after the multipart upload succeeded, so a failed
	 * transfer never reaches the commit step.
	 */
	public boolean upload(File file,String destPath){
		 if(uploadFile(file, destPath)){
			 return create("/" + file.getName(), 0);
		 }
		 return false;
	}

	/**
	 * Uses Android's MimeTypeMap first. Only when it has no mapping does "js" get its own type,
	 * and any other extension falls back to a generic binary type.
	 */
	public static String getContentType(String ext_name) {
		String type = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(ext_name);
		if (type == null) {
			if (ext_name.equals("js")) {
				type = "application/x-javascript";
			} else {
				type = "application/octet-stream";
			}
		}
		return type;
	}

	public static String getExtendFileName(File f) {
		String fileName = f.getName();
		// Takes the text after the last dot, lowercased: "Photo.JPG" gives "jpg". A name with no
		// dot gives index -1 + 1 = 0, so "README" gives "readme".
		String ret = fileName.substring(fileName.lastIndexOf('.') + 1,
				fileName.length()).toLowerCase();
		return ret;
	}

	public static String getContentType(File f) {
		return getContentType(getExtendFileName(f));
	}
	//返回下载文件输入流
	public InputStream download(String srcPath){
		JSONObject msg = getDownloadMsg(srcPath);
		InputStream is = null;
		if(msg == null){
			return null;
		}
		try {
			String url = msg.getJSONArray(DownloadKeys.ALL_ITEMS).getJSONObject(0).getString(DownloadKeys.DOWNLOAD_FILE_URL);
			DefaultHttpClient client = new DefaultHttpClient();
			// Spaces are stripped because HttpGet parses its argument as a URI, and a literal
			// space makes that parse throw.
			url = url.replace(" ", "");
			HttpGet get = new HttpGet(url);
			try {
				HttpResponse resp = client.execute(get);
				is = resp.getEntity().getContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			is = null;
		}
		return is;
	}
	/**
	 * Uses the same descriptor and extraction as download, but returns the URL string instead of
	 * opening a connection.
	 */
	public String getDownloadUrl(String path){
		String url;
		JSONObject msg = getDownloadMsg(path);
		if(msg == null){
			return null;
		}
		try{
			url = msg.getJSONArray(DownloadKeys.ALL_ITEMS).getJSONObject(0).getString(DownloadKeys.DOWNLOAD_FILE_URL);
			url = url.replace(" ", "");
		}catch(JSONException e){
			url = null;
			Log.e("get baidu download url ", "failed",e);
		}
		return url;
	}
	/**
	 * Posts a one-element list such as [{"path":path,"isdir":"0"}] and returns the whole reply
	 * object when errno is "0", otherwise null.
	 */
	private JSONObject getDownloadMsg(String path){//返回下载消息
		String serverBase = baseUrl + "downloadpackage";
		HttpPoster poster = new HttpPoster(serverBase);
		poster.setHeader("Cookie",BDUSS);
		JSONObject jObj;
		try {
			JSONArray array = new JSONArray();
			JSONObject ject = new JSONObject();
			ject.put(DownloadKeys.PATH, path);
			ject.put(DownloadKeys.IS_DIR, "0");
			array.put(ject);
			poster.setParameter(new BasicNameValuePair(DownloadKeys.ALL_ITEMS, array.toString()));
			poster.doPost();
			String result = poster.getContentAsString();
			jObj = new JSONObject(result);
			String errorCode = jObj.getString(PublicParamKeys.ERROR_CODE);
			if(!"0".equals(errorCode)){
				jObj = null;
			}
		} catch (JSONException e) {
			Log.e("", "", e);
			jObj = null;
		}
		return jObj;
	}
	/**
	 * Sends the paths as a JSON array of strings in reverse order: ["/a","/b"] is sent as
	 * ["/b","/a"]. Returns true only for errno "0".
	 */
	public boolean delete(String[] paths){
		boolean flag = false;
		String serverBase = baseUrl + "filemanager?opera=delete";
		HttpPoster poster = new HttpPoster(serverBase);
		poster.setHeader("Cookie",BDUSS);
		try {
			JSONArray array = new JSONArray();
			for(int i = paths.length - 1; i > -1;i--){
				array.put(paths[i]);
			}
			String result;
			// Uses CopyKeys.FILE_LIST, whose value "filelist" is the same field name the rename
			// request uses.
			poster.setParameter(new BasicNameValuePair(CopyKeys.FILE_LIST, array.toString()));
			poster.doPost();
			result = poster.getContentAsString();
			JSONObject object = new JSONObject(result);
			String code = object.getString(PublicParamKeys.ERROR_CODE);
			if("0".equals(code)){
				flag = true;
			}else{
				flag = false;
			}
		} catch (JSONException e) {
			
		}
		return flag;
	}
	/**
	 * Each map must supply "path" and "dest" and may supply "newname". The entries are sent in
	 * reverse list order, and success means errno "0".
	 */
	public boolean copy(List<Map<String, String>> paths){
		String serverBase = baseUrl + "filemanager?opera=copy";
		HttpPoster poster = new HttpPoster(serverBase);
		poster.setHeader("Cookie",BDUSS);
		boolean flag = false;
		try {
			JSONArray array = new JSONArray();
			for(int i = paths.size() - 1; i > -1;i--){
				JSONObject object = new JSONObject();
				Map<String, String> filePathMap = paths.get(i);
				object.put(CopyKeys.SRC_FILE_PATH, filePathMap.get("path"));
				object.put(CopyKeys.DEST_PATH, filePathMap.get("dest"));//目标文件夹路径
				// CopyKeys.NEW_NAME is "newname", so the optional new name is read from the map
				// under that same key.
				String newName = filePathMap.get(CopyKeys.NEW_NAME);
				if(newName != null){
					object.put(CopyKeys.NEW_NAME, newName);//新名字
				}
				array.put(object);
			}
			String result;
			poster.setParameter(new BasicNameValuePair(CopyKeys.FILE_LIST, array.toString()));
			poster.doPost();
			result = poster.getContentAsString();
			
			JSONObject object = new JSONObject(result);
			String code = object.getString(PublicParamKeys.ERROR_CODE);
			if("0".equals(code)){
				flag = true;
			}else{
				flag = false;
			}
		} catch (JSONException e) {
		}
		return flag;
	}
	/**
	 * Builds the same request shape as copy, but sends it to the move operation; the MoveKeys
	 * constants hold the same strings as the CopyKeys constants.
	 */
	public boolean move(List<Map<String, String>> paths){
		String serverBase = baseUrl + "filemanager?opera=move";
		HttpPoster poster = new HttpPoster(serverBase);
		poster.setHeader("Cookie",BDUSS);
		boolean flag = false;
		try {
			JSONArray array = new JSONArray();
			for(int i = paths.size() - 1; i > -1;i--){
				JSONObject object = new JSONObject();
				Map<String, String> filePathMap = paths.get(i);
				object.put(CopyKeys.SRC_FILE_PATH, filePathMap.get("path"));
				object.put(CopyKeys.DEST_PATH, filePathMap.get("dest"));//目标文件夹路径
				String newName = filePathMap.get(MoveKeys.NEW_NAME);
				if(newName != null){
					object.put(MoveKeys.NEW_NAME, newName);//新名字
				}
				array.put(object);
			}
			String result;
			poster.setParameter(new BasicNameValuePair(MoveKeys.FILE_LIST, array.toString()));
			poster.doPost();
			result = poster.getContentAsString();
			JSONObject object = new JSONObject(result);
			String code = object.getString(PublicParamKeys.ERROR_CODE);
			if("0".equals(code)){
				flag = true;
			}
		} catch (JSONException e) {
		}
		return flag;
	}

	public boolean delete(String path) {
		return false;
	}

	public boolean copy(String srcPath, String destPath) {
		return false;
	}

	public boolean copy(String srcAbsFile, String destPath, String newName) {
		return false;
	}
}

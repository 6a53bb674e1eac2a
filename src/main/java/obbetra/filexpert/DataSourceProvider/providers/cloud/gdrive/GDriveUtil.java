/*
 * Builds OAuth 2.0 authorization URLs, exchanges an authorization code or refresh token for an
 * access token, and calls Google Drive v2 REST endpoints with that token. The tokens and the
 * authorization code live in static fields shared by every method. So authcode must be set before
 * the first getToken, and a token must be held before any Drive call. Each Drive call builds its
 * "OAuth" Authorization header from the current token through NetworkUtil helpers. Failures come
 * back as false or null rather than as exceptions.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.gdrive;

import valvolio.iShareSDK.iShareUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import multipart.FilePart;
import multipart.MultipartEntityWithProgressListener;
import multipart.Part;
import multipart.ProgressListener;
import multipart.StringPart;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFilePartSource;
import obbetra.filexpert.DataSourceProvider.providers.NetworkServer.NetworkServerMgr;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileDataProvider;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;

/**
 * Google Drive v2 REST helpers: OAuth 2.0 authorization, token handling and
 * file operations.
 */
@SuppressWarnings({ "unchecked", "deprecation" })
public class GDriveUtil {

	private static final String ClientID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
	private static final String ClientSecret = "YOUR_CLIENT_SECRET";
	private static final String RedirectURI = "urn:ietf:wg:oauth:2.0:oob";
	private static final String Scope = "https://www.googleapis.com/auth/drive";

	public static final String BaseAuthURL = "https://accounts.google.com/o/oauth2/auth";
	public static final String TokenURL = "https://accounts.google.com/o/oauth2/token";

	public static final String AUTH_TOKEN = "token";
	public static final String AUTH_CODE = "code";
	public static final String DRIVE_URI_V2 = "https://www.googleapis.com/drive/v2";	
	public static final String DRIVE_URI_UPLOAD_V2 = "https://www.googleapis.com/upload/drive/v2";

	public static final String PARENT_KIND = "drive#parentReference";
	public static final String LIST_KIND = "drive#fileList";
	public static final String FILE_KIND = "drive#file";
	public static final String FILE_LINK_KIND = "drive#about";
	public static final String CHILDREN_KIND = "drive#childList";
	
	public static final String DRIVE_JSON_KIND = "kind";
	public static final String ABOUT = "/about";
	public static final String ABOUT_KIND = "drive#about";
	public static final String LIST = "/files";
	public static final String CHILDREN = "/children";
	// Read again by getTokenHeader on every request, so a refresh in getToken takes effect for all
	// later calls without rebuilding anything.
	public static String token;
	public static String refresh_token;
	public static String authcode;

	private static final String ROOT_FOLDER_ID = "root";

	private static final String DRIVE_FOLDER_MIME = "application/vnd.google-apps.folder";

	// Parameters are joined as given, with no encoding; state is appended only when non-null, so
	// getOAuth20Url("code", null) ends at "&client_id=" plus the client id.
	public static String getOAuth20Url(String response_type,String state) {
		String url = BaseAuthURL + "?scope=" + Scope + "&redirect_uri="+ RedirectURI + "&response_type=" + response_type+"&client_id="+ ClientID;
		if(state!=null)
			url+="&state="+state;
		return url;
	}

	// Any grant_type other than "authorization_code" sends refresh_token. The refresh token is
	// replaced only on the code grant, because only that response is read for it. The method
	// returns false only when no JSON came back at all.
	public static boolean getToken(String grant_type) {
		boolean result = true;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (grant_type.equals("authorization_code")) {
			params.add(new BasicNameValuePair("code", authcode));
		} else {
			params.add(new BasicNameValuePair("refresh_token", refresh_token));
		}
		params.add(new BasicNameValuePair("client_id", ClientID));
		params.add(new BasicNameValuePair("client_secret", ClientSecret));
		params.add(new BasicNameValuePair("redirect_uri", RedirectURI));
		params.add(new BasicNameValuePair("grant_type", grant_type));
		JSONObject j = NetworkUtil.postThenGetResultJson(TokenURL, params, true);
		if (j == null ) {
			result = false;
		} else {
			token = j.optString("access_token");
			if (grant_type.equals("authorization_code")) {
				refresh_token = j.optString("refresh_token");
			}
		}
		return result;
	}

	public static String getRootFolderId() {
		return ROOT_FOLDER_ID;
	}

	// When the first request yields null, it refreshes the token once and repeats the request with
	// whatever token the refresh left; a second null is returned as is.
	public static JSONObject listAllUserFiles() {
		JSONObject j = NetworkUtil.getThenGetResultJson(DRIVE_URI_V2 + LIST, getTokenHeaderArray(), true);
		if(j == null){//token过期
			getToken("refresh_token");
			j = NetworkUtil.getThenGetResultJson(DRIVE_URI_V2 + LIST, getTokenHeaderArray(), true);
		}
		return j;
	}
	
	// A null object is never valid; otherwise the "kind" field must equal expectValue exactly,
	// e.g. CHILDREN_KIND for a child list page.
	public static boolean verifyJsonIsValidKind(JSONObject j,String expectValue){
		boolean valid = false;
		if(j!=null){
			String value = j.optString(DRIVE_JSON_KIND);
			if(value!=null && value.equals(expectValue)){
				valid = true;
			}else if(value == null && expectValue == null){
				valid = true;
			}
		}
		return valid;
	}
	
	// Returns 1 only for the Drive folder MIME type and 0 for every other value, including a
	// missing mimeType.
	public static int getTypeFromJson(JSONObject jFile){
		int type = 0;
		String mime = jFile.optString("mimeType");
		if(mime!=null && mime.equals(DRIVE_FOLDER_MIME)){
			type = 1;
		}
		return type;
	}

	public static Header getTokenHeader() {
		return new BasicHeader("Authorization", "OAuth " + token);
	}
	
	public static Header getRefreshTokenHeader() {
		return new BasicHeader("Authorization", "OAuth " + refresh_token);
	}
	
	public static Header[] getTokenHeaderArray() {
		Header header[] = new Header[1];
		header[0] = getTokenHeader();
		return header;
	}
	
	// Collects child ids page by page, following nextLink. A null response or a page of the wrong
	// kind stops the loop but keeps the ids already gathered, so a failure mid-listing yields a
	// partial list rather than null.
	public static List<String> listFolderChildrenId(String folderId){
		List<String> children = new ArrayList<String>();		
		JSONObject cj;
		String link = DRIVE_URI_V2+LIST+"/"+folderId+GDriveUtil.CHILDREN;
		do{
			cj = NetworkUtil.getThenGetResultJson(link, getTokenHeaderArray(), true);
			if(cj!=null){
				if (GDriveUtil.verifyJsonIsValidKind(cj, GDriveUtil.CHILDREN_KIND)) {
					JSONArray children_array = cj.optJSONArray("items");
					if(children_array!=null){
						for(int i = 0;i<children_array.length();i++){
							JSONObject c = children_array.optJSONObject(i);
							if(c!=null){
								children.add(c.optString("id"));
							}
						}
						
					}
				}else{
					break;
				}
			}else{
				break;
			}
			// A null link ends the do-while after the current page has been added.
			link = getNextLinkIfAvailable(cj);
		}while(link!=null);
		return children;
	}
	
	// Both fields must be non-empty: a page with a nextLink but an empty nextPageToken returns
	// null and so ends paging.
	public static String getNextLinkIfAvailable(JSONObject j){
		String nextlink = j.optString("nextLink");
		String pagetoken = j.optString("nextPageToken");
		if(nextlink!=null && nextlink.length()>0 && pagetoken!=null && pagetoken.length()>0){
			return nextlink;
		}else{
			return null;
		}
	}
	
	public static void addAuth2HttpRequest(HttpRequest req){
		req.addHeader(getTokenHeader());
	}

	// Only status 200 or 204 counts as deleted. Protocol and I/O errors are swallowed, so they
	// show up as false, the same as a refused delete.
	public static boolean DeleteFile(String fileId) {
		boolean b = false;
		String url = GDriveUtil.DRIVE_URI_V2 + "/files/" + fileId;
		HttpDelete req = new HttpDelete(url);
		addAuth2HttpRequest(req);
		HttpClient c = NetworkUtil.getHttpsClient();
		try {
			HttpResponse rep = c.execute(req);
			int code = rep.getStatusLine().getStatusCode();
			if(code == 200 ||code == 204){
				b =true;
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return b;
	}
	
	// The folder is posted as file metadata with the folder MIME type and a single parent
	// reference. Any non-null JSON response is taken as success.
	public static boolean createFolder(String folderName,String parentId) {
		boolean b = false;
		JSONObject j,p;
		try {
			j = new JSONObject();
			p = new JSONObject();
			JSONArray pa = new JSONArray();
			p.put("id", parentId);
			pa.put(p);
			j.put("title", folderName);
			j.put("parents", pa);
			j.put("mimeType", DRIVE_FOLDER_MIME);
			j.put(DRIVE_JSON_KIND, FILE_KIND);
			JSONObject resp = NetworkUtil.postJsonThenGetResultJson(DRIVE_URI_V2+LIST, getTokenHeaderArray(), j, true);
			if(resp!=null){
				b = true;
			}
		} catch (JSONException e) {
		}
		return b;
	}
	
	/**
	 * 会把0B的对象建立出来
	 */
	public static boolean createEmptyFile(String fileName,String parentId){
		// Unlike createFolder, success here means exactly status 200, and the parent reference
		// also carries PARENT_KIND.
		boolean b = false;
		JSONObject j,p;
		try {
			j = new JSONObject();
			p = new JSONObject();
			JSONArray pa = new JSONArray();
			p.put("id", parentId);
			p.put(DRIVE_JSON_KIND, PARENT_KIND);
			pa.put(p);
			j.put("title", fileName);
			j.put("parents", pa);
			// The MIME type is looked up from the file name's extension through FileOperator, so a
			// name like "a.txt" gets whatever type that lookup gives.
			String mime = FileOperator.getContentType(FileOperator.getExtendFileName(fileName));
			j.put("mimeType", mime);
			int respCode = NetworkUtil.postJson(DRIVE_URI_V2+LIST, getTokenHeaderArray(), j, true);
			if(respCode == 200){
				b = true;
			}
		} catch (JSONException e) {
		}
		return b;
	}

	// Sends {"kind": FILE_KIND, "title": newName} as a PUT to /files/{id}; a null result from
	// NetworkUtil means the rename failed.
	public static boolean renameFile(String id, String newName) {
		JSONObject j = getJsonTemplate4GDrive(FILE_KIND, new String[] {"title",newName});
		JSONObject rj = NetworkUtil.putJsonThenGetResultJson(DRIVE_URI_V2 + LIST+"/"+id, getTokenHeaderArray(), j, true);
		return rj!=null;
	}

	public static JSONObject getJsonTemplate4GDrive(String kind) {
		JSONObject j = new JSONObject();
		try {
			j.put(DRIVE_JSON_KIND, kind);
		} catch (JSONException e) {
		}
		return j;
	}
	
	// A null list yields an object holding only "kind"; later pairs with a repeated name overwrite
	// earlier ones.
	public static JSONObject getJsonTemplate4GDrive(String kind, List<NameValuePair> initValues) {
		JSONObject j = new JSONObject();
		try {
			j.put(DRIVE_JSON_KIND, kind);
			if (initValues != null) {
				for (NameValuePair p : initValues) {
					j.put(p.getName(), p.getValue());
				}
			}
		} catch (JSONException e) {
		}
		return j;
	}
	
	// The array is read as alternating name, value entries. It is applied only when its length is
	// even and at least 2. So {"title", "x"} adds title=x, while a three-entry array adds nothing
	// beyond "kind".
	public static JSONObject getJsonTemplate4GDrive(String kind, String[] initValues) {
		JSONObject j = new JSONObject();
		try {
			j.put(DRIVE_JSON_KIND, kind);
			if (initValues != null && initValues.length>1 && (initValues.length % 2 == 0)) {
				for(int i = 0;i<initValues.length -1;i+=2){
					j.put(initValues[i], initValues[i+1]);
				}
			}
		} catch (JSONException e) {
		}
		return j;
	}
	
	// Besides reading the quota, a valid about response pushes the user name to NetworkServerMgr
	// under GDriveAuthActivity.lastServerUuid and refreshes that cache, so calling this has side
	// effects.
	public static GDriveAttr getAttr(){
		GDriveAttr attr = null;
		JSONObject j = NetworkUtil.getThenGetResultJson(DRIVE_URI_V2+ABOUT, getTokenHeaderArray(), true);
		if(j!=null && GDriveUtil.verifyJsonIsValidKind(j, GDriveUtil.ABOUT_KIND)){
			attr = new GDriveAttr();
			attr.userName = j.optString("name");
			if(attr.userName!=null){
				NetworkServerMgr.update(GDriveAuthActivity.lastServerUuid, attr.userName);
				NetworkServerMgr.updateCache();
			}
			attr.rootFolderId = j.optString("rootFolderId");
			attr.totalCap = j.optLong("quotaBytesTotal");
			attr.totoalUsedCap = j.optLong("quotaBytesUsed");
		}
		return attr;
	}
	
	/**
	 * Uploads the file as a multipart request of metadata and content.
	 */
	public static JSONObject uploadFile2Drive(FeLogicFile file, String parentId, ProgressListener listener){
		JSONObject j;
		JSONObject metaData = createFileResource(file.getName(), new String[] {parentId});
		if(metaData == null){
			j = null;
		}else{
			// A checksum is added only for files of at most 1048576 bytes held by
			// LocalFileDataProvider; a 2,000,000-byte local file, or any remote file, is uploaded
			// without md5Checksum.
			if(file.length() <= 1048576L && file.getAttachedDataProvider() instanceof LocalFileDataProvider){
				try {
					metaData.put("md5Checksum", iShareUtil.md5String(file));
				} catch (JSONException e) {
				}
			}
			// The metadata part is placed before the content part in the parts array, and the
			// upload sends them in that order.
			StringPart partMetaData = new StringPart("metadata", metaData.toString(), "application/json", "utf-8");
			FilePart fileBody = new FilePart(file.getName(), new FeLogicFilePartSource(file), "application/octet-stream", "utf-8");
			Part[] parts = { partMetaData, fileBody };
			//在progressListener里更新文件大小。
			MultipartEntityWithProgressListener entity = new MultipartEntityWithProgressListener(parts, listener);
			//更新文件大小为实际上传大小
			if(listener instanceof GDriveDataProvider.ProgressUpdater){
				// The total becomes the length of the whole encoded multipart body, metadata and
				// boundaries included, so progress counts match the bytes actually sent rather
				// than the file length.
				GDriveDataProvider.ProgressUpdater pu = ((GDriveDataProvider.ProgressUpdater)listener);
				pu.setTotal(entity.getContentLength());
			}
			// uploadType=multipart tells the upload endpoint to read the body as metadata plus
			// content in one request.
			j = NetworkUtil.postThenGetResultJson(DRIVE_URI_UPLOAD_V2+LIST+"?uploadType=multipart", getTokenHeaderArray(), entity, true);
		}
		return j;
	}
	
	/**
	 * Builds the metadata of a new file; root folder ids are left out of the parents.
	 */
	public static JSONObject createFileResource(String title, List<String> parentIds){
		// The "root" alias is dropped without a network call. Every other id costs one getAttr
		// request and is dropped if it equals the account's real root id; if getAttr fails, the id
		// is kept. For ["root", "abc"], with abc not the root, parents becomes [{"id":"abc"}].
		JSONObject metaData = new JSONObject();
		JSONArray pa = new JSONArray();
		try {
			metaData.put("title", title);
			String mime = FileOperator.getContentType(FileOperator.getExtendFileName(title));
			metaData.put("mimeType", mime);
			metaData.put(DRIVE_JSON_KIND, FILE_KIND);
			if (parentIds != null && parentIds.size() > 0) {
				for (String pid : parentIds) {
					if (!pid.equals(GDriveUtil.getRootFolderId()))
					{
						GDriveAttr attr = GDriveUtil.getAttr();
						if (attr == null || !pid.equals(attr.rootFolderId)) {
							JSONObject pj = new JSONObject();
							pj.put("id", pid);
							pa.put(pj);
						}
					}
				}
				// Set whenever the list was non-empty, even if every id was filtered out, leaving
				// an empty array; a null or empty list leaves no "parents" key at all.
				metaData.put("parents", pa);
			}
		} catch (JSONException e) {
			// Returning null lets uploadFile2Drive skip the request and return null.
			metaData = null;
		}
		return metaData;
	}
	
	// A null or empty array returns null, unlike the list form, which still returns metadata
	// without parents.
	public static JSONObject createFileResource(String title, String[] parentIds){
		JSONObject metaData;
		if (parentIds != null && parentIds.length > 0) {
			List<String> ids = new ArrayList<String>();
			for (String id : parentIds) {
				ids.add(id);
			}
			metaData = createFileResource(title, ids);
		} else {
			metaData = null;
		}
		return metaData;
	}
	
}

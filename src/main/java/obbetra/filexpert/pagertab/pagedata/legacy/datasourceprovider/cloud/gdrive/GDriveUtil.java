/*
 * Wraps Drive v2 REST calls for the cloud tab. It builds the OAuth consent URL and exchanges an
 * auth code or refresh token for tokens, which are kept in static fields shared by every caller.
 * It then issues list, about, create, rename, delete and multipart upload requests, each carrying
 * an "Authorization: OAuth <token>" header. authcode must be set before
 * getToken("authorization_code"), because only that grant stores a refresh_token for later
 * refreshes. Only listAllUserFiles refreshes and retries on failure; the other calls report
 * failure as null or false.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.gdrive;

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

import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFilePartSource;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerMgr;
import obbetra.filexpert.util.NetworkUtil;

public class GDriveUtil {
	private static final String ClientID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
	private static final String ClientSecret = "YOUR_CLIENT_SECRET";
	private static final String Scope = "https://www.googleapis.com/auth/drive";
	private static final String RedirectURI = "urn:ietf:wg:oauth:2.0:oob";
	// request authorization code
	public static final String BaseAuthURL = "https://accounts.google.com/o/oauth2/auth";
	// request access token
	public static final String TokenURL = "https://accounts.google.com/o/oauth2/token";
	public static final String DRIVE_URI_V2 = "https://www.googleapis.com/drive/v2";
	public static final String DRIVE_URI_UPLOAD_V2 = "https://www.googleapis.com/upload/drive/v2";
	public static final String ABOUT = "/about";
	public static final String LIST = "/files";
	public static final String CHILDREN = "/children";
	private static final String ROOT_FOLDER_ID = "root";
	
	private static final String DRIVE_FOLDER_MIME = "application/vnd.google-apps.folder";

	public static final String AUTH_CODE = "code";
	public static final String AUTH_TOKEN = "token";

	public static final String DRIVE_JSON_KIND = "kind";
	public static final String ABOUT_KIND = "drive#about";
	public static final String CHILDREN_KIND = "drive#childList";
	public static final String LIST_KIND = "drive#fileList";
	public static final String FILE_LINK_KIND = "drive#about";
	public static final String FILE_KIND = "drive#file";
	public static final String PARENT_KIND = "drive#parentReference";		

	/**
	 * Read by getToken for the authorization_code grant.
	 */
	public static String authcode;
	/**
	 * Overwritten by every successful getToken call and read each time a header is built, so
	 * headers made after a refresh carry the new value.
	 */
	public static String token;
	/**
	 * Written only by the authorization_code grant; refresh grants reuse the stored value.
	 */
	public static String refresh_token;

	/**
	 * 
	 * @param responseType
	 *            {token|code}
	 * @param state
	 *            contains any state information that might be useful in your
	 *            application when redirecting.
	 * @return
	 */
	public static String getOAuth20Url(String responseType, String state) {
		// Values are concatenated without URL encoding, and state is appended only when it is
		// non-null.
		String url = BaseAuthURL + "?scope=" + Scope + "&redirect_uri="
				+ RedirectURI + "&response_type=" + responseType
				+ "&client_id=" + ClientID;
		if (state != null)
			url += "&state=" + state;
		return url;
	}

	/**
	 * fetch token or "AccessToken"
	 * @param grant_type
	 * @return
	 */
	public static boolean getToken(String grant_type) {
		JSONObject j;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Any grant_type other than "authorization_code" is sent as a refresh request using the
		// stored refresh_token.
		if (grant_type.equals("authorization_code")) {
			params.add(new BasicNameValuePair(AUTH_CODE, authcode));
		} else {
			params.add(new BasicNameValuePair("refresh_token", refresh_token));
		}
		params.add(new BasicNameValuePair("client_id", ClientID));
		params.add(new BasicNameValuePair("client_secret", ClientSecret));
		params.add(new BasicNameValuePair("redirect_uri", RedirectURI));
		params.add(new BasicNameValuePair("grant_type", grant_type));

		j = NetworkUtil.postThenGetResultJson(TokenURL, params, true);
		if (j == null)
			return false;
		else {
			// optString yields an empty string when a key is absent, so a reply without
			// access_token still returns true and leaves token empty.
			token = j.optString("access_token");
			if (grant_type.equals("authorization_code")) {
				refresh_token = j.optString("refresh_token");
			}	
			return true;
		}
	}
	
	public static String getRootFolderId() {
		return ROOT_FOLDER_ID;
	}

    static public JSONObject listAllUserFiles() {
		JSONObject j;
        String url = DRIVE_URI_V2 + LIST;
        
		// On a null result, the method refreshes the token once and retries with a freshly built
		// header; the second result is returned even if it is null.
		j = NetworkUtil.getThenGetResultJson(url, getTokenHeaderArray(), true);
		if (j == null) {
			getToken("refresh_token");
			j = NetworkUtil.getThenGetResultJson(url, getTokenHeaderArray(), true);
		}
		return j;
    }
    
    public static boolean verifyJsonIsValidKind(JSONObject j, String expectValue) {
    	boolean valid = false;
    	
		// Returns true only when j is non-null and its "kind" field equals expectValue.
		if (j != null) {
			String value = j.optString(DRIVE_JSON_KIND);
			if (value != null && value.equals(expectValue)) {
				valid = true;
			} else if (value == null && expectValue == null) {
				valid = true;
			}
		}
		
		return valid;
    }
    
    
    /**
     * To get file type from Google Json metadata
     * @return 1 for a folder, 0 otherwise
     */
    public static int getTypeFromJson(JSONObject jFile) {
    	// The 1 returned for the Drive folder mime type is the type value that
    	// GDriveDataViewProvider draws as a folder.
    	String mime = jFile.optString("mimeType");
    	if (mime != null && mime.equals(DRIVE_FOLDER_MIME)) {
    		return 1;
    	} else {
    		return 0;
    	}
    }

	public static Header getTokenHeader() {
		// Built anew on each call from the current static token, never cached.
		BasicHeader aHeader = new BasicHeader("Authorization", "OAuth " + token);
		return aHeader;
	}
	
	public static Header getRefreshTokenHeader() {
		BasicHeader aHeader = new BasicHeader("Authorization", "OAuth " + refresh_token);
		return aHeader;
	}

	public static Header[] getTokenHeaderArray() {
		Header[] headers = new Header[1];
		headers[0] = getTokenHeader();
		return headers;
	}

	public static List<String> listFolderChildrenId(String folderId) {
        List<String> children    = new ArrayList<String>();
        JSONObject cj;
        // Pages through files/{id}/children by following nextLink until getNextLinkIfAvailable
        // returns null. If a page fails or has the wrong kind, the ids gathered so far are
        // returned, so the result can be partial.
        String link=DRIVE_URI_V2+LIST+"/"+folderId+CHILDREN;
		do {
			cj = NetworkUtil.getThenGetResultJson(link, getTokenHeaderArray(), true);
			JSONArray children_array;
			if(cj != null && verifyJsonIsValidKind(cj, CHILDREN_KIND)) {
		        children_array = (JSONArray)cj.optJSONArray("items");
			} else {
				return children;
			}
		
		    if(children_array != null) {
		        for(int i = 0; i < children_array.length(); i++) {
		            JSONObject c = children_array.optJSONObject(i);
		            if(c != null) {
		                children.add(c.optString("id"));
		            }
		        }
		    }
			link = getNextLinkIfAvailable(cj);
		} while (link != null);
		return children;
	}

	/**
	 * Note: wont check "kind" be child, caller needs to check
	 */
	public static String getNextLinkIfAvailable(JSONObject j) {
		String link = null;

		String tmp = j.optString("nextLink");
		String token = j.optString("nextPageToken");
		// Both fields must be non-empty; nextLink already carries the page token and is returned
		// as is.
		if (tmp != null && tmp.length() > 0 && token != null && token.length() > 0) {
			link = tmp;
		}

		return link;
	}
	
        
    public static void addAuth2HttpRequest(HttpRequest req) {
        req.addHeader(getTokenHeader());
    }

    public static boolean DeleteFile(String fileId) {
        boolean ret = false;
        // Sends DELETE files/{id}. Only status 200 or 204 counts as success, and protocol or I/O
        // exceptions are swallowed, leaving false.
        String url = GDriveUtil.DRIVE_URI_V2+GDriveUtil.LIST+'/'+fileId;
        HttpDelete req = new HttpDelete(url);
        addAuth2HttpRequest(req);
        HttpClient client = NetworkUtil.getHttpsClient();
        try
        {
            HttpResponse rep = client.execute(req);
            int code = rep.getStatusLine().getStatusCode();

            if(code == org.apache.http.HttpStatus.SC_OK || code == org.apache.http.HttpStatus.SC_NO_CONTENT) {
                ret = true;
            }
        }catch (ClientProtocolException e) {
        }catch (IOException e) {
        }
        return ret;
    }    
    
    /**
     * 
     * POST https://www.googleapis.com/drive/v2/files  
     * { 
     *     "title": "New Folder",
     *     "parents": [
     *         {
     *             "id": "parent-id"
     *         }
     *     ],
     *     "mimeType": "application/vnd.google-apps.folder",
     *     "kind": "drive#file"  
     * }
     * 
     * @param folderName
     * @param parentId
     * @return
     */
    public static boolean createFolder(String folderName, String parentId) {
    	boolean success = false;
    	JSONObject j;
    	JSONObject p;
    	JSONArray pa;
    	try {
    		j = new JSONObject();
    		p = new JSONObject();
    		pa = new JSONArray();
    	} catch (Exception e) {
    		return success;
    	}
    	
        try {
        	p.put("id", parentId);
        	pa.put(p);
			j.put("title", folderName);
	        j.put("parents", pa);
	        j.put("mimeType", DRIVE_FOLDER_MIME);
	        j.put("kind", FILE_KIND);
		} catch (JSONException e) {
			return success;
		}
        
        // Any non-null response counts as success; its contents are not inspected.
        JSONObject resp = NetworkUtil.postJsonThenGetResultJson(DRIVE_URI_V2 + LIST,
        		getTokenHeaderArray(), j, true);
        
        if (resp != null) {
        	success = true;
        }

        return success;
    }
    
    
    /**
     * 
     * POST https://www.googleapis.com/drive/v2/files  
     * {
     *     "title": "New File.txt",
     *     "parents": [
     *         {
     *             "id": "parent-id",
     *             "kind": "drive#about"
     *         }
     *     ],
     *     "mimeType": "text/plain"
     * }
     * 
     * @param fileName
     * @param parentId
     * @return
     */
    public static boolean createEmptyFile(String fileName, String parentId) {
    	boolean success = false;
    	JSONObject j;
    	JSONObject p;
    	JSONArray pa;
    	try {
    		j = new JSONObject();
    		p = new JSONObject();
    		pa = new JSONArray();
    	} catch (Exception e) {
    		return success;
    	}
        
        try {
        	p.put("id", parentId);
        	// Unlike createFolder, the parent reference here carries its own kind, and the file's
        	// mime type is derived from the extension of fileName.
        	p.put("kind", "drive#parentReference");
        	pa.put(p);
			j.put("title", fileName);
	        j.put("parents", pa);
	        j.put("mimeType", FileOperator.getContentType(FileOperator.getExtendFileName(fileName)));
		} catch (JSONException e) {
			return success;
		}
        
        // Only status 200 counts as success.
        int code = NetworkUtil.postJson(DRIVE_URI_V2 + GDriveUtil.LIST, getTokenHeaderArray(), j, true);
        if (code == 200)
        {
            success = true;
        }
        
        return success;
    }
    
    public static boolean renameFile(String id, String newName) {
    	// The PUT body holds just kind and the new title.
    	JSONObject j = getJsonTemplate4GDrive(GDriveUtil.FILE_KIND, new String[] {"title", newName});    	
    	JSONObject rj = NetworkUtil.putJsonThenGetResultJson(DRIVE_URI_V2
    			+ LIST + "/" + id, getTokenHeaderArray(), j, true);
    	
    	return rj != null ? true : false;
    }
    
    /**
     * always add "kind"
     * @param kind
     * @return
     */
    public static JSONObject getJsonTemplate4GDrive(String kind) {
    	JSONObject j = new JSONObject();
		try {
			j.put("kind", kind);
		} catch (JSONException e) {
		}
		return j;
    }
    
    public static JSONObject getJsonTemplate4GDrive(String kind, List<NameValuePair> initValues) {
    	JSONObject j = new JSONObject();
    	try {
    		j.put("kind", kind);
    		if (initValues != null) {
	    		for (NameValuePair p : initValues) {
					j.put(p.getName(), p.getValue());
	    		}
    		}
		} catch (JSONException e) {
		}
		return j;
    }
    
    public static JSONObject getJsonTemplate4GDrive(String kind, String[] initValues) {
    	JSONObject j = new JSONObject();
    	try {
    		j.put("kind", kind);
    		// Entries are read as key, value pairs. For example, {"title","a.txt"} gives
    		// {"kind":kind,"title":"a.txt"}, while an odd-length or one-element array adds only
    		// kind. A JSONException is swallowed, so the object may be only partly filled.
    		if (initValues != null && initValues.length > 1 && (initValues.length % 2) == 0) {
	    		for (int i = 0; i < initValues.length - 1; i += 2) {
					j.put(initValues[i], initValues[i+1]);
	    		}
    		}
		} catch (JSONException e) {
		}
		return j;
    }
    
    public static GDriveAttr getAttr() {
    	JSONObject j;
		j = NetworkUtil.getThenGetResultJson(DRIVE_URI_V2
				+ ABOUT, getTokenHeaderArray(), true);
		// Returns null on a failed request or on a reply whose kind is not drive#about; unlike
		// listAllUserFiles, there is no refresh or retry.
		if (j == null || !verifyJsonIsValidKind(j, ABOUT_KIND))
    		return null;
		
		GDriveAttr attr = new GDriveAttr();
		attr.userName = j.optString("name");
		
		if(attr.userName != null)
		{
		    //Save userName as server name on network tab
		    NetworkServerMgr.update(GDriveAuthActivity.lastServerUuid, attr.userName);
		    NetworkServerMgr.updateCache();
		}
		
		attr.rootFolderId = j.optString("rootFolderId");
		// optLong gives 0 when a quota field is absent.
		attr.totalCap = j.optLong("quotaBytesTotal");
		attr.totoalUsedCap = j.optLong("quotaBytesUsed");
		return attr;
    }
    
    /**
     * NOTES: This method will block the caller thread
	 *
	 * Make sure not call on UI thread
	 */
	public static JSONObject uploadFile2Drive(FeLogicFile file, String parentId, ProgressListener listener) {
		// Wraps the single parentId in an array. Note that createFileResource issues one getAttr
		// request for each parent that is not "root".
		JSONObject metaData = createFileResource(file.getName(), new String[] {parentId});

		if (metaData == null)
			return null;

		// add checksum for local files up to 1 MB
		if (file.length() <= 1048576L && file.getAttachedDataProvider() instanceof LocalFileDataProvider) {
			try {
				String md5 = iShareUtil.md5String(file);
				metaData.put("md5Checksum", md5);
			} catch (JSONException e) {
			}
		}
		
		// The multipart body is the JSON metadata part followed by the file stream. Its total
		// content length is passed to a ProgressUpdater so that progress can be scaled.
		StringPart md = new StringPart("metadata", metaData.toString(), "application/json", "utf-8");
		FilePart fileBody = new FilePart(file.getName(), new FeLogicFilePartSource(file), "application/octet-stream", "utf-8");
		Part[] parts = { md, fileBody };

		MultipartEntityWithProgressListener entity = new MultipartEntityWithProgressListener(parts, listener);
		if (listener instanceof GDriveDataProvider.ProgressUpdater) {
			((GDriveDataProvider.ProgressUpdater)listener).setTotal(entity.getContentLength());
		}
		
		// Blocks until the upload finishes, and returns the parsed reply or whatever NetworkUtil
		// yields on failure.
		return NetworkUtil.postThenGetResultJson(DRIVE_URI_UPLOAD_V2 + LIST + "?uploadType=multipart", getTokenHeaderArray(), entity, true);
	}
	


    /**
     * 
     * @param title
     * @param parentIds java.util.List; parents are only set when it has at least one element
     * @return json metadata
     */
    public static JSONObject createFileResource(String title, List<String> parentIds) {
    	JSONObject metaData = new JSONObject();

    	JSONArray pa = new JSONArray();
    	try {
			metaData.put("title", title);
			metaData.put("mimeType", FileOperator.getContentType(FileOperator.getExtendFileName(title)));
	        metaData.put("kind", FILE_KIND);
	        
	        // Parents equal to "root" or to the account's rootFolderId are dropped; if getAttr
	        // fails, the id is kept. For example, ["root","abc"] yields parents [{"id":"abc"}]. If
	        // every id is dropped, an empty parents array is still written. Each non-"root" id
	        // costs one getAttr request.
	        if (parentIds != null && parentIds.size() > 0) {
		        JSONObject pj;
		        // remove root parent for drive
		        for (String pid : parentIds) {
		        	if (!pid.equals(ROOT_FOLDER_ID))  {
		        		GDriveAttr attr = getAttr();
		        		if (attr == null || !pid.equals(attr.rootFolderId)) {
				        	pj = new JSONObject();
				            pj.put("id", pid);
							pa.put(pj);
		        		}
		        	}
				}
	            metaData.put("parents", pa);
	        }
		} catch (JSONException e) {
			// Any JSONException discards the whole resource, and null is returned.
			metaData = null;
		}

		return metaData;
    }
    
    /**
     * 
     * @param title
     * @param parentIds array of string, cannot be null, must have at least one element
     * @return
     */
    public static JSONObject createFileResource(String title, String[] parentIds) {
    	// Returns null for a null or empty array; otherwise the ids are copied into a list and
    	// passed to the List overload.
    	JSONObject j = null;
    	if (parentIds != null && parentIds.length > 0) {
    		List<String> ids = new ArrayList<String>();
    		for (String id : parentIds)
            	ids.add(id);
    		j = GDriveUtil.createFileResource(title, ids);
    	}
        return j;
    }
    
    
}

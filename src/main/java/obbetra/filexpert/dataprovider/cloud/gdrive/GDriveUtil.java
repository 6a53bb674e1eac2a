/*
 * Wraps the Drive v2 REST API in static helpers that share one set of OAuth fields. getOAuth20Url
 * builds the consent link and getToken trades authcode or refresh_token for an access token. Every
 * later request carries token through getTokenHeader. Listing, child paging, folder and file
 * creation, rename, delete, quota lookup and multipart upload each build a URL from DRIVE_URI_V2
 * or DRIVE_URI_UPLOAD_V2 plus LIST and send it through NetworkUtil. Success is a non-null JSON
 * reply or an accepted status. The fields are static, so every caller shares one signed-in
 * account, and authcode must be set before the first getToken("authorization_code").
 */
package obbetra.filexpert.dataprovider.cloud.gdrive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import valvolio.java.multipart.FilePart;
import valvolio.java.multipart.MultipartEntityWithProgressListener;
import valvolio.java.multipart.Part;
import valvolio.java.multipart.ProgressListener;
import valvolio.java.multipart.StringPart;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFilePartSource;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.util.AccessKeyMgr;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.SecurityUtil;

/**
 * Holds no instances; all state lives in the static token fields below.
 */
public class GDriveUtil {
	// the Drive API and its upload endpoint: settings that tests point at this machine
	public static String DRIVE_URI_V2 = "https://www.googleapis.com/drive/v2";
	public static String DRIVE_URI_UPLOAD_V2 = "https://www.googleapis.com/upload/drive/v2";

	public static final String LIST = "/files"; // lists the file resources for the user
	public static final String CHILDREN = "/children"; // lists the ids of the file resources which are children of the folder
	public static final String ABOUT = "/about";	// get information about the user, the user's Drive, and system capabilities

	/**
	 * Out-of-band redirect sent both in the consent URL and in the token exchange, so both places
	 * must keep the same value.
	 */
	private static final String RedirectURI = "urn:ietf:wg:oauth:2.0:oob";
	/**
	 * Both client values are read once when the class loads and go into the consent URL and into
	 * every token request.
	 */
	private static final String ClientID = AccessKeyMgr.getGDriverClientIDFromC();
	private static final String ClientSecret = AccessKeyMgr.getGDriverClientSecretFromC();
	private static final String Scope = "https://www.googleapis.com/auth/drive";
	public static final String BaseAuthURL = "https://accounts.google.com/o/oauth2/auth";
	private static final String ROOT_FOLDER_ID = "root";

	public static final String AUTH_CODE = "code";
	public static final String AUTH_TOKEN = "token";

	// the token endpoint (a refused listing refreshes the token here): a setting too
	public static String TokenURL = "https://accounts.google.com/o/oauth2/token";

	/**
	 * The caller sets authcode before getToken("authorization_code"). Every getToken call
	 * overwrites token. refresh_token is filled only by the authorization_code exchange.
	 */
	public static String authcode;
	public static String token;
	public static String refresh_token;
	/** The account of the signed-in drive. */
	public static String account;

	/**
	 * Parameters are joined without URL encoding, so state must already be URL-safe. For example,
	 * getOAuth20Url(AUTH_CODE, null) gives
	 * BaseAuthURL?scope=...&redirect_uri=...&response_type=code&client_id=... with no state part.
	 */
	public static String getOAuth20Url(String response_type, String state) {
		String url = BaseAuthURL + "?scope=" + Scope
				+ "&redirect_uri=" + RedirectURI
				+ "&response_type=" + response_type
				+ "&client_id=" + ClientID;
		if(state != null) {
			url += "&state=" + state;
		}
		return url;
	}

	/**
	 * @param grant_type:
	 * 		1. authorization_code  	use authcode
	 * 		2. refresh_token  		use refresh_token
	 * @return
	 * 		true	success
	 * 		false	failed
	 */
	public static boolean getToken(String grant_type) {
		// result never changes, so failure is reported only by the early return on a null reply.
		boolean result = true;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Any grant_type other than "authorization_code" sends the stored refresh_token, and
		// grant_type itself goes to the server unchanged.
		if(grant_type.equals("authorization_code")) {
			params.add(new BasicNameValuePair("code", authcode));
		} else {
			params.add(new BasicNameValuePair("refresh_token", refresh_token));
		}
		params.add(new BasicNameValuePair("client_id", ClientID));
		params.add(new BasicNameValuePair("client_secret", ClientSecret));
		params.add(new BasicNameValuePair("redirect_uri", RedirectURI));
		params.add(new BasicNameValuePair("grant_type", grant_type));

		JSONObject j = NetworkUtil.postThenGetResultJson(TokenURL, params, true);
		if(j == null){
		    return false;
		}
		// optString yields an empty string when the field is absent, so a reply without
		// access_token empties token and the method still returns true.
		token = j.optString("access_token");
		if(grant_type.equals("authorization_code")) {
			// A refresh grant keeps the previous refresh_token, because only the code exchange
			// replaces it.
			refresh_token = j.optString("refresh_token");
		}
		return result;
	}

	/**
	 * Returns the fixed alias "root", not the account's real root id. createFileResource filters
	 * out both forms.
	 */
	public static String getRootFolderId() {
	    return ROOT_FOLDER_ID;
	}

	public static JSONObject listAllUserFiles() {
		// A null reply triggers one refresh of the token and one retry. The retry's result is
		// returned even if it is null again.
		JSONObject json = NetworkUtil.getThenGetResultJson(DRIVE_URI_V2 + LIST, getTokenHeaderArray(), true);
		if(json == null) {
			getToken("refresh_token");
			json = NetworkUtil.getThenGetResultJson(DRIVE_URI_V2 + LIST, getTokenHeaderArray(), true);
		}
		return json;
	}

	public static final String DRIVE_JSON_KIND = "kind";
	public static final String LIST_KIND = "drive#fileList";
	public static final String FILE_KIND = "drive#file";
	public static final String CHILDREN_KIND = "drive#childList";
	public static final String ABOUT_KIND = "drive#about";
	public static final String PARENT_KIND = "drive#parentReference";
	public static final String FILE_LINK_KIND = "drive#about";

	/**
	 * A null json always gives false; otherwise the result is true only when the "kind" field
	 * equals expectValue.
	 */
	public static boolean verifyJsonIsValidKind(JSONObject json, String expectValue) {
		boolean result = false;
		if(json != null) {
			String kind = json.optString(DRIVE_JSON_KIND);
			if(kind != null && kind.equals(expectValue)) {
				result = true;
			} else if(kind == null && expectValue == null) {
			    result = true;
			}
		}
		return result;
	}
	
	private static final String DRIVE_FOLDER_MIME = "application/vnd.google-apps.folder";
	
	// 1 for a folder, 0 for a file
	public static int getTypeFromJson(JSONObject jFile) {
	    // Decides only by mimeType, so any item whose mimeType is the folder MIME counts as 1 and
	    // everything else as 0.
	    String mime = jFile.optString("mimeType");
	    return mime != null && mime.equals(DRIVE_FOLDER_MIME)?1:0;
	}

	public static Header getTokenHeader() {
		// Joins the "OAuth " prefix with the current token; a null token gives the text "OAuth
		// null".
		return new BasicHeader("Authorization", "OAuth " + token);
	}

	public static Header getRefreshTokenHeader() {
		return new BasicHeader("Authorization", "OAuth " + refresh_token);
	}
	
	public static Header[] getTokenHeaderArray() {
		return  new Header[]{getTokenHeader()};
	}

	/**
	 * Follows nextLink pages until none is left. A null reply or a page of the wrong kind returns
	 * the ids gathered so far, so a failure mid-way gives a partial list. For example, page one
	 * with 2 items, then a failed page two, yields 2 ids. Unlike listAllUserFiles, this makes no
	 * token refresh.
	 */
	public static List<String> listFolderChildrenId(String id) {
		List<String> children = new ArrayList<String>();
		String link = DRIVE_URI_V2 + LIST + "/" + id + CHILDREN;
		do {
			JSONObject cj = NetworkUtil.getThenGetResultJson(link, getTokenHeaderArray(), true);
			if(cj == null || !verifyJsonIsValidKind(cj, CHILDREN_KIND)) {
				return children;
			}
			JSONArray children_array = cj.optJSONArray("items");
			if(children_array != null) {
				for(int i = 0; i < children_array.length(); i ++) {
					JSONObject c = children_array.optJSONObject(i);
					if(c != null) {
						children.add(c.optString("id"));
					}
				}
			}
			link = getNextLinkIfAvailable(cj);
		} while(link != null);
		return children;
	}

    public static String getNextLinkIfAvailable(JSONObject json) {
        String nextlink = json.optString("nextLink");
        // A missing or empty nextLink both mean the last page.
        return (nextlink != null && nextlink.length() > 0) ? nextlink : null;
    }

    public static void addAuth2HttpRequest(HttpRequest req) {
        req.addHeader(getTokenHeader());
    }
    
    /**
     * Sends an authenticated DELETE for the item id. Only 200 or 204 counts as success; any other
     * status or an I/O exception yields false.
     */
    public static boolean DeleteFile(String id) {
        boolean result = false;
        String folderUrl = GDriveUtil.DRIVE_URI_V2 + GDriveUtil.LIST + "/" + id;
        HttpDelete httpdel = new HttpDelete(folderUrl);
        addAuth2HttpRequest(httpdel);
        HttpClient client = NetworkUtil.getHttpsClient();
        try {
            HttpResponse response = client.execute(httpdel);
            int code = response.getStatusLine().getStatusCode();
            if(code == HttpStatus.SC_OK
                    || code == HttpStatus.SC_NO_CONTENT
                    ) {
                result = true;
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return result;
    }
	
	/**
	 * Builds a folder resource with one parent entry. Any non-null reply counts as success; its
	 * content is not checked.
	 */
	public static boolean createFolder(String folder, String parentId) {
	    boolean result = false;
	    
	    JSONObject json = new JSONObject();
	    try {
            JSONObject parent = new JSONObject();
            JSONArray parentArray = new JSONArray();
            parent.put("id", parentId);
            parentArray.put(parent);
            
            json.put("title", folder);
            json.put("parents", parentArray);
            json.put("mimeType", DRIVE_FOLDER_MIME);
            json.put(DRIVE_JSON_KIND, FILE_KIND);
        } catch (JSONException e) {
            return result;
        }
	    
        JSONObject resp = NetworkUtil.postJsonThenGetResultJson(DRIVE_URI_V2 + LIST, getTokenHeaderArray(), json, true);
        if(resp != null) {
            result = true;
        }
	    
	    return result;
	}

	/**
	 * The MIME type comes from the file's extension. Success needs exactly status 200, so any
	 * other 2xx code returns false.
	 */
	public static boolean createEmptyFile(String fileName, String parentId) {
	    boolean result = false;
	    
	    JSONObject json = new JSONObject();
	    try {
	        JSONObject parent = new JSONObject();
	        JSONArray parentArray = new JSONArray();
	        parent.put("id", parentId);
	        parent.put(DRIVE_JSON_KIND, PARENT_KIND);
	        parentArray.put(parent);

	        json.put("title", fileName);
	        json.put("parents", parentArray);
	        json.put("mimeType", FileOperator.getContentType(FileOperator.getExtendFileName(fileName)));
        } catch (JSONException e) {
            return result;
        }
	    
        int HTTPResult = NetworkUtil.postJson(DRIVE_URI_V2 + LIST, getTokenHeaderArray(), json, true);
        if(HTTPResult == HttpStatus.SC_OK) {
            result = true;
        }
	    
        return result;
    }

    public static boolean renameFile(String id, String newName) {
        // Sends only kind and title to the item's URL, and any non-null reply counts as renamed.
        JSONObject json = getJsonTemplate4GDrive(FILE_KIND, new String[]{"title", newName});
        JSONObject response = NetworkUtil.putJsonThenGetResultJson(DRIVE_URI_V2 + LIST + "/" + id, getTokenHeaderArray(), json, true);
        return (response != null);
    }
    
	public static JSONObject getJsonTemplate4GDrive(String kind) {
		JSONObject json = new JSONObject();
		try {
			json.put(DRIVE_JSON_KIND, kind);
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * Later pairs with the same name overwrite earlier ones in the JSON.
	 */
	public static JSONObject getJsonTemplate4GDrive(String kind,
			List<NameValuePair> initValues) {
		JSONObject json = new JSONObject();
		try {
			json.put(DRIVE_JSON_KIND, kind);
			if (initValues != null) {
				for (NameValuePair param : initValues) {
					json.put(param.getName(), param.getValue());
				}
			}
		} catch (JSONException e) {
		}
		return json;
	}

	public static JSONObject getJsonTemplate4GDrive(String kind,
			String[] initValues) {
		JSONObject json = new JSONObject();
		try {
			json.put(DRIVE_JSON_KIND, kind);
			// Only an even-length array of at least two adds fields; an odd-length array adds
			// none, leaving just kind. For example, {"title","a.txt"} gives
			// {"kind":"drive#file","title":"a.txt"}.
			if (initValues != null && initValues.length > 1
					&& initValues.length % 2 == 0) {
				for (int i = 0; i < initValues.length - 1; i += 2) {
					json.put(initValues[i], initValues[i + 1]);
				}
			}
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * Returns null when the request fails or the reply is not an about resource.
	 */
	public static GDriveAttr getAttr() {
		GDriveAttr attr = null;
		JSONObject json = NetworkUtil.getThenGetResultJson(DRIVE_URI_V2 + ABOUT, getTokenHeaderArray(), true);
		if(json != null && verifyJsonIsValidKind(json, ABOUT_KIND)) {
			attr = new GDriveAttr();
			attr.userName = json.optString("name");
			
                        if(attr.userName != null) {
                            // Side effect: every successful call renames the server entry for
                            // GDriveAuthActivity.serverUuid to the account name and refreshes
                            // the cache.
                            NetworkServerMgr.getInstance(FileLister.getInstance()).update(GDriveAuthActivity.serverUuid, attr.userName);
                            NetworkServerMgr.getInstance(FileLister.getInstance()).updateCache();
                        }
                        
			// optLong yields 0 for an absent quota field, so a missing quota reads as zero, not as
			// an error.
			attr.rootFolderId = json.optString("rootFolderId");
			attr.totalCap = json.optLong("quotaBytesTotal");
			attr.totoalUsedCap = json.optLong("quotaBytesUsed");
		}
		return attr;
	}

    /**
     * @param file
     * @param parent_id
     * @param listener
     * @return
     */
    public static JSONObject uploadFile2Drive(FeLogicFile file, String parent_id, ProgressListener listener) {
        // createFileResource receives a one-element array here, so metaData is null only if
        // building the JSON failed.
        JSONObject j = null;
        JSONObject metaData = createFileResource(file.getName(), new String[]{parent_id});
        if(metaData == null) { //extremely unlikely null
            j = null;
        } else {
            // checksum only for local files up to 1 MB
            if(file.length() <= 1048576L
                && file.getAttachedDataProvider() instanceof LocalFileDataProviderBase) {
                try {
                    // The cancel flag is a fresh false one, so the checksum pass always runs to
                    // completion.
                    metaData.put("md5Checksum", SecurityUtil.md5String(file, new AtomicBoolean(false)));
                } catch (JSONException e) {
                    //impossible
                }
            }
            
            // The metadata part goes first and the file content second. Drive's multipart upload
            // expects this order.
            Part[] parts = {
                new StringPart("metadata", metaData.toString(), "application/json", "utf-8"),
                new FilePart(file.getName(), new FeLogicFilePartSource(file), "application/octet-stream", "utf-8")
            };
            MultipartEntityWithProgressListener entity = new MultipartEntityWithProgressListener(parts, listener);
            // The total is the length of the whole body, metadata part included, so progress is
            // measured against that figure rather than the file size alone.
            if(listener instanceof GDriveDataProvider.ProgressUpdater) {
                GDriveDataProvider.ProgressUpdater pu = (GDriveDataProvider.ProgressUpdater)listener;
                pu.setTotal(entity.getContentLength());
            }
            // Returns the created file resource, or null when the upload reply is not usable JSON.
            j = NetworkUtil.postThenGetResultJson(DRIVE_URI_UPLOAD_V2 + LIST + "?uploadType=multipart",
                    GDriveUtil.getTokenHeaderArray(), entity, true);
        }
        return j;
    }
    
    private static boolean isAttrRootFolderId(String pid) {
        // Makes a full about request per call, including the server-entry rename side effect in
        // getAttr.
        GDriveAttr attr = GDriveUtil.getAttr();
        return attr != null && pid.equals(attr.rootFolderId);
    }

    /**
     * When parent_ids is null or empty, no parents key is written. Otherwise the root alias and
     * the account's real root id are dropped, so a file placed at root gets an empty parents
     * array. For example, ["root","abc"] gives parents [{"id":"abc"}]. Every non-alias parent
     * costs one about request through isAttrRootFolderId.
     */
    public static JSONObject createFileResource(String title, List<String> parent_ids) {
        JSONObject metaData = new JSONObject();
        JSONArray parentArray = new JSONArray();
        try {
            metaData.put("title", title);
            metaData.put("mimeType", (FileOperator.getContentType(FileOperator.getExtendFileName(title))));
            metaData.put(GDriveUtil.DRIVE_JSON_KIND, GDriveUtil.FILE_KIND);
            if(parent_ids != null && parent_ids.size() > 0) {
                for(String pid : parent_ids) {
                    //remove root id
                    if(!pid.equals(getRootFolderId()) && !isAttrRootFolderId(pid)) {
                        JSONObject parentJson = new JSONObject();
                        parentJson.put("id", pid);
                        parentArray.put(parentJson);
                    }
                }
                metaData.put("parents", parentArray);
            }
        } catch (JSONException e) {
            metaData = null;
        }
        return metaData;
    }
    
    /**
     * Copies the array into a list. A null or empty array returns null, which makes
     * uploadFile2Drive return null as well.
     */
    public static JSONObject createFileResource(String title, String[] parent_ids) {
    
        if(parent_ids != null && parent_ids.length > 0) {
            List<String> ids = new ArrayList<String>();
            for(String id : parent_ids) {
                ids.add(id);
            }
            return createFileResource(title, ids);
        } else {
            return null;
        }
    }
    
}

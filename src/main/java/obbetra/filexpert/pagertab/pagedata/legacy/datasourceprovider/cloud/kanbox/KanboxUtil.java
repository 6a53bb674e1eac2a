/*
 * Wraps Kanbox's HTTP API for the file browser: OAuth token exchange and refresh, account lookup,
 * listing, single-file lookup, folder creation, copy, move, delete, download and share links. All
 * state is static and shared: code feeds getToken, refreshToken is loaded per account by
 * getRefreshToken, and accessToken, set by either token call, goes out as a Bearer header on every
 * API request. list fetches a token first when accessToken is still null, while the other request
 * methods send whatever accessToken holds. Each request builds a fresh client from getHttpsClient,
 * and listing replies become KanboxFeLogicFile entries bound to the given provider.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kanbox;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerMgr;

public class KanboxUtil implements KanboxParamKeys{
    /**
     * Appended as the hash query parameter of every listing request in list and getFile.
     */
    private static String lastHash;
    /**
     * OAuth 2.0 out-of-band redirect URI, sent together with the authorization code in getToken.
     */
    private static String redirectURI = "urn:ietf:wg:oauth:2.0:oob";
    /**
     * Authorization code exchanged by getToken; it must be set before getToken runs.
     */
    public static String code;
    /**
     * Bearer token for all API calls; null until getToken or refreshToken succeeds, and list
     * checks for null to decide whether to fetch one.
     */
    public static String accessToken = null;
    /**
     * Loaded by getRefreshToken, replaced by each successful token reply, and sent by
     * refreshToken.
     */
    public static String refreshToken = null;
    /**
     * Account email filled in by getAccountInfo; null after a failed lookup.
     */
    public static String email = null;
    /**
     * Account id that, together with the Kanbox string resource, forms the settings key of the
     * refresh token; also identifies the server entry updated with the email. Set by
     * startKanboxLoginProcess.
     */
    public static String uuid;
    /**
     * Returns the receiver itself; all other state and methods are static.
     */
    public KanboxUtil getInstance() {
        return this;
    }

    /*
     * 保存刷新令牌，并更新账户的邮箱
     */
    public static void saveRefreshToken(String refreshToken, String uuid) {
        // The settings key is the Kanbox string resource plus uuid, so each configured Kanbox
        // account keeps its own refresh token.
        FeApp.getSettings().setAuthToken(FileLister.getInstance().getString(R.string.kanbox)+uuid, refreshToken); // 保存返回的刷新令牌
        // Uses the access token just received to read the account email; the network server entry
        // is updated only when that lookup left email non-null.
        KanboxUtil.getAccountInfo();
        if(email!=null){
            NetworkServerMgr.update(uuid, email);
            NetworkServerMgr.updateCache();
        }
        
    }
    /*
     * 获取刷新令牌
     */
    public static String getRefreshToken(String uuid) {
        // Also caches the value in the static field, which refreshToken later sends; returns null
        // when the account has never been authorized.
        refreshToken = FeApp.getSettings().getAuthToken(FileLister.getInstance().getString(R.string.kanbox)+uuid);
        return refreshToken;
    }
    public static void startKanboxLoginProcess(Activity act, LegacyPageData pageData,
            String uuid) {
        KanboxUtil.uuid = uuid;
        // With no stored refresh token the user must authorize first, and the result returns to
        // act under request code 302. Otherwise the root folder opens at once, and list gets an
        // access token from the stored refresh token.
        if (getRefreshToken(uuid) == null) {
            Intent intent = new Intent(act, KanboxAuthorizationActivity.class);
            act.startActivityForResult(intent, 302);
        } else {
            pageData.gotoDirGeneric("/",DIR_ENTER_MODE.FORWARD,25);
        }

    }

    /**
     * Builds a new client on each call, with https on port 443 and http on port 80 behind a
     * SingleClientConnManager, which serves one connection at a time. For that reason each request
     * method takes its own client.
     */
    public static DefaultHttpClient getHttpsClient() {
        SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        registry.register(new Scheme("https", socketFactory, 443));
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        DefaultHttpClient client = new DefaultHttpClient();
        SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
        DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());
        return httpClient;
        
    }
    /**
     * 得到 用户的 access_token
     */ 
    public static void getToken() {
        // Runs the token request on a new thread while the caller spins until finished is true.
        // Every exit from run sets the flag, including the non-200 return and any Throwable, so
        // the loop ends once the thread stops.
        final AtomicBoolean finished = new AtomicBoolean(false);
        Thread thread = new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    List<NameValuePair> param = new ArrayList<NameValuePair>();
                    // Form fields of an authorization-code grant; on status 200 the JSON reply
                    // supplies both tokens, and the refresh token is saved for uuid.
                    param.add(new BasicNameValuePair("grant_type", "authorization_code"));
                    param.add(new BasicNameValuePair("client_id", CLIENT_ID));
                    param.add(new BasicNameValuePair("client_secret", CLIENT_SECRET));
                    param.add(new BasicNameValuePair("code", code));
                    param.add(new BasicNameValuePair("redirect_uri", redirectURI));
                    HttpClient client = getHttpsClient();
                    String url = TOKEN_URL;
                    HttpPost post = new HttpPost(url);
                    try {
                        post.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
                        HttpResponse response = client.execute(post);
                        post.getAllHeaders();
                        if (response.getStatusLine().getStatusCode() != HTTP_OK) {
                            // Set before returning, since the waiting caller's loop has no other
                            // way to end.
                            finished.set(true);
                            return;
                        }
                        String result = EntityUtils.toString(response.getEntity());
                        // 从返回的Json中获得 access token 和 refresh token
                        JSONObject json = new JSONObject(result);
                        // getString throws JSONException if a token field is missing; the outer
                        // Throwable catch logs it, and accessToken keeps its earlier value unless
                        // this assignment already ran.
                        accessToken = json.getString("access_token");
                        refreshToken = json.getString("refresh_token");
                        KanboxUtil.saveRefreshToken(refreshToken, uuid);
                        finished.set(true);
                    } catch (ClientProtocolException e) {
                        finished.set(true);
                        FeUtil.FeLog("FE", "Kanbox", e);
                    } catch (IOException e) {
                        finished.set(true);
                        FeUtil.FeLog("FE", "Kanbox", e);
                    }
                } catch (Throwable e) {
                    finished.set(true);
                    FeUtil.FeLog("get token failed ", e.toString());
                }

                finished.set(true);
            }

        };
        thread.start();
        while (true) {
            if (finished.get() == true) {
                break;
            }
            continue;
        }
    }

    /**
     * 更新 access_token
     */
    public static void refreshToken() {
        // Same blocking pattern as getToken, but with a refresh-token grant that sends the cached
        // refreshToken; a successful reply replaces both tokens and saves the new refresh token.
        final AtomicBoolean finished = new AtomicBoolean(false);
        Thread thread = new Thread() {

            @Override
            public void run() {
                super.run();
                try{
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("grant_type", "refresh_token"));
                param.add(new BasicNameValuePair("client_id", CLIENT_ID));
                param.add(new BasicNameValuePair("client_secret", CLIENT_SECRET));
                param.add(new BasicNameValuePair("refresh_token", refreshToken));
                HttpClient client = getHttpsClient();
                String url = TOKEN_URL;
                HttpPost post = new HttpPost(url);
                try {
                    post.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
                    HttpResponse response = client.execute(post);
                    post.getAllHeaders();
                    if (response.getStatusLine().getStatusCode() != HTTP_OK) {
                        // Without this the caller's wait loop would never end.
                        finished.set(true);
                        return;
                    }
                    String result = EntityUtils.toString(response.getEntity());
                    // 从返回的Json中获得 access token 和 refresh token
                    JSONObject json = new JSONObject(result);
                    accessToken = json.getString("access_token");
                    refreshToken = json.getString("refresh_token");
                    KanboxUtil.saveRefreshToken(refreshToken, uuid);
                } catch (ClientProtocolException e) {
                    FeUtil.FeLog("FE", "Kanbox", e);
                } catch (IOException e) {
                    FeUtil.FeLog("FE", "Kanbox", e);
                }
                }catch(Throwable e){
                    FeUtil.FeLog("FE", "refresh token failed " + e.toString());
                }
                
                // Reached after the success path and after every caught failure, releasing the
                // caller.
                finished.set(true);
            }

        };
        thread.start();
        while (true) {
            if (finished.get() == true) {
                break;
            }
            continue;
        }
    }
    
    /**得到USER的账户信息（邮箱）
     * @return 是否成功
     */
    public static boolean getAccountInfo(){
        // Returns false only for a non-200 status. Exceptions are caught and still give true.
        // optString yields an empty string if the reply has no email field. email is cleared
        // first, so it stays null whenever the body is not read.
        email = null;
        HttpClient client = getHttpsClient();
        String url = ACCOUNT_URL;
        HttpGet getMethod = new HttpGet(url);
        // Reads accessToken as it stands and exchanges no token itself, so it depends on a token
        // obtained earlier, as in saveRefreshToken.
        getMethod.setHeader("Authorization", "Bearer " + accessToken);
        try {
            HttpResponse response = client.execute(getMethod);
            if(response.getStatusLine().getStatusCode()!=HTTP_OK){
                return false;
            }
            String retSrc = EntityUtils.toString(response.getEntity());
            JSONObject json = new JSONObject(retSrc);
            email = json.optString(AccountInfo.EMAIL);
            
        } catch (Exception e) {
            
        }
        return true;
    }
    /**list特定目录下的所有文件
     * @return
     */
    public static List<KanboxDataProvider.KanboxFeLogicFile> list(KanboxDataProvider provider, String path){
        // Exchanges the stored refresh token, or else the authorization code, on first use. This
        // blocks until the token request ends.
        if(accessToken==null){
            if(refreshToken!=null){
                refreshToken();
            }else{
                getToken();
            }
        }
        // The encoded path follows the endpoint directly: path "/docs" gives LIST_URL, then
        // "%2Fdocs", then the hash query.
        String url = LIST_URL + urlEncode(path)+"?hash="+lastHash;
        // The replacement only affects the name slicing below, not the URL built above.
        if(TextUtils.isEmpty(path)){
            path="/";
        }
        HttpGet getMethod = new HttpGet(url);
        getMethod.setHeader("Authorization", "Bearer "+accessToken);
        HttpClient httpClient = getHttpsClient();
        List<KanboxDataProvider.KanboxFeLogicFile> list;
        // 发送请求
        try {
            
            HttpResponse response = httpClient.execute(getMethod);
            // A non-200 status, an I/O failure or malformed JSON gives null rather than a list, so
            // null means failure and an empty list means an empty folder.
            if (HTTP_OK != response.getStatusLine().getStatusCode()) {
                return null;
            }
            String strResult = EntityUtils.toString(response.getEntity());
            JSONObject json = new JSONObject(strResult);
            if(json.getString("status").equals("nochange")){
            }
            JSONArray jArray = json.getJSONArray(ListParamKeys.ITEMS);
            if(jArray == null){
                return null;
            }else{
                list = new ArrayList<KanboxDataProvider.KanboxFeLogicFile>(jArray.length());
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    String fullpath = jObject.getString(ListParamKeys.PATH);
                    // The name is the part of fullpath after path, with a leading slash dropped
                    // when the character at path's last index is not '/'. For path "/docs" and
                    // fullpath "/docs/a.txt" this gives "/a.txt"; charAt(4) is 's', so the result
                    // is "a.txt". For path "/" and fullpath "/a.txt" it gives "a.txt" directly.
                    String name=fullpath.substring(fullpath.indexOf(path)+path.length());
                    if(fullpath.charAt(path.length()-1)!='/'){
                        name=name.substring(1);
                    }
                    long size = jObject.getLong(ListParamKeys.SIZE);
                    // org.json's getString converts a JSON boolean to text, so both true and
                    // "true" mark a folder.
                    boolean directory = jObject.getString(ListParamKeys.IS_DIR).equals("true");
                    // Inner-class instances are bound to provider; the last argument is passed as
                    // true for every entry.
                    KanboxDataProvider.KanboxFeLogicFile lf = provider.new KanboxFeLogicFile(name, fullpath, size, directory, true);
                    list.add(lf);
                }
                return list;
            }
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }
    
    /**新建文件夹
     * @param fullpath
     *            注意不能建特定名称的文件夹
     */
    public static boolean createFolder(String fullpath) {
        // Only the last path segment is checked, so "/a/CON" is refused before any request is
        // sent.
        String newFolderName = fullpath.substring(fullpath.lastIndexOf('/')+1);
        if(!KanboxUtil.isNameLeagal(newFolderName)){
            return false;
        }
        String url = CREATE_URL + urlEncode(fullpath);
        HttpGet getMethod = new HttpGet(url);
        getMethod.setHeader("Authorization", "Bearer "+accessToken);
        HttpClient httpClient = getHttpsClient();
        try {
            HttpResponse response = httpClient.execute(getMethod);
            int code = response.getStatusLine().getStatusCode();
            if(code==HTTP_OK){
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            FeUtil.FeLog("kanbox","createFolder error --"+e.toString());
            return false;
        } finally {
            // Each call built its own client, so its connection manager is shut down whatever the
            // outcome.
            httpClient.getConnectionManager().shutdown();
        }
    }
    /*得到特定扩展名的文件的contentType
     * @param stuffix
     * @return
     */
    public static String getContentType(String stuffix) {
        // Looks up the extension without its dot; an unknown extension falls back to the
        // JavaScript type for "js" and to a generic binary type otherwise.
        String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(stuffix);
        if (contentType == null) {
            if (stuffix.equals("js")) {
                contentType = "application/x-javascript";
            } else {
                contentType = "application/octet-stream";
            }
        }
        return contentType;
    }

    /*得到扩展名
     * @param target
     * @return
     */
    public static String getExtendFileName(File target){
            String fullName = target.getName();
            // With no dot, lastIndexOf gives -1, so the whole name is taken: "README" gives
            // "readme", while "a.TXT" gives "txt".
            String stuffix = fullName.substring(fullName.lastIndexOf('.')+1  ,fullName.length()).toLowerCase();
            return stuffix;
    }
    
    /*得到特定文件的contentType
     * @param target
     * @return
     */
    public static String getContentType(File target){
        String stuffix = getExtendFileName(target);
        return getContentType(stuffix);
    }
    
    /*downloadFile
     * @param fullpath
     * @return The content of the file
     */
    public static InputStream download(String fullpath) {
        // Unlike the other request methods, the connection manager is not shut down here, since
        // the returned content stream reads from the still open connection.
        String url = DOWNLOAD_URL + urlEncode(fullpath);
        HttpGet getMethod = new HttpGet(url);
        getMethod.setHeader("Authorization", "Bearer "+accessToken);
        HttpClient httpClient = getHttpsClient();
        try {
            HttpResponse response = httpClient.execute(getMethod);
            int code = response.getStatusLine().getStatusCode();
            if(code == HTTP_OK){
                return response.getEntity().getContent();
            }else{
                return null;
            }
        } catch (Exception e) {
            FeUtil.FeLog("FE", "download file error --"+e.toString());
            return null;
        } 
    }

    /**
     * 删除文件
     * 
     * @param fullpath
     * @return 是否操作成功
     */

    public static boolean delete(String fullpath) {
        String url = DELETE_URL + urlEncode(fullpath);
        HttpGet getMethod = new HttpGet(url);
        getMethod.setHeader("Authorization", "Bearer "+accessToken);
        HttpClient httpClient = getHttpsClient();
        try {
            HttpResponse response = httpClient.execute(getMethod);
            int code = response.getStatusLine().getStatusCode();
            // True only on status 200; any exception is logged and gives false.
            if(code == HTTP_OK){
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            FeUtil.FeLog("FE", "delete error --"+e.toString());
            return false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static boolean move(String srcFullPath, String destFullPath) {
        // The source goes into the path and the destination into the destination_path query
        // parameter, both encoded by urlEncode; returns true only on status 200.
        String url = MOVE_URL + urlEncode(srcFullPath)+"?destination_path="+urlEncode(destFullPath);
        HttpGet getMethod = new HttpGet(url);
        getMethod.setHeader("Authorization", "Bearer "+accessToken);
        HttpClient httpClient = getHttpsClient();
        try {
            HttpResponse response = httpClient.execute(getMethod);
            int code = response.getStatusLine().getStatusCode();
            if(code == HTTP_OK){
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            FeUtil.FeLog("kanbox","move error --"+e.toString());
            return false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static boolean copy(String srcFullPath, String destFullPath) {
        // Same request shape as move, sent to the copy endpoint.
        String url = COPY_URL + urlEncode(srcFullPath)+"?destination_path="+urlEncode(destFullPath);
        HttpGet getMethod = new HttpGet(url);
        getMethod.setHeader("Authorization", "Bearer "+accessToken);
        HttpClient httpClient = getHttpsClient();
        try {
            HttpResponse response = httpClient.execute(getMethod);
            int code = response.getStatusLine().getStatusCode();
            if(code == HTTP_OK){
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            FeUtil.FeLog("FE", "copy error --"+e.toString());
            return false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static KanboxDataProvider.KanboxFeLogicFile getFile(KanboxDataProvider provider, String parentPath, String name) {
        // An empty parent becomes "/" before the URL is built, so the root is listed.
        if(parentPath.equals("")){
            parentPath = "/";
        }
        String url = LIST_URL + urlEncode(parentPath)+"?hash="+lastHash;
        HttpGet getMethod = new HttpGet(url);
        getMethod.setHeader("Authorization", "Bearer "+accessToken);
        HttpClient httpClient = getHttpsClient();
        KanboxDataProvider.KanboxFeLogicFile ret;
        // 发送请求
        try {
            HttpResponse response = httpClient.execute(getMethod);
            if (HTTP_OK != response.getStatusLine().getStatusCode()) {
                return null;
            }
            String strResult = EntityUtils.toString(response.getEntity());
            JSONObject json = new JSONObject(strResult);
            if(json.getString("status").equals("nochange")){
            }
            JSONArray jArray = json.getJSONArray(ListParamKeys.ITEMS);
            if(jArray == null){
                return null;
            }else{
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    String fullpath = jObject.getString(ListParamKeys.PATH);
                    String nameTemp;
                    // The child name is the part of fullpath after parentPath, skipping the
                    // separator when parentPath has no trailing slash. For parentPath "/docs" and
                    // fullpath "/docs/b.txt" the start index is 0+5+1, which gives "b.txt".
                    if(parentPath.charAt(parentPath.length()-1)=='/'){
                        nameTemp=fullpath.substring(fullpath.indexOf(parentPath)+parentPath.length());
                    }else{
                        nameTemp=fullpath.substring(fullpath.indexOf(parentPath)+parentPath.length()+1);
                    }
                    // Exact, case-sensitive match; the first matching item is returned, and null
                    // when nothing matches or the request fails.
                    if(nameTemp.equals(name)){
                        long size = jObject.getLong(ListParamKeys.SIZE);
                        boolean isDir = jObject.getString(ListParamKeys.IS_DIR).equals("true");
                        ret = provider.new KanboxFeLogicFile(name, fullpath, size, isDir, true);
                        return ret;
                    }
                }
                return null;
            }
        } catch (ClientProtocolException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }
    /**   
     * 
     * @param remotePath 要上传到的文件夹路径
     * @return 上传的目标URL
     */
    public static String getUploadUrl(String remotePath){
        String urlStr;
        try {
            // As in urlEncode, spaces here are encoded as "%20".
            urlStr = UPLOAD_URL + URLEncoder.encode(remotePath,"UTF-8").replace("+", "%20");
            return urlStr;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Reached only when UTF-8 encoding is unavailable.
            return null;
        }
        
    }

    public static String urlEncode(String url){
        String result;
        try {
            // URLEncoder encodes '/' as "%2F" and a space as '+', while a literal '+' becomes
            // "%2B", so the replace below turns only spaces into "%20": "/my docs" gives
            // "%2Fmy%20docs".
            result = URLEncoder.encode(url,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Fallback through the deprecated one-argument overload, which uses the platform
            // default charset.
            result = URLEncoder.encode(url);
        }
        result = result.replace("+", "%20");
        return result;
        
    }
    /**检查名字是否合法
     * @param name
     * @return
     */
    public static boolean isNameLeagal(String name){
        // Reserved device names; matching is exact and case-sensitive, so "con" and "CON.txt" both
        // pass.
        String[] illeagalStrings={
                "AUX"   ,
                "CLOCK$",
                "COM0"  ,
                "COM1"  ,
                "COM2"  ,
                "COM3"  ,
                "COM4"  ,
                "COM5"  ,
                "COM6"  ,
                "COM7"  ,
                "COM8"  ,
                "COM9"  ,
                "CON"   ,
                "LPT0"  ,
                "LPT1"  ,
                "LPT2"  ,
                "LPT3"  ,
                "LPT4"  ,
                "LPT5"  ,
                "LPT6"  ,
                "LPT7"  ,
                "LPT8"  ,
                "LPT9"  ,
                "NUL"   ,
                "PRN"   
        };
        boolean ret = true;
        for(int i=0;i<illeagalStrings.length;i++){
            if(name.equals(illeagalStrings[i])){
                ret = false;
                break;
            }
        }
        return ret;
    }
    
    public static String getFileLink(String fullpath){
        // Returns the link field of a 200 reply; any other status or a caught exception leaves it
        // null.
        String url = LINK_URL + urlEncode(fullpath);
        HttpGet getMethod = new HttpGet(url);
        getMethod.setHeader("Authorization", "Bearer "+accessToken);
        HttpClient httpClient = getHttpsClient();
        String link = null;
        try {
            HttpResponse response = httpClient.execute(getMethod);
            if (HTTP_OK == response.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(response.getEntity());
                JSONObject json = new JSONObject(strResult);
                link = json.getString("link");
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        return link;
    }
    
}

/*
 * Talks to the Yandex Disk REST API for one or more stores, each identified by a storeId whose
 * token must first be registered with putToken. Every request goes through HttpUtils with the
 * header from getAuthHeader, and answers are read as JSON. Upload, download and folder creation
 * take two steps: a first call returns a link in "href" and a second request uses it. Copy, move
 * and delete may instead return an operation link, which is polled every 100 ms for its status.
 * listFolder records its outcome per store in the shared statusCodes map, which getStatuses
 * returns.
 */
package obbetra.filexpert.model.implement.net.yandex;

import android.util.Log;
import android.util.SparseIntArray;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONObject;

import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

public class YandexDiskClient {

  /**
   * Maps storeId to the token whose accessToken getAuthHeader sends; only putToken fills it.
   */
  private static android.support.v4.util.ArrayMap tokenMap = new android.support.v4.util.ArrayMap();
  public static String PROVIDER_NAME = "Yandex";
  /** Where the Disk REST API answers; runs and tests point it at a server on this machine. */
  public static String API_URL = "https://cloud-api.yandex.net";
  public static long lastSyncTime = 0;
  /**
   * Last listFolder outcome per storeId; getStatuses hands out this same map, so callers see later
   * updates.
   */
  private static SparseIntArray statusCodes = new SparseIntArray();

  // Returns 1 on success, 2 on failure.
  public static int uploadFile(final String fileName, final String desinationPath, final InputStream input, final String mimeType, final ProgressListener listener, final int storeId) {
    Log.e("abc", "=====upload====");
    // Builds the escaped target: "." uploads to the root; otherwise it takes desinationPath from
    // its first slash on, escapes the slashes and adds the encoded name. E.g. "store/docs" with "a
    // b.txt" gives "%2Fdocs%2Fa+b.txt".
    String uploadMethodPath = "." .equals(desinationPath) ? "%2F"+encodeName(fileName) : toRelativePath(desinationPath).replaceAll("/", "%2F")+"%2F"+encodeName(fileName);
    uploadMethodPath+="&overwrite=true";
    String uploadMethod = API_URL + "/v1/disk/resources/upload?path="+uploadMethodPath ;
    // This GET only asks the API for an upload link; the file bytes go in the PUT to the returned
    // href.
    Response resp = HttpUtils.syncGet(uploadMethod,getAuthHeader(storeId));
    if(resp!=null&&resp.isSuccessful()){
      JSONObject json = HttpUtils.streamToJson(resp.body().byteStream());
      String url = json.optString("href");
      resp =  HttpUtils.syncPut(url, getAuthHeader(storeId), new RequestBody() {
        @Override
        public MediaType contentType() {
          return MediaType.parse(mimeType);
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
          // Copies input to the request in chunks of up to 20480 bytes until read returns -1, and
          // reports each chunk's size to the listener; input is not closed here.
          int i = 0;
          byte[] arrayOfByte = new byte[20480];
          do {
            i = input.read(arrayOfByte, 0, 20480);
            if (i != -1) {
              sink.write(arrayOfByte, 0, i);
              if(listener !=null){
                listener.onBytes(i);
              }
            }
          } while (i != -1);
        }
      });
      // The body is no longer needed; the status code checked next stays readable after close.
      if(resp!=null){
        resp.close();
      }
      if(resp!=null && resp.isSuccessful()){
        return 1;
      }
    }
    return 2;
  }

  /**
   * Falls back to the unencoded name if UTF-8 is refused; URLEncoder form-encodes, so spaces
   * become "+".
   */
  private static String encodeName(String name) {
    try {
      return URLEncoder.encode(name, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return name;
    }
  }

  public static SparseIntArray getStatuses() {
    return YandexDiskClient.statusCodes;
  }


  /**
   * Drops everything up to and including the first slash: "store/a/b" gives "a/b". With no slash
   * indexOf is -1, so the whole string comes back.
   */
  public static String stripLeadingSegment(String path) {
    return path.substring(path.indexOf("/")+1);
  }


  // Records 1 (success) or 9 (network failure) for the store in statusCodes.
  public static JSONObject listFolder(String path, int storeId) {
    JSONObject resultJson = null;
    int statusCode = 1;
    String listFolderMethod = "";
    // "." lists the disk root. Any other path is passed as given. Entries are asked for 100 at a
    // time.
    if(".".equals(path)){
      listFolderMethod = API_URL + "/v1/disk/resources?path=disk:/";
    }else{
      listFolderMethod = API_URL + "/v1/disk/resources?path="+path;
    }
    String param = "&limit=100";
    listFolderMethod+=param;

    Response resp = HttpUtils.syncGet(listFolderMethod, getAuthHeader(storeId));
    if(resp!=null&&resp.isSuccessful()){
        resultJson = HttpUtils.streamToJson(resp.body().byteStream());
        JSONObject embedded = resultJson != null ? resultJson.optJSONObject("_embedded") : null;
        JSONArray items = embedded != null ? embedded.optJSONArray("items") : null;
        // Remaining pages are appended to the first page's items.
        while(items != null && items.length() < embedded.optInt("total")){
          // The offset is the number of items already collected, so each request continues where
          // the appended items end.
          Response page = HttpUtils.syncGet(listFolderMethod+"&offset="+items.length(), getAuthHeader(storeId));
          JSONObject pageJson = page!=null && page.isSuccessful() ? HttpUtils.streamToJson(page.body().byteStream()) : null;
          if(page!=null){
            page.close();
          }
          JSONObject pageEmbedded = pageJson != null ? pageJson.optJSONObject("_embedded") : null;
          JSONArray more = pageEmbedded != null ? pageEmbedded.optJSONArray("items") : null;
          if(more == null){
            resultJson = null;
            statusCode = 9;
            break;
          }
          if(more.length() == 0){
            break;
          }
          for(int i = 0; i < more.length(); i++){
            items.put(more.opt(i));
          }
        }
    }else{
      statusCode = 9;
    }
    statusCodes.put(storeId, statusCode);
    return resultJson;
  }


  public static JSONObject createFolder(String prePath, String folderName, boolean isFolder, int storeId) {
      // Drops the store segment: "store/a" becomes "a", and "store/" becomes "", which takes the
      // root branch.
      prePath = stripLeadingSegment(prePath);
      // The PUT needs a body, so an empty one is sent.
      RequestBody body = RequestBody.create(MediaType.parse(""),"");
      Log.e("abc", "====path==="+prePath+"=====name======"+folderName);
      String creatMethod = "";
      if(".".equals(prePath)|| prePath.equals("")){
          creatMethod = API_URL + "/v1/disk/resources?path="+"%2F"+folderName;
      }else{
          creatMethod = API_URL + "/v1/disk/resources?path="+"%2F" + prePath+"%2F"+folderName;
      }
    Log.e("abc","===creat====="+"url===="+creatMethod);

      Response resp = HttpUtils.syncPut(creatMethod,getAuthHeader(storeId),body);
    JSONObject json = null;
    if(resp!=null && resp.isSuccessful()){
      json = HttpUtils.streamToJson(resp.body().byteStream());
      // A successful create answers with a link to the new folder; fetching it gives the folder's
      // metadata, which is what the caller gets. The result is null if either request fails.
      String url = json.optString("href");
      resp = HttpUtils.syncGet(url,getAuthHeader(storeId));
      if(resp!=null && resp.isSuccessful()){
        json = HttpUtils.streamToJson(resp.body().byteStream());
      }else{
        json = null;
      }
    }
    return json;
  }


  public static JSONObject copyResource(boolean isFolder, String fromPath, String toPath, Integer storeId) {
    Log.e("abc","=======copy====="+"from===="+fromPath+"====="+"to====="+toPath);
    // from is the source path after the store segment, and the target is the destination folder
    // plus the source's last segment: "store/a/b.txt" into "store/c" copies to "/c/b.txt", and
    // into "." to "/b.txt".
    String sourceString = toRelativePath(fromPath);
    String copyToPath = ".".equals(toPath) ? "" : toRelativePath(toPath);
    FormBody.Builder builder = new FormBody.Builder();
    String url = null;
    int index = sourceString.lastIndexOf("/");
    try {
    url =  API_URL + "/v1/disk/resources/copy?from="+ URLEncoder.encode(sourceString,"UTF-8")+"&path="+ URLEncoder.encode(copyToPath+"/"+sourceString.substring(index+1),"UTF-8");
      Log.e("abc","=====url===="+url);
    }catch (UnsupportedEncodingException e){
      e.printStackTrace();
    }
    Response resp = HttpUtils.syncPost(url,getAuthHeader(storeId),builder.build());
    JSONObject jsonObject = null;
    if(resp!=null&&resp.isSuccessful()){
      jsonObject = HttpUtils.streamToJson(resp.body().byteStream());
      // 201 means the copy already finished; the link then points at the new resource.
      if(resp.code() == 201){
        return jsonObject;
      }
      String statusUrl = jsonObject.optString("href");
      int count = 0;
      // Poll the operation status until it reports success
      while(count<=12){
        try{
          Thread.sleep(100);
        }catch (InterruptedException e){
          e.printStackTrace();
        }
        count++;
        resp = HttpUtils.syncGet(statusUrl,getAuthHeader(storeId));
        if(resp!=null&&resp.isSuccessful()){
           jsonObject = HttpUtils.streamToJson(resp.body().byteStream());
          String status = jsonObject.optString("status");
          if("success".equals(status)){
            Log.e("abc","copy成功");
              return jsonObject;
          }
          if("in-progress".equals(status)){
            count = 0;
          }
        }
      }
    }
    return null;
  }


  /**
   * Must run before any other call for this storeId, because getAuthHeader reads the token from
   * this map.
   */
  public static void putToken(int storeId, DropboxToken token) {
    tokenMap.put(storeId, token);
  }

  public static boolean deleteResource(String resourcePath, Integer storeId) {
    // The path is the part after the store segment with an escaped leading slash; inner slashes
    // stay unescaped.
    resourcePath = "%2F"+stripLeadingSegment(resourcePath);
    String url = API_URL + "/v1/disk/resources?path="+resourcePath;
    Log.e("abc","===delete===="+"url====="+url);
    Response resp = HttpUtils.syncDelete(url,getAuthHeader(storeId),null);
    JSONObject json;
    // 202: deletion runs asynchronously, check the operation link
    if(resp!=null && resp.code() == 202 ){
      json =HttpUtils.streamToJson(resp.body().byteStream());
      String statusUrl = json.optString("href");
      Response response = HttpUtils.syncGet(statusUrl,getAuthHeader(storeId));
      // The status link is polled while it reports "in-progress"; only "success" counts as deleted.
      while(response !=null && response.isSuccessful()){
        String status = HttpUtils.streamToJson(response.body().byteStream()).optString("status");
        response.close();
        if(!"in-progress".equals(status)){
          return "success".equals(status);
        }
        try{
          Thread.sleep(100);
        }catch (InterruptedException e){
          e.printStackTrace();
        }
        response = HttpUtils.syncGet(statusUrl,getAuthHeader(storeId));
      }
      if(response !=null){
        response.close();
      }
    }
    // 204 means the resource was deleted at once. Any other code, including a 202 whose status
    // check failed, gives false.
    if(resp!=null &&resp.code() == 204){
      return true;
    }
    return false;
  }

  public static boolean moveResource(boolean isFolder, boolean isRename, String fromPath, String toPath, Integer storeId) {
    Log.e("abc","===from==="+ fromPath +"==="+"to==="+ toPath);
    String url;
    FormBody.Builder builder = new FormBody.Builder();
    // With isRename, only a leading "." on toPath is dropped and slashes are escaped.
    // Otherwise the source's last segment is appended to the target, so "store/a/b.txt" into
    // "store/c" moves to "/c/b.txt".
    if (isRename) {
      String newPath = toPath;
      if(newPath.startsWith(".")){
        newPath = newPath.substring(1);
      }
      url = API_URL + "/v1/disk/resources/move"
              .concat("?from=").concat(fromPath.replaceAll("/", "%2F"))
              .concat("&path=").concat(newPath.replaceAll("/", "%2F"));
    } else {
      String sourceString = toRelativePath(fromPath);
      String copyToPath = ".".equals(toPath) ? "" : toRelativePath(toPath);
      int index = sourceString.lastIndexOf("/");
      url = API_URL + "/v1/disk/resources/move".concat("?from=").
              concat(sourceString.replaceAll("/", "%2F")).concat("&").
              concat("path=").concat((copyToPath + sourceString.substring(index)).replaceAll("/", "%2F"));
    }
      try {

        Log.e("abc","======move===="+"url==="+url);
        // Errors from the request or from parsing JSON are caught below and end as false.
        Response res = HttpUtils.syncPost(url,getAuthHeader(storeId),builder.build());
        if(res!=null && res.isSuccessful()){
          // Status polling runs only when isFolder is set or isRename is clear.
          // Otherwise the first successful response counts as done.
          if(isFolder ||! isRename){
            String statusUrlString = HttpUtils.streamToJson(res.body().byteStream()).optString("href");
            int count = 0;
            // Poll the operation status until it reports success
            while(count <=10){
              try{
                Thread.sleep(100);
              }catch (InterruptedException e){
                e.printStackTrace();
              }
              count++;
              Response response = HttpUtils.syncGet(statusUrlString,getAuthHeader(storeId));
              if(response!=null &&response.isSuccessful()){
                JSONObject jsonObject = HttpUtils.streamToJson(response.body().byteStream());
                if("success".equals(jsonObject.optString("status"))){
                  return true;
                }
              }
            }
          }else{
            return true;
          }
        }
      }catch (Exception e){
        e.printStackTrace();
      }
    return false;
  }

  /**
   * Returns a header name and value pair such as {"Authorization", "OAuth <accessToken>"}; throws
   * NullPointerException if putToken was never called for storeId.
   */
  public static String[] getAuthHeader(int storeId) {
    String str = ((DropboxToken)tokenMap.get(storeId)).accessToken;
    return new String[]{"Authorization", String.format("OAuth %s", new Object[] { str })};
  }

  public static InputStream downloadFile(final String path, int storeId) {
    String downloadMethod;
    // The first GET returns a link in "href", and the second GET fetches it. Its body stream goes
    // to the caller, who must close it to release the connection. The result is null if either
    // step fails.
    Response resp = HttpUtils.syncGet(API_URL + "/v1/disk/resources/download?path="+ toRelativePath(path).replace("/", "%2F"),getAuthHeader(storeId));
    JSONObject json;
    if(resp!=null&&resp.isSuccessful()){
      json = HttpUtils.streamToJson(resp.body().byteStream());
      downloadMethod = json.optString("href");
      resp = HttpUtils.syncGet(downloadMethod,getAuthHeader(storeId));
      if(resp!=null&&resp.isSuccessful()){
        return resp.body().byteStream();
      }
    }
    return null;
  }

  public static String getAuthorizeUrl() {
    return "https://oauth.yandex.com/authorize?response_type=token&client_id=YOUR_CLIENT_ID";
  }

  /**
   * Keeps the path from its first slash on: "store/a/b.txt" gives "/a/b.txt". A path with no slash
   * makes substring(-1) throw.
   */
  public static String toRelativePath(String path) {
    return path.substring(path.indexOf("/"));
  }

  public static String getDownloadUrl(String path, int storeId) {
    String url = API_URL + "/v1/disk/resources/download?path="+ toRelativePath(path).replace("/", "%2F");
    Response resp = HttpUtils.syncGet(url, getAuthHeader(storeId));
    JSONObject jsonObject = null;
    // On success returns the resolved "href"; otherwise the API request URL built above comes back
    // unchanged.
    if(resp!=null && resp.isSuccessful()) {
      jsonObject = HttpUtils.streamToJson(resp.body().byteStream());
      String link = jsonObject.optString("href");
      url = link;
    }
    return url;
  }
}

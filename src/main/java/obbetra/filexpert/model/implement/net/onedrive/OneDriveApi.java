/*
 * Wraps the OneDrive REST API behind static calls keyed by an integer account id. Tokens
 * registered with putAccount are looked up by authHeaders to sign each request, and all calls
 * block on HttpUtils. Sign-in runs getAuthorizeUrl, then requestToken to trade a code for access
 * and refresh tokens. requestJson lists a folder and, if that fails, refreshes the token once,
 * stores it and retries. Uploads choose a single PUT or a fragmented upload session by size,
 * copies are polled until they finish, and downloads follow a redirect header to the content.
 */
package obbetra.filexpert.model.implement.net.onedrive;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.Favorite;
import obbetra.filexpert.orm.dao.base.OneDriveAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.HttpUtils;

public class OneDriveApi {
    /** Where the OneDrive REST API answers; runs and tests point it at a server on this machine. */
    public static String API_URL = "https://api.onedrive.com/v1.0";
    /** Where codes and refresh tokens are exchanged for access tokens; a setting like API_URL. */
    public static String TOKEN_URL = "https://login.live.com/oauth20_token.srf";

    /**
     * Content type for every JSON request body sent here: folder creation, move, copy and the
     * upload session.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Returned by the upload methods when the whole file was accepted.
     */
    private static final int SUCCESS_NORMAL = 1;

    /**
     * Returned by the upload methods on a failed request, a missing upload URL or an unparsable
     * session reply.
     */
    private static final int FAIL = 2;

    /**
     * Token per account id, filled by putAccount and read by authHeaders and by the methods that
     * build their own headers. Every call taking an id needs putAccount for that id first, because
     * the lookup result is dereferenced without a check. requestJson replaces the token field in
     * place after a refresh, so later calls pick up the new token.
     */
    private static android.support.v4.util.ArrayMap<Integer, DropboxToken> accountMap = new android.support.v4.util.ArrayMap<Integer, DropboxToken>();

    /**
     * Per-account status written only by requestJson: 1 after a successful listing, and 9 when the
     * listing failed and the refresh or the retry did not succeed.
     */
    private static SparseIntArray statusMap = new SparseIntArray();

    public static SparseIntArray getStatusMap() {
        return statusMap;
    }

    /**
     * Builds the sign-in page URL by plain concatenation with no encoding. Its redirect URI is the
     * same one requestToken sends for the code exchange.
     */
    public static String getAuthorizeUrl(String responseType) {
        String clientId = " YOUR_CLIENT_ID";
        String scope = "wl.signin wl.offline_access onedrive.readwrite";
        String redirectUri = "https://login.live.com/oauth20_desktop.srf";
        String url = "https://login.live.com/oauth20_authorize.srf?client_id=" + clientId +
                "&scope=" + scope + "&response_type=" + responseType + "&redirect_uri=" + redirectUri;
        return url;
    }

    /**
     * Posts a form to TOKEN_URL. Grant type "authorization_code" sends the value as code, and any
     * other grant type sends it as refresh_token. On success it returns a Bundle with "token" and
     * "refreshToken"; the refresh token is read only for the code grant and is an empty string
     * otherwise. Returns null when the request fails.
     */
    public static Bundle requestToken(String grantType, String codeOrToken) {
        String url = TOKEN_URL;
        FormBody.Builder body = new FormBody.Builder();
        if (grantType.equals("authorization_code")) {
            body.add("code", codeOrToken);
        } else {
            body.add("refresh_token", codeOrToken);
        }
        String clientId = "YOUR_CLIENT_ID";
        String redirectUri = "https://login.live.com/oauth20_desktop.srf";
        body.add("client_id", clientId).add("client_secret", "").add("redirect_uri", redirectUri)
                .add("grant_type", grantType);
        RequestBody requestBody = body.build();
        String[] headers = new String[]{"Content-Type", "application/x-www-form-urlencoded"};
        Response response = HttpUtils.syncPost(url, headers, requestBody);
        if (response != null && response.isSuccessful()) {
            JSONObject json = HttpUtils.streamToJson(response.body().byteStream());
            String newToken = json.optString("access_token");
            String newRefreshToken = "";
            if (grantType.equals("authorization_code")) {
                newRefreshToken = json.optString("refresh_token");
            }
            Bundle bundle = new Bundle();
            bundle.putString("token", newToken);
            bundle.putString("refreshToken", newRefreshToken);
            return bundle;
        }
        return null;
    }

    /**
     * Lists the children of a folder id, or "root", for an account and returns the parsed reply,
     * or null when both attempts fail.
     */
    public  static JSONObject requestJson(String sourcePath, int id) {
        Response response = fetchChildren(sourcePath, id);
        JSONObject json = null;
        if (response != null && response.isSuccessful()) {
            statusMap.put(id, 1);
            json = HttpUtils.streamToJson(response.body().byteStream());
        } else {
            if (response != null) {
                response.close();
            }
            // The access token may have expired: refresh it, store it and retry once
            DropboxToken token = accountMap.get(id);
            // Reuses the refresh token kept in the registered token object; the access token
            // itself is the only part replaced below.
            String refreshToken = token.refreshToken;
            Bundle bundle = requestToken("refresh_token", refreshToken);
            // Only a successful refresh leads to the database update and the retry; otherwise the
            // status goes to 9 straight away.
            if (bundle != null) {
                String newToken = bundle.getString("token");
                // Persists the new access token in the stored record for this account id, saved in
                // its path field.
                Favorite favorite = (Favorite) DaoManager.getTrashDao().createQueryBuilder().where(OneDriveAccountDao.Properties.id.eq(id)).unique();
                favorite.setPath(newToken);
                DaoManager.getTrashDao().update(favorite);

                // The in-memory token must be replaced before the retry, because fetchChildren
                // signs through authHeaders, which reads accountMap.
                token.token = newToken;

                // A single retry; a second failure falls through to status 9 and a null result.
                Response resp = fetchChildren(sourcePath, id);
                if (resp != null && resp.isSuccessful()) {
                    statusMap.put(id, 1);
                    return HttpUtils.streamToJson(resp.body().byteStream());
                }
            }
            statusMap.put(id, 9);
        }
        return json;
    }

    /**
     * Returns the header as a flat name/value array, the form HttpUtils takes. For example, id 3
     * gives {"Authorization", "Bearer " + token of account 3}.
     */
    public static String[] authHeaders(int id) {
        String[] headers = new String[]{
                "Authorization", "Bearer " + accountMap.get(id).token
        };
        return headers;
    }

    /**
     * Creates a folder under the item whose id is parent. The empty "folder" object marks the new
     * item as a folder, and conflictBehavior "rename" has the service pick another name instead of
     * failing when the name exists. Returns the created item's JSON or null.
     */
    public static JSONObject createFolder(String folderName, String parent, int id) {
        String url = API_URL.concat("/drive/items/").concat(parent).concat("/children");
        JSONObject body = new JSONObject();
        try {
            body.put("name", folderName);
            body.put("folder", new JSONObject());
            body.put("@name.conflictBehavior", "rename");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON_TYPE, body.toString());
        Response response = HttpUtils.syncPost(url, authHeaders(id), requestBody);
        if (response != null && response.isSuccessful()) {
            JSONObject json = HttpUtils.streamToJson(response.body().byteStream());
            return json;
        }
        return null;
    }

    /**
     * Moves or renames an item addressed by path. The request is a POST carrying
     * X-HTTP-Method-Override PATCH, so the service applies it as an update of parentReference and
     * name.
     */
    public static JSONObject moveItem(String sourcePath, String dest, int id) {
        String url = API_URL.concat("/drive/root").concat(":").concat(encodePath(sourcePath));

        String[] headers = new String[]{
                "Authorization", "Bearer " + accountMap.get(id).token, "X-HTTP-Method-Override", "PATCH"
        };

        // dest is split into its parent folder and last name. For dest "/Docs/b.txt", the parent
        // reference path becomes "/drive/root:/Docs" and the name becomes "b.txt".
        File f = new File(dest);
        String parentPath = f.getParent();
        String name = f.getName();

        JSONObject body = new JSONObject();
        try {
            JSONObject parentReference = new JSONObject();
            parentReference.put("path", toParentPath(parentPath));
            body.put("parentReference", parentReference);
            body.put("name", name);
        } catch (JSONException e) {
        }

        Response response = HttpUtils.syncPost(url, headers, RequestBody.create(JSON_TYPE, body.toString()));
        if (response != null && response.isSuccessful()) {
            JSONObject json = HttpUtils.streamToJson(response.body().byteStream());
            if (json != null) {
                return json;
            }
        }
        return null;
    }

    /**
     * Turns a drive path into a parentReference path: "/Docs" gives "/drive/root:/Docs", and the
     * root "/" gives "/drive/root:" with no trailing slash.
     */
    private static String toParentPath(String path) {
        if (!path.equals("/")) {
            return "/drive/root:".concat(path);
        } else {
            return "/drive/root:";
        }
    }

    /**
     * Starts a server-side copy of the item at sourcePath into destFolder as fileName and waits
     * for it. Returns the JSON of the finished copy, or null on failure, a missing monitor URL,
     * interruption or running out of polls.
     */
    public static JSONObject copyItem(String sourcePath, String fileName, String destFolder, int id) {

        String url = API_URL.concat("/drive/root").concat(":").concat(encodePath(sourcePath)).concat(":").concat("/action.copy");

        JSONObject body = new JSONObject();

        try {
            JSONObject parentReference = new JSONObject();
            parentReference.put("path", toParentPath(destFolder));
            body.put("parentReference", parentReference);
            body.put("name", fileName);
        } catch (JSONException e) {
        }

        RequestBody requestBody = RequestBody.create(JSON_TYPE, body.toString());
        // "Prefer: respond-async" asks for the copy to run in the background; the reply then
        // carries a monitor URL in Location instead of the new item.
        String[] headers = new String[]{
                "Authorization", "Bearer " + accountMap.get(id).token, "Prefer", "respond-async"
        };
        Response response = HttpUtils.syncPost(url, headers, requestBody);

        if (response != null && response.isSuccessful()) {
            String location = response.header("Location");
            if(TextUtils.isEmpty(location)){
                return null;
            }
            // Poll the status of the asynchronous copy
            int count = 80;
            while (count > 0){
                JSONObject json = getJsonWithHeaders(location, authHeaders(id));
                if(json != null){
                    // A reply without "status" is taken as the finished item, and "failed" ends
                    // the wait. Any other status keeps polling.
                    String state = json.optString("status");
                    if(TextUtils.isEmpty(state)){
                        return json;
                    }else if(state.equals("failed")){
                        return null;
                    }
                    try {
                        Thread.sleep(1000l);// 1 s
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the caller still sees it, then gives up
                        // on the copy.
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
                count--;
            }
        }
        return null;
    }

    /**
     * Issues a GET and returns the parsed body for status 200 or 202 only, 202 being the
     * in-progress reply of the copy monitor. Any other status, or an unparsable body, closes the
     * response and returns null.
     */
    private static JSONObject getJsonWithHeaders(String url, String[] headers){
        Response response = HttpUtils.syncGet(url, headers);
        if(response != null && response.code() == 200){
            JSONObject json = HttpUtils.streamToJson(response.body().byteStream());
            if(json != null){
                return json;
            }
        }else if(response != null && response.code() == 202){
            JSONObject json = HttpUtils.streamToJson(response.body().byteStream());
            if(json != null){
                return json;
            }
        }
        if(response != null){
            response.close();
        }
        return null;
    }

    /**
     * Registers or replaces the token used for an account id; this must run before any other call
     * that takes that id.
     */
    public static void putAccount(int id, DropboxToken token) {
        accountMap.put(id, token);
    }

    /**
     * Picks the upload path by size. Up to 100 MiB (104857600 bytes) goes through a single PUT,
     * and anything larger goes through an upload session that sends length-based byte ranges.
     */
    public static int uploadFile(String fileName, long length, final String mimeType, int id, String dest,
                                 final InputStream input, final ProgressListener listener){
        if(length <= 1024L * 1024 * 100){
            return uploadSmallFile(mimeType, id, dest, input, listener);
        }else{
            return uploadLargeFile(fileName, length, mimeType, id, dest, input, listener);
        }
    }

    /**
     * Uploads the whole stream with one PUT to the path-addressed content URL of dest. Returns
     * SUCCESS_NORMAL or FAIL.
     */
    public static int uploadSmallFile(final String mimeType, int id, String dest, final InputStream input, final ProgressListener listener) {
        String url = API_URL.concat("/drive/root").concat(":")
                .concat(encodePath(dest)).concat(":").concat("/content");
        String[] headers = authHeaders(id);
        Response response = HttpUtils.syncPut(url, headers, new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(mimeType);
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Copies the stream in 20480-byte chunks until read returns -1 and reports each
                // chunk's byte count to the listener.
                byte[] buffer = new byte[20480];
                int len = -1;
                do {
                    len = input.read(buffer, 0, buffer.length);
                    if(len != -1){
                        sink.write(buffer, 0, len);
                        if(listener != null){
                            listener.onBytes(len);
                        }
                    }
                } while (len != -1);
            }
        });
        return (response != null && response.isSuccessful()) ? SUCCESS_NORMAL : FAIL;
    }

    /**
     * Uri.Builder encodes the whole path as one segment, turning slashes into %2F and adding a
     * leading slash; the replacements undo both. For example, "/My Docs/a.txt" becomes
     * "/%2FMy%20Docs%2Fa.txt", then "//My%20Docs/a.txt", then "/My%20Docs/a.txt".
     */
    private static String encodePath(String path) {
        // Encode the path while keeping its slashes
        String encodedPath = new Uri.Builder().appendPath(path).build().toString().replace("%2F", "/").replace("//", "/");
        return encodedPath;
    }

    /**
     * One POST creates the upload session, then each fragment is PUT to its uploadUrl with its
     * byte range, in order. On any failure the session is deleted. Returns SUCCESS_NORMAL only
     * when the last fragment is accepted.
     */
    public static int uploadLargeFile(String name, final long length, final String mimeType, int id, String dest,
                                       final InputStream input, final ProgressListener listener) {
        String url = API_URL.concat("/drive/root").concat(":")
                .concat(encodePath(dest)).concat(":").concat("/upload.createSession");

        // Size of each uploaded fragment
        int bufferSize = 327680;
        // Example for 700000 bytes: 2 full 327680-byte fragments plus 44640 left over, so 3 requests,
        // the last with Content-Range "bytes 655360-699999/700000".
        long fileSize = length;
        // Counts the whole fragments and the leftover bytes; a leftover adds one shorter last
        // fragment further down.
        long fragements = fileSize / bufferSize;
        long left = fileSize % bufferSize;
        int result = FAIL;
        String uploadUrl = "";
        JSONObject body = new JSONObject();
        try {
            // The session item carries the name and conflictBehavior "rename", so an existing file
            // of that name is kept and the upload is saved under a new name.
            body.put("item", new JSONObject().put("@name.conflictBehavior", "rename").put("name", name));
        } catch (JSONException e) {
        }

        RequestBody requestBody = RequestBody.create(JSON_TYPE, body.toString());

        //request a upload session
        Response response = HttpUtils.syncPost(url, authHeaders(id), requestBody);

        if (response != null && response.isSuccessful()) {
            JSONObject json = HttpUtils.streamToJson(response.body().byteStream());
            if(json == null){
                return FAIL;
            }

            uploadUrl = json.optString("uploadUrl");

            if(TextUtils.isEmpty(uploadUrl)){
                return FAIL;
            }

            long start = 0;
            long end = 0;
            result = FAIL;

            // When the size is an exact multiple, for example 655360 bytes, left is 0 and exactly
            // 2 full fragments are sent.
            if(left > 0){
                fragements = fragements + 1;
            }
            for(int i = 0; i < fragements; i++){
                int cap = bufferSize;
                start = (long) i * bufferSize;
                // The range end is inclusive, so the first fragment covers bytes 0-327679.
                end = (long) (i + 1) * bufferSize - 1;
                // Only the last fragment is shortened, to the leftover bytes, with its range
                // ending at fileSize - 1.
                if(left > 0 && i == fragements - 1){
                    end = fileSize - 1;
                    cap = (int) left;
                }

                // Every fragment's body reads from the same input stream, so the fragments must be
                // sent one after another in this order; each writeTo consumes the next cap bytes.
                final int finalCap = cap;
                response = HttpUtils.syncPut(uploadUrl, new String[]{
                        "Authorization", "Bearer " + accountMap.get(id).token,
                        "Content-Length", String.valueOf(cap), "Content-Range", "bytes " + start + "-" + end + "/" + fileSize
                }, new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse(mimeType);
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        long currentBytesWritten = 0;
                        int size = 20480;
                        if(finalCap < size){
                            size = finalCap;
                        }
                        byte[] buffer = new byte[size];
                        int len = -1;
                        do {
                            // Never asks for more than what is left of this fragment, so no bytes
                            // of the next fragment are taken from the stream. A stream that ends
                            // early stops the loop with a short body.
                            len = input.read(buffer, 0, (int) Math.min(buffer.length, finalCap - currentBytesWritten));
                            if(len != -1){
                                currentBytesWritten += len;
                                sink.write(buffer, 0, len);
                                if(listener != null){
                                    listener.onBytes(len);
                                }
                            }
                        } while (len != -1 && currentBytesWritten < finalCap);
                    }
                });
                if(response != null && response.isSuccessful()){
                    // Intermediate fragments leave result at FAIL; only acceptance of the final
                    // fragment counts as success.
                    if(i == fragements - 1){
                        result = SUCCESS_NORMAL;
                    }
                }else{
                    break;
                }
            }
        }
        // Cancel the unfinished upload session
        if(result == FAIL && !TextUtils.isEmpty(uploadUrl)){
            // Runs only once a session URL was obtained, so a failure before that point sends no
            // delete.
            HttpUtils.syncDelete(uploadUrl, authHeaders(id), null);
        }
        return result;
    }

    /**
     * Returns the raw response for the caller to read or close. The root listing asks for up to
     * 1000 entries through top, while other folders, addressed by item id, send no top parameter.
     */
    public static Response fetchChildren(String sourceId, int dropboxId) {
        String url;
        if (sourceId.equals("root")) {
            url = API_URL.concat("/drive/root").concat("/children").concat("?top=1000");
        } else {
            url = API_URL.concat("/drive/items/").concat(sourceId).concat("/children");
        }
        return HttpUtils.syncGet(url, authHeaders(dropboxId));
    }

    /**
     * Takes a raw access token rather than an account id, so it needs no prior putAccount.
     */
    public static JSONObject getDriveInfo(String token) {
        String url = API_URL + "/drive";

        String[] headers = new String[]{
                "Authorization", "Bearer " + token
        };

        Response response = HttpUtils.syncGet(url, headers);

        if (response != null && response.isSuccessful()) {
            JSONObject json = HttpUtils.streamToJson(response.body().byteStream());
            return json;
        }

        return null;
    }

    /**
     * The argument is used as an item id in the URL, not as a path. Returns true only for a
     * success status.
     */
    public static boolean deleteItem(String path, int id) {
        String url = API_URL.concat("/drive/items/").concat(path);

        Response response = HttpUtils.syncDelete(url, authHeaders(id), null);
        if (response != null && response.isSuccessful()) {
            return true;
        }

        return false;
    }

    /**
     * Requests the content URL of dest, then follows the Content-Location header, or "url" when
     * that is empty, with a second signed GET. Returns that body's stream, which belongs to the
     * open response, or null if either step fails or no location is given.
     */
    public static InputStream downloadFile(String dest, int id) {

        String url = getContentUrl(dest);

        Response response = HttpUtils.syncGet(url, authHeaders(id));

        if (response != null && response.isSuccessful()) {
            String location = response.header("Content-Location");
            if(TextUtils.isEmpty(location)){
                location = response.header("url");
            }

            if(!TextUtils.isEmpty(location)){
                response.close();
                response = HttpUtils.syncGet(location, authHeaders(id));
                if (response != null && response.isSuccessful()) {
                    InputStream input = null;
                    try{
                        return response.body().byteStream();
                    }catch(Exception e){
                        return input;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the path-addressed content URL. For example, "/a b.txt" gives API_URL +
     * "/drive/root:/a%20b.txt:/content".
     */
    public static String getContentUrl(String dest){
        return API_URL.concat("/drive/root").concat(":").concat(encodePath(dest)).concat(":").concat("/content");
    }

    /**
     * Fetches the "small" thumbnail of an item id. The first request lists thumbnail sets, then
     * the URL of the first set's small entry is fetched without auth headers. Returns that stream,
     * or null when the id is null, a request fails or no URL is listed.
     */
    public static InputStream getThumbnail(String itemId, int id){
        if(itemId != null){
            String url = API_URL.concat("/drive/items/").concat(itemId).concat("/thumbnails").concat("?select=small");
            Response response = HttpUtils.syncGet(url, authHeaders(id));
            if(response != null && response.isSuccessful()){
                JSONObject json = HttpUtils.streamToJson(response.body().byteStream());
                JSONArray thumbs = json.optJSONArray("value");
                if(thumbs != null && thumbs.length() > 0){
                    JSONObject thumb = thumbs.optJSONObject(0);
                    if(thumb != null){
                        JSONObject smallThumb = thumb.optJSONObject("small");
                        String thumbUrl = smallThumb.optString("url");
                        if(!TextUtils.isEmpty(thumbUrl)){
                            response = HttpUtils.syncGet(thumbUrl, null);
                            if(response != null && response.isSuccessful()){
                                return response.body().byteStream();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

}

/*
 * Wraps the Google Drive v3 REST API and its OAuth token endpoint in static calls that build URLs
 * by string concatenation and run them synchronously through HttpUtils. Account sessions live in a
 * shared static map from account number to token object, filled by setAccount. setAccount must run
 * first for most account-based calls, since they cast the map entry and read its access token with
 * no null check. Most requests send the token as an OAuth Authorization header, and many also send
 * it as a key query parameter. listFiles alone retries after a 401: it exchanges the refresh token
 * through requestToken, saves the new token to the database and the session, and records a
 * per-account outcome in statusCodes. upload picks a multipart or a resumable transfer by size.
 */
package obbetra.filexpert.model.implement.net.googledrive;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.model.implement.net.auth.token.AccountBase;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.base.GoogleDriveAccountDao;
import obbetra.filexpert.orm.dao.OAuthCredential;
import obbetra.filexpert.orm.manager.DaoManager;

public class GoogleDriveApi {
    /** Where the Drive v3 REST API answers (uploads go to its "/upload" twin); runs and tests point it at a server on this machine. */
    public static String API_URL = "https://www.googleapis.com/drive/v3";
    /** Where codes and refresh tokens are exchanged for access tokens; a setting like API_URL. */
    public static String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";

    /**
     * Media type of every JSON metadata body sent here: create, rename, copy and the metadata part
     * or request of both upload paths.
     */
    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=utf-8");

    // account number -> token of that account
    private static android.support.v4.util.ArrayMap accountSessions
            = new android.support.v4.util.ArrayMap();

    /**
     * Last listFiles outcome per account id: 1 when a listing (first try or retry) was parsed, 9
     * otherwise. getStatusCodes returns this same instance, so holders see every later write.
     */
    private static SparseIntArray statusCodes = new SparseIntArray();

    /**
     * Worked example: size 5242879 goes through uploadMultipart, while 5242880 and larger go
     * through uploadResumable. The returned int comes straight from the chosen path: 1 on success,
     * 2 otherwise.
     */
    public static int upload(final String fileName, long size, String mimeType,
            final int accountNo, final String retrievedParentId,
            final InputStream fileStream, ProgressListener listener) {

        // files below 5 MB go in a single multipart request
        if (size < 5242880L) {
            return uploadMultipart(fileName, size, mimeType, accountNo, retrievedParentId,
                    fileStream, listener);
        } else {
            return uploadResumable(fileName, size, mimeType, accountNo, retrievedParentId,
                    fileStream, listener);
        }
    }

    public static SparseIntArray getStatusCodes() {
        return statusCodes;
    }

    /**
     * Builds the consent page URL for the full Drive scope with the out-of-band redirect URI.
     * responseType and additionalParams are appended as given, without URL encoding. A null
     * additionalParams leaves out the state parameter.
     */
    public static String buildAuthUrl(String responseType, String additionalParams) {
        String url = "https://accounts.google.com/o/oauth2/auth" +
                "?scope=https://www.googleapis.com/auth/drive" +
                "&redirect_uri=urn:ietf:wg:oauth:2.0:oob" +
                "&response_type=" + responseType +
                "&client_id=YOUR_CLIENT_ID.apps.googleusercontent.com";
        if (additionalParams != null) {
            url += "&state=" + additionalParams;
        }
        return url;
    }

    /**
     * Takes the access token directly instead of reading a session, so it works for a token not
     * yet stored with setAccount. It asks only for storage quota limit and usage plus the user
     * object. It returns null when there is no response or the status is not 2xx.
     */
    public static JSONObject getAboutInfo(String accessToken) {
        JSONObject result = null;
        String url = API_URL.concat("/about").concat("?").concat("fields").concat("=");

        url += "storageQuota(limit,usage),user";

        url += "&".concat("key").concat("=" + accessToken);

        Response r = HttpUtils.syncGet(url, new String[] { "Authorization",
                "OAuth " + accessToken });

        if (r != null && r.isSuccessful()) {
            result = HttpUtils.streamToJson(r.body().byteStream());
        }
        return result;
    }

    /**
     * Returns the parsed child listing of parentDir, or null. The account must already have a
     * session, because both requestFileList and the 401 branch dereference it.
     */
    public static JSONObject listFiles(String parentDir, int accountId) {

        // Stays 9 unless a response body is actually parsed, so a non-401 failure, a failed
        // refresh or a failed retry all record 9.
        int status = 9;
        JSONObject result = null;

        Response response = requestFileList(parentDir, accountId);
        if (response != null) {
            if (response.isSuccessful()) {
                status = 1;
                result = HttpUtils.streamToJson(response.body().byteStream());
            } else {
                // Closing the failed response frees its connection before the retry. code() stays
                // readable because the status line is already parsed.
                response.close();
                if (response.code() == 401) { // retry with refresh token
                    // The refresh grant sends the session's stored refreshToken. requestToken
                    // returns null when the token endpoint fails, which skips the database update
                    // and the retry.
                    Bundle bundle = requestToken("refresh_token",
                            ((DropboxToken) accountSessions.get(accountId)).refreshToken);
                    if (bundle != null) {
                        String accessToken = bundle.getString("token");
                        OAuthCredential credential =
                                (OAuthCredential) DaoManager.getGoogleDriveAccountDao().queryBuilder().where(
                                        GoogleDriveAccountDao.Properties.id.eq(accountId)).unique();
                        credential.setRefreshToken(accessToken); // the column the session's token is read from
                        DaoManager.getGoogleDriveAccountDao().update(credential);
                        ((DropboxToken) accountSessions.get(accountId)).accessToken = accessToken;

                        // Only one retry is made, using the session token just replaced. If it
                        // fails there is no second refresh.
                        Response innerResp = requestFileList(parentDir, accountId);
                        if (innerResp != null && innerResp.isSuccessful()) {
                            status = 1;
                            result = HttpUtils.streamToJson(innerResp.body().byteStream());
                        }
                    }
                }
            }
        }

        // Written after every path, so each call overwrites the previous outcome for this account.
        statusCodes.put(accountId, status);

        return result;
    }

    /**
     * Asks for up to 1000 direct children of parentDir through the query '<id>' in parents,
     * limited to the listed fields. No page token is read, so only the first page comes back. The
     * raw response is returned for the caller to read or close.
     */
    private static Response requestFileList(String parentDir, int accountId) {

        String accessToken = ((DropboxToken) accountSessions.get(accountId)).accessToken;

        String url = API_URL.concat("/files").concat("?")
                .concat("corpus=user")
                .concat("&").concat("pageSize=1000")
                .concat("&")
                .concat("q=").concat("'" + parentDir + "'") // filter by parent dir
                .concat(" in parents")
                .concat("&").concat("fields").concat("=")
                .concat("files(id,mimeType,modifiedTime,name,parents,size)") // fields to return
                .concat("&")
                .concat("key").concat("=" + accessToken);

        Response response = HttpUtils.syncGet(url,
                new String[] { "Authorization", "OAuth " + accessToken });
        return response;
    }

    /**
     * Creates a folder or a file without content under retrievedParentId. isFolder adds the Drive
     * folder MIME type; otherwise no mimeType is sent. It returns the new item's metadata, with
     * the same fields as a listing, or null. A JSONException is only printed, so the body is sent
     * with whatever fields were set before it.
     */
    public static JSONObject createFile(String folderName, boolean isFolder,
            String retrievedParentId, int accountId) {

        JSONObject result = null;
        String accessToken = ((DropboxToken) accountSessions.get(accountId)).accessToken;

        String url = API_URL.concat("/files").concat("?")
                .concat("fields").concat("=")
                .concat("id,mimeType,modifiedTime,name,parents,size")
                .concat("&").concat("key").concat("=" + accessToken);

        String[] header = new String[] { "Authorization",
                "OAuth " + ((DropboxToken) accountSessions.get(accountId)).accessToken };

        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("name", folderName);
            JSONArray arr = new JSONArray();
            arr.put(retrievedParentId);
            jsObject.put("parents", arr);

            if (isFolder) {
                jsObject.put("mimeType", "application/vnd.google-apps.folder");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsObject.toString());
        Response r = HttpUtils.syncPost(url, header, body);

        if (r != null && r.isSuccessful()) {
            result = HttpUtils.streamToJson(r.body().byteStream());
        }
        return result;
    }

    /**
     * Replaces any session already stored under accountNo. The number is boxed as the map key, the
     * same way the getters look it up.
     */
    public static void setAccount(int accountNo, DropboxToken account) {
        accountSessions.put(accountNo, account);
    }

    /**
     * Sends a PUT to files/<id> whose JSON body holds only the new name. It returns whether the
     * status was 2xx and closes any response it got.
     */
    public static boolean renameFile(String retrievedId, String newName, int accountNo) {

        String accessToken = ((DropboxToken) accountSessions.get(accountNo)).accessToken;

        String url = API_URL.concat("/files").concat("/").concat(retrievedId)
                .concat("?").concat("fields").concat("=").concat("id")
                .concat("&").concat("key").concat("=" + accessToken);

        String[] header = new String[] { "Authorization", "OAuth " + accessToken };

        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("name", newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsObject.toString());

        Response r = HttpUtils.syncPut(url, header, body);

        boolean ok = r != null && r.isSuccessful();
        if (r != null) {
            r.close();
        }
        return ok;
    }

    /**
     * Moves by editing parents in the query string: the file gains destId and loses accountRootId.
     * The empty body is there only because OkHttp rejects a PUT without a request body.
     */
    public static boolean moveFile(String retrievedId, String accountRootId,
            String destId, int accountNo) {

        String accessToken = ((DropboxToken) accountSessions.get(accountNo)).accessToken;

        String url = API_URL.concat("/files").concat("/").concat(retrievedId).concat("?")
                .concat("addParents=").concat(destId)
                .concat("&").concat("removeParents=").concat(accountRootId)
                .concat("&").concat("fields").concat("=").concat("id")
                .concat("&").concat("key").concat("=" + accessToken);

        String[] header = new String[] { "Authorization", "OAuth " + accessToken };
        RequestBody body = RequestBody.create(MediaType.parse(""), "");

        Response r = HttpUtils.syncPut(url, header, body);

        boolean ok = r != null && r.isSuccessful();
        if (r != null) {
            r.close();
        }
        return ok;
    }

    /**
     * Reads the entry as AccountBase and checks it for null. Unlike most calls here, it returns
     * null instead of failing when setAccount was never called for the number.
     */
    public static String[] getAuthHeaders(int accountNo) {

        AccountBase token = (AccountBase) accountSessions.get(accountNo);
        String[] header = null;
        if (token != null) {
            header = new String[] {
                    "Authorization", "OAuth " + token.accessToken
            };
        }
        return header;
    }

    /**
     * Sends one POST with two parts in order, the JSON metadata and then the streamed content. It
     * returns 1 for a 2xx response and 2 for anything else, including no response.
     */
    public static int uploadMultipart(final String fileName, long size, final String mimeType,
            final int accountNo, String retrievedParentId, final InputStream fileStream,
            final ProgressListener listener) {

        int status = 2;
        String url = API_URL.replace("/drive/v3", "/upload/drive/v3").concat("/files").concat("?uploadType=multipart");
        String[] headers = new String[] {
                "Authorization", "OAuth " + ((DropboxToken) accountSessions.get(accountNo)).accessToken,
                "Content-Type", "multipart/related" + "; " + "foo_bar_baz",
                "Content-Length", String.valueOf(size)
        };

        // The boundary given to the builder is the same literal as the one placed in the
        // Content-Type header above.
        MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder("foo_bar_baz");
        multiPartBuilder.setType(MediaType.parse("multipart/related"));

        // metadata

        JSONObject obj = new JSONObject();
        try {
            obj.put("name", fileName);
            JSONArray arr = new JSONArray();
            arr.put(retrievedParentId);
            obj.put("parents", arr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, obj.toString());
        multiPartBuilder.addPart(requestBody);

        // content
        RequestBody body = new RequestBody() {

            @SuppressWarnings("oracle.jdeveloper.java.nested-assignment")
            @Override
            public void writeTo(BufferedSink sink) throws IOException {

                // Copies the stream in chunks of up to 20480 bytes and reports each written chunk
                // to the listener. With full reads, a 50000-byte stream gives callbacks of 20480,
                // 20480 and 9040. The next read returns -1, which ends the loop. The stream is not
                // closed here.
                byte[] buffer = new byte[20480];
                int bytesRead = -1;
                do {
                    if ((bytesRead =
                            fileStream.read(buffer, 0, 20480)) != -1) {
                        sink.write(buffer, 0, bytesRead);

                        if (listener != null) {
                            listener.onBytes(bytesRead);
                        }
                    }

                } while (bytesRead != -1);
            }

            @Override
            public MediaType contentType() {
                // The content part takes the caller's mimeType. contentLength is not overridden,
                // so OkHttp treats this part's length as unknown (-1).
                return MediaType.parse(mimeType);
            }
        };
        multiPartBuilder.addPart(body);

        MultipartBody multipartBody = multiPartBuilder.build();
        Response response = HttpUtils.syncPost(url, headers, multipartBody);
        if (response != null && response.isSuccessful()) {
            status = 1;
        }
        if (response != null) {
            response.close();
        }

        return status;
    }

    /**
     * Works in two steps: a POST with the metadata opens an upload session, then a PATCH to the
     * URL in its Location header sends the content. A failure at either step leaves status at 2.
     */
    public static int uploadResumable(final String fileName, long size, final String mimeType,
            final int accountNo, String retrievedParentId, final InputStream fileStream,
            final ProgressListener listener) {

        int status = 2;

        String url = API_URL.replace("/drive/v3", "/upload/drive/v3").concat("/files").concat("?uploadType=resumable");
        String[] headers = new String[] {
                "Authorization", "OAuth " + ((DropboxToken) accountSessions.get(accountNo)).accessToken,
                "Content-Type", "application/json; charset=UTF-8",
                "X-Upload-Content-Type", mimeType,
                "X-Upload-Content-Length", String.valueOf(size)
        };

        // metadata

        JSONObject obj = new JSONObject();
        try {
            obj.put("name", fileName);
            JSONArray arr = new JSONArray();
            arr.put(retrievedParentId);
            obj.put("parents", arr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, obj.toString());
        Response response = HttpUtils.syncPost(url, headers, requestBody);
        // Closing here does not lose the Location header, because headers are already parsed into
        // the Response.
        if (response != null) {
            response.close();
        }
        if (response != null && response.isSuccessful()) {

            // the 'Location' header holds the upload session url for the content
            String location = response.header("Location");

            // The header array is replaced entirely, so the content request carries only
            // Content-Type and Content-Length, with no Authorization header.
            headers = new String[] {
                    "Content-Type", mimeType,
                    "Content-Length", String.valueOf(size)
            };

            // content
            RequestBody body = new RequestBody() {

                @SuppressWarnings("oracle.jdeveloper.java.nested-assignment")
                @Override
                public void writeTo(BufferedSink sink) throws IOException {

                    // The same chunked copy as in uploadMultipart. The listener sees each written
                    // count, and the stream stays open for its owner.
                    byte[] buffer = new byte[20480];
                    int bytesRead = -1;
                    do {
                        if ((bytesRead =
                                fileStream.read(buffer, 0, 20480)) != -1) {
                            sink.write(buffer, 0, bytesRead);

                            if (listener != null) {
                                listener.onBytes(bytesRead);
                            }
                        }

                    } while (bytesRead != -1);
                }

                @Override
                public MediaType contentType() {
                    return MediaType.parse(mimeType);
                }
            };
            response = HttpUtils.syncPatch(location, headers, body);

            if (response != null && response.isSuccessful()) {
                status = 1;
            }
            if (response != null) {
                response.close();
            }

        }

        return status;
    }

    /**
     * Makes two GETs. The first reads the file's thumbnailLink field; the second fetches that link
     * with no auth headers. The returned stream is the body of the still-open second response, so
     * the caller must read and close it. Any failed step, or a missing link, gives null.
     */
    public static InputStream getThumbnail(final String retrievedId, int accountNo) {

        InputStream input = null;
        String accessToken = ((DropboxToken) accountSessions.get(accountNo)).accessToken;

        String url = API_URL.concat("/files").concat("/").concat(retrievedId)
                .concat("?").concat("fields").concat("=").concat("thumbnailLink")
                .concat("&").concat("key").concat("=" + accessToken);

        String[] header = new String[] { "Authorization", "OAuth "
                + accessToken };

        Response r = HttpUtils.syncGet(url, header);
        if (r != null && r.isSuccessful()) {
            JSONObject jsobj = HttpUtils.streamToJson(r.body().byteStream());
            // optString yields "" when the field is absent, which TextUtils.isEmpty treats as no
            // thumbnail.
            String thumbLinkUrl = jsobj.optString("thumbnailLink");

            if (!TextUtils.isEmpty(thumbLinkUrl)) {
                r = HttpUtils.syncGet(thumbLinkUrl, null);
                if (r != null && r.isSuccessful()) {
                    input = r.body().byteStream();
                }
            }
        }

        return input;
    }

    /**
     * alt=media makes the files endpoint return the file content instead of metadata. The body
     * stream is wrapped in a BufferedInputStream, and the response stays open until the caller
     * closes it. It returns null when the account has no session or the status is not 2xx.
     */
    public static InputStream downloadFile(String retrievedNo, int accountNo) {

        InputStream inputStream = null;

        AccountBase tokenInfo = (AccountBase) accountSessions.get(accountNo);
        if (tokenInfo != null) {
            String accessToken = tokenInfo.accessToken;

            String url = API_URL.concat("/files").concat("/").concat(retrievedNo)
                    .concat("?").concat("alt").concat("=").concat("media")
                    .concat("&").concat("key").concat("=" + accessToken);

            String[] header = new String[] { "Authorization", "OAuth " + accessToken };

            Response r = HttpUtils.syncGet(url, header);
            if (r != null && r.isSuccessful()) {
                inputStream = new BufferedInputStream(r.body().byteStream());
            }
        }
        return inputStream;
    }

    /**
     * Builds the same URL as downloadFile without sending a request. Because the access token is
     * in the key parameter, the URL alone carries the credential. It returns null when the account
     * has no session.
     */
    public static String getDownloadUrl(String retrievedNo, int accountNo) {

        AccountBase tokenInfo = (AccountBase) accountSessions.get(accountNo);
        String downloadUrl = null;
        if (tokenInfo != null) {
            String accessToken = tokenInfo.accessToken;

            downloadUrl = API_URL.concat("/files").concat("/").concat(retrievedNo)
                    .concat("?").concat("alt").concat("=").concat("media")
                    .concat("&").concat("key").concat("=" + accessToken);

        }
        return downloadUrl;
    }

    /**
     * For grantType "authorization_code" it sends codeOrToken as code and reads back a refresh
     * token. Any other grant type sends it as refresh_token. On a 2xx response the bundle holds
     * "token" and "refreshToken"; otherwise the result is null.
     */
    public static Bundle requestToken(String grantType, String codeOrToken) {

        Bundle bundle = null;
        String url = TOKEN_URL;
        FormBody.Builder builder = new FormBody.Builder();
        if (grantType.equals("authorization_code")) {
            builder.add("code", codeOrToken);
        } else {
            builder.add("refresh_token", codeOrToken);
        }
        builder.add("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com")
                .add("client_secret", "YOUR_CLIENT_SECRET")
                .add("redirect_uri", "urn:ietf:wg:oauth:2.0:oob")
                .add("grant_type", grantType);
        FormBody body = builder.build();
        String[] headers = new String[] {
                "Content-Type", "application/x-www-form-urlencoded",
        };

        Response response = HttpUtils.syncPost(url, headers, body);
        if (response != null && response.isSuccessful()) {
            JSONObject result = HttpUtils.streamToJson(response.body().byteStream());
            // optString returns "" when access_token is missing, so a 2xx response without it
            // still yields a bundle holding an empty token.
            String token = result.optString("access_token");
            // Stays "" for refresh grants, so callers on that path get no new refresh token.
            String refreshToken = "";
            if (grantType.equals("authorization_code")) {
                refreshToken = result.optString("refresh_token");
            }

            bundle = new Bundle();
            bundle.putString("token", token);
            bundle.putString("refreshToken", refreshToken);
        }
        return bundle;
    }

    /**
     * Sends a POST to files/<id>/copy with destId as the only parent of the copy. It returns the
     * copy's metadata, with the same fields as createFile, or null when the request fails.
     */
    public static JSONObject copyFile(String fileId, String destId, int accountId) {

        String accessToken = ((DropboxToken) accountSessions.get(accountId)).accessToken;

        String url = API_URL.concat("/files").concat("/").concat(fileId).concat("/copy")
                .concat("?")
                .concat("fields").concat("=")
                .concat("id,mimeType,modifiedTime,name,parents,size")
                .concat("&").concat("key").concat("=" + accessToken);

        String[] header = new String[] { "Authorization", "OAuth " +
                ((DropboxToken) accountSessions.get(accountId)).accessToken };

        JSONObject jsObject = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            arr.put(destId);
            jsObject.put("parents", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsObject.toString());
        Response r = HttpUtils.syncPost(url, header, body);

        JSONObject json = null;
        if (r != null && r.isSuccessful()) {
            json = HttpUtils.streamToJson(r.body().byteStream());
        }

        return json;
    }

    /**
     * Sends a DELETE with only the Authorization header and no key parameter or body. It returns
     * true for a 2xx status and closes any response it got.
     */
    public static boolean deleteFile(String fileId, int accountId) {
        boolean result = false;

        String url = API_URL.concat("/files").concat("/").concat(fileId);
        String[] header =
                new String[] { "Authorization", "OAuth "
                        + ((DropboxToken) accountSessions.get(accountId)).accessToken };

        Response r = HttpUtils.syncDelete(url, header, null);
        if (r != null && r.isSuccessful()) {
            result = true;
        }
        if (r != null) {
            r.close();
        }
        return result;
    }
}

/*
 * Builds Dropbox endpoint URLs and makes blocking calls to the v1 account API and the v2 file API.
 * Results come back as a JSONObject, an InputStream, a boolean or an int code. Every v2 call reads
 * its bearer token from the static accessTokens map by account id, so setAccessToken must run for
 * that id first; an unset id produces the header "Bearer null". Metadata calls send a JSON body
 * through HttpUtils.syncPut, while content calls send an empty body and put their arguments as
 * JSON in the Dropbox-API-Arg header. All state is static and shared by every caller, and
 * listFolder also records a status per account in statusCodes.
 */
package obbetra.filexpert.model.implement.net.dropbox;

import android.util.Log;
import android.util.SparseIntArray;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.model.implement.net.ProgressListener;

public class DropboxClient {
    /** Where a Dropbox host answers (%s is the host); runs and tests point it at a server on this machine. */
    public static String SERVER_URL = "https://%s:443";

    /**
     * Content type of the JSON bodies sent by listFolder, moveFile, createFolder, copyFile and
     * deleteFile.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Bearer tokens keyed by int account id. Only setAccessToken fills this map, and every v2
     * request builder reads from it.
     */
    private static android.support.v4.util.ArrayMap accessTokens = new android.support.v4.util.ArrayMap();
    /**
     * Source of SecureRandom for generateState. The static block installs a provider that returns
     * a new SecureRandom on each call, and reads of it go through lock.
     */
    private static SecureRandomProvider randomProvider;
    /**
     * Last listFolder outcome per account id: 1 after a successful response, 9 after a failed or
     * missing one. Ids that were never listed have no entry.
     */
    private static SparseIntArray statusCodes;
    private static final Object lock = new Object();

    static {
        statusCodes = new SparseIntArray();
        randomProvider = new SecureRandomProvider() {
            @Override
            public SecureRandom create() {
                return new SecureRandom();
            }
        };
    }

    /**
     * Returns the live array, not a copy, so callers see later listFolder updates.
     */
    public static SparseIntArray getStatusCodes() {
        return statusCodes;
    }

    public static String buildUrl(String host, int api, String path, String[] params) {
        // Adds a leading slash when it is missing, so the api number and the path stay separate
        // segments; "connect" becomes "/1/connect".
        if (!path.startsWith("/"))
            path = "/" + path;
        String url = null;
        try {
            url = URLEncoder.encode("/" + api + path, "UTF-8").replace("%2F", "/");
            // A null or empty params array adds no "?" at all. Entries alternate name and value.
            String query = params != null && params.length > 0 ? "?" + encodeParams(params) : "";
            url += query;
            // This replacement also runs over the query, so a space that encodeParams encoded as
            // "+" ends up as %20.
            url = url.replace("+", "%20").replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
        return String.format(SERVER_URL, host) + url;
    }

    public static String getAuthorizeUrl(String key, String secret) {
        Locale locale = Locale.getDefault();
        return buildUrl(
                "www.dropbox.com",
                1,
                "/connect",
                new String[]{
                        "locale", locale.getLanguage() + "_" + locale.getCountry(),
                        "k", key,
                        "s", sha1Hex(secret),
                        "api", null,
                        "state", generateState(secret)
                }
        );
    }

    /**
     * Joins name=value pairs with "&", URL-encoding both sides in UTF-8. Any pair with a null
     * value is skipped without leaving a stray "&". Example: {"a","x y","b",null,"c","1"} gives
     * "a=x+y&c=1". An array of odd length throws IllegalArgumentException.
     */
    private static String encodeParams(String[] params) {
        if (params.length % 2 != 0) {
            throw new IllegalArgumentException("Params must have an even number of elements.");
        } else {
            String url = "";
            try {
                boolean first = true;
                for (int i = 0; i < params.length; i += 2) {
                    if (params[i + 1] != null) {
                        if (first) {
                            first = false;
                        } else {
                            url += "&";
                        }
                        url += URLEncoder.encode(params[i], "UTF-8") + "=" + URLEncoder.encode(params[i + 1], "UTF-8");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                return null;
            }

            return url;
        }
    }

    /**
     * Sends a GET to the v1 account info endpoint, using key directly as the bearer token rather
     * than a token from accessTokens. Returns the parsed body for a 2xx response and null
     * otherwise.
     */
    public static JSONObject getAccountInfo(String key) {
        String url = buildUrl("api.dropboxapi.com", 1, "/account/info", new String[]{"locale", Locale.ENGLISH.toString()});
        Response response = HttpUtils.syncGet(url, new String[]{
                "Authorization", "Bearer " + key
        });
        if (response != null && response.isSuccessful()) {
            return HttpUtils.streamToJson(response.body().byteStream());
        } else {
            return null;
        }
    }

    /**
     * Lists one folder level only: recursive, deleted entries and media info are all turned off.
     * Returns the parsed JSON on success and null on failure.
     */
    public static JSONObject listFolder(String path, int account_id) {
        String url = buildUrl("api.dropboxapi.com", 2, "/files/list_folder", null);
        String[] headers = new String[]{
                "Authorization", "Bearer " + accessTokens.get(account_id),
                "Content-Type", "application/json"
        };
        JSONObject param = new JSONObject();
        try {
            // The root "/" is sent as an empty string, which is how Dropbox v2 names the root
            // folder.
            if ("/".equals(path))
                path = "";
            param.put("path", path);
            param.put("include_media_info", false);
            param.put("include_deleted", false);
            param.put("recursive", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, param.toString());
        Response response = HttpUtils.syncPut(url, headers, body);
        if (response == null || !response.isSuccessful()) {
            // A failed or missing response records 9 for this account before returning null; a
            // success records 1 and then parses the body.
            statusCodes.put(account_id, 9);
            return null;
        } else {
            statusCodes.put(account_id, 1);
            return HttpUtils.streamToJson(response.body().byteStream());
        }
    }


    /**
     * Must be called for an account id before any v2 request for that id; a later call replaces
     * the stored token.
     */
    public static void setAccessToken(int id, String accessToken) {
        accessTokens.put(id, accessToken);
    }

    /**
     * Returns true only for a 2xx status and never reads the response body.
     */
    public static boolean moveFile(String src, String dst, int account_id) {
        String url = buildUrl("api.dropboxapi.com", 2, "/files/move", null);
        String[] headers = new String[]{
                "Authorization", "Bearer " + accessTokens.get(account_id),
                "Content-Type", "application/json"
        };
        JSONObject param = new JSONObject();
        try {
            param.put("from_path", src);
            param.put("to_path", dst);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, param.toString());
        Response response = HttpUtils.syncPut(url, headers, body);
        // Closing releases the connection because the body is never read. isSuccessful only checks
        // the status code, which is still available after close.
        if (response != null)
            response.close();
        if (response == null || !response.isSuccessful()) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Returns the same URL that downloadFile sends to. Callers that make the request themselves
     * pair it with buildDownloadHeaders.
     */
    public static String getDownloadUrl() {
        return buildUrl("content.dropboxapi.com", 2, "/files/download", null);
    }


    /**
     * Hex-encodes 16 random bytes as 32 lowercase digits. Masking with 255 makes negative bytes
     * print as two digits, so -1 becomes "ff". The "oauth2:" prefix is added only when token is
     * null.
     */
    private static String generateState(String token) {
        byte[] randomBits = new byte[16];
        newSecureRandom().nextBytes(randomBits);
        StringBuilder state = new StringBuilder();
        if (token == null) {
            state.append("oauth2:");
        }

        for (int i = 0; i < 16; ++i) {
            state.append(String.format("%02x", randomBits[i] & 255));
        }

        return state.toString();
    }

    /**
     * Returns the parsed JSON of a 2xx response, or null when the call fails or gets no response.
     */
    public static JSONObject createFolder(String path, int account_id) {
        final String url = buildUrl("api.dropboxapi.com", 2, "/files/create_folder", null);
        final String[] headers = new String[]{
                "Authorization", "Bearer " + accessTokens.get(account_id),
                "Content-Type", "application/json"
        };
        JSONObject param = new JSONObject();
        try {
            param.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, param.toString());
        Response response = HttpUtils.syncPut(url, headers, body);
        if (response == null || !response.isSuccessful()) {
            return null;
        } else {
            return HttpUtils.streamToJson(response.body().byteStream());
        }
    }

    public static JSONObject copyFile(String srcPath, String dstPath, int account_id) {
        String url = buildUrl("api.dropboxapi.com", 2, "/files/copy", null);
        String[] headers = new String[]{
                "Authorization", "Bearer " + accessTokens.get(account_id),
                "Content-Type", "application/json"
        };
        JSONObject param = new JSONObject();
        try {
            param.put("from_path", srcPath);
            param.put("to_path", dstPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, param.toString());
        Response response = HttpUtils.syncPut(url, headers, body);
        if (response == null || !response.isSuccessful()) {
            return null;
        } else {
            return HttpUtils.streamToJson(response.body().byteStream());
        }
    }

    /**
     * Formats the SHA-1 digest as 40 uppercase hex digits, zero-padded by %040X, then keeps only
     * the last 8 (from index 32 on). A null input returns an empty string without hashing.
     */
    private static String sha1Hex(String input) {
        if (input == null) {
            return "";
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        digest.update(input.getBytes(), 0, input.length());
        String sha1 = String.format("%1$040X", new BigInteger(1, digest.digest()));
        sha1 = sha1.substring(32);
        return sha1;
    }

    private static SecureRandomProvider getRandomProvider() {
        synchronized (lock) {
            return randomProvider;
        }
    }

    /**
     * Same flow as moveFile: the response is closed first, and the method returns true only for a
     * 2xx status.
     */
    public static boolean deleteFile(String path, int account_id) {
        String url = buildUrl("api.dropboxapi.com", 2, "/files/delete", null);
        String[] headers = new String[]{
                "Authorization", "Bearer " + accessTokens.get(account_id),
                "Content-Type", "application/json"
        };
        JSONObject param = new JSONObject();
        try {
            param.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, param.toString());
        Response response = HttpUtils.syncPut(url, headers, body);
        if (response != null)
            response.close();
        if (response == null || !response.isSuccessful()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requests a 64x64 JPEG thumbnail, with the arguments sent as JSON in Dropbox-API-Arg. On
     * success it returns the open body stream, which the caller must close to release the
     * connection; otherwise it returns null.
     */
    public static InputStream getThumbnail(String path, int account_id) {
        InputStream is = null;
        final String url = buildUrl("content.dropboxapi.com", 2, "/files/get_thumbnail", null);
        final JSONObject param = new JSONObject();
        try {
            param.put("path", path);
            JSONObject formatObj = new JSONObject();
            formatObj.put(".tag", "jpeg");
            param.put("format", formatObj);
            JSONObject sizeObj = new JSONObject();
            sizeObj.put(".tag", "w64h64");
            param.put("size", sizeObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Empty body with an empty content type; its length is sent as Content-Length.
        RequestBody requestBody = RequestBody.create(MediaType.parse(""), "");
        // The try is needed only because contentLength declares IOException. For this in-memory
        // empty body it yields 0.
        String[] headers = null;
        try {
            headers = new String[]{
                    "Authorization", "Bearer " + accessTokens.get(account_id),
                    "Dropbox-API-Arg", param.toString(),
                    "Content-Type", "",
                    "Content-Length", String.valueOf(requestBody.contentLength())
            };
        } catch (IOException e) {
            e.printStackTrace();
        }

        Response response = HttpUtils.syncPut(url, headers, requestBody);
        if (null != response && response.isSuccessful()) {
            is = response.body().byteStream();
        }

        return is;
    }

    /**
     * Creates a new {@link SecureRandom} object using the configured
     * {@link SecureRandomProvider}, or a default instance if none is set.
     *
     * @return the new instance
     */
    private static SecureRandom newSecureRandom() {
        SecureRandomProvider randomProvider = getRandomProvider();

        if (randomProvider != null) {
            return randomProvider.create();
        }

        return new SecureRandom();
    }


    /**
     * This interface defines provider that can be used to create
     * {@link SecureRandom} instances.
     */
    public interface SecureRandomProvider {
        /**
         * Creates a new {@link SecureRandom} instance.
         *
         * @return the new instance
         */
        public SecureRandom create();
    }

    /**
     * Same request shape as getThumbnail, carrying only the path argument. Returns the file
     * content stream on a 2xx response (the caller closes it) and null otherwise.
     */
    public static InputStream downloadFile(String path, int account_id) {
        InputStream is = null;
        final String url = buildUrl("content.dropboxapi.com", 2, "/files/download", null);
        final JSONObject param = new JSONObject();
        try {
            param.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse(""), "");
        String[] headers = null;
        try {
            headers = new String[]{
                    "Authorization", "Bearer " + accessTokens.get(account_id),
                    "Dropbox-API-Arg", param.toString(),
                    "Content-Type", "",
                    "Content-Length", String.valueOf(requestBody.contentLength())
            };
        } catch (IOException e) {
            e.printStackTrace();
        }

        Response response = HttpUtils.syncPut(url, headers, requestBody);
        if (null != response && response.isSuccessful()) {
            is = response.body().byteStream();
        }

        return is;
    }

    /**
     * Builds the same four header pairs that downloadFile sends, as a flat name/value array,
     * without making any request. The empty body exists only to produce the Content-Length value.
     */
    public static String[] buildDownloadHeaders(String path, int account_id) {
        String[] headers = null;

        final JSONObject param = new JSONObject();
        try {
            param.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse(""), "");
        try {
            headers = new String[]{
                    "Authorization", "Bearer " + accessTokens.get(account_id),
                    "Dropbox-API-Arg", param.toString(),
                    "Content-Type", "",
                    "Content-Length", String.valueOf(requestBody.contentLength())
            };
        } catch (IOException e) {
            e.printStackTrace();
        }

        return headers;
    }

    /**
     * Streams input to the given path in overwrite mode, adding "/" in front of the path when
     * needed. Returns 1 for a 2xx response and 2 otherwise. input is read to its end but is not
     * closed here.
     */
    public static int uploadFile(final String path, final InputStream input, long size, int account_id, final ProgressListener listener) {
        String dbPath = path;
        if (!dbPath.startsWith("/"))
            dbPath = "/" + path;
        String url = buildUrl("content.dropboxapi.com", 2, "/files/upload", null);
        JSONObject param = new JSONObject();
        try {
            param.put("path", dbPath);
            JSONObject modeObj = new JSONObject();
            modeObj.put(".tag", "overwrite");
            param.put("mode", modeObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Response response = HttpUtils.syncPut(url,
                new String[]{
                        "Authorization", "Bearer " + accessTokens.get(account_id),
                        "Content-Type", "application/octet-stream",
                        "Dropbox-API-Arg", param.toString()
                },
                new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/octet-stream");
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // Copies in 20 KiB (20480-byte) chunks until read returns -1. Each chunk's
                        // byte count goes to the listener, so it receives increments, not running
                        // totals.
                        byte[] buf = new byte[20 * 1024];
                        int count;
                        do {
                            count = input.read(buf, 0, buf.length);
                            if (count != -1) {
                                sink.write(buf, 0, count);
                                Log.e("RequestBody", "count=" + count);
                                if (null != listener)
                                    listener.onBytes(count);
                            }
                        } while (count != -1);
                    }
                });

        if (response != null && response.isSuccessful())
            return 1;
        else
            return 2;
    }
}

/*
 * Sends a device's app list to a cloud lookup service and applies the returned risk data to those
 * apps. queryLorleBex turns each AppInfo into its toJSON entry and form-encodes them with the
 * device id and a QUERY action. It posts them with JSON accept, form content type and token
 * headers, and returns the raw response body. Any failure yields an empty string. The caller then
 * passes that string and the same list to parseQueryResult, which matches results to apps by MD5
 * and sets their score, summary and report URL.
 */
package com.lorlebex.cloudscan;

import android.util.Log;

import com.lorlebex.antivirus.utils.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scanner {
    private static final String QUERY_URL = "https://api.cloudscan.example/drapp/api/v1/query/";
    private static final String TAG = "AV";
    /**
     * Timeouts are in milliseconds, as the HttpConnectionParams setters expect.
     */
    public final static int CONNECTION_TIMEOUT = 3 * 1000;  // 3 sec
    public final static int SOCKET_TIMEOUT = 5 * 1000; // 5 sec
    private String token;

    public Scanner(String token) {
        this.token = token;
    }

    /**
     * Applies both timeouts to the request's own parameters, runs it on a new client, and returns
     * the body as text. Any exception is logged and leaves the empty string as the result.
     */
    private String _post2LorleBex(HttpPost post, int connTImeout, int socketTimeOut) {
        String json = "";
        HttpClient client = null;

        try {
            HttpParams httpParams = post.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connTImeout);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeOut);

            // make POST request to the given URL
            client = new DefaultHttpClient();
            HttpResponse resp = client.execute(post);

            // read response content
            HttpEntity entity = resp.getEntity();
            json = EntityUtils.toString(entity);
        } catch (Exception e) {
            Log.e(TAG, "========== NETWORK ERROR ========");
            e.printStackTrace();
        } finally {
            if (client != null) {
                // Shutting down the per-call client's connection manager releases its connections
                // on success and on failure alike.
                client.getConnectionManager().shutdown();
            }
        }

        return json;
    }

    private String post2LorleBex(HttpPost post) {

        post.setHeader("Accept", "application/json");
        post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // A null token is sent as the literal NO-TOKEN rather than leaving out the header.
        post.setHeader("token", token == null ? "NO-TOKEN" : token);

        return _post2LorleBex(post, CONNECTION_TIMEOUT, SOCKET_TIMEOUT);
    }

    /**
     * Expects an object with a results array whose entries carry an md5 and an optional score and
     * summary. An empty or unparsable result string, such as the empty string returned after a
     * network error, is logged by the outer catch and changes no app.
     */
    public void parseQueryResult(List<AppInfo> appList, String result) {
        try {
            JSONObject queryJsonObj = new JSONObject(result);
            JSONArray jArr = queryJsonObj.getJSONArray("results");

            // Process each result json object
            for (int i = 0; i < jArr.length(); ++i) {
                JSONObject jo;
                try {
                    // An entry without an md5 throws here and is skipped alone by the inner catch,
                    // while the remaining entries are still processed.
                    jo = jArr.getJSONObject(i);
                    String md5 = jo.getString("md5");
                    // isNull is true for a missing key as well as a JSON null, so both give a
                    // score of -1.
                    Double score = jo.isNull("score") ? -1.0 : jo.getDouble("score");
                    List<String> summary = new ArrayList<String>();
                    if (!jo.isNull("summary")) {
                        JSONArray summArr = jo.getJSONArray("summary");
                        if (summArr != null) {
                            for (int k = 0; k < summArr.length(); ++k) {
                                summary.add(summArr.get(k).toString());
                            }
                        }
                    }

                    // Locate the associated AppInfo object in appList
                    for (AppInfo appInfo : appList) {
                        if (appInfo.getMd5().equals(md5)) {
                            // intValue truncates, so a score of 7.9 becomes 7 and stays below the
                            // high-risk threshold of 8.
                            appInfo.setScore(score.intValue());
                            appInfo.setReportUrl("");
                            appInfo.setSummary(summary.toArray(new String[summary.size()]));
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "query - parsing error of \n" + result);
            e.printStackTrace();
        }

    }

    /**
     * Returns the raw response for parseQueryResult. Any exception while building or sending the
     * request is swallowed, and an empty string is returned.
     */
    public String queryLorleBex(String devid, List<AppInfo> appInfoList) {
        HttpPost post = new HttpPost(QUERY_URL);
        String json = "";

        try {
            JSONArray array = new JSONArray();
            for (AppInfo ai : appInfoList) {
                array.put(ai.toJSON());
            }

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("devid", devid));
            nvps.add(new BasicNameValuePair("action", "QUERY"));
            nvps.add(new BasicNameValuePair("data", array.toString()));

            post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            json = post2LorleBex(post);

        } catch (Exception ex) {
            /* ignore */
        }

        return json;
    }
}

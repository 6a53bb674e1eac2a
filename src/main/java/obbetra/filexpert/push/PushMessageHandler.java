/*
 * Parses incoming push payloads, builds view intents for push links and uploads push tokens.
 * handlePushMessage reads a JSON payload and either shows a notification (open types 1 and 7) or
 * stores the content and a trial page index in preferences (types 2 to 5). The click receiver
 * later calls buildViewIntent for type 7 links; it follows HTTP redirects until it reaches a Play
 * Store URL and aims the intent at the Play Store app or a given package. uploadPushToken writes
 * the sent_push_token preference according to the outcome of the upload.
 */
package obbetra.filexpert.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Headers;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.common.UrlConfig;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.PackageUtils2;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.push.gcm.RegistrationIntentService;
import obbetra.filexpert.stats.StatsReporter;
import obbetra.filexpert.view.customview.NotificationHelper;

public class PushMessageHandler {

    public static Intent buildViewIntent(String url, String message, boolean useGoogleMarket, String packageName, Context context) {
        Intent ret = new Intent();
        Uri downloadUri = Uri.parse(url);
        try {
            // Follow HTTP redirects until a Play Store link is reached
            while (!downloadUri.getHost().toLowerCase().equals("play.google.com") &&
                    !downloadUri.getScheme().toLowerCase().equals("market")) {
                // Only http and https hops can be fetched, so any other scheme ends the search.
                if (!downloadUri.getScheme().toLowerCase().startsWith("http"))
                    return null;
                String urlString = url;
                try {
                    // Each hop is a synchronous GET, so this method must be called off the main
                    // thread.
                    Response response = HttpUtils.syncGet(urlString, new String[]{"http.protocol.handle-redirects", "false"});
                    switch (response.code()) {
                        case 301:
                        case 302:
                        case 303:
                        case 307:
                            Headers headers = response.headers();
                            String list = null;
                            boolean bInclude = false;
                            int headersSize = headers.size();
                            for (int i = 0; i < headersSize; ++i) {
                                // Header names are compared case-insensitively, and the first
                                // Location header wins.
                                if (headers.name(i) != null && headers.name(i).toLowerCase().equals("location")) {
                                    list = headers.value(i);
                                    bInclude = true;
                                    break;
                                }
                            }
                            if (!bInclude)
                                return null;
                            // url is kept in step with downloadUri because the market rewrite
                            // below cuts the id out of url.
                            url = list;
                            downloadUri = Uri.parse(url);
                            continue;
                        default:
                            return null;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
            // The rewrite to a market URI happens only when the Play Store app is installed and
            // useGoogleMarket is set; a URI already in the market scheme is kept as is.
            if (PackageUtils2.isPackageInstalled("com.android.vending", context.getPackageManager()) && useGoogleMarket) {
                if (!downloadUri.getScheme().equals("market"))
                    downloadUri = Uri.parse("market://" + url.substring(url.indexOf("details?id=")));
                ret.setPackage("com.android.vending");
            }
            // The intent targets packageName only when Play Store use is off and the name is
            // non-empty and installed; the click receiver passes true, so it never reaches this
            // branch.
            if (!useGoogleMarket && packageName != null && packageName.length() > 0 && PackageUtils2.isPackageInstalled(packageName, context.getPackageManager())) {
                ret.setPackage(packageName);
            }
            String urlString = downloadUri.toString();
            if (urlString != null && urlString.length() > 0) {
                if (!PackageUtils2.isPackageInstalled("com.android.vending", context.getPackageManager()) &&
                        downloadUri.getScheme().toLowerCase().equals("market"))
                    ret.setData(Uri.parse(urlString.replace("market://", "https://play.google.com/store/apps/")));
                else
                    ret.setData(Uri.parse(urlString));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public static void startRegistration(Context context) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        context.startService(intent);
    }

    /**
     * Does nothing when pushes are blocked or data is empty. getString and getInt throw
     * JSONException for a missing Type, Level, Title, Content, Link, Id or Open; Icon is optional
     * and becomes an empty string.
     */
    public static void handlePushMessage(String data, Context context) throws JSONException {

        if (!StreamUtils.isPushBlocked()) {

            if (!TextUtils.isEmpty(data)) {

                boolean closePush = PreferenceUtils.getBoolean2("close_push", false);
                JSONObject push = new JSONObject(data);

                String type = push.getString("Type");
                // Level 1 messages ignore the close_push setting, while other levels are shown
                // only when push is not closed; only payloads of Type Message are handled.
                if ((push.getInt("Level") == 1 || !closePush) && type.equals("Message")) {

                    String title = push.getString("Title");
                    String content = push.getString("Content");
                    String link = push.getString("Link");
                    String messageId = push.getString("Id");
                    int openType = push.getInt("Open");

                    String iconUrl = push.optString("Icon");

                    // Unknown open types are dropped silently.
                    switch (openType) {

                        case 1:
                        case 7:
                            showNotification(link, title, iconUrl, context, content, openType, messageId);
                            break;

                        // Types 2 to 5 store page index 0 to 3 under latestPushShowTrialPage,
                        // together with the content, instead of showing a notification.
                        case 2:
                            PreferenceUtils.putInt3(context, "latestPushShowTrialPage", 0);
                            PreferenceUtils.putString3(context, "latestPushShowTrialContent", content);
                            break;
                        case 3:
                            PreferenceUtils.putInt3(context, "latestPushShowTrialPage", 1);
                            PreferenceUtils.putString3(context, "latestPushShowTrialContent", content);
                            break;
                        case 4:
                            PreferenceUtils.putInt3(context, "latestPushShowTrialPage", 2);
                            PreferenceUtils.putString3(context, "latestPushShowTrialContent", content);
                            break;
                        case 5:
                            PreferenceUtils.putInt3(context, "latestPushShowTrialPage", 3);
                            PreferenceUtils.putString3(context, "latestPushShowTrialContent", content);
                            break;
                    }
                }
            }
        }
    }

    /**
     * A response saves this token as sent_push_token, and a failure clears the saved value.
     */
    public static void uploadPushToken(String tokenId, String lang, final String token, Context context) {
        RequestBody request = StatsReporter.buildTagRequest(tokenId, lang, token, context);
        HttpUtils.asyncPost(UrlConfig.getPushRegUrl(true), null, request, new HttpUtils.HttpCallback() {
            @Override
            public void onResponse(Response response) {
                PreferenceUtils.putString2("sent_push_token", token);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                PreferenceUtils.putString2("sent_push_token", null);
            }
        });
    }

    /**
     * Exceptions while building the notification are printed and swallowed, so they never reach
     * the push handler's caller.
     */
    public static void showNotification(String link, String title, String iconUrl, Context context, String content, int openType, String messageId) {
        try {
            NotificationHelper.showPushNotification(context, link, title, iconUrl, content, openType, messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

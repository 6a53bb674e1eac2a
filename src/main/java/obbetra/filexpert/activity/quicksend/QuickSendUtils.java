package obbetra.filexpert.activity.quicksend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valvolio.quicksend.QuickSend;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * The quick-send screen's calls to the quick-send server (QuickSend's addresses and token):
 * uploading and sending files, the sent and received lists, deleting from them.
 */
public class QuickSendUtils {

    /**
     * Sends the items to the addresses in the background: a File is uploaded first, a String is
     * the Fid of a file already on the server (a resend). Phone numbers get the link by SMS.
     */
    public static void send(final List<?> items, final List<String> emails, final List<String> phones,
                            final String text, final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                final String url = sendFiles(items, emails, text, activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url == null) {
                            CommonUtils.showToast(activity, R.string.quick_send_fail_tip);
                            return;
                        }
                        CommonUtils.showToast(activity, R.string.quick_send_success_tip);
                        if (phones != null && !phones.isEmpty()) {
                            String numbers = "";
                            for (String phone : phones) {
                                numbers = numbers + phone + ";";
                            }
                            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
                            sms.putExtra("sms_body", text + "\n" + activity.getString(R.string.qk_share_file) + url);
                            activity.startActivity(sms);
                        }
                    }
                });
            }
        }.start();
    }

    /** The link of the send, or null when a step failed. */
    private static String sendFiles(List<?> items, List<String> emails, String text, Context context) {
        Header[] token = QuickSend.getTokenHeader(context);
        try {
            JSONArray objects = new JSONArray();
            for (Object item : items) {
                String fid;
                if (item instanceof File) {
                    File file = (File) item;
                    String url = QuickSend.QUICK_SEND_API_BASE + "upload?FileName=" + NetworkUtil.urlEncode(file.getName());
                    JSONObject uploaded = NetworkUtil.postThenGetResultJson(url, token,
                            new FileEntity(file, FileOperator.getContentType(file)), isHttps(url));
                    if (uploaded == null || !"200".equals(uploaded.optString("Status"))) {
                        return null;
                    }
                    fid = uploaded.getString("Fid");
                } else {
                    fid = (String) item;
                }
                objects.put(new JSONObject().put("Fid", fid));
            }
            JSONArray to = new JSONArray();
            for (String email : emails) {
                to.put(new JSONObject().put("Email", email));
            }
            JSONObject request = new JSONObject().put("SendList", to).put("ObjectList", objects)
                    .put("Message", text).put("Language", context.getString(R.string.language));
            JSONObject result = NetworkUtil.postJsonThenGetResultJson(QuickSend.QUICK_SEND_URL, token, request,
                    isHttps(QuickSend.QUICK_SEND_URL));
            if (result == null || !"200".equals(result.optString("Status"))) {
                return null;
            }
            return result.optString("Url");
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray getSentFiles(Context context) {
        return getList(QuickSend.QUICK_SEND_LIST_SENTFILES_REG_ID + "0", context);
    }

    public static JSONArray getReceivedFiles(Context context) {
        return getList(QuickSend.QUICK_SEND_LIST_RECEIVE_REG_ID + "0", context);
    }

    private static JSONArray getList(String url, Context context) {
        JSONObject result = NetworkUtil.getThenGetResultJson(url, QuickSend.getTokenHeader(context), isHttps(url));
        return result == null ? null : result.optJSONArray("List");
    }

    /** Takes the files (their Fids) off the received list, or off the sent list. */
    public static boolean deleteFiles(List<String> fids, boolean received) throws JSONException {
        JSONArray list = new JSONArray();
        for (String fid : fids) {
            list.put(new JSONObject().put("Fid", fid));
        }
        String url = received ? QuickSend.QUICK_SEND_DELETE_RECEIVE_REG_ID : QuickSend.QUICK_SEND_DELETE_SENTFILES_REG_ID;
        JSONObject result = NetworkUtil.postJsonThenGetResultJson(url, QuickSend.getTokenHeader(null),
                new JSONObject().put("List", list), isHttps(url));
        return result != null && "200".equals(result.optString("Status"));
    }

    private static boolean isHttps(String url) {
        return url.startsWith("https");
    }
}

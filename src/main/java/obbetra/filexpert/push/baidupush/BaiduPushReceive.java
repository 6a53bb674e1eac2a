/*
 * Handles Baidu push callbacks. For a pass-through message it turns the command string into bytes,
 * builds a string from them, transforms that string again, parses the result as JSON and
 * dispatches on its "Type" field. After a successful bind it tags the device with the default
 * locale's country and passes a combined user and channel identifier to a push helper. The other
 * callbacks do nothing, defer to the superclass or only build a log string.
 */
package obbetra.filexpert.push.baidupush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import obbetra.filexpert.h.b.c;
import obbetra.filexpertcore.utils.b_2;
import obbetra.filexpertcore.utils.e;

/**
 * 
 * 百度推送
 * @ClassName: BaiduPushReceive 
 *
 */
public class BaiduPushReceive extends FrontiaPushMessageReceiver {

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContent) {
    }

    @Override
    public void onMessage(Context context, String command, String content) {
        // When this check returns true, the message is dropped before any decoding happens.
        if (obbetra.filexpertcore.utils.statistics.a_2.b()) {
            return;
        }
        try {
            // A null or empty command is skipped. The content argument is never read.
            if (!TextUtils.isEmpty(command)) {
                // 解码并解密消息内容
                byte[] bs = b_2.a(command);
                // The bytes are turned into text with the platform default charset.
                String result = new String(bs);
                command = e.b(result);
                try {
                    JSONObject object = new JSONObject(command);
                    // getString throws if "Type" is absent, and the inner catch handles that. Any
                    // type other than the two checked below is ignored.
                    String type = object.getString("Type");
                    if (type.equals("Message")) {
                        // 推送来的消息
                        obbetra.filexpert.push.a_2.a(context, object);
                    } else if (type.equals("StartPage")) {
                        // 起始页
                        new c(object.getJSONArray("Data"), context).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // The outer catch covers failures in the byte and string steps above, which happen
            // before any JSON parsing.
            e.printStackTrace();
        }
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String logText ="BaiduPushReceive onListTags errorCode=" + errorCode + " tags=" + tags;
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        String logText = "BaiduPushReceive onDelTags errorCode=" + errorCode + " sucessTags=" + successTags
                + " failTags=" + failTags + " requestId=" + requestId;
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        String logText = "BaiduPushReceive onSetTags errorCode=" + errorCode + " sucessTags=" + successTags + " failTags="
                + failTags + " requestId=" + requestId;
    }

    @Override
    public void onCheckBindState(Context context, int errorCode, String requestId, boolean isBind) {
        // Bind-state results are left entirely to the superclass.
        super.onCheckBindState(context, errorCode, requestId, isBind);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String logText = "BaiduPushReceive onUnbind errorCode=" + errorCode + " requestId = " + requestId;
    }

    @Override
    public void onBind(Context context, int errorCode, String AppId, String UserId, String ChannelId, String requestId) {
        Log.e("TT","startBaiduPush onBind ");
        // Only errorCode 0 means the bind succeeded, so a failed bind sets no tags and stores no
        // identifier.
        if (errorCode == 0) {
            List<String> tags = new ArrayList<String>();
            // 添加国家标签
            tags.add(Locale.getDefault().getCountry());
            // Sends a one-element tag list, for example "CN" on a device whose default locale is
            // China.
            PushManager.setTags(context.getApplicationContext(), tags);

            // For example, UserId "123" and ChannelId "456" give "123_456".
            String UserChannelId = UserId + "_" + ChannelId;
            obbetra.filexpert.push.a_2 push = new obbetra.filexpert.push.a_2(context);
            push.a(UserChannelId, 1);
        }
    }
}

/*
 * Receives push messages through the GCM base service. For each message, the string extra
 * MessageData is parsed as JSON and passed to PushNotificationHandler, and on registration the
 * registration id is saved through a new PushNotificationHandler. A message with no extras or no
 * such key is dropped. So is a message whose text does not parse as JSON, after its stack trace is
 * printed.
 */
package obbetra.filexpert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.push.PushNotificationHandler;

public class GCMIntentService
        extends GCMBaseIntentService {
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onError(Context context, String paramString) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        if (intent != null) {
            Log.e("GCMIntentService", intent.toString());
            Bundle localBundle = intent.getExtras();
            if (localBundle != null) {
                String str = localBundle.getString("MessageData");
                if (str != null) {
                    try {
                        // The early return skips nothing else; a parse failure falls through to
                        // the end of the method.
                        PushNotificationHandler.handleMessage(context, new JSONObject(str));
                        return;
                    } catch (JSONException localJSONException) {
                        localJSONException.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onRegistered(Context context, String paramString) {
        Log.e("onRegistered", "onRegistered");
        new PushNotificationHandler(context).saveRegistrationId(paramString, 0);
    }

    @Override
    protected void onUnregistered(Context paramContext, String paramString) {
    }
}

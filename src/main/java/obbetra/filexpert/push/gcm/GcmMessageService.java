/*
 * Passes the MessageData string of each incoming message to PushMessageHandler; any exception,
 * including malformed JSON, is printed and dropped.
 */
package obbetra.filexpert.push.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import obbetra.filexpert.push.PushMessageHandler;

public class GcmMessageService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            PushMessageHandler.handlePushMessage(data.getString("MessageData"), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Registers this install for push on the IntentService worker thread. If no token is saved as
 * sent, it gets an instance ID token and subscribes it to a topic named after the locale tag, or
 * TEST on the test build channel. It then uploads the token. A failure at any step clears the
 * saved token, so a later start tries again.
 */
package obbetra.filexpert.push.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.push.PushMessageHandler;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    /**
     * getToken and subscribe block on the network, which is why this runs inside onHandleIntent.
     */
    public void registerWithTopic(String topic) throws IOException {
        InstanceID instanceID = InstanceID.getInstance(this);
        String token = instanceID.getToken(getString(R.string.a33),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        pubSub.subscribe(token, "/topics/" + topic, null);
        PushMessageHandler.uploadPushToken(topic, "", token, this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A saved token means registration already went through, so the work is skipped.
            if (PreferenceUtils.getString3(this, "sent_push_token", null) == null) {
                String language = LocaleUtils.getLocaleTag();
                String build = StreamUtils.getBuildChannel(this);
                if (build.equals("test")) {
                    language = "TEST";
                }
                registerWithTopic(language);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PreferenceUtils.putString3(this, "sent_push_token", null);
        }
    }
}

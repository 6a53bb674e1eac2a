/*
 * When the instance ID token is refreshed, clears the saved sent token and starts
 * RegistrationIntentService, which registers again because the saved value is now null.
 */
package obbetra.filexpert.push.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import obbetra.filexpert.util2.PreferenceUtils;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        try {
            PreferenceUtils.putString3(this, "sent_push_token", null);
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

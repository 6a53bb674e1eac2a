package obbetra.filexpert.activity.wifisend;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/** "Not connected" page: opens the system's Wi-Fi settings. */
class WifiSettingClickListener implements View.OnClickListener {

    private final WifiSendFragment fragment;

    WifiSettingClickListener(WifiSendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}

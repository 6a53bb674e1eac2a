package obbetra.filexpert.activity.wifisend;

import android.view.MenuItem;

import obbetra.filexpert.helper.FileOpener;

/** The Wi-Fi send screen's toolbar: looks for devices again. */
class WifiSendMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    private final WifiSendActivity activity;
    private final int position;

    WifiSendMenuItemClickListener(WifiSendActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.deviceTable.clear();
        FileOpener.sendOverWifi(activity, activity.dataList);
        return true;
    }
}

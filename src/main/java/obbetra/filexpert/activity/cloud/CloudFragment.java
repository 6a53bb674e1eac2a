/*
 * Cloud list fragment that turns off search and, on refresh, arms a 60-second timeout task before
 * resetting state and reloading.
 */
package obbetra.filexpert.activity.cloud;

import android.os.Handler;

import obbetra.filexpert.FeFragmentBase;

public class CloudFragment extends FeFragmentBase {

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public void onRefresh() {
        hideProgress();
        Handler handler = new Handler();
        // The timeout task runs once, 60000 ms later, on the thread that created this Handler.
        handler.postDelayed(new RefreshTimeoutTask(this), 60000L);
        setRefreshState(-2);
        setNeedRefresh(false);
        notifyAdapterRefresh();
        resetAdapterState();
        refreshContent();
    }
}
